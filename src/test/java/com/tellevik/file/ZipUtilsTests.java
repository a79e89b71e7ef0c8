package com.tellevik.file;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import junit.framework.TestCase;

public class ZipUtilsTests extends TestCase {

	private static final String[] NAMES = { "中文.txt", "b.txt", "子目录/c.txt", "子目录/更深/d.txt" };

	private File dir;
	private File source;

	protected void setUp() throws Exception {
		dir = new File(org.apache.commons.io.FileUtils.getTempDirectory(), "zip-" + System.nanoTime());
		source = new File(dir, "源目录");
		for (int i = 0; i < NAMES.length; i++) {
			org.apache.commons.io.FileUtils.writeStringToFile(new File(source, NAMES[i]), "内容 " + i, "GBK");
		}
	}

	protected void tearDown() {
		ZipUtils.encoding = "UTF-8";
		ZipUtils.rarCmdPath = "rar";
		org.apache.commons.io.FileUtils.deleteQuietly(dir);
	}

	private int countFiles(File folder) {
		Collection files = org.apache.commons.io.FileUtils.listFiles(folder, null, true);
		return files.size();
	}

	private void assertSameFiles(File folder, int count) throws Exception {
		assertEquals(count, countFiles(folder));
		for (int i = 0; i < count; i++) {
			assertTrue(org.apache.commons.io.FileUtils.contentEquals(new File(source, NAMES[i]),
					new File(folder, NAMES[i])));
		}
	}

	public void testZipUnzip() throws Exception {
		ZipUtils.encoding = "GBK";
		File zip = new File(dir, "out/a.zip");
		ZipUtils.zip(source.getPath(), zip.getPath(), true, false, false);
		// entry names are stored in GBK
		ZipFile zipFile = new ZipFile(zip, java.nio.charset.Charset.forName("ISO-8859-1"));
		boolean found = false;
		for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
			String name = ((ZipEntry) e.nextElement()).getName();
			found |= name.equals(new String("中文.txt".getBytes("GBK"), "ISO-8859-1"));
		}
		zipFile.close();
		assertTrue(found);
		ZipUtils.unzip(zip.getPath(), new File(dir, "all").getPath(), false);
		assertSameFiles(new File(dir, "all"), 4);

		// without sub-folders, under the source folder's name, source deleted
		ZipUtils.zip(source.getPath(), zip.getPath(), false, true, false);
		ZipUtils.unzip(zip.getPath(), new File(dir, "top").getPath(), true);
		assertFalse(zip.exists());
		assertSameFiles(new File(dir, "top/源目录"), 2);

		File single = new File(dir, "single.zip");
		ZipUtils.zip(new File(source, "b.txt").getPath(), single.getPath(), true, true, true);
		assertFalse(new File(source, "b.txt").exists());
		ZipUtils.unzip(single.getPath(), new File(dir, "single").getPath(), false);
		assertEquals("内容 1", org.apache.commons.io.FileUtils.readFileToString(new File(dir, "single/b.txt"), "GBK"));
	}

	public void testRarUnrar() throws Exception {
		ZipUtils.rarCmdPath = new File("stubs/rar").getAbsolutePath();
		File rar = new File(dir, "a.rar");
		ZipUtils.rar(source.getPath(), rar.getPath(), true);
		assertFalse(source.exists());
		ZipUtils.unrar(rar.getPath(), dir.getPath(), false);
		assertSameFiles(source, 4);
		try {
			ZipUtils.unrar(new File(dir, "missing.rar").getPath(), dir.getPath(), false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().indexOf("missing.rar") > 0);
		}
	}
}
