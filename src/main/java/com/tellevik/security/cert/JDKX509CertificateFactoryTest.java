/*
 * Parses one DER certificate file with Bouncy Castle's JDKX509CertificateFactory. If the
 * certificate holds an RSA public key, its modulus and exponent are printed as RSAKeyParameters.
 */
package com.tellevik.security.cert;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.jce.provider.JDKX509CertificateFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class JDKX509CertificateFactoryTest {
    public static void main(String[] args) throws Exception {
        JDKX509CertificateFactory certFact = new JDKX509CertificateFactory();
		String certPath = "E:/workspace/tellevik-commons/config/MERCHANT.der";

        RSAKeyParameters params = null;
        
        InputStream in = null;
        try {
        	in = new FileInputStream(certPath);
        	
		    Certificate cert = certFact.engineGenerateCertificate(in);
		    if (cert instanceof X509Certificate) {
		        X509Certificate x509cert = (X509Certificate)cert;
		        
		        PublicKey pubKey = x509cert.getPublicKey();
		        
		        if (pubKey instanceof RSAPublicKey) {
		            RSAPublicKey rsaPubKey = (RSAPublicKey)pubKey;
	
	                BigInteger mod = rsaPubKey.getModulus();
	                BigInteger pubExp = rsaPubKey.getPublicExponent();
	                // The false flag marks these parameters as a public key rather than a private
	                // one.
	                params = new RSAKeyParameters(false, mod, pubExp);
		        }
			}
        }
        catch(Exception e) {
        	throw e;
        }
        finally {
        	// A failure while closing is printed rather than thrown, so it cannot hide an
        	// exception from the try block.
        	try {
        		if(in != null) in.close();
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
        }
        
        // Prints null when the certificate is not X.509 or its key is not RSA.
        System.out.println(params);
    }
}
