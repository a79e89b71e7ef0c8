/*
 * Signals that a condition could not be turned into HQL. It is built on commons-lang
 * NestableException, so a root cause can be carried along.
 */
package com.tellevik.query.hql;

import org.apache.commons.lang.exception.NestableException;

public class HqlException extends NestableException {

	private static final long serialVersionUID = 1L;

	public HqlException() {
		super();
	}

	public HqlException(String msg) {
		super(msg);
	}

	public HqlException(Throwable rootCause) {
		super(rootCause);
	}

	public HqlException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
}
