/*
 * Checked exception for network failures, built on commons-lang NestableException, so it can carry
 * a root cause with or without a message. SimpleDownloader wraps its IOExceptions in it.
 */
package com.tellevik.net;

import org.apache.commons.lang.exception.NestableException;

/**
 * 网络操作异常
 * 
 */
public class NetException extends NestableException {

	private static final long serialVersionUID = 1L;

	public NetException() {
	}

	public NetException(String msg) {
		super(msg);
	}

	public NetException(Throwable rootCause) {
		super(rootCause);
	}

	public NetException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
}
