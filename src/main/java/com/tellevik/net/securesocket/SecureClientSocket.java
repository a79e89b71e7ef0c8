/*
 * Client end of an encrypted socket. The constructor connects, generates a random triple-DES
 * session key and sends it, RSA-encrypted with the server's public key, in a TRY package, then
 * waits for a TRY reply. After that handshake, write encrypts each payload with the session key
 * and the shared IV and sends it as one package. Read parses the next package and decrypts it the
 * same way. The socket and session key are set once by the constructor and used by every later
 * call.
 */
package com.tellevik.net.securesocket;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DESedeKeyGenerator;
import org.bouncycastle.util.encoders.Hex;
import com.tellevik.security.crypt.CryptUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureClientSocket implements SecureSocket {
	private static final Log log = LogFactory.getLog(SecureClientSocket.class);
	private String version = DEFAULT_VERSION;
	private Socket socket = null;
	/**
	 * Set only by the constructor; read and write refuse to run while it is null.
	 */
	private byte[] sessionKey = null;
	
	public SecureClientSocket(String host, int port, String publicKeyFilePath) throws SecureSocketException {
		try {
			socket = new Socket(host, port);
			socket.setOOBInline(false);
		} catch (Exception ex) {
			String msg = new StringBuffer("failed to connect:").append(host).append("-").append(port).toString();
			throw new SecureSocketException(msg, ex);
		}
		SecureSocketPackage securePackage = new SecureSocketPackage();
		securePackage.setVersion(this.version);
		securePackage.setMethod("TRY");
		securePackage.setTimestamp(new Date());
		// The key is generated before encryption, so the same bytes are both sent to the server
		// and kept for later read and write calls.
		this.sessionKey = newSessionKey();
		try {
			byte[] bytes = CryptUtils.encryptRsa(sessionKey, publicKeyFilePath);
			// The RSA output is hex-encoded, so the TRY package carries text, which the logs print
			// directly; the server hex-decodes it back to the ciphertext.
			securePackage.setData(Hex.encode(bytes));
		} catch (Exception ex) {
			String msg = "failed to encrypt session key.";
			throw new SecureSocketException(msg, ex);
		}
		
		log.debug(new StringBuffer("[OUT-DATA]").append(new String(securePackage.getData())).toString());
		
		byte[] bytes = securePackage.build();
		try {
			this.socket.getOutputStream().write(bytes);
			this.socket.getOutputStream().flush();
		} catch (IOException ex) {
			String msg = "failed to send TRY request package.";
			throw new SecureSocketException(msg, ex);
		}
		// Blocks until the server's reply package arrives; a reply whose method is not TRY aborts
		// construction with an exception.
		securePackage.parse(this.socket);
		
		log.debug(new StringBuffer("[IN-DATA]").append(new String(securePackage.getData())).toString());
		
		if (! securePackage.getMethod().equals("TRY")) {
			String msg = new StringBuffer("illegal TRY reponse package:").append(securePackage.getMethod()).toString();
			throw new SecureSocketException(msg);
		}
		
		log.debug("session key synchronize successful.");
	}
	
	/**
	 * 生成新的会话密钥。<br>
	 * 
	 * @return 会话密钥。
	 */
	private synchronized byte[] newSessionKey() {
		SecureRandom random = new SecureRandom();
		DESedeKeyGenerator gen = new DESedeKeyGenerator();
		// With a 192-bit strength the generator yields a 24-byte triple-DES key, the form
		// encrypt3Des and decrypt3Des receive.
		gen.init(new KeyGenerationParameters(random, SecureSocket.SESSION_KEY_BIT));
		return gen.generateKey();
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
			// Here the package data is raw ciphertext, not the hex text of the handshake, so it is
			// hex-encoded only for the log.
			bytes = CryptUtils.decrypt3Des(securePackage.getData(), SecureSocket.SESSION_IV, this.sessionKey);
		} catch (Exception ex) {
			String msg = "failed to decrypt data.";
			throw new SecureSocketException(msg, ex);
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
		byte[] data = null;
		try {
			// Uses the same key and IV the peer passes to decrypt3Des; no method is set on this
			// package, only version, timestamp and data.
			data = CryptUtils.encrypt3Des(bytes, SecureSocket.SESSION_IV, this.sessionKey);
		} catch (Exception ex) {
			String msg = "failed to encrypt data.";
			throw new SecureSocketException(msg, ex);
		}
		securePackage.setData(data);
		
		log.debug(new StringBuffer("[OUT-DATA]").append(new String(Hex.encode(securePackage.getData()))).toString());
		
		data = securePackage.build();
		try {
			this.socket.getOutputStream().write(data);
			this.socket.getOutputStream().flush();
		} catch (IOException ex) {
			String msg = "failed to send GET request package.";
			throw new SecureSocketException(msg, ex);
		}
		log.debug(new StringBuffer("write successful:").append(data.length).toString());
	}

	/**
	 * Closes only the underlying connection; any failure from close is wrapped in
	 * SecureSocketException.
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

	/**
	 * Returns the remote address of the connected socket; the exception branch is reached only
	 * when no socket was set.
	 */
	public InetAddress getInetAddress() throws SecureSocketException {
		if (this.socket != null) 
			return this.socket.getInetAddress();
		
		String msg = "socket is absent.";
		throw new SecureSocketException(msg);
	}
}
