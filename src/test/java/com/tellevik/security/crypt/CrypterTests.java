/*
 * Exercises Crypter's encrypt/decrypt, sign/verify, PKCS#7 verification and digest against fixed
 * test key material. The material is a PFX keystore, its certificate, a GPK file written from the
 * same key in setUp, and the certificate's encoded public key bytes. The key forms are expected to
 * be interchangeable, so data encrypted or signed with one form is checked against the other
 * forms. Each failure case expects CryptException.
 */
package com.tellevik.security.crypt;

import com.tellevik.security.crypt.x509.GpkFiles;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Hex;

public class CrypterTests extends TestCase {

	/**
	 * Ten bytes, short enough for a single RSA block; LONG repeats it 21 times to make 210 bytes.
	 */
	private static final String SHORT = "1234567890";
	// as CrypterTest's plain: longer than an RSA block
	private static final String LONG = SHORT + SHORT + SHORT + SHORT + SHORT + SHORT + SHORT
			+ SHORT + SHORT + SHORT + SHORT + SHORT + SHORT + SHORT + SHORT + SHORT + SHORT + SHORT
			+ SHORT + SHORT + SHORT;
	/**
	 * Hex serial number of the signing certificate, which verifyPKCS7 must match.
	 */
	private static final String SN = "229C697100000032";

	/**
	 * JUnit 3 creates a new test instance for each test method, so this Crypter is never shared
	 * across tests.
	 */
	private Crypter crypter = new Crypter();
	private String gpk;
	private byte[] publicKeyData;

	/**
	 * A new GPK file is written before each test, holding the same key as MERCHANT.pfx.
	 */
	protected void setUp() throws Exception {
		gpk = GpkFiles.write();
		// The X.509-encoded public key taken from the certificate, a third way to supply the same
		// public key.
		publicKeyData = cert("MERCHANT.der").getPublicKey().getEncoded();
	}

