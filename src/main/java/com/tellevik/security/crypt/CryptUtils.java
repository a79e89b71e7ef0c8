package com.tellevik.security.crypt;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * RSA and triple DES on raw bytes.
 */
public class CryptUtils {

	/**
	 * encrypt data shorter than the key with RSA (PKCS#1) and the public key file
	 * @param data
	 * @param publicKeyFilePath DER/CER certificate or GPK file
	 * @return encrypted data
	 * @throws CryptException
	 */
	public static byte[] encryptRsa(byte[] data, String publicKeyFilePath) throws CryptException {
		// Crypter works in hex text. Decoding gives callers raw bytes, and decryptRsa hex-encodes
		// them again.
		return Hex.decode(new Crypter().encrypt(data, publicKeyFilePath));
	}

	/**
	 * decrypt data encrypted by {@link #encryptRsa(byte[], String)}
	 * @param data
	 * @param privateKeyFilePath PFX or GPK file
	 * @param password
	 * @return decrypted data
	 * @throws CryptException
	 */
	public static byte[] decryptRsa(byte[] data, String privateKeyFilePath, String password) throws CryptException {
		return new Crypter().decrypt(Hex.encode(data), privateKeyFilePath, password);
	}

	public static byte[] encrypt3Des(byte[] data, byte[] iv, byte[] key) throws CryptException {
		return process3Des(true, data, iv, key);
	}

	public static byte[] decrypt3Des(byte[] data, byte[] iv, byte[] key) throws CryptException {
		return process3Des(false, data, iv, key);
	}

	/**
	 * triple DES in 64 bit OFB mode, so data of any length works
	 */
	private static byte[] process3Des(boolean encrypt, byte[] data, byte[] iv, byte[] key) throws CryptException {
		DESedeEngine desede = new DESedeEngine();
		// OFB with 8 times the block size, 64 bits, of feedback acts as a keystream. Output length
		// equals input length, so 13 bytes in give 13 out.
		BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(new OFBBlockCipher(desede, 8*desede.getBlockSize()));
		byte[] result = new byte[data.length];
		try {
			// iv must be 8 bytes, and key 16 or 24 bytes.
			bufferedBlockCipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
			int outOff = bufferedBlockCipher.processBytes(data, 0, data.length, result, 0);
			// Adds no bytes in OFB, but completes the cipher.
			bufferedBlockCipher.doFinal(result, outOff);
		} catch (Exception e) {
			String msg = "failed to process by triple DES.";
			throw new CryptException(msg, e);
		}
		return result;
	}
}
