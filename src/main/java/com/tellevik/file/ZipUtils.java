/*
 * Creates and extracts zip archives in-process with java.util.zip, and RAR archives by running an
 * external rar command. Zip entry names use the charset in the shared, changeable encoding field.
 * zip walks a file or folder tree into one stream, and unzip writes each entry under the target
 * folder after checking that it stays inside. With replace set, each public method deletes its
 * source, but only after the archive step has finished without throwing.
 */
package com.tellevik.file;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @description zip、rar压缩与解压
 */
public class ZipUtils {

	/** zip条目名的字符集 */
	public static String encoding = "UTF-8";

	/** 命令行RAR程序 */
	public static String rarCmdPath = "rar";

	/**
	 * 文件或目录压缩为zip<br>
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @param recursive 是否包含子目录
	 * @param withFolder 条目是否以源目录名开头
	 * @param replace 是否删除源文件
	 * @throws Exception
	 */
	public static void zip(String sourcePath, String targetPath,
			boolean recursive, boolean withFolder, boolean replace) throws Exception {

		File source = new File(sourcePath);
		File target = new File(targetPath);
		// The target path is made absolute first, so a bare target name still has a parent folder
		// to create.
		FileUtils.forceMkdir(target.getAbsoluteFile().getParentFile());

		ZipOutputStream out = null;
		try {
			// Entry names are written in the charset named by encoding. unzip must use the same
			// one to read non-ASCII names back intact.
			out = new ZipOutputStream(new FileOutputStream(target), Charset.forName(encoding));
			if (source.isDirectory()) {
				// With withFolder, every entry starts with the folder's name: folder data holding
				// a.txt gives "data/a.txt" instead of "a.txt". A single file is stored under its
				// own name.
				String base = withFolder ? source.getName() + "/" : "";
				zipFolder(out, source, base, recursive);
			} else {
				zipFile(out, source, source.getName());
			}
		} finally {
			IOUtils.closeQuietly(out);
		}

		// Deletion runs after the stream is closed, and it is never reached if zipping threw.
		if (replace) {
			FileUtils.forceDelete(source);
		}
	}

	private static void zipFolder(ZipOutputStream out, File folder, String base,
			boolean recursive) throws Exception {
		// Without recursive, subfolders are skipped altogether. Even with it, an empty folder gets
		// no entry, because only files are written.
		File[] fs = folder.listFiles();
		for (int i = 0; i < fs.length; i++) {
			File f = fs[i];
			if (f.isFile()) {
				zipFile(out, f, base + f.getName());
			} else if (recursive) {
				zipFolder(out, f, base + f.getName() + "/", recursive);
			}
		}
	}

	/**
	 * Each file becomes one entry: open the entry, copy the file's bytes, then close it before the
	 * next putNextEntry.
	 */
	private static void zipFile(ZipOutputStream out, File f, String name) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		FileUtils.copyFile(f, out);
		out.closeEntry();
	}

	/**
	 * zip解压到目标目录<br>
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @param replace 是否删除源文件
	 * @throws Exception
	 */
	public static void unzip(String sourcePath, String targetPath, boolean replace) throws Exception {
		// Entry names are decoded with the same encoding field as zip, so both sides must agree on
		// it.
		ZipFile zipFile = new ZipFile(new File(sourcePath), Charset.forName(encoding));
		try {
			FileUtils.forceMkdir(new File(targetPath));
			// The canonical target path plus a trailing separator is the prefix every entry must
			// keep. The separator stops a sibling such as "out2" from passing as inside "out".
			String targetFolder = new File(targetPath).getCanonicalPath() + File.separator;
			Enumeration entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File f = new File(targetPath, entry.getName());
				// 条目须在目标目录之内
				if (!f.getCanonicalPath().startsWith(targetFolder)) {
					String msg = new StringBuffer("zip条目非法:").append(entry.getName()).toString();
					throw new Exception(msg);
				}
				// Folder entries are created directly. For file entries, copyInputStreamToFile
				// creates any missing parent folders and closes the entry stream.
				if (entry.isDirectory()) {
					FileUtils.forceMkdir(f);
				} else {
					FileUtils.copyInputStreamToFile(zipFile.getInputStream(entry), f);
				}
			}
		} finally {
			zipFile.close();
		}

		// The source is deleted only after the ZipFile is closed and every entry has been
		// extracted.
		if (replace) {
			FileUtils.forceDelete(new File(sourcePath));
		}
	}

	/**
	 * 用RAR程序压缩：rar a 目标文件 源文件<br>
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @param replace 是否删除源文件
	 * @throws Exception
	 */
	public static void rar(String sourcePath, String targetPath, boolean replace) throws Exception {
		// Runs "rar a target source" with the program named by rarCmdPath. A non-zero exit throws
		// before any deletion.
		execute(new String[] { rarCmdPath, "a", targetPath, sourcePath });
		if (replace) {
			FileUtils.forceDelete(new File(sourcePath));
		}
	}

	/**
	 * 用RAR程序解压：rar x 源文件 目标目录/<br>
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @param replace 是否删除源文件
	 * @throws Exception
	 */
	public static void unrar(String sourcePath, String targetPath, boolean replace) throws Exception {
		// The trailing separator tells rar to treat the target as a folder to extract into.
		execute(new String[] { rarCmdPath, "x", sourcePath, targetPath + File.separator });
		if (replace) {
			FileUtils.forceDelete(new File(sourcePath));
		}
	}

	private static void execute(String[] cmd) throws Exception {
		// The command goes to ProcessBuilder as an array, so paths with spaces are not split by a
		// shell. inheritIO connects rar's output to this process, so waitFor is not stalled by an
		// unread pipe.
		Process process = new ProcessBuilder(cmd).inheritIO().start();
		int exitValue = process.waitFor();
		// The message carries the exit code and the joined command, e.g. exit 1 on "rar a out.rar
		// src".
		if (exitValue != 0) {
			String msg = new StringBuffer("命令执行失败(").append(exitValue).append("):")
					.append(StringUtils.join(cmd, " ")).toString();
			throw new Exception(msg);
		}
	}
}
