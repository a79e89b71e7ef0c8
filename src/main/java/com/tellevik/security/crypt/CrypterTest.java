/*
 * Manual driver that runs a Crypter through encrypt, decrypt, sign and verify on a fixed text and
 * prints each result to standard output. Each test method builds its own Crypter and draws on
 * files under a fixed folder or on a hex-encoded byte array held in a field; the tests differ only
 * in which source feeds each step. Decryption reads the output of encryption, and verification
 * checks the output of signing, so each step depends on the one before it. Nothing is asserted, so
 * the outcome must be read from the console.
 */
package com.tellevik.security.crypt;

import org.bouncycastle.util.encoders.Hex;

public class CrypterTest{
	  
	private String plain = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";

  private String folder = "E:/workspace/tellevik-commons";
  private String derPath = folder + "/config/MERCHANT.der";
  private String pfxPath = folder + "/config/MERCHANT.pfx";
  private String gpkPath = folder + "/config/MERCHANT.gpk";
  
  /**
   * Passed to every decrypt and sign call; encrypt and verify take only a path or key bytes.
   */
  private String password = "12345678";
  
  private String publicKeyStr = "30819f300d06092a864886f70d010101050003818d0030"+
  "818902818100bdc0ea596a04b8d065a5066778c32336b9bf7"+
  "d124559fb12ab3779a2bd1dfbb4b42df9c168c465edf337b"+
  "a6ba5f3ac253e7312196716fd10f4a737460879929a65e63e"+
  "63a8bd536442d516085d2dd86d95a859dd5785d59f04588c"+
  "3b99fb776add3ce60a82b3d783812a377439"+
  "3e06fe99da4b33a3d7fda883b2957c5bf732190203010001";

  public void test1()
    throws CryptException
  {
    Crypter crypter = new Crypter();
    String encrypted = new String(crypter.encrypt(plain.getBytes(), gpkPath));
    System.out.println("encrypted:" + encrypted);

    String decrypted = new String(crypter.decrypt(encrypted.getBytes(), gpkPath, password));
    System.out.println("decypted:" + decrypted);

    String signed = new String(crypter.sign(plain.getBytes(), gpkPath, password));
    System.out.println("signed:" + signed);

    boolean verified = crypter.verify(plain.getBytes(), signed.getBytes(), gpkPath);
    System.out.println("verified=" + verified);
  }

  /**
   * Encrypts and verifies with the .der path while decrypting and signing with the .gpk path and
   * password, mixing the two files across steps.
   */
  public void test2() throws CryptException {
    Crypter crypter = new Crypter();
    String encrypted = new String(crypter.encrypt(plain.getBytes(), derPath));
    System.out.println("encrypted:" + encrypted);

    String decrypted = new String(crypter.decrypt(encrypted.getBytes(), gpkPath, password));
    System.out.println("decypted:" + decrypted);

    String signed = new String(crypter.sign(plain.getBytes(), gpkPath, password));
    System.out.println("signed:" + signed);

    boolean verified = crypter.verify(plain.getBytes(), signed.getBytes(), derPath);
    System.out.println("verified=" + verified);
  }

  /**
   * Same mix as test2, with the .pfx path in place of the .gpk path.
   */
  public void test3() throws CryptException {
    Crypter crypter = new Crypter();
    String encrypted = new String(crypter.encrypt(plain.getBytes(), derPath));
    System.out.println("encrypted:" + encrypted);

    String decrypted = new String(crypter.decrypt(encrypted.getBytes(), pfxPath, password));
    System.out.println("decypted:" + decrypted);

    String signed = new String(crypter.sign(plain.getBytes(), pfxPath, password));
    System.out.println("signed:" + signed);

    boolean verified = crypter.verify(plain.getBytes(), signed.getBytes(), derPath);
    System.out.println("verified=" + verified);
  }

  public void test4() throws CryptException {
    Crypter crypter = new Crypter();

    // Hex text becomes raw bytes here, and the byte-array overloads of encrypt and verify take
    // this data instead of a file path.
    byte[] publicKeyData = Hex.decode(publicKeyStr.getBytes());

    String encrypted = new String(crypter.encrypt(plain.getBytes(), publicKeyData));
    System.out.println("encrypted:" + encrypted);

    String decrypted = new String(crypter.decrypt(encrypted.getBytes(), pfxPath, password));
    System.out.println("decypted:" + decrypted);

    String signed = new String(crypter.sign(plain.getBytes(), pfxPath, password));
    System.out.println("signed:" + signed);

    // This verify overload names the signature algorithm explicitly, using the standard JCA name
    // for SHA-1 with RSA.
    boolean verified = crypter.verify(plain.getBytes(), signed.getBytes(), publicKeyData, "SHA1withRSA");
    System.out.println("verified=" + verified);
  }
  
  
  
  public static void main(String[] args) throws CryptException {
	    CrypterTest test = new CrypterTest();
	    // Only test3 runs; change this call to exercise another combination.
	    test.test3();
	  }
}
