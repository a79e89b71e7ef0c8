package com.tellevik.security.crypt;

import org.apache.commons.lang.exception.NestableException;

/**
 * exception thrown by encryption, decryption, signing and verifying
 * 
 */
public class CryptException extends NestableException {

	private static final long serialVersionUID = 1L;

	public CryptException(String msg) {
		super(msg);
	}

	/**
	 * rootCause is kept and shown in the trace with this message.
	 */
	public CryptException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
}
