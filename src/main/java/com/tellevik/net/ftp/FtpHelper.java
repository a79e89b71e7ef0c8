/*
 * Wraps the Apache Commons Net FTPClient to download, upload, delete, move, list and check remote
 * files and whole directory trees. Connection settings come from an ftp URL or from the setters.
 * Each public operation opens its own connection through getFtpClient, works relative to the
 * server's working directory, and disconnects in its finally block. The recursive folder helpers
 * change into a directory, handle its entries, then change back to the parent, so each caller can
 * rely on the working directory being where it was before. Each file travels under a "_"-prefixed
 * temporary name and is renamed to its final name only after the transfer succeeds.
 */
package com.tellevik.net.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpHelper {
	private static Log log = LogFactory.getLog(FtpHelper.class);
	private String host = null;
	private String user = null;
	private String password = null;
	/**
	 * A value of zero or less makes getFtpClient call connect(host) without a port, so the
	 * library's default FTP port is used; URL.getPort also returns -1 when the URL names no port.
	 */
	private int port = -1;
	/**
	 * Used both as the client's control encoding and as the byte encoding in encodeFileName, so
	 * changing it affects both together.
	 */
	private String controlEncoding = "UTF-8";
	private int bufferSize = 1024;
	/**
	 * Milliseconds, applied as the client's default socket timeout before connecting.
	 */
	private int timeout = 10 * 1000;
	/**
	 * -1 matches neither FTPClient mode constant in getFtpClient's switch, so the client's own
	 * default data connection mode stays in effect.
	 */
	private int dataConnectionMode = -1;

	public FtpHelper() {

	}

	/**
	 * 实例化>>ftpHelper(url字符串)
	 * 
	 * @param ftpUrlStr
	 * @throws Exception
	 */
	public FtpHelper(String ftpUrlStr) throws Exception {
		// 解析url对象
		URL url = new URL(ftpUrlStr);
		initParam(url);
	}

	/**
	 * 实例化>>ftpHelper(URL对象)
	 * 
	 * @param url
	 * @throws Exception
	 */
	public FtpHelper(URL url) throws Exception {
		initParam(url);
	}

	/**
	 * Fills host, port and credentials from the URL. For user info "u:p", user becomes "u" and
	 * password "p". For "u" alone, only user is set and password keeps whatever the setter gave
	 * it.
	 */
	private void initParam(URL url) {
		// 获取连接信息
		host = url.getHost();
		// -1 when the URL has no explicit port, which getFtpClient treats as "use the default
		// port".
		port = url.getPort();
		// 解析用户信息
		String str = url.getUserInfo();
		if (str == null) {
			// 无用户信息时由setUser/setPassword指定
			return;
		}
		String[] ss = str.split(":");
		if (ss.length == 1) {
			user = ss[0];
		} else {
			user = ss[0];
			password = ss[1];
		}
	}

	/**
	 * 连接FTP服务器
	 * 
	 * @return
	 * @throws Exception
	 */
	private FTPClient getFtpClient() throws Exception {
		// 连接服务器
		FTPClient ftpClient = new FTPClient();
		// Returns a client that is connected, logged in and configured. The caller owns the client
		// and must disconnect it, as every public method does in finally.
		try {
			// 默认超时时间，连接前设置才作用于连接
			ftpClient.setDefaultTimeout(timeout);
			// 连接服务器
			if (port > 0) {
				ftpClient.connect(host, port);
			} else {
				log.debug("使用默认端口连接");
				ftpClient.connect(host);
			}
			// 用户名、密码验证
			boolean boo = ftpClient.login(user, password);
			// A rejected login disconnects before throwing, so the reply code in the message is
			// read while the connection is still open.
			if (!boo) {
				String msg = new StringBuffer("FTP用户名密码错误:").append(ftpClient.getReplyCode()).toString();
				ftpClient.disconnect();
				throw new Exception(msg);
			}

			// 以二进制形式传输文件
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// 存储缓冲区大小
			ftpClient.setBufferSize(bufferSize);
			// Binary type, buffer size and control encoding are set after login, once per
			// connection, because every operation builds a fresh client.
			ftpClient.setControlEncoding(controlEncoding);
			switch (dataConnectionMode) {
			case FTPClient.ACTIVE_LOCAL_DATA_CONNECTION_MODE: {
				// 进入主动模式
				ftpClient.enterLocalActiveMode();
				log.debug("进入主动连接模式");
				break;
			}
			case FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE: {
				// 进入被动模式
				ftpClient.enterLocalPassiveMode();
				log.debug("进入被动连接模式");
				break;
			}
			default: {
				log.debug("采用默认连接模式");
			}
			}
			return ftpClient;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 接收文件、目录(local为文件时,不支持目录下载)
	 * 
	 * @param remote
	 * @param local
	 * @throws Exception
	 */
	public void receive(String remote, String local) throws Exception {
		// Downloads either one file or a whole directory tree. The kind is decided from the
		// listing of remote. An empty listing is reported as missing, isFolderList picks the
		// directory branch, and otherwise it is a single file.
		FTPClient ftpClient = null;
		try {
			// 连接FTP服务器
			ftpClient = getFtpClient();

			// 检查本地目录，不存在则创建
			if (!StringUtils.isEmpty(local)) {
				// A non-empty local must be an existing directory or a path that can be created.
				// An existing regular file at that path is rejected before anything is downloaded.
				File f = new File(local);
				if (f.exists()) {
					if (f.isFile()) {
						String msg = new StringBuffer("目录非法:").append(local).toString();
						throw new Exception(msg);
					}
				} else {
					FileUtils.forceMkdir(f);
				}
			}

			// 查询远程文件信息
			FTPFile fs[] = ftpClient.listFiles(remote);
			if (fs.length == 0) {
				// 文件不存在
				String msg = new StringBuffer("FTP文件不存在:").append(remote).toString();
				throw new Exception(msg);
			} else if (isFolderList(fs, remote)) {
				// 存在多个文件或唯一一项不是远程路径本身，远程路径为目录
				String dirPath = null;
				String dirName = null;
				// Splits the remote path at its last slash. "pub/data" gives dirPath "pub/" and
				// dirName "data", so the working directory moves to the parent and receiveFolder
				// works with the bare name.
				if (StringUtils.countMatches(remote, "/") > 0) {
					dirPath = remote.substring(0, remote.lastIndexOf("/") + 1);
					dirName = remote.substring(remote.lastIndexOf("/") + 1);
				} else {
					dirName = remote;
				}
				// 定位FTP的工作目录
				if (!StringUtils.isEmpty(dirPath)) {
					ftpClient.changeWorkingDirectory(dirPath);
				}
				// 接收目录
				this.receiveFolder(ftpClient, dirName, local);
			} else {
				// 只存在一个文件，远程路径为文件
				String filePath = null;
				String fileName = null;
				if (StringUtils.countMatches(remote, "/") > 0) {
					filePath = remote.substring(0, remote.lastIndexOf("/") + 1);
					fileName = remote.substring(remote.lastIndexOf("/") + 1);
				} else {
					fileName = remote;
				}

				// 定位FTP的工作目录
				if (!StringUtils.isEmpty(filePath)) {
					ftpClient.changeWorkingDirectory(filePath);
				}
				// A null local name makes the private receiveFile use the server's file name,
				// which checkLocalName then validates.
				this.receiveFile(ftpClient, fileName, local, null);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// 关闭服务器连接
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}

	}

	/**
	 * 接收文件
	 * 
	 * @param remote
	 * @param local
	 * @throws Exception
	 */
	public void receiveFile(String remote, String local) throws Exception {
		// Downloads a single remote file to the exact local path given. A remote path that lists
		// as a directory is rejected.
		FTPClient ftpClient = null;
		try {
			// 连接FTP服务器
			ftpClient = getFtpClient();

			// 查询远程文件信息
			FTPFile[] fs = ftpClient.listFiles(remote);
			FTPFile f = null;
			if (fs.length == 0) {
				// 文件不存在
				String msg = new StringBuffer("FTP文件不存在:").append(remote).toString();
				throw new Exception(msg);
			} else if (isFolderList(fs, remote)) {
				// 存在多个文件或唯一一项不是远程路径本身，远程路径为目录
				String msg = new StringBuffer("目录不支持:").append(remote).toString();
				throw new Exception(msg);
			} else {
				// 只存在一个文件，远程路径为文件
				f = fs[0];

				// 定位FTP的工作目录
				if (remote.indexOf("/") != -1) {
					// The path without its trailing segment: "in/a.txt" gives "in". f.getName(),
					// the name from the listing, is then retrieved relative to that directory.
					String filePath = remote.substring(0, remote.lastIndexOf("/"));
					ftpClient.changeWorkingDirectory(filePath);
				}
			}
			String localPath = null;
			String localName = null;
			// Splits the local target on the platform separator. On Unix "/tmp/out/a.txt" gives
			// localPath "/tmp/out/" and localName "a.txt". A bare name leaves localPath null, so
			// the file lands in the process's current directory.
			if (StringUtils.countMatches(local, File.separator) > 0) {
				localPath = local.substring(0, local.lastIndexOf(File.separator) + 1);
				localName = local.substring(local.lastIndexOf(File.separator) + 1);
			} else {
				localName = local;
			}
			this.receiveFile(ftpClient, f.getName(), localPath, localName);

		} catch (Exception e) {
			throw e;
		} finally {
			// 关闭服务器连接
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

	/**
	 * 递归，接收目录
	 * 
	 * @param ftpClient
	 * @param folderName
	 * @param local
	 * @throws Exception
	 */
	private void receiveFolder(FTPClient ftpClient, String folderName, String local) throws Exception {
		// 列出所有文件
		FTPFile[] fs = ftpClient.listFiles(folderName);

		// 定位FTP的工作目录
		ftpClient.changeWorkingDirectory(folderName);

		// 检查本地目录，不存在则创建
		String tempPath = StringUtils.isEmpty(local) ? folderName : new StringBuffer(local).append(File.separator).append(folderName).toString();
		File f = new File(tempPath);
		if (f.exists()) {
			if (f.isFile()) {
				String msg = new StringBuffer("目录非法:").append(tempPath).toString();
				throw new Exception(msg);
			}
		} else {
			FileUtils.forceMkdir(f);
		}

		// 下载当前目录下的所有文件
		for (int i = 0; i < fs.length; i++) {
			FTPFile ff = fs[i];
			String name = ff.getName();
			// 排除当前目录和父目录的特殊标示
			if ((!name.equals(".")) && (!name.equals(".."))) {
				checkLocalName(name);
				if (ff.isFile()) {
					// 下载文件
					this.receiveFile(ftpClient, name, tempPath, null);
				} else if (ff.isDirectory()) {
					// 递归下载目录
					this.receiveFolder(ftpClient, name, tempPath);
				}
			}
		}
		// Undoes the changeWorkingDirectory(folderName) above, so a parent call's loop keeps
		// resolving its remaining entries in its own directory.
		ftpClient.changeToParentDirectory();
	}

	/**
	 * 接收文件
	 * 
	 * @param ftpClient
	 * @param ftpFileName
	 * @param filePath
	 * @param fileName
	 * @throws Exception
	 */
	private void receiveFile(FTPClient ftpClient, String ftpFileName, String filePath, String fileName)
			throws Exception {
		// 若文件目录不存在，创建目录
		if (!StringUtils.isEmpty(filePath)) {
			FileUtils.forceMkdir(new File(filePath));
		}

		String localName = ftpFileName;
		// An explicit local name is used as given. A name taken from the server is checked to be a
		// single segment first.
		if (!StringUtils.isEmpty(fileName)) {
			localName = fileName;
		} else {
			checkLocalName(localName);
		}

		// The data is written to "_" plus the local name in the same folder, so an existing local
		// file is only replaced after the whole download succeeded.
		String tempName = new StringBuffer("_").append(localName).toString();
		// 未指定本地目录时使用当前目录
		String folderPath = StringUtils.isEmpty(filePath) ? "" : new StringBuffer(filePath).append(File.separator).toString();
		File tempFile = new File(new StringBuffer(folderPath).append(tempName).toString());
		File localFile = new File(new StringBuffer(folderPath).append(localName).toString());
		OutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			// The remote name goes through encodeFileName. On failure the reply code, the temp
			// name and the remote name go into the message, and the partial temp file is left on
			// disk.
			boolean boo = ftpClient.retrieveFile(encodeFileName(ftpFileName), out);
			if (!boo) {
				String msg = new StringBuffer("FTP文件下载失败:").append(ftpClient.getReplyCode()).append(",").append(tempName)
						.append(" >> ").append(ftpFileName).toString();
				throw new Exception(msg);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(out);
		}

		// 删除原文件
		if (localFile.exists()) {
			if (!localFile.delete()) {
				String msg = new StringBuffer("文件清理失败:").append(localFile).toString();
				throw new Exception(msg);
			}
		}
		// 重命名文件
		boolean boo = tempFile.renameTo(localFile);
		if (!boo) {
			String msg = new StringBuffer("文件改名失败:").append(tempFile.getName()).append("->").append(localFile.getName())
					.toString();
			throw new Exception(msg);
		}
	}

	/**
	 * 发送文件、目录
	 * 
	 * @param local
	 * @param remote
	 * @throws Exception
	 */
	public void send(String local, String remote) throws Exception {
		// Uploads a local file or directory tree into remote. The remote directory is created
		// level by level when it cannot be entered. A local path that is neither a file nor a
		// directory uploads nothing and raises no error.
		FTPClient ftpClient = null;
		try {
			// 连接FTP服务器
			ftpClient = getFtpClient();

			// 定位FTP的工作目录
			if (!StringUtils.isEmpty(remote)) {
				boolean boo = ftpClient.changeWorkingDirectory(remote);
				if (!boo) {
					this.makeDirectory(ftpClient, remote);
					// makeDirectory finishes back at its starting point, or at the root for an
					// absolute path, so the full path is entered again here.
					ftpClient.changeWorkingDirectory(remote);
				}
			}

			File f = new File(local);
			if (f.isDirectory()) {
				// sendFolder creates a directory named after the local folder inside remote.
				// Sending "/data/logs" to "in" therefore produces "in/logs/...".
				this.sendFolder(ftpClient, f);
			} else if (f.isFile()) {
				this.sendFile(ftpClient, f);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// 断开服务器连接
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param local
	 * @param remote
	 * @throws Exception
	 */
	public void sendFile(String local, String remote) throws Exception {
		// Uploads one local file to the exact remote path. A local directory is rejected.
		FTPClient ftpClient = null;
		try {
			// 连接FTP服务器
			ftpClient = getFtpClient();

			File f = new File(local);
			if (f.isDirectory()) {
				// 目录不支持
				String msg = new StringBuffer("目录不支持:").append(local).toString();
				throw new Exception(msg);
			}
			String remotePath = null;
			String remoteName = null;
			// "up/a.txt" gives remotePath "up/" and remoteName "a.txt". A remote with no slash
			// stays in the login directory.
			if (StringUtils.countMatches(remote, "/") > 0) {
				remotePath = remote.substring(0, remote.lastIndexOf("/") + 1);
				remoteName = remote.substring(remote.lastIndexOf("/") + 1);
			} else {
				remoteName = remote;
			}

			if (!StringUtils.isEmpty(remotePath)) {
				boolean boo = ftpClient.changeWorkingDirectory(remotePath);
				if (!boo) {
					this.makeDirectory(ftpClient, remotePath);
					ftpClient.changeWorkingDirectory(remotePath);
				}
			}

			this.sendFile(ftpClient, f, remoteName);
		} catch (Exception e) {
			throw e;
		} finally {
			// 断开服务器连接
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

	/**
	 * 逐级创建目录
	 * 
	 * @param ftpClient
	 * @param remotePath
	 * @throws Exception
	 */
	private void makeDirectory(FTPClient ftpClient, String remotePath) throws Exception {
		// Walks remotePath one segment at a time, entering each level and creating it when it
		// cannot be entered. A leading "/" starts the walk at the server root.
		String[] paths = null;
		if (remotePath.startsWith("/")) {
			// 移动到根目录
			ftpClient.changeWorkingDirectory("/");
			paths = remotePath.substring(1).split("/");
		} else {
			// String.split drops trailing empty strings, so "a/b/" gives ["a", "b"]. An inner
			// "//", as in "a//b", still yields an empty segment and is rejected below.
			paths = remotePath.split("/");
		}
		// 循环进入目录，逐级建立目录
		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			if (StringUtils.isEmpty(path)) {
				String msg = new StringBuffer("FTP工作目录创建失败。目录非法:").append(remotePath).append("->").append(path)
						.toString();
				throw new Exception(msg);
			} else {
				// 进入目录
				boolean boo = ftpClient.changeWorkingDirectory(path);
				if (!boo) {
					// 判断是否文件存在
					FTPFile[] fs = ftpClient.listFiles(path);
					if (fs.length > 0) {
						String msg = new StringBuffer("FTP工作目录创建失败。已存在:").append(remotePath).append("->").append(path)
								.toString();
						throw new Exception(msg);
					} else {
						// 创建目录
						boo = ftpClient.makeDirectory(path);
						if (!boo) {
							String msg = new StringBuffer("FTP工作目录创建失败:").append(ftpClient.getReplyCode()).append(",")
									.append(remotePath).append("->").append(path).toString();
							throw new Exception(msg);
						}
						// 进入目录
						boo = ftpClient.changeWorkingDirectory(path);
						if (!boo) {
							String msg = new StringBuffer("FTP工作目录跳转失败。已存在:").append(remotePath).append("->").append(path)
									.toString();
							throw new Exception(msg);
						}
					}
				}
			}
		}
		// 退出目录
		for (int i = 0; i < paths.length; i++) {
			// Climbs back once for each level entered. That returns to the directory where the
			// walk began, which is the root for an absolute path.
			ftpClient.changeToParentDirectory();
		}
	}

	/**
	 * 递归，发送目录
	 * 
	 * @param ftpClient
	 * @param f
	 * @throws Exception
	 */
	private void sendFolder(FTPClient ftpClient, File f) throws Exception {
		// 创建当前目录
		String folderPathName = f.getName();
		// An existing remote directory of the same name is reused, so its other contents stay and
		// matching files are overwritten through sendFile.
		boolean boo = ftpClient.changeWorkingDirectory(encodeFileName(folderPathName));
		if (!boo) {
			boo = ftpClient.makeDirectory(encodeFileName(folderPathName));
			if (!boo) {
				String msg = new StringBuffer("FTP工作目录创建失败:").append(ftpClient.getReplyCode()).append(",")
						.append(folderPathName).toString();
				throw new Exception(msg);
			}
			// 进入子目录；相对路径
			ftpClient.changeWorkingDirectory(encodeFileName(folderPathName));
		}

		// A null result from File.listFiles, for example on an I/O error, would fail here. Entries
		// that are neither files nor directories are skipped.
		File[] fs = f.listFiles();
		// 发送当前目录下的文件,遇文件目录进行递归
		for (int i = 0; i < fs.length; i++) {
			File ff = fs[i];
			if (ff.isFile()) {
				this.sendFile(ftpClient, ff);
			} else if (ff.isDirectory()) {
				this.sendFolder(ftpClient, ff);
			}
		}
		// Restores the parent directory so the caller's loop continues uploading in the right
		// place.
		ftpClient.changeToParentDirectory();
	}

	/**
	 * 发送文件
	 * 
	 * @param ftpClient
	 * @param f
	 * @param ftpFileName
	 * @throws Exception
	 */
	private void sendFile(FTPClient ftpClient, File f, String ftpFileName) throws Exception {
		// The temp name is always built from the local file name, even when a different remote
		// name is given. The file is stored under it first and renamed only after storeFile
		// succeeds.
		String tempFileName = new StringBuffer("_").append(f.getName()).toString();
		String fileName = f.getName();
		if (!StringUtils.isEmpty(ftpFileName)) {
			fileName = ftpFileName;
		}
		// 采用二进制文件传输
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			boolean boo = ftpClient.storeFile(encodeFileName(tempFileName), in);
			if (!boo) {
				String msg = new StringBuffer("FTP文件发送失败:").append(ftpClient.getReplyCode()).append(",").append(tempFileName)
						.toString();
				throw new Exception(msg);
			}
			// If the rename fails, the "_" temp file stays on the server and the call throws.
			boo = ftpClient.rename(encodeFileName(tempFileName), encodeFileName(fileName));
			if (!boo) {
				String msg = new StringBuffer("FTP文件更名失败:").append(ftpClient.getReplyCode()).append(",").append(tempFileName)
						.append(" >> ").append(fileName).toString();
				throw new Exception(msg);
			} else {
				log.debug(new StringBuffer("FTP文件更名成功:").append(tempFileName).append(" >> ").append(fileName).toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param ftpClient
	 * @param f
	 * @throws Exception
	 */
	private void sendFile(FTPClient ftpClient, File f) throws Exception {
		this.sendFile(ftpClient, f, null);
	}

	/**
	 * 文件名编码转换
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	private String encodeFileName(String fileName) throws Exception {
		// Re-reads the bytes in controlEncoding as ISO-8859-1, one char per byte. With UTF-8, "é"
		// (bytes C3 A9) becomes the two chars "Ã©".
		return new String(fileName.getBytes(controlEncoding), "ISO-8859-1");
	}

	/**
	 * 远程路径的列表是否为目录内容：多个文件，或唯一一项不是该路径本身
	 * 
	 * @param fs
	 * @param remote
	 * @return
	 */
	private boolean isFolderList(FTPFile[] fs, String remote) {
		// Callers call this only after checking that fs is non-empty, since it reads fs[0]. For
		// remote "in/a.txt" with a single entry "a.txt" it returns false, so the path is a file. A
		// single entry "x.txt" for "in/dir" returns true, so the path is a directory.
		String name = fs[0].getName();
		return fs.length > 1 || !(remote.equals(name) || remote.endsWith("/" + name));
	}

	/**
	 * 检查本地文件名只包含单级名称
	 * 
	 * @param name
	 * @throws Exception
	 */
	private void checkLocalName(String name) throws Exception {
		// new File(name).getName() equals name only when name has no separator. "sub/x" gives "x",
		// so it is rejected, as are null, "." and "..".
		if (name == null || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name)) {
			String msg = new StringBuffer("文件名非法:").append(name).toString();
			throw new Exception(msg);
		}
	}

	/**
	 * 判断目录/文件是否存在,支持文件或目录
	 * 
	 * @param remotePath
	 * @return
	 * @throws Exception
	 */
	public boolean exist(String remotePath) throws Exception {
		FTPClient ftpClient = null;
		try {
			ftpClient = getFtpClient();
			// 列出所有文件
			FTPFile[] fs = ftpClient.listFiles(remotePath);
			// True when the listing has at least one entry. What an empty directory lists depends
			// on the server.
			return (fs.length > 0);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param remoteName
	 * @return
	 * @throws Exception
	 */
	public boolean existFile(String remoteName) throws Exception {
		FTPClient ftpClient = null;
		try {
			ftpClient = getFtpClient();
			// 列出所有文件
			FTPFile[] fs = ftpClient.listFiles(remoteName);
			// Same check as exist: any entry in the listing counts, whether it is a file or a
			// directory.
			return (fs.length > 0);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            The host to set.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user
	 *            The user to set.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return Returns the controlEncoding.
	 */
	public String getControlEncoding() {
		return controlEncoding;
	}

	/**
	 * @param controlEncoding
	 *            The controlEncoding to set.
	 */
	public void setControlEncoding(String controlEncoding) {
		this.controlEncoding = controlEncoding;
	}

	/**
	 * @return Returns the bufferSize.
	 */
	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * @param bufferSize
	 *            The bufferSize to set.
	 */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout
	 *            The timeout to set.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return Returns the dataConnectionMode.
	 */
	public int getDataConnectionMode() {
		return dataConnectionMode;
	}

	/**
	 * @param dataConnectionMode
	 *            The dataConnectionMode to set.
	 */
	public void setDataConnectionMode(int dataConnectionMode) {
		this.dataConnectionMode = dataConnectionMode;
	}

	/**
	 * @param fileName
	 * @throws Exception
	 */
	public void deleteFile(String fileName) throws Exception {
		FTPClient ftpClient = null;
		try {
			// 连接FTP服务器
			ftpClient = getFtpClient();

			// 查询远程文件信息
			FTPFile[] fs = ftpClient.listFiles(fileName);
			// Deletes only a path that lists as a single file. Missing paths and directory
			// listings throw before any delete command is sent.
			if (fs.length == 0) {
				// 文件不存在
				String msg = new StringBuffer("FTP文件不存在:").append(fileName).toString();
				throw new Exception(msg);
			} else if (isFolderList(fs, fileName)) {
				// 存在多个文件或唯一一项不是远程路径本身，远程路径为目录
				String msg = new StringBuffer("目录不支持:").append(fileName).toString();
				throw new Exception(msg);
			} else {
				// 文件删除
				if (!ftpClient.deleteFile(fileName)) {
					String msg = new StringBuffer("FTP文件删除失败:").append(ftpClient.getReplyCode()).append(",").append(fileName).toString();
					throw new Exception(msg);
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// 关闭服务器连接
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

	/**
	 * @param srcName
	 * @param destName
	 * @throws Exception
	 */
	public void moveFile(String srcName, String destName) throws Exception {
		// 创建临时文件
		File tmpFile = File.createTempFile(UUID.randomUUID().toString(), null);
		// Moves by download, upload, then delete. Each step opens and closes its own connection,
		// and the source is deleted only if both earlier steps returned without throwing.
		String tmpPath = tmpFile.getAbsolutePath();
		try {
			// 接收远程文件到本地
			this.receiveFile(srcName, tmpPath);
			// 发送本地文件到远程
			this.sendFile(tmpPath, destName);
			// 删除远程文件
			this.deleteFile(srcName);
		} finally {
			// 删除临时文件
			FileUtils.deleteQuietly(tmpFile);
		}
	}

	/**
	 * 查询目录下的文件。filter为正则表达式
	 * 
	 * @param dirPath
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	public List listFiles(String dirPath, String filter) throws Exception {
		FTPClient ftpClient = null;
		try {
			// 连接服务器
			ftpClient = this.getFtpClient();
			// An untyped list that holds only file names as Strings. Directory entries are never
			// added.
			List list = new ArrayList();
			// 查询文件
			FTPFile[] fs = ftpClient.listFiles(dirPath);
			Pattern p = null;
			// A null filter keeps every file. Otherwise the pattern must match the whole name
			// through matches(), so "log" rejects "app.log" while ".*\.log" accepts it.
			if (filter != null) {
				p = Pattern.compile(filter);
			}
			for (int i = 0; i < fs.length; i++) {
				FTPFile f = fs[i];
				if (f.isFile()) {
					String fileName = f.getName();
					if (p != null) {
						Matcher m = p.matcher(fileName);
						if (m.matches()) {
							list.add(fileName);
						}
					} else {
						list.add(fileName);
					}
				}
			}
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			// 关闭服务器连接
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
				String msg = "FTP连接关闭失败";
				log.error(msg, e);
			}
		}
	}

}
