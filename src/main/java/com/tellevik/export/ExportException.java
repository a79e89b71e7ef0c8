package com.tellevik.export;

import org.apache.commons.lang.exception.NestableException;

/**
 * 导出异常
 * 
 */
public class ExportException extends NestableException {

	private static final long serialVersionUID = 1L;

	public ExportException(String msg) {
		super(msg);
	}

	/**
	 * Keeps rootCause so the underlying failure stays visible in the trace.
	 */
	public ExportException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
}