	private static X509Certificate cert(String name) throws Exception {
		// Resource paths are relative to the working directory, so the tests must run from the
		// project root.
		FileInputStream in = new FileInputStream("src/test/resources/" + name);
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			in.close();
		}
	}

	private static byte[] resource(String name) throws Exception {
		return FileUtils.readFileToByteArray(new java.io.File("src/test/resources/" + name));
	}

	public void testEncryptDecryptShortByRsaAndLongByEnvelope() throws Exception {
		String[] data = { SHORT, LONG };
		for (int i = 0; i < data.length; i++) {
			byte[] plain = data[i].getBytes();
			// The plain text is encrypted with the certificate path, the GPK path and the raw
			// public key bytes in turn.
			byte[][] encrypted = { crypter.encrypt(plain, GpkFiles.DER), crypter.encrypt(plain, gpk),
					crypter.encrypt(plain, publicKeyData) };
			// Each ciphertext must decrypt with both the PFX and the GPK private key, whichever
			// public key form produced it. The length check tells the single-block RSA output
			// (SHORT) apart from the longer envelope output (LONG).
			for (int j = 0; j < encrypted.length; j++) {
				// RSA alone gives one 128 byte block in hex
				assertEquals(i == 0, encrypted[j].length == 256);
				assertEquals(data[i], new String(crypter.decrypt(encrypted[j], GpkFiles.PFX, GpkFiles.PASSWORD)));
				assertEquals(data[i], new String(crypter.decrypt(encrypted[j], gpk, GpkFiles.PASSWORD)));
			}
		}
	}

	public void testDecryptErrors() throws Exception {
		byte[] encrypted = crypter.encrypt(SHORT.getBytes(), GpkFiles.DER);
		// Four bad inputs: an empty path, a wrong password for the PFX, a wrong password for the
		// GPK, and the .key file. fail() reports the path that was wrongly accepted.
		String[][] keys = { { "", GpkFiles.PASSWORD }, { GpkFiles.PFX, "wrong" }, { gpk, "wrong" },
				{ "src/test/resources/MERCHANT.key", GpkFiles.PASSWORD } };
		for (int i = 0; i < keys.length; i++) {
			try {
				crypter.decrypt(encrypted, keys[i][0], keys[i][1]);
				fail(keys[i][0]);
			} catch (CryptException e) {
			}
		}
		try {
			// Encrypting with the .pem file must raise CryptException.
			crypter.encrypt(SHORT.getBytes(), "src/test/resources/MERCHANT.pem");
			fail();
		} catch (CryptException e) {
		}
	}

	public void testSignVerify() throws Exception {
		byte[] plain = LONG.getBytes();
		String[] algorithms = { "SHA1withRSA", "MD5withRSA" };
		String[] privateKeys = { GpkFiles.PFX, gpk };
		for (int i = 0; i < algorithms.length; i++) {
			for (int j = 0; j < privateKeys.length; j++) {
				// Each pairing of algorithm and private key form must verify with all three public
				// key forms, and must fail on other data and under the other algorithm.
				byte[] signed = crypter.sign(plain, privateKeys[j], GpkFiles.PASSWORD, algorithms[i]);
				assertTrue(crypter.verify(plain, signed, GpkFiles.DER, algorithms[i]));
				assertTrue(crypter.verify(plain, signed, gpk, algorithms[i]));
				assertTrue(crypter.verify(plain, signed, publicKeyData, algorithms[i]));
				assertFalse(crypter.verify(SHORT.getBytes(), signed, GpkFiles.DER, algorithms[i]));
				// the other algorithm does not verify it
				assertFalse(crypter.verify(plain, signed, GpkFiles.DER, algorithms[1 - i]));
			}
		}
		// SHA1withRSA is the default
		byte[] signed = crypter.sign(plain, GpkFiles.PFX, GpkFiles.PASSWORD);
		assertTrue(crypter.verify(plain, signed, GpkFiles.DER, "SHA1withRSA"));
		assertTrue(crypter.verify(plain, signed, GpkFiles.DER));
		try {
			// An algorithm outside the two tested here must be refused with CryptException.
			crypter.sign(plain, GpkFiles.PFX, GpkFiles.PASSWORD, "SHA256withRSA");
			fail();
		} catch (CryptException e) {
		}
	}

	public void testVerifyPKCS7() throws Exception {
		byte[] plain = resource("plain.txt");
		byte[] signed = resource("plain.p7s");
		Certificate root = cert("ROOT.der");
		Certificate other = cert("OTHER.der");
		// The serial comparison ignores case, and the trust anchor may be given alone or inside an
		// array among other certificates.
		assertTrue(crypter.verifyPKCS7(plain, signed, SN.toLowerCase(), root));
		assertTrue(crypter.verifyPKCS7(plain, signed, SN, new Certificate[] { other, root }));
		assertFalse(crypter.verifyPKCS7("changed".getBytes(), signed, SN, root));
		// signed over the plain text as Unicode: found by the retry
		byte[] unicodeSigned = resource("plain-unicode.p7s");
		assertTrue(crypter.verifyPKCS7(plain, unicodeSigned, SN, root));
		assertTrue(crypter.verifyPKCS7(plain, unicodeSigned, SN, new Certificate[] { root }));

		// Each pair must throw CryptException rather than return false. The pairs are a different
		// serial, the other certificate instead of the root, and an empty serial, each in both the
		// single and the array overload.
		Object[][] failing = { { "229C697100000033", root }, { SN, other }, { "", root },
				{ "229C697100000033", new Certificate[] { root } }, { SN, new Certificate[] { other } },
				{ "", new Certificate[] { root } } };
		for (int i = 0; i < failing.length; i++) {
			try {
				// The second element's type decides which verifyPKCS7 overload is called.
				if (failing[i][1] instanceof Certificate) {
					crypter.verifyPKCS7(plain, signed, (String) failing[i][0], (Certificate) failing[i][1]);
				} else {
					crypter.verifyPKCS7(plain, signed, (String) failing[i][0], (Certificate[]) failing[i][1]);
				}
				fail(String.valueOf(i));
			} catch (CryptException e) {
			}
		}
	}

	public void testDigest() throws Exception {
		byte[] plain = LONG.getBytes();
		// digest returns the hex text of the hash: MD5 when no algorithm is named, or the named
		// one such as SHA1.
		assertEquals(new String(Hex.encode(MessageDigest.getInstance("MD5").digest(plain))),
				new String(crypter.digest(plain)));
		assertEquals(new String(Hex.encode(MessageDigest.getInstance("SHA1").digest(plain))),
				new String(crypter.digest(plain, "SHA1")));
		try {
			// SHA256 is not accepted by digest and must raise CryptException.
			crypter.digest(plain, "SHA256");
			fail();
		} catch (CryptException e) {
		}
	}
}
