/*
 * Checks that ObjectProvider.getObject, given a "ServiceType.identifier" string, returns an
 * instance of the matching JCE service-provider class, and returns null for a pairing it does not
 * serve.
 */
package com.tellevik.security.cert;

import javax.crypto.CipherSpi;
import javax.crypto.MacSpi;
import javax.crypto.SecretKeyFactorySpi;

import junit.framework.TestCase;

public class ObjectProviderTest extends TestCase {

	public void testGetObject() {
		// Each identifier in this array must be served both as a secret key factory and as a
		// cipher.
		String[] ids = { "1.2.840.113549.1.12.1.3", "1.2.840.113549.1.12.1.6" };
		for (int i = 0; i < ids.length; i++) {
			assertTrue(ObjectProvider.getObject("SecretKeyFactory." + ids[i]) instanceof SecretKeyFactorySpi);
			assertTrue(ObjectProvider.getObject("Cipher." + ids[i]) instanceof CipherSpi);
		}
		assertTrue(ObjectProvider.getObject("SecretKeyFactory.1.3.14.3.2.26") instanceof SecretKeyFactorySpi);
		assertTrue(ObjectProvider.getObject("Mac.1.3.14.3.2.26") instanceof MacSpi);
		// This identifier is served as a key factory and as a Mac but not as a cipher, so
		// getObject must return null rather than throw.
		assertNull(ObjectProvider.getObject("Cipher.1.3.14.3.2.26"));
	}
}
