/*
 * Checks that the project's own key parsers agree with the JDK. X509Cert's RSA public key is
 * compared with CertificateFactory's reading of two certificates, and GpkStore's public and
 * private structures are compared with the PFX key that GpkFiles wrote into the GPK file.
 */
package com.tellevik.security.crypt.x509;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

public class KeyStructureTest extends TestCase {

	/**
	 * The JDK's CertificateFactory gives the reference public key that the parsed structures are
	 * compared against.
	 */
	private static RSAPublicKey certKey(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			return (RSAPublicKey) CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		} finally {
			in.close();
		}
	}

	public void testX509CertOfVersion1And3() throws Exception {
		// MERCHANT.der is a version 1 certificate, ROOT.der a version 3 one
		String[] paths = { GpkFiles.DER, "src/test/resources/ROOT.der" };
		for (int i = 0; i < paths.length; i++) {
			RSAPublicKey key = certKey(paths[i]);
			// X509Cert parses the raw certificate bytes itself, and the modulus and exponent must
			// match the JDK's result for both certificate versions.
			RSAPublicKeyStructure structure = new X509Cert(FileUtils.readFileToByteArray(new File(paths[i]))).getRSAPubKey();
			assertEquals(key.getModulus(), structure.getModulus());
			assertEquals(key.getPublicExponent(), structure.getPubExp());
		}
	}

	public void testGpkStore() throws Exception {
		String gpk = GpkFiles.write();
		GpkStore store = new GpkStore();
		RSAPublicKey certKey = certKey(GpkFiles.DER);
		// load with only a path returns the public half, and load with a password returns the full
		// CRT private key structure.
		RSAPublicKeyStructure pub = store.load(gpk);
		assertEquals(certKey.getModulus(), pub.getModulus());
		assertEquals(certKey.getPublicExponent(), pub.getPubExp());

		RSAPrivateCrtKey key = GpkFiles.pfxKey();
		RSAPrivateCrtKeyStructure pri = store.load(gpk, GpkFiles.PASSWORD);
		assertEquals(key.getModulus(), pri.getModulus());
		assertEquals(key.getPublicExponent(), pri.getPubExp());
		assertEquals(key.getPrivateExponent(), pri.getPriExp());
		assertEquals(key.getPrimeP(), pri.getP());
		assertEquals(key.getPrimeQ(), pri.getQ());
		assertEquals(key.getPrimeExponentP(), pri.getDP());
		assertEquals(key.getPrimeExponentQ(), pri.getDQ());
		assertEquals(key.getCrtCoefficient(), pri.getQInv());
		try {
			// A different password derives a different triple-DES key, and load must throw rather
			// than return a key.
			store.load(gpk, "87654321");
			fail();
		} catch (Exception e) {
		}
	}
}
