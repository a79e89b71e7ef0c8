package com.tellevik.security.crypt.x509;

import java.util.Vector;

public class X509Cert
{
	private byte[] TBSCertificate;
	private byte[] signatureAlgID;
	private byte[] signatureValue;
    private RSAPublicKeyStructure rsaPubKey;

	/**
	 * Decoding errors are printed and swallowed. A bad certificate leaves every field null, so
	 * getRSAPubKey returns null.
	 */
	public X509Cert(byte[] cert) 
    {
//  Certificate  ::=  SEQUENCE  {
//        TBSCertificate,
//        AlgorithmIdentifier,
//        BIT STRING  }    
		try 
        {
            Vector vec = DERCode.decodeDERSequence(cert);
            TBSCertificate = (byte[] ) vec.elementAt(0);
            signatureAlgID = (byte[] ) vec.elementAt(1);
            signatureValue = (byte[] ) vec.elementAt(2);
            // Only the public key is decoded. The other three parts are kept as raw DER elements.
            decodeTbsCertificate();
        } 
        catch (Exception e) 
        {
            System.out.println(e.getMessage());
		}
	}

	public RSAPublicKeyStructure getRSAPubKey()
	{
		return rsaPubKey;
	}

	private void decodeTbsCertificate() throws Exception
	{
//         TBSCertificate  ::=  SEQUENCE  {
//        version         [0]  EXPLICIT Version DEFAULT v1,	(0)
//        serialNumber         CertificateSerialNumber,
//        signature            AlgorithmIdentifier,
//        issuer               Name,
//        validity             Validity,
//        subject              Name,
//        subjectPublicKeyInfo SubjectPublicKeyInfo, (6)
//        issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
//        subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
//        extensions      [3]  EXPLICIT Extensions OPTIONAL    }
//							-- If present, version shall be v3
		Vector vec = DERCode.decodeDERSequence(TBSCertificate);
		byte[] obj = (byte[]) vec.elementAt(0);
		// An explicit [0] version carries a context tag with the high bit set and shifts every
		// later field by one. start+6 is therefore index 6 with a version and 5 without.
		byte tag = obj[0];
		int start = -1;
		if((tag & 0x80) != 0)
			start = 0;
        
        Vector spki = DERCode.decodeDERSequence((byte[]) vec.elementAt(start+6));
        // The algorithm ID is read but not inspected, so the key is always decoded as RSA: a
        // SEQUENCE of modulus, then exponent.
        byte[] pubkeyAlgID = (byte[]) spki.elementAt(0);
        byte[] pubkey = DERCode.decodeDERBitString((byte[]) spki.elementAt(1));
        Vector modAndexp = DERCode.decodeDERSequence(pubkey);
        rsaPubKey = new RSAPublicKeyStructure(
        		DERCode.decodeDERInteger((byte[])modAndexp.elementAt(0)),
        		DERCode.decodeDERInteger((byte[])modAndexp.elementAt(1)));
	}
}
