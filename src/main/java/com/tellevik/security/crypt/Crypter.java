/*
 * Provides RSA encryption, decryption, signing, signature checks and digests over Bouncy Castle
 * lightweight primitives. Keys come from GPK, PFX, DER or CER files, or from X.509-encoded bytes.
 * Each public method first turns a key file or byte array into Bouncy Castle RSA parameters
 * through the private getRSA helpers, then hands them to a private worker that runs the cipher or
 * signer. Encrypt, sign and digest results are hex-encoded ASCII, and decrypt and the non-PKCS#7
 * verify methods expect that hex form back. Data too long for one RSA block is encrypted with a
 * fresh triple DES key whose RSA-wrapped copy travels in the output.
 */
package com.tellevik.security.crypt;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.DESedeKeyGenerator;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.DESedeParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.jce.PKCS7SignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import com.tellevik.security.cert.JDKKeyFactory;
import com.tellevik.security.cert.JDKPKCS12KeyStore;
import org.bouncycastle.jce.provider.JDKX509CertificateFactory;
import com.tellevik.security.crypt.x509.GpkStore;
import com.tellevik.security.crypt.x509.RSAPrivateCrtKeyStructure;
import com.tellevik.security.crypt.x509.RSAPublicKeyStructure;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Crypter {
	
	/**
	 * Chosen by the short sign and verify overloads; getSigner matches algorithm names by suffix,
	 * so only names ending in SHA1withRSA or MD5withRSA are accepted.
	 */
	public static final String DEFAULT_SIGN_ALGORITHM = "SHA1withRSA";
	
	/**
	 * Used by digest(byte[]); MD5 gives a 16-byte digest, returned as 32 hex characters.
	 */
	public static final String DEFAULT_DIGEST_ALGORITHM = "MD5";
	
	/**
	 * Equals the 8-byte triple DES block size. encrypt writes this many IV bytes, and decrypt
	 * reads ivLength*2 hex characters as the IV, so changing it makes earlier ciphertexts
	 * unreadable.
	 */
	private static int ivLength = 8;
	
	private static Log log = LogFactory.getLog(Crypter.class);

	
	/**
	 * Created once per Crypter and reloaded from the file on every PFX lookup, so its contents are
	 * those of the last PFX file read.
	 */
	private JDKPKCS12KeyStore keyStore = null;
	/**
	 * Parses DER and CER certificate files for the public key paths.
	 */
	private JDKX509CertificateFactory certFact = null;
	
	public Crypter() {
		// PKCS7SignedData finds its algorithms under the provider name "BC"
		if(Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		keyStore = new JDKPKCS12KeyStore();
		certFact = new JDKX509CertificateFactory();
	}
	
	
	
	//*******************encrypt********************
	
	/**
	 * 
	 * encrypt plain data with public key file
	 * @param plain
	 * @param publicKeyFilePath
	 * @return encrypted data(hex format)
	 * @throws CryptException
	 */
	public byte[] encrypt(byte[] plain, String publicKeyFilePath) throws CryptException {
		// A null path also ends up here: the NullPointerException from toUpperCase in
		// getRSAKeyParameters is caught and wrapped in CryptException.
		RSAKeyParameters rsaParams = null;
		try {
			rsaParams = getRSAKeyParameters(publicKeyFilePath);
		} catch (Exception e) {
			String msg = new StringBuffer("failed to parse public key file: ")
			.append(publicKeyFilePath).toString();
			throw new CryptException(msg, e);
		}
		
		return encrypt(plain, rsaParams);
	}
	
	
	/**
	 * Takes an X.509 SubjectPublicKeyInfo encoding instead of a file; otherwise the same as the
	 * file-path overload.
	 */
	public byte[] encrypt(byte[] plain, byte[] publicKeyData) throws CryptException {
		RSAKeyParameters rsaParams = null;
		try {
			rsaParams = getRSAKeyParameters(publicKeyData);
		} catch (Exception e) {
			String msg = new StringBuffer("failed to parse public key data: ")
			.append(new String(publicKeyData)).toString();
			throw new CryptException(msg, e);
		}
		
		return encrypt(plain, rsaParams);
	}
	
	/**
	 * Chooses between plain RSA and a triple DES hybrid by payload size. Both branches return hex
	 * text, so the output is twice the byte length; decrypt tells the two forms apart only by that
	 * length.
	 */
	private byte[] encrypt(byte[] plain, RSAKeyParameters rsaParams) throws CryptException {
		byte[] result = null;
		
		// generate IV bytes
		byte[] iv = new byte[ivLength];
		for(int i=0;i<ivLength;i++) {
			// Each IV byte is in the range 0 to 126. The IV is made on both branches but used only
			// by the triple DES branch.
			iv[i] = (byte) (Math.random()*127);
		}
		
		// calculate key byte length
		BigInteger mod =  rsaParams.getModulus();
		// Modulus size in bytes, for example 128 for a 1024-bit key or 256 for a 2048-bit key.
		int keylen = mod.bitLength()/8;
		
		// PKCS#1 v1.5 padding takes 11 bytes of each block, so a 1024-bit key can take at most 117
		// plain bytes directly. A 117-byte input goes to the RSA branch and a 118-byte input to
		// this hybrid branch.
		if(plain.length > (keylen-11)) {
			
			// initialise the random number generator
			SecureRandom secureRandom = new SecureRandom();
			
			// generate the triple DES key
			DESedeKeyGenerator desedeKeyGenerator = new DESedeKeyGenerator();
			// A strength of 192 asks for a three-key, 24-byte DESede key; the length check below
			// guards that size.
			desedeKeyGenerator.init(new KeyGenerationParameters(secureRandom, 192));
			byte[] key = desedeKeyGenerator.generateKey();
			
			if(key.length !=24) {
				String msg = "failed to generate triple DES key.";
				throw new CryptException(msg);
			}
			
			// encrypt plain data with triple DES
			byte[] encryptedPlain = new byte[plain.length];
			DESedeEngine desede = new DESedeEngine();
			// The feedback size is 8*8 = 64 bits, giving full-block OFB. OFB is a stream mode, so
			// the ciphertext is exactly as long as the plain data, which is why encryptedPlain is
			// sized plain.length.
			BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(new OFBBlockCipher(desede, 8*desede.getBlockSize()));
			CipherParameters desedeParams = new ParametersWithIV(new DESedeParameters(key), iv);
			bufferedBlockCipher.init(true, desedeParams);
			// processBytes writes only whole blocks, and doFinal flushes the trailing partial
			// block at outOff. Skipping doFinal would leave up to 7 bytes unencrypted in the
			// buffer.
			int outOff = bufferedBlockCipher.processBytes(plain, 0, plain.length, encryptedPlain, 0);
			try {
				bufferedBlockCipher.doFinal(encryptedPlain, outOff);
			} catch (Exception e) {
				String msg = "failed to encrypt by triple DES.";
				throw new CryptException(msg, e);
			}
			
			// encrypt key used by triple DES with RSA
			byte[] encryptedKey = null;
			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
			rsa.init(true, rsaParams);
			try {
				// Only the 24-byte DES key is RSA-encrypted, so it always fits in one PKCS#1
				// block. The result is one modulus-length block, for example 128 bytes for a
				// 1024-bit key.
				encryptedKey = rsa.processBlock(key, 0, key.length);
			} catch (Exception e) {
				String msg = "failed to encrypt by RSA.";
				throw new CryptException(msg, e);
			}
			
			// concatenate IV, encrypted key and encrypted data, then hex encode
			byte[] encrypted = ArrayUtils.addAll(ArrayUtils.addAll(iv, encryptedKey), encryptedPlain);
			result = Hex.encode(encrypted);
		}
		else {
			// encrypt plain data with RSA
			byte[] encrypted = null;
			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
			rsa.init(true, rsaParams);
			
			try {
				encrypted = rsa.processBlock(plain, 0, plain.length);
			} catch (Exception e) {
				String msg = "failed to encrypt by RSA.";
				throw new CryptException(msg, e);
			}
			
			// A single RSA block hex-encodes to keylen*2 characters, for example 256 for a
			// 1024-bit key, which is the length decrypt treats as plain RSA.
			result = Hex.encode(encrypted);
		}
		
		return result;
	}
	
	//*******************decrypt********************
	
	/**
	 * decrypt ciper data with private key file
	 * @param encrypted
	 * @param privateKeyFilePath
	 * @param privateKeyFilePassword
	 * @return decrypted data
	 * @throws CryptException 
	 */
	public byte[] decrypt(byte[] encrypted, String privateKeyFilePath, String privateKeyFilePassword) throws CryptException {
		byte[] result = null;
		
		// Rejects a missing path before parsing. A null password is not checked here; for PFX it
		// fails inside the key lookup and is wrapped below.
		if(privateKeyFilePath==null || privateKeyFilePath.length()==0) {
			String msg = "private key file path can not be empty.";
			throw new CryptException(msg);
		}
		
		RSAPrivateCrtKeyParameters rsaParams = null;
		try {
			rsaParams = getRSAPrivateCrtKeyParameters(privateKeyFilePath, privateKeyFilePassword);
		} catch (Exception e) {
			String msg = new StringBuffer("failed to parse private key file: ")
			.append(privateKeyFilePath).toString();
			throw new CryptException(msg, e);
		}
		
		// calculate key byte length
		BigInteger mod =  rsaParams.getModulus();
		int keylen = mod.bitLength()/8;
		
		// A plain RSA ciphertext is exactly keylen*2 hex characters, while any hybrid output with
		// at least one data byte is longer. For a 1024-bit key, 256 characters means plain RSA and
		// 672 means hybrid.
		if(encrypted.length > keylen*2) {
			// Offsets are in hex characters, twice the byte offsets used by encrypt: IV at 0 to
			// 16, wrapped key at 16 to 16+keylen*2, data after that. With 672 characters and a
			// 1024-bit key the data is 400 characters, or 200 bytes.
			byte[] iv_asc = ArrayUtils.subarray(encrypted, 0, ivLength*2);
			byte[] key_encrypted_asc = ArrayUtils.subarray(encrypted, iv_asc.length, iv_asc.length+keylen*2);
			byte[] enc_ascii = ArrayUtils.subarray(encrypted, iv_asc.length+keylen*2, encrypted.length);
			
			byte[] iv = Hex.decode(iv_asc);
			byte[] encryptedKey = Hex.decode(key_encrypted_asc);
			byte[] encryptedPlain = Hex.decode(enc_ascii);
			
			// decrypt key with RSA
			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());      
			rsa.init(false, rsaParams);
			byte[] key = null;
			
			try {
				// PKCS#1 unpadding recovers the 24-byte triple DES key that encrypt generated; a
				// wrong private key or damaged block makes processBlock throw.
				key = rsa.processBlock(encryptedKey, 0, encryptedKey.length);
			} catch (Exception e) {
				String msg = "failed to decrypt by RSA.";
				throw new CryptException(msg, e);
			}
			
			// decrypt encrypted plain with triple DES
			DESedeEngine desede = new DESedeEngine();
			BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(new OFBBlockCipher(desede, 8*desede.getBlockSize()));
			byte[] decrypted = new byte[encryptedPlain.length];
			// A plain KeyParameter carries the same 24 key bytes that encrypt wrapped in
			// DESedeParameters; the IV must be the one stored in the first 16 hex characters.
			CipherParameters desedeParams = new ParametersWithIV(new KeyParameter(key), iv);
			bufferedBlockCipher.init(false, desedeParams);
			int i = bufferedBlockCipher.processBytes(encryptedPlain, 0, encryptedPlain.length, decrypted, 0);
			try {
				// In OFB mode, decrypting uses the same keystream as encrypting, so decrypted has
				// the same length as encryptedPlain and doFinal only flushes the last partial
				// block.
				bufferedBlockCipher.doFinal(decrypted, i);
				result = decrypted;
			} catch (Exception e) {
				String msg = "failed to decrypt by triple DES.";
				throw new CryptException(msg, e);
			}
		}
		else {
			// decrypt ciper data with RSA
			byte[] encryptedPlain = Hex.decode(encrypted);
			
			// Reached when the input is at most keylen*2 hex characters; the whole input is
			// decoded as one RSA block.
			byte[] decrypted = null;
			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());      
			rsa.init(false, rsaParams);
			
			try {
				decrypted = rsa.processBlock(encryptedPlain, 0, encryptedPlain.length);
				result = decrypted;
			} catch (Exception e) {
				String msg = "failed to decrypt by RSA.";
				throw new CryptException(msg, e);
			}
			
		}
		return result;
	}
	
	/**
	 * Chooses the loader by a case-insensitive file-name suffix, GPK or PFX; any other suffix
	 * throws. Every failure reaches callers as a plain Exception, which they wrap.
	 */
	private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(String privateKeyFilePath, String privateKeyFilePassword) throws Exception {
		RSAPrivateCrtKeyParameters params = null;
		
		if(privateKeyFilePath.toUpperCase().endsWith("GPK")) {
			params = getRSAPrivateCrtKeyParametersFromGPK(privateKeyFilePath, privateKeyFilePassword);
		}
		else if (privateKeyFilePath.toUpperCase().endsWith("PFX")) {
			InputStream in = null;
			try {
				in = new FileInputStream(privateKeyFilePath);
				// The same password opens both the PKCS#12 store and each key entry below.
				keyStore.engineLoad(in, privateKeyFilePassword.toCharArray());
				// Scans aliases in store order and takes the first key entry holding an RSA CRT
				// private key; certificate-only entries and other key types are skipped.
				Enumeration enumeration = keyStore.engineAliases();
				while(enumeration.hasMoreElements()) {
					String alias =  (String) enumeration.nextElement();
					if(keyStore.engineIsKeyEntry(alias)) {
						Key key = keyStore.engineGetKey(alias, privateKeyFilePassword.toCharArray());
						if(key instanceof RSAPrivateCrtKey) {
							RSAPrivateCrtKey priKey = (RSAPrivateCrtKey) key;
							BigInteger mod = priKey.getModulus();
							BigInteger pubExp = priKey.getPublicExponent();
							BigInteger priExp = priKey.getPrivateExponent();
							BigInteger p = priKey.getPrimeP();
							BigInteger q = priKey.getPrimeQ();
							BigInteger dP = priKey.getPrimeExponentP();
							BigInteger dQ = priKey.getPrimeExponentQ();
							BigInteger qInv = priKey.getCrtCoefficient();
							
							// Copies the CRT components one by one so the key can be used with the
							// lightweight RSAEngine instead of the JCA key object.
							params = new RSAPrivateCrtKeyParameters(mod, pubExp, priExp, p, q, dP, dQ, qInv);
							break;
						}
					}
				}
				
				// Covers a store with no usable RSA CRT key entry, which would otherwise return
				// null.
				if(params == null) {
					String msg = "no suitable private key is found.";
					throw new Exception(msg);
				}
			} catch (Exception e) {
				// Rethrows unchanged; the catch exists only so the finally block can close the
				// stream.
				throw e;

			} finally {
				try {
			          if (in != null) {
			            in.close();
			          }
			        }
			        catch (Exception e) {
			          // A failed close is printed and dropped, so it never hides the result or the
			          // first exception.
			          e.printStackTrace();
			        }
			}
		}
		else {
			String msg = new StringBuffer("unsupported private key type:")
			.append(privateKeyFilePath).toString();
			throw new Exception(msg);
		}
		
		return params;
	}
	
	
	//*******************use by encrypt and verify********************
	
	private RSAKeyParameters getRSAKeyParameters(String publicKeyFilePath) throws Exception {
		// GPK files go to GpkStore, and DER or CER files are read as X.509 certificates whose RSA
		// public key is used. Any other suffix, a non-X.509 certificate or a non-RSA key throws.
		RSAKeyParameters params = null;
		
		if(publicKeyFilePath.toUpperCase().endsWith("GPK")){
			params = getRSAKeyParametersFromGPK(publicKeyFilePath);
		}
		else if(publicKeyFilePath.toUpperCase().endsWith("DER")
				||publicKeyFilePath.toUpperCase().endsWith("CER")) {
			InputStream in = null;
			try {
				in = new FileInputStream(publicKeyFilePath);
				Certificate cert = certFact.engineGenerateCertificate(in);
				if(cert instanceof X509Certificate) {
					X509Certificate x509cert = (X509Certificate) cert;
					PublicKey pubKey = x509cert.getPublicKey();
					if(pubKey instanceof RSAPublicKey) {
						RSAPublicKey rsaPubKey = (RSAPublicKey) pubKey;
						
						// Only the modulus and public exponent are taken from the certificate; its
						// validity dates and issuer are not checked on this path.
						params = getRSAKeyParameters(rsaPubKey);
					}
					else {
						String msg = new StringBuffer("unsupported public key type:")
						.append(pubKey).toString();
						throw new Exception(msg);
					}
				}
				else {
					String msg = new StringBuffer("unsupported certificate type:")
					.append(cert).toString();
					throw new Exception(msg);
				}
			} catch (Exception e) {
				throw e;

			} finally {
				try {
			          if (in != null) {
			            in.close();
			          }
			        }
			        catch (Exception e) {
			          e.printStackTrace();
			        }
			}
		}
		else {
			String msg = new StringBuffer("unsupported public key type:")
			.append(publicKeyFilePath).toString();
			throw new Exception(msg);
		}
		
		return params;
	}
	
	private RSAKeyParameters getRSAKeyParameters(byte[] pubKeyData) throws Exception {
		// pubKeyData must be a DER SubjectPublicKeyInfo; parse failures and a non-RSA result
		// surface as exceptions that the public callers wrap.
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyData);
		JDKKeyFactory keyFactory = new JDKKeyFactory.RSA();
		RSAPublicKey pubKey = (RSAPublicKey) keyFactory.engineGeneratePublic1(pubKeySpec);
		
		return getRSAKeyParameters(pubKey);
	}
	
	private RSAKeyParameters getRSAKeyParameters(RSAPublicKey rsaPubKey) throws Exception {
		BigInteger mod = rsaPubKey.getModulus();
		BigInteger pubExp = rsaPubKey.getPublicExponent();
		
		// The false flag marks these parameters as a public key for RSAEngine and RSADigestSigner.
		RSAKeyParameters params = new RSAKeyParameters(false, mod, pubExp);
		
		return params;
	}
	
	//*******************GPK key files********************
	
	private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParametersFromGPK(String gpkFilePath, String gpkFilePassword) throws Exception {
		// A new GpkStore is made per call. The two-argument load returns the private-key
		// structure, while the one-argument load in the public-key helper returns only the public
		// part.
		GpkStore store = new GpkStore();
		RSAPrivateCrtKeyStructure keyStructure = store.load(gpkFilePath, gpkFilePassword);
		BigInteger mod = keyStructure.getModulus();
		BigInteger pubExp = keyStructure.getPubExp();
		BigInteger privExp = keyStructure.getPriExp();
		BigInteger dP = keyStructure.getDP();
		BigInteger dQ = keyStructure.getDQ();
		BigInteger p = keyStructure.getP();
		BigInteger q = keyStructure.getQ();
		BigInteger qInv = keyStructure.getQInv();
		// The getters above are read in a different order, but the RSAPrivateCrtKeyParameters
		// constructor takes p and q before dP, dQ and qInv; the argument order here is what
		// counts.
		RSAPrivateCrtKeyParameters params = new RSAPrivateCrtKeyParameters(mod, pubExp, privExp, p, q, dP, dQ, qInv);
		return params;
	}
	
	private RSAKeyParameters getRSAKeyParametersFromGPK(String gpkFilePath) throws Exception {
		GpkStore store = new GpkStore();
		RSAPublicKeyStructure keyStructure = store.load(gpkFilePath);
		BigInteger mod = keyStructure.getModulus();
		BigInteger pubExp = keyStructure.getPubExp();
		
		return new RSAKeyParameters(false, mod, pubExp);
	}
	
	
	//****************use by sign****************
	
	
	/**
	 * sign plain data with private key file
	 * @param plain
	 * @param privateKeyFilePath
	 * @param privateKeyFilePassword
	 * @return hex format of signed
	 * @throws CryptException
	 */
	public byte[] sign(byte[] plain, String privateKeyFilePath, String privateKeyFilePassword) throws CryptException {
		// Uses SHA1withRSA.
		return sign(plain, privateKeyFilePath, privateKeyFilePassword,  DEFAULT_SIGN_ALGORITHM);
	}
	
	/**
	 * sign plain data with private key file and specified algorithm
	 * @param plain
	 * @param privateKeyFilePath
	 * @param privateKeyFilePassword
	 * @param algorithm
	 * @return hex format of signed
	 * @throws CryptException
	 */
	public byte[] sign(byte[] plain, String privateKeyFilePath, String privateKeyFilePassword, String algorithm) throws CryptException {
		byte[] result = null;
		// Checked here so an empty path fails with a clear message instead of a suffix-mismatch
		// error from the key loader.
		if(privateKeyFilePath==null || privateKeyFilePath.length()==0) {
			String msg = "private key file path can not be empty.";
			throw new CryptException(msg);
		}
		
		RSAPrivateCrtKeyParameters rsaParams = null;
		try {
			rsaParams = getRSAPrivateCrtKeyParameters(privateKeyFilePath, privateKeyFilePassword);
		} catch (Exception e) {
			String msg = new StringBuffer("failed to parse private key file: ")
			.append(privateKeyFilePath).toString();
			throw new CryptException(msg, e);
		}
		
		// getSigner throws CryptException for an unknown algorithm before any signing work is
		// done.
		Signer signer = getSigner(algorithm);
		signer.init(true, rsaParams);
		signer.update(plain, 0, plain.length);
		byte[] signed = null;
		try {
			signed = signer.generateSignature();
		} catch (Exception e) {
			String msg = "failed to sign with SHA1withRSA";
			throw new CryptException(msg, e);
		}
		
		// The raw PKCS#1 v1.5 signature is one modulus-length block, for example 128 bytes for a
		// 1024-bit key, hex-encoded to 256 characters.
		result = Hex.encode(signed);
		
		return result;
	}
	
	//*****************use by verify*********************
	
	public boolean verify(byte[] plain, byte[] signed, String publicKeyFilePath) throws CryptException {
		return verify(plain, signed, publicKeyFilePath, DEFAULT_SIGN_ALGORITHM);
	}
	
	/**
	 * signed must be the hex text produced by sign; the public key comes from a GPK, DER or CER
	 * file, as in encrypt.
	 */
	public boolean verify(byte[] plain, byte[] signed, String publicKeyFilePath, String algorithm) throws CryptException {
		RSAKeyParameters rsaParams = null;
		try {
			rsaParams = getRSAKeyParameters(publicKeyFilePath);
		} catch (Exception e) {
			String msg = new StringBuffer("failed to parse public key file: ")
			.append(publicKeyFilePath).toString();
			throw new CryptException(msg, e);
		}
		
		return verify(plain, signed, rsaParams, algorithm);
	}
	
	public boolean verify(byte[] plain, byte[] signed, byte[] publicKeyData, String algorithm) throws CryptException {
		RSAKeyParameters rsaParams = null;
		try {
			rsaParams = getRSAKeyParameters(publicKeyData);
		} catch (Exception e) {
			String msg = new StringBuffer("failed to parse public key data: ")
			.append(new String(publicKeyData)).toString();
			throw new CryptException(msg, e);
		}
		
		return verify(plain, signed, rsaParams, algorithm);
	}
	
	/**
	 * Hashes plain with the chosen digest and compares it with the hex-decoded signature. A
	 * mismatch returns false rather than throwing.
	 */
	private boolean verify(byte[] plain, byte[] signed, RSAKeyParameters rsaParams, String algorithm) throws CryptException {
		Signer signer = getSigner(algorithm);
		signer.init(false, rsaParams);
		signer.update(plain, 0, plain.length);
		
		return signer.verifySignature(Hex.decode(signed));
	}
	
	/**
	 * get signer with specified algorithm
	 * @param algorithm can be only one of "MD5withRSA" and "SHA1withRSA"
	 * @return
	 * @throws CryptException
	 */
	private Signer getSigner(String algorithm) throws CryptException {
		RSADigestSigner signer = null;
		
		// Matching is by suffix, so any name ending in SHA1withRSA or MD5withRSA works;
		// RSADigestSigner wraps the digest in a PKCS#1 v1.5 DigestInfo structure. A null algorithm
		// throws NullPointerException.
		if (algorithm.endsWith("SHA1withRSA")) {
			signer = new RSADigestSigner(new SHA1Digest());
		} else if (algorithm.endsWith("MD5withRSA")) {
			signer = new RSADigestSigner(new MD5Digest());
		}
		else {
			String msg = new StringBuffer("unsupported algorithm: ")
			.append(algorithm).toString();
			throw new CryptException(msg);
		}
		
		return signer;
	}
	
	/**
	 * verify signature using pkcs7 protocol
	 * @param plain
	 * @param signed
	 * @param certSN
	 * @param rootCert
	 * @return
	 * @throws CryptException
	 */
	public boolean verifyPKCS7(byte[] plain, byte[] signed, String certSN, Certificate rootCert) throws CryptException{
		// The checks run in order: parse, signer-certificate validity, serial number, issuer
		// signature, then the data. The first failure throws CryptException; only the final data
		// check returns false.
		if(certSN ==null || certSN.length() ==0) {
			String msg = "cert SN can not be empty.";
			throw new CryptException(msg);
		}
		
		PKCS7SignedData pkcs7 = null;
		try {
			// signed is the raw DER PKCS#7 blob, not hex; the signing certificate is taken from
			// inside it.
			pkcs7 = new PKCS7SignedData(signed);
		} catch (Exception e) {
			String msg = "failed to build PKCS7 signed data.";
			throw new CryptException(msg, e);
		}
		
		// check validity
		X509Certificate cert = pkcs7.getSigningCertificate();
		try {
			// checkValidity compares against the current time, so an expired or not-yet-valid
			// signer certificate is rejected even when the signature is good.
			cert.checkValidity();
		} catch (Exception e) {
			String msg = "cert from signed data is invalid.";
			throw new CryptException(msg, e);
		}
		
		// check cert SN
		String sn1 = certSN.toUpperCase();
		// Compared as uppercase hex text. toString(16) has no leading zeros, so serial 2587 gives
		// A1B, and certSN 0A1B would not match it; the array overload compares numerically
		// instead.
		String sn2 = cert.getSerialNumber().toString(16).toUpperCase();
		if (!sn1.equals(sn2)) {
			String msg = new StringBuffer("cert SN mismatched: ")
			.append(sn1).append("-").append(sn2).toString();
			throw new CryptException(msg);
		}
		
		// check cert chain
		boolean matched = false;
		// Any exception from verify, such as a bad signature or a wrong key type, is swallowed and
		// only leaves matched false.
		try {
			PublicKey pk = rootCert.getPublicKey();
			cert.verify(pk);
			matched = true;
		} catch (Exception e) {}
		
		if(!matched) {
			String msg = "signing cert can not match a root cert.";
			throw new CryptException(msg);
		}
		
		// verify
		boolean result = false;
		try {
			// The first attempt checks plain as given.
			pkcs7.update(plain, 0, plain.length);
			result = pkcs7.verify();
			
			if (!result) {
				// If the raw bytes fail, the check is retried on a two-byte-per-character form of
				// plain. This form is 2*plain.length bytes long, as toUnicode builds it.
				pkcs7.update(this.toUnicode(plain), 0, 2 * plain.length);
				result = pkcs7.verify();
			}
		} catch (Exception e) {
			String msg = "failed to verify the ";
			throw new CryptException(msg, e);
		}
		
		return result;
	}
	
	/**
	 * verify signature using pkcs7 protocol
	 * @param plain
	 * @param signed
	 * @param certSN
	 * @param rootCerts
	 * @return
	 * @throws CryptException
	 */
	public boolean verifyPKCS7(byte[] plain, byte[] signed, String certSN, Certificate[] rootCerts) throws CryptException{
		if(certSN ==null || certSN.length() ==0) {
			String msg = "cert SN can not be empty.";
			throw new CryptException(msg);
		}
		
		PKCS7SignedData pkcs7 = null;
		try {
			pkcs7 = new PKCS7SignedData(signed);
		} catch (Exception e) {
			String msg = "failed to build PKCS7 signed data.";
			throw new CryptException(msg, e);
		}
		
		// check validity
		X509Certificate cert = pkcs7.getSigningCertificate();
		try {
			cert.checkValidity();
		} catch (Exception e) {
			String msg = "cert from signed data is invalid.";
			throw new CryptException(msg, e);
		}
		
		// check cert SN
		BigInteger sn1 = new BigInteger(certSN, 16);
		// certSN is parsed as a hex number, so case and leading zeros do not matter. A certSN that
		// is not valid hex makes the BigInteger constructor throw NumberFormatException, which is
		// not wrapped in CryptException.
		BigInteger sn2 = cert.getSerialNumber();
		if (!sn1.equals(sn2)) {
			String msg = new StringBuffer("cert SN mismatched: ")
			.append(sn1).append("-").append(sn2).toString();
			throw new CryptException(msg);
		}
		
		// check cert chain
		boolean matched = false;
		Certificate rootCert = null;
		// Tries each root in order and stops at the first whose public key verifies the signer
		// certificate; an empty array leaves matched false.
		for(int i=0; i<rootCerts.length; i++) {
			rootCert = rootCerts[i];
			try {
				PublicKey pk = rootCert.getPublicKey();
				cert.verify(pk);
				matched = true;
				break;
			} catch (Exception e) {}
		}
		
		if(!matched) {
			String msg = "signing cert can not match a root cert.";
			throw new CryptException(msg);
		}
		
		// verify
		boolean result = false;
		try {
			pkcs7.update(plain, 0, plain.length);
			result = pkcs7.verify();
			
			if (!result) {
				pkcs7.update(this.toUnicode(plain), 0, 2 * plain.length);
				result = pkcs7.verify();
			}
		} catch (Exception e) {
			String msg = "failed to verify the ";
			throw new CryptException(msg, e);
		}
		
		return result;
	}
	
	/**
	 * Widens each byte to a low byte followed by a zero byte, which is UTF-16LE for ASCII text;
	 * for example {0x41, 0x42} becomes {0x41, 0, 0x42, 0}.
	 */
	private byte[] toUnicode(byte[] bytes) {
		byte[] ucbytes = new byte[2 * bytes.length];

		for (int j = 0; j < bytes.length; ++j) {
			ucbytes[2 * j] = bytes[j];
			ucbytes[2 * j + 1] = 0;
		}
		
		return ucbytes;
	}
	
	/**
	 * generate digest using the default algorithm
	 * @param plain
	 * @return hex format of the digest
	 * @throws CryptException
	 */
	public byte[] digest(byte[] plain) throws CryptException{
		// Uses MD5.
		return digest(plain, DEFAULT_DIGEST_ALGORITHM);
	}
	
	/**
	 * generate digest using specified algorithm
	 * @param plain
	 * @param algorithm
	 * @return hex format of the digest
	 * @throws CryptException
	 */
	public byte[] digest(byte[] plain, String algorithm) throws CryptException{
		byte[] result = null;
		GeneralDigest digester = getDigester(algorithm);
		
		// Output is sized from the chosen digest: 16 bytes for MD5 or 20 for SHA1, hex-encoded to
		// 32 or 40 characters.
		byte[] digest = new byte[digester.getDigestSize()];
		digester.update(plain, 0, plain.length);
		digester.doFinal(digest, 0);
		
		result = Hex.encode(digest);
		
		return result;
	}
	
	/**
	 * get digester using specified algorithm
	 * @param algorithm can be only one of "MD5" and "SHA1"
	 * @return
	 * @throws CryptException
	 */
	private GeneralDigest getDigester(String algorithm) throws CryptException{
		GeneralDigest digester = null;
		
		Digest digest = null;
		// Suffix matching, like getSigner, so any name ending in SHA1 or MD5 works; any other name
		// throws CryptException.
		if(algorithm.endsWith("SHA1")) {
			digest = new SHA1Digest();
		}
		else if(algorithm.endsWith("MD5")) {
			digest = new MD5Digest();
		}
		else {
			String msg = new StringBuffer("unsupported algorithm: ")
			.append(algorithm).toString();
			
			throw new CryptException(msg);
		}
		
		// The cast works because both SHA1Digest and MD5Digest extend GeneralDigest.
		digester = (GeneralDigest) digest;
		
		return digester;
	}
}
