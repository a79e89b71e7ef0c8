package com.tellevik.security.cert;

/**
 * An exception thrown if name constraints validation fails.
 */
public class PKIXNameConstraintValidatorException extends Exception {
	/**
	 * Carries only a message, with no cause attached.
	 */
	public PKIXNameConstraintValidatorException(String msg) {
		super(msg);
	}
}
