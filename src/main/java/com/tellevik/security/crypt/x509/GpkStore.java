package com.tellevik.security.crypt.x509;

import com.tellevik.security.crypt.CryptUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Reads the RSA keys of a GPK key file, this library's own format, all DER:
 * <pre>
 * SEQUENCE { INTEGER modulus, INTEGER publicExponent, BIT STRING privatePart }
 * </pre>
 * The bytes of privatePart are an 8-byte IV followed by
 * <pre>
 * CryptUtils.encrypt3Des(SEQUENCE { INTEGER privateExponent, INTEGER p, INTEGER q,
 *     INTEGER dP, INTEGER dQ, INTEGER qInv }, iv, key)
 * </pre>
 * where key is the MD5 digest of the password's UTF-8 bytes. The public key needs no password.
 */
public class GpkStore
{
	/**
	 * One DES block, the IV size OFB needs.
	 */
	private static final int IV_LENGTH = 8;

	private static Vector read(String path) throws Exception
	{
		return DERCode.decodeDERSequence(FileUtils.readFileToByteArray(new File(path)));
	}

	private static RSAPublicKeyStructure publicKey(Vector vec) throws Exception
	{
		return new RSAPublicKeyStructure(
				DERCode.decodeDERInteger((byte[]) vec.elementAt(0)),
				DERCode.decodeDERInteger((byte[]) vec.elementAt(1)));
	}

	public RSAPublicKeyStructure load(String path) throws Exception
	{
		return publicKey(read(path));
	}

	public RSAPrivateCrtKeyStructure load(String path, String password) throws Exception
	{
		Vector vec = read(path);
		RSAPublicKeyStructure pub = publicKey(vec);
		byte[] privatePart = DERCode.decodeDERBitString((byte[]) vec.elementAt(2));
		byte[] iv = ArrayUtils.subarray(privatePart, 0, IV_LENGTH);
		// MD5 gives 16 bytes, a two-key triple DES key.
		byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		// OFB keeps length, so the plaintext is the private part minus the 8 IV bytes.
		byte[] plain = CryptUtils.decrypt3Des(
				ArrayUtils.subarray(privatePart, IV_LENGTH, privatePart.length), iv, key);
		// a wrong password leaves no DER sequence here
		Vector priv = DERCode.decodeDERSequence(plain);
		BigInteger[] parts = new BigInteger[6];
		// Order: private exponent, p, q, dP, dQ, qInv, as in the file format.
		for (int i = 0; i < parts.length; i++) {
			parts[i] = DERCode.decodeDERInteger((byte[]) priv.elementAt(i));
		}
		return new RSAPrivateCrtKeyStructure(pub.getModulus(), pub.getPubExp(),
				parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
	}
}
