/*
 * JUnit 3 tests for FtpHelper. Each test builds its own helper, sets the host, user and password
 * (and sometimes the control encoding) through setters, then calls one operation: send a file or
 * folder, receive a file or folder, delete, move, or list remote files. No state is shared between
 * tests, and each outcome depends on the named hosts and local paths.
 */
package com.tellevik.net;

import com.tellevik.net.ftp.FtpHelper;

import java.util.List;

import junit.framework.TestCase;

public class FtpHelperTest extends TestCase {

	public void testSendFile() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setUser("ftp_test");
		helper.setPassword("123456");
		helper.setControlEncoding("GBK");

		helper.sendFile("E:\\boc_result.RET.txt", "test3/");
	}
	
	public void testSendFolder() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setUser("ftp_test");
		helper.setPassword("123456");

		helper.send("E:\\电子联行号", "");
	}
	
	public void testReceiveFile() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("203.0.113.10");
		helper.setUser("ftp_user");
		helper.setPassword("<password>");
		helper.setControlEncoding("gbk");

		// In Java source the remote name holds backslash-escaped brackets, while the local target
		// path keeps its brackets plain.
		helper.receiveFile("transums_20130101\\[1\\].del.gz", "D:\\transums_20130101[1].del.gz");
		
	}

	public void testReceiveFolder() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setUser("ftp_test");
		helper.setPassword("123456");

		// The setters are called again here, so these later host, user and password values replace
		// the ones set just above before receive runs.
		helper.setHost("203.0.113.20");
		helper.setUser("ftp_user");
		helper.setPassword("<password>");
		helper.setControlEncoding("GBK");

		helper.receive("/CupsAcqSettRPT/20120807/B0015800", "D:\\");
	}

	public void testDeleteFile() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setUser("ftp_test");
		helper.setPassword("123456");

		helper.deleteFile("FTP.txt.bak");
	}

	public void testMoveFile() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setUser("ftp_test");
		helper.setPassword("123456");

		helper.moveFile("VPN.txt.bak", "temp/111");
	}

	public void testListFiles() throws Exception {
		FtpHelper helper = new FtpHelper();
		helper.setHost("127.0.0.1");
		helper.setUser("ftp_test");
		helper.setPassword("123456");

		// Lists names under the current remote directory "." that match the regex, then prints
		// each entry.
		List list = helper.listFiles(".", "^\\w*.xls$");
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i));
		}
	}
}
