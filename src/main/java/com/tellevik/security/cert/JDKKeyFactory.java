package com.tellevik.security.cert;

import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Key factory of Bouncy Castle whose public key generation can be called from outside.
 */
public interface JDKKeyFactory {

	public PublicKey engineGeneratePublic1(KeySpec keySpec) throws InvalidKeySpecException;

	public static class RSA extends org.bouncycastle.jce.provider.JDKKeyFactory.RSA implements JDKKeyFactory {

		/**
		 * A public bridge to the inherited protected engineGeneratePublic, so callers can build an
		 * RSA public key directly.
		 */
		public PublicKey engineGeneratePublic1(KeySpec keySpec) throws InvalidKeySpecException {
			return engineGeneratePublic(keySpec);
		}
	}
}
