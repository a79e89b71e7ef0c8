/*
 * Checked exception for failures in building or evaluating conditions; through NestableException
 * it can carry a message, a root cause, or both.
 */
package com.tellevik.query;

import org.apache.commons.lang.exception.NestableException;

public class QueryConditionException extends NestableException {
	
	private static final long serialVersionUID = 1L;

	public QueryConditionException() {
		super();
	}

	/**
	 * @param msg
	 */
	public QueryConditionException(String msg) {
		super(msg);
	}

	/**
	 * @param rootCause
	 */
	public QueryConditionException(Throwable rootCause) {
		super(rootCause);
	}

	/**
	 * @param msg
	 * @param rootCause
	 */
	public QueryConditionException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}

}
