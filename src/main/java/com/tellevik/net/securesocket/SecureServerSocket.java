/*
 * Server end of the encrypted socket. The constructor binds a listening port and stores the
 * private-key file path and password, and each accept call waits for one connection and runs the
 * key handshake on it. The inner socket class parses the client's TRY package, hex-decodes and
 * RSA-decrypts the session key, and replies with a TRY package so the client knows the key
 * arrived. Its read and write then exchange triple-DES encrypted packages with that key and the
 * shared IV, mirroring the client.
 */
package com.tellevik.net.securesocket;

import org.bouncycastle.util.encoders.Hex;
import com.tellevik.security.crypt.CryptUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureServerSocket {
	private static final Log log = LogFactory.getLog(SecureServerSocket.class);
	private ServerSocket serverSocket = null;
	private String privateKeyFilePath = null;
	/**
	 * Kept for every handshake, since each accepted connection decrypts its own session key with
	 * this key file.
	 */
	private String privateKeyFilePassword = null;
	
	public SecureServerSocket(int listenPort, String privateKeyFilePath, String privateKeyFilePassword) throws SecureSocketException {
		this.privateKeyFilePath = privateKeyFilePath;
		this.privateKeyFilePassword = privateKeyFilePassword;
		try {
			this.serverSocket = new ServerSocket(listenPort);
		} catch (IOException ex) {
			String msg = new StringBuffer("failed to open:").append(listenPort).toString();
			throw new SecureSocketException(msg, ex);
		}
		log.debug("wait for new connection.");
	}
	
	/**
	 * The fully qualified return type is needed because the private inner class below has the same
	 * simple name as the interface.
	 */
	public com.tellevik.net.securesocket.SecureSocket accept() throws SecureSocketException {
		Socket acceptedSocket = null;
		try {
			acceptedSocket = this.serverSocket.accept();
			acceptedSocket.setOOBInline(false);
		} catch (IOException ex) {
			String msg = "failed to accept new connection.";
			throw new SecureSocketException(msg, ex);
		}
		log.debug(new StringBuffer("new connection accepted:").append(acceptedSocket.getInetAddress()).toString());
		// Stays null if the handshake throws, which tells the finally block to close the raw
		// connection; the exception itself still propagates to the caller.
		SecureSocket secureSocket = null;
		try {
			secureSocket = new SecureSocket(acceptedSocket);
		} finally {
			// 会话密钥未能同步时关闭连接
			if (secureSocket == null) {
				try {
					acceptedSocket.close();
				} catch (IOException ex) {
					log.error("failed to close.", ex);
				}
			}
		}
		return secureSocket;
	}
	
	public void close() throws SecureSocketException {
		try {
			this.serverSocket.close();
		} catch (IOException ex) {
			String msg = "failed to close.";
			throw new SecureSocketException(msg, ex);
		}
	}
	
	/**
	 * Inherits DEFAULT_VERSION and SESSION_IV from the interface, so SecureSocket.SESSION_IV
	 * inside it is the same constant the client uses.
	 */
	private class SecureSocket implements com.tellevik.net.securesocket.SecureSocket {
		private String version = DEFAULT_VERSION;
		private Socket socket = null;
		private byte[] sessionKey = null;
		
		/**
		 * Called from accept, which closes the accepted connection if this handshake throws.
		 */
		private SecureSocket(Socket socket) throws SecureSocketException {
			this.socket = socket;
			SecureSocketPackage securePackage = new SecureSocketPackage();
			securePackage.parse(socket);
			
			log.debug(new StringBuffer("[IN-DATA]").append(new String(securePackage.getData())).toString());
			
			// Any first package other than TRY is rejected before any key is decrypted, so no
			// instance exists without a session key.
			if (! securePackage.getMethod().equals("TRY")) {
				String msg = new StringBuffer("illegal request package:").append(securePackage.getMethod()).toString();
				throw new SecureSocketException(msg);
			}
			
			// The TRY data is the hex text the client produced from the RSA ciphertext.
			byte[] encryptedSessionKey = Hex.decode(securePackage.getData());
			
			try {
				this.sessionKey = CryptUtils.decryptRsa(encryptedSessionKey, privateKeyFilePath, privateKeyFilePassword);
			} catch (Exception ex) {
				String msg = "illegal decrypt session key.";
				throw new SecureSocketException(msg, ex);
			}
			// The reply is built from the request package just parsed, so it carries the method it
			// arrived with, TRY, which the client checks for.
			byte[] bytes = securePackage.build();
			
			log.debug(new StringBuffer("[OUT-DATA]").append(new String(securePackage.getData())).toString());
			
			try {
				socket.getOutputStream().write(bytes);
				socket.getOutputStream().flush();
			} catch (IOException ex) {
				String msg = "failed to send TRY response package.";
				throw new SecureSocketException(msg, ex);
			}
			log.debug("session key synchronized.");
		}
		
		public byte[] read() throws SecureSocketException {
			if (this.sessionKey == null) {
				String msg = "session key is absent.";
				throw new SecureSocketException(msg);
			}
			SecureSocketPackage securePackage = new SecureSocketPackage();
			securePackage.parse(this.socket);
			
			log.debug(new StringBuffer("[IN-DATA](HEX)").append(new String(Hex.encode(securePackage.getData()))).toString());
			
			byte[] bytes = null;
			try {
				// Decrypts with the key recovered in the constructor; key and IV must match the
				// client's for the bytes to come back intact.
				bytes = CryptUtils.decrypt3Des(securePackage.getData(), SecureSocket.SESSION_IV, this.sessionKey);
			} catch (Exception ex) {
				String msg = "failed to decrypt data.";
				throw new SecureSocketException(msg);
			}
			
			log.debug(new StringBuffer("read successful:").append(bytes.length).toString());
			
			return bytes;
		}

		public void write(byte[] bytes) throws SecureSocketException {
			if (this.sessionKey == null) {
				String msg = "session key is absent.";
				throw new SecureSocketException(msg);
			}
			SecureSocketPackage securePackage = new SecureSocketPackage();
			securePackage.setVersion(this.version);
			securePackage.setTimestamp(new Date());
			byte[] encryptedMessage = null;
			try {
				encryptedMessage = CryptUtils.encrypt3Des(bytes, SecureSocket.SESSION_IV, this.sessionKey);
			} catch (Exception ex) {
				String msg = "failed encrypt data.";
				throw new SecureSocketException(msg, ex);
			}
			securePackage.setData(encryptedMessage);
			bytes = securePackage.build();
			
			// Here the whole built package, not just its data, is hex-encoded for the log.
			log.debug(new StringBuffer("[OUT-DATA](HEX)").append(new String(Hex.encode(bytes))).toString());
			
			try {
				this.socket.getOutputStream().write(bytes);
				this.socket.getOutputStream().flush();
			} catch (IOException ex) {
				String msg = "failed to send GET response package.";
				throw new SecureSocketException(msg, ex);
			}
			log.debug(new StringBuffer("write successful:").append(bytes.length).toString());
		}

		/**
		 * Closes only this accepted connection; the listening socket stays open until the outer
		 * close.
		 */
		public void close() throws SecureSocketException {
			try {
				if (this.socket != null) {
					this.socket.close();
				}
			} catch (Exception ex) {
				String msg = "failed to close.";
				throw new SecureSocketException(msg, ex);
			}
		}
		
		public InetAddress getInetAddress() throws SecureSocketException {
			if (this.socket != null) 
				return this.socket.getInetAddress();
			
			String msg = "socket is absent.";
			throw new SecureSocketException(msg);
		}
	}
}
