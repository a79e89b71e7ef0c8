/*
 * Fetches a URL's body as text with a plain GET over HttpURLConnection, and turns every I/O
 * failure into HttpException.
 */
package com.tellevik.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * HTTP请求发送器
 * 
 */
public class HttpRequester {

	private static final String CHARSET = "UTF-8";

	/**
	 * 发送GET请求，返回响应内容；错误状态也作为异常
	 * 
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	public String sendGet(String url) throws HttpException {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			in = conn.getInputStream();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return IOUtils.toString(in, CHARSET);
		} catch (IOException e) {
			String msg = new StringBuffer("failed to send GET:").append(url).toString();
			throw new HttpException(msg, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
