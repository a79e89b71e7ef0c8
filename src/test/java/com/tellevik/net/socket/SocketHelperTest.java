package com.tellevik.net.socket;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import junit.framework.TestCase;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class SocketHelperTest extends TestCase {

	private ServerSocket server;

	protected void tearDown() throws Exception {
		server.close();
	}

	private static SocketHelper helper(int format, int endian, int width) {
		SocketHelper helper = new SocketHelper();
		helper.setLengthFormat(format);
		helper.setLengthEndian(endian);
		helper.setLengthByte(width);
		return helper;
	}

	/** answers each message with the same framing, prefixed by "echo:" */
	private int startEcho(final SocketHelper helper) throws Exception {
		final ServerSocket echo = new ServerSocket(0);
		server = echo;
		Thread thread = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket sock = echo.accept();
						byte[] data = helper.receive(sock);
						helper.send(sock, ("echo:" + new String(data, "UTF-8")).getBytes("UTF-8"));
						sock.close();
					}
				} catch (Exception e) {
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return echo.getLocalPort();
	}

	public void testSendAndReceive() throws Exception {
		int[] formats = { SocketHelper.LENGTH_FORMAT_CHAR, SocketHelper.LENGTH_FORMAT_HEX };
		int[] endians = { SocketHelper.LENGTH_ENDIAN_BIG, SocketHelper.LENGTH_ENDIAN_LITTLE };
		int[] widths = { 4, 2 };
		// 300 bytes: more than one byte counts in binary
		String longMessage = StringUtils.repeat("报文", 50);
		for (int f = 0; f < formats.length; f++) {
			for (int e = 0; e < endians.length; e++) {
				for (int w = 0; w < widths.length; w++) {
					// two digits count at most 99 bytes
					boolean twoDigits = formats[f] == SocketHelper.LENGTH_FORMAT_CHAR && widths[w] == 2;
					String message = twoDigits ? "TMS0001" : longMessage;
					SocketHelper helper = helper(formats[f], endians[e], widths[w]);
					int port = startEcho(helper);
					byte[] answer = helper.sendAndReceive("127.0.0.1", port, message.getBytes("UTF-8"));
					assertEquals("echo:" + message, new String(answer, "UTF-8"));
					server.close();
				}
			}
		}
	}

	public void testWireFormat() throws Exception {
		server = new ServerSocket(0);
		Socket client = new Socket("127.0.0.1", server.getLocalPort());
		DataInputStream in = new DataInputStream(server.accept().getInputStream());
		helper(SocketHelper.LENGTH_FORMAT_CHAR, SocketHelper.LENGTH_ENDIAN_BIG, 4).send(client, "ABCDE".getBytes());
		byte[] bytes = new byte[9];
		in.readFully(bytes);
		assertEquals("0005ABCDE", new String(bytes));
		helper(SocketHelper.LENGTH_FORMAT_HEX, SocketHelper.LENGTH_ENDIAN_LITTLE, 4).send(client, new byte[258]);
		bytes = new byte[4 + 258];
		in.readFully(bytes);
		assertTrue(Arrays.equals(new byte[] { 2, 1, 0, 0 }, ArrayUtils.subarray(bytes, 0, 4)));
		client.close();
	}

	public void testPeerClosesBeforeTheBody() throws Exception {
		server = new ServerSocket(0);
		final Socket client = new Socket("127.0.0.1", server.getLocalPort());
		Socket peer = server.accept();
		peer.getOutputStream().write("0010ABC".getBytes());
		peer.shutdownOutput();
		final Exception[] error = new Exception[1];
		Thread reader = new Thread() {
			public void run() {
				try {
					new SocketHelper().receive(client);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		reader.join(5000);
		assertFalse(reader.isAlive());
		assertNotNull(error[0]);
		client.close();
		peer.close();
	}

	public void testLengthOverflow() throws Exception {
		server = new ServerSocket(0);
		Socket client = new Socket("127.0.0.1", server.getLocalPort());
		SocketHelper[] helpers = { helper(SocketHelper.LENGTH_FORMAT_CHAR, SocketHelper.LENGTH_ENDIAN_BIG, 2),
				helper(SocketHelper.LENGTH_FORMAT_HEX, SocketHelper.LENGTH_ENDIAN_BIG, 1) };
		for (int i = 0; i < helpers.length; i++) {
			try {
				helpers[i].send(client, new byte[256]);
				fail(String.valueOf(i));
			} catch (Exception e) {
				assertEquals("长度位超长", e.getMessage());
			}
		}
		client.close();
	}
}
