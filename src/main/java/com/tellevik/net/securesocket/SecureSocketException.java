/*
 * Single checked exception type for every secure-socket failure, built on commons-lang
 * NestableException so the underlying I/O or crypto cause travels with the message.
 */
package com.tellevik.net.securesocket;

import org.apache.commons.lang.exception.NestableException;

/**
 *<p>说明：安全套节字异常类。</p>
 *
 */
public class SecureSocketException extends NestableException{
	private static final long serialVersionUID = -2059782618811650956L;

	public SecureSocketException(){
		super();
	}
	
	public SecureSocketException(String msg){
		super(msg);
	}
	
	public SecureSocketException(Throwable cause){
		super(cause);
	}
	
	public SecureSocketException(String msg, Throwable cause){
		super(msg, cause);
	}
}
