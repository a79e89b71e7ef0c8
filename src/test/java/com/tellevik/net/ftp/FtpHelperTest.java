package com.tellevik.net.ftp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpHelperTest extends TestCase {

	private FtpServer server;
	private int port;
	private File home;
	private File local;

	protected void setUp() throws Exception {
		home = new File(FileUtils.getTempDirectory(), "ftp-home-" + System.nanoTime());
		local = new File(FileUtils.getTempDirectory(), "ftp-local-" + System.nanoTime());
		FileUtils.forceMkdir(home);
		FileUtils.forceMkdir(local);

		BaseUser user = new BaseUser();
		user.setName("ftp_test");
		user.setPassword("123456");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(user);

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		serverFactory.setUserManager(userManager);
		server = serverFactory.createServer();
		server.start();
		port = serverFactory.getListener("default").getPort();
	}

	protected void tearDown() throws Exception {
		server.stop();
		FileUtils.deleteQuietly(home);
		FileUtils.deleteQuietly(local);
	}

	private FtpHelper helper(String password) {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setPort(port);
		helper.setUser("ftp_test");
		helper.setPassword(password);
		return helper;
	}

	private File localFile(String name, String content) throws Exception {
		File file = new File(local, name);
		FileUtils.writeStringToFile(file, content, "UTF-8");
		return file;
	}

	public void testSendAndReceiveFiles() throws Exception {
		FtpHelper helper = new FtpHelper("ftp://ftp_test:123456@127.0.0.1:" + port);
		File file = localFile("a.txt", "content a");
		helper.sendFile(file.getPath(), "in/sub/b.txt");
		assertEquals("content a", FileUtils.readFileToString(new File(home, "in/sub/b.txt"), "UTF-8"));
		assertTrue(helper.exist("in/sub"));
		assertTrue(helper.existFile("in/sub/b.txt"));
		assertFalse(helper.existFile("in/sub/c.txt"));

		File received = new File(local, "got/b.txt");
		helper.receiveFile("in/sub/b.txt", received.getPath());
		assertEquals("content a", FileUtils.readFileToString(received, "UTF-8"));

		// a URL without user info: user and password from the setters
		FtpHelper bare = new FtpHelper("ftp://127.0.0.1:" + port);
		bare.setUser("ftp_test");
		bare.setPassword("123456");
		assertTrue(bare.existFile("in/sub/b.txt"));

		int tempFiles = FileUtils.getTempDirectory().list().length;
		helper.moveFile("in/sub/b.txt", "moved/c.txt");
		assertEquals(tempFiles, FileUtils.getTempDirectory().list().length);
		assertFalse(new File(home, "in/sub/b.txt").exists());
		assertEquals("content a", FileUtils.readFileToString(new File(home, "moved/c.txt"), "UTF-8"));
		helper.deleteFile("moved/c.txt");
		assertFalse(new File(home, "moved/c.txt").exists());
	}

	public void testSendAndReceiveFolders() throws Exception {
		File folder = new File(local, "out");
		String[] names = { "a.txt", "sub/b.txt", "sub/deeper/c.txt", "z.txt", "y.xls" };
		for (int i = 0; i < names.length; i++) {
			localFile("out/" + names[i], names[i]);
		}
		helper("123456").send(folder.getPath(), "up");
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], FileUtils.readFileToString(new File(home, "up/out/" + names[i]), "UTF-8"));
		}

		List files = new ArrayList(helper("123456").listFiles("up/out", "^\\w*.txt$"));
		Collections.sort(files);
		assertEquals("[a.txt, z.txt]", files.toString());

		File target = new File(local, "back");
		helper("123456").receive("up/out", target.getPath());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], FileUtils.readFileToString(new File(target, "out/" + names[i]), "UTF-8"));
		}
		// a folder holding one file is still a folder
		helper("123456").receive("up/out/sub/deeper", target.getPath());
		assertEquals("sub/deeper/c.txt", FileUtils.readFileToString(new File(target, "deeper/c.txt"), "UTF-8"));
	}

	public void testErrors() throws Exception {
		try {
			helper("wrong").existFile("a.txt");
			fail();
		} catch (Exception e) {
		}
		try {
			helper("123456").receiveFile("missing.txt", new File(local, "missing.txt").getPath());
			fail();
		} catch (Exception e) {
		}
		try {
			helper("123456").deleteFile("missing.txt");
			fail();
		} catch (Exception e) {
		}
	}
}
