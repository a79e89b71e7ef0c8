package com.tellevik.net.securesocket;

import com.tellevik.security.crypt.CryptUtils;
import com.tellevik.security.crypt.x509.GpkFiles;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import junit.framework.TestCase;

import org.bouncycastle.util.encoders.Hex;

public class SecureSocketTest extends TestCase {

	private static final byte[] SESSION_KEY = "0123456789abcdefghijklmn".getBytes();

	private SecureServerSocket server;
	private int port;
	private Exception acceptError;
	private Thread serverThread;

	protected void tearDown() throws Exception {
		server.close();
	}

	/** accepts one connection and answers each message with "re:" and the message */
	private void startServer(String keyPath) throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		server = new SecureServerSocket(port, keyPath, GpkFiles.PASSWORD);
		serverThread = new Thread() {
			public void run() {
				try {
					SecureSocket socket = server.accept();
					while (true) {
						socket.write(("re:" + new String(socket.read())).getBytes());
					}
				} catch (SecureSocketException e) {
					acceptError = e;
				}
			}
		};
		serverThread.start();
	}

	private static SecureSocketPackage tryPackage(byte[] encryptedKey) {
		SecureSocketPackage securePackage = new SecureSocketPackage();
		securePackage.setVersion(SecureSocket.DEFAULT_VERSION);
		securePackage.setMethod("TRY");
		securePackage.setTimestamp(new Date());
		securePackage.setData(Hex.encode(encryptedKey));
		return securePackage;
	}

	public void testMessagesBothWays() throws Exception {
		String[] keys = { GpkFiles.PFX, GpkFiles.write() };
		for (int k = 0; k < keys.length; k++) {
			startServer(keys[k]);
			SecureSocket client = new SecureClientSocket("127.0.0.1", port, GpkFiles.DER);
			for (int i = 0; i < 3; i++) {
				String message = "message " + i + " 消息";
				client.write(message.getBytes());
				assertEquals("re:" + message, new String(client.read()));
			}
			client.close();
			serverThread.join(5000);
			server.close();
		}
	}

	public void testWireIsEncrypted() throws Exception {
		startServer(GpkFiles.PFX);
		Socket raw = new Socket("127.0.0.1", port);
		raw.getOutputStream().write(tryPackage(CryptUtils.encryptRsa(SESSION_KEY, GpkFiles.DER)).build());
		SecureSocketPackage answer = new SecureSocketPackage();
		answer.parse(raw);
		assertEquals("TRY", answer.getMethod());

		SecureSocketPackage data = new SecureSocketPackage();
		data.setVersion(SecureSocket.DEFAULT_VERSION);
		data.setTimestamp(new Date());
		data.setData(CryptUtils.encrypt3Des("plain text".getBytes(), SecureSocket.SESSION_IV, SESSION_KEY));
		raw.getOutputStream().write(data.build());
		answer.parse(raw);
		assertEquals(-1, new String(answer.getData(), "ISO-8859-1").indexOf("plain text"));
		assertEquals("re:plain text",
				new String(CryptUtils.decrypt3Des(answer.getData(), SecureSocket.SESSION_IV, SESSION_KEY)));
		raw.close();
	}

	public void testAcceptRefusals() throws Exception {
		SecureSocketPackage notTry = tryPackage(CryptUtils.encryptRsa(SESSION_KEY, GpkFiles.DER));
		notTry.setMethod(null);
		// a session key for another key pair
		SecureSocketPackage otherKey = tryPackage(CryptUtils.encryptRsa(SESSION_KEY, "src/test/resources/OTHER.der"));
		SecureSocketPackage[] packages = { notTry, otherKey };
		for (int i = 0; i < packages.length; i++) {
			acceptError = null;
			startServer(GpkFiles.PFX);
			Socket raw = new Socket("127.0.0.1", port);
			raw.getOutputStream().write(packages[i].build());
			serverThread.join(5000);
			assertNotNull(acceptError);
			// the refused connection is closed
			raw.setSoTimeout(5000);
			assertEquals(-1, raw.getInputStream().read());
			raw.close();
			server.close();
		}
	}
}
