/*
 * Turns one packet into bytes and reads one packet back from a socket, using the big-endian layout
 * of DataOutputStream and DataInputStream. build writes version and method as length-prefixed
 * modified-UTF-8 strings, then the timestamp as epoch milliseconds, then a four-byte data length
 * and the data. parse reads the same fields in the same order and fills the packet's fields.
 */
package com.tellevik.net.securesocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 *<p>说明：安全套节字的报文包。</p>
 *<p>格式：版本(UTF)、方法(UTF，数据包为空串)、时间戳(long)、数据长度(int)、数据。</p>
 *
 */
public class SecureSocketPackage {
	private String version = null;
	private String method = null;
	private Date timestamp = null;
	private byte[] data = null;
	
	/**
	 * 组装报文包。<br>
	 * 
	 * @return 报文包的字节。
	 */
	public byte[] build() throws SecureSocketException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// version, timestamp and data must be set before build. A null method is written as an
			// empty string, so parse reads it back as "".
			out.writeUTF(version);
			out.writeUTF(method == null ? "" : method);
			out.writeLong(timestamp.getTime());
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException ex) {
			String msg = "failed to build package.";
			throw new SecureSocketException(msg, ex);
		}
		// Size is (2 + version bytes) + (2 + method bytes) + 8 + 4 + data length. For example,
		// version "1.0", no method and 3 data bytes give 5 + 2 + 8 + 4 + 3 = 22 bytes.
		return bytes.toByteArray();
	}
	
	/**
	 * 从套节字读取一个报文包。<br>
	 * 
	 * @param socket
	 */
	public void parse(Socket socket) throws SecureSocketException {
		try {
			// The stream is not closed here, so the socket stays open for later packets.
			DataInputStream in = new DataInputStream(socket.getInputStream());
			this.version = in.readUTF();
			this.method = in.readUTF();
			this.timestamp = new Date(in.readLong());
			int length = in.readInt();
			// A negative length is rejected with its value in the message. readFully then waits
			// for exactly length bytes and throws EOFException if the stream ends first.
			if (length < 0) {
				String msg = new StringBuffer("illegal package length:").append(length).toString();
				throw new SecureSocketException(msg);
			}
			this.data = new byte[length];
			in.readFully(this.data);
		} catch (IOException ex) {
			String msg = "failed to parse package.";
			throw new SecureSocketException(msg, ex);
		}
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
