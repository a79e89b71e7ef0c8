/*
 * Checked exception for failed HTTP requests, built from a message or from a message plus its
 * cause.
 */
package com.tellevik.net.http;

import org.apache.commons.lang.exception.NestableException;

/**
 * HTTP请求异常
 * 
 */
public class HttpException extends NestableException {

	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
}
