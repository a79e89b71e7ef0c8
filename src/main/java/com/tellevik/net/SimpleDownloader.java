/*
 * Opens a connection to the URL and reads the whole response body into memory. It returns the
 * bytes as a ByteArrayInputStream, so the caller's stream no longer depends on the connection.
 * Failures to open or read become NetException with the IOException as cause.
 */
package com.tellevik.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * The simplest downloader,without any save,cache,or anything else.
 * 
 * 
 */
public class SimpleDownloader implements Downloader {

	/**
	 * @see Downloader#download(java.lang.String)
	 */
	public InputStream download(String urlString) throws NetException {
		URLConnection uc;
		try {
			URL url = new URL(urlString);
			uc = url.openConnection();
		} catch (IOException e) {
			String msg = "failed to open connection.";
			throw new NetException(msg, e);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = uc.getInputStream();
			int bufSize = 2048;
			byte[] buffer = new byte[bufSize];
			int readSize;
			// read until end of stream; available() may be 0 before all data has arrived
			while ((readSize = in.read(buffer)) != -1) {
				// A full read writes the whole buffer, and a shorter one writes only readSize
				// bytes; both cases write exactly what was read.
				if (readSize < bufSize) {
					out.write(buffer,0,readSize);
				}else{
					out.write(buffer);
				}
			}
		} catch (IOException e) {
			String msg = "failed to read data.";
			throw new NetException(msg, e);
		} finally {
			// Runs on success and failure alike; closeQuietly ignores a null stream and any close
			// error.
			IOUtils.closeQuietly(in);
		}

		// toByteArray copies the collected bytes, so the body is briefly held in memory twice.
		return new ByteArrayInputStream(out.toByteArray());
	}
}
