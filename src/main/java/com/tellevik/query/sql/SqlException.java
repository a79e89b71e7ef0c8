/*
 * Checked exception for query conditions that cannot be turned into a statement; it carries a
 * message, a root cause, or both.
 */
package com.tellevik.query.sql;

import org.apache.commons.lang.exception.NestableException;

/**
 * 运行时的异常信息
 * 
 */
public class SqlException extends NestableException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 构造方法
	 */
	public SqlException() {
	}

	public SqlException(String msg) {
		super(msg);
	}

	public SqlException(Throwable rootCause) {
		super(rootCause);
	}

	public SqlException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}

}
