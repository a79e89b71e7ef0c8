package com.tellevik.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class HttpTest extends TestCase {

	// larger than SimpleDownloader's 2048 byte buffer
	private static final String BODY = StringUtils.repeat("0123456789", 500) + "end";

	private HttpServer server;
	private String base;

	protected void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean fail = exchange.getRequestURI().getPath().equals("/fail");
				byte[] body = BODY.getBytes("UTF-8");
				exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	protected void tearDown() {
		server.stop(0);
	}

	private static String closedUrl() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public void testDownload() throws Exception {
		assertEquals(BODY, IOUtils.toString(new SimpleDownloader().download(base + "/file"), "UTF-8"));
		try {
			new SimpleDownloader().download(closedUrl());
			fail();
		} catch (NetException e) {
		}
	}

	private static void runLoadTest(String url) {
		HttpLoadTest.successCount = 0;
		HttpLoadTest.failedCount = 0;
		HttpLoadTest.main(new String[] { url, "3" });
	}

	public void testLoadTestCounts() throws Exception {
		runLoadTest(base + "/ok");
		assertEquals(3, HttpLoadTest.successCount);
		assertEquals(0, HttpLoadTest.failedCount);

		// an error status and a closed port are failures
		runLoadTest(base + "/fail");
		assertEquals(0, HttpLoadTest.successCount);
		assertEquals(3, HttpLoadTest.failedCount);
		runLoadTest(closedUrl());
		assertEquals(0, HttpLoadTest.successCount);
		assertEquals(3, HttpLoadTest.failedCount);
	}
}
