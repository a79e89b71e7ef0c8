/*
 * Manual round-trip check of the client. It connects to a secure server expected on localhost port
 * 19999, sends one message, logs the decrypted reply and waits for console input before closing.
 */
package com.tellevik.net.securesocket;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientTest extends TestCase {
	private static final Log log = LogFactory.getLog(ClientTest.class);
	String publicKeyFilePath = "E:/workspace/tellevik-commons/security/MERCHANT.der";
	
	public void test() throws Exception {
		SecureSocket sock = null;
		try{
			sock = new SecureClientSocket("localhost", 19999, this.publicKeyFilePath);
			String msg = "1234567800";
			byte[] bytes = msg.getBytes();
			sock.write(bytes);
			log.debug(msg);
			bytes = sock.read();
			msg = new String(bytes);
			log.debug(msg);
			// Blocks until a byte arrives on standard input, which keeps the connection open until
			// the operator presses a key.
			System.in.read();
		}catch (Exception ex) {
			String str = "client error";
			log.error(str, ex);
			throw ex;
		}finally {
			if (sock != null) {
				sock.close();
				log.debug("closed");
			}
		}
	}
}
