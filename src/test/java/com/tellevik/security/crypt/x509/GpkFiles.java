/*
 * Reads the RSA private key from the test PKCS#12 file and writes it as a GPK file. The file is a
 * DER sequence of the modulus, the public exponent, and a bit string holding an 8-byte IV followed
 * by the triple-DES encryption of a sequence of the remaining CRT values. The tests call write()
 * and compare what GpkStore or Crypter load from it against pfxKey().
 */
package com.tellevik.security.crypt.x509;

import com.tellevik.security.crypt.CryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;

/**
 * Test helper: writes the key of a PFX file as a GPK file in the format GpkStore documents.
 */
public class GpkFiles {

	public static final String PFX = "src/test/resources/MERCHANT.pfx";
	public static final String DER = "src/test/resources/MERCHANT.der";
	public static final String PASSWORD = "12345678";

	/**
	 * The keystore is opened with PASSWORD and the key is read under its first alias, so the PFX
	 * must hold the key as its first entry.
	 */
	public static RSAPrivateCrtKey pfxKey() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(PFX);
		try {
			store.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		String alias = store.aliases().nextElement();
		return (RSAPrivateCrtKey) store.getKey(alias, PASSWORD.toCharArray());
	}

	/** the GPK file of MERCHANT.pfx's key, in a temporary file */
	public static String write() throws Exception {
		RSAPrivateCrtKey key = pfxKey();
		// The encrypted sequence keeps this order: private exponent, p, q, dP, dQ, CRT
		// coefficient. A reader must take the values in the same order.
		BigInteger[] parts = { key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(),
				key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient() };
		// A fixed IV is used, and it is prepended to the ciphertext so that a reader can find it
		// as the first 8 bytes.
		byte[] iv = "87654321".getBytes();
		// The triple-DES key is the 16-byte MD5 digest of the password's UTF-8 bytes, so a
		// different password yields a different key.
		byte[] desKey = MessageDigest.getInstance("MD5").digest(PASSWORD.getBytes("UTF-8"));
		byte[] privatePart = ArrayUtils.addAll(iv,
				CryptUtils.encrypt3Des(sequence(parts).getEncoded(), iv, desKey));

		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERInteger(key.getModulus()));
		v.add(new DERInteger(key.getPublicExponent()));
		v.add(new DERBitString(privatePart));
		// Each call creates a new temporary file, which is removed when the JVM exits.
		File file = File.createTempFile("MERCHANT", ".gpk");
		file.deleteOnExit();
		FileUtils.writeByteArrayToFile(file, new DERSequence(v).getEncoded());
		return file.getPath();
	}

	private static DERSequence sequence(BigInteger[] values) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < values.length; i++) {
			v.add(new DERInteger(values[i]));
		}
		return new DERSequence(v);
	}
}
