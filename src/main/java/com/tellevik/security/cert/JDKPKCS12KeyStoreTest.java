/*
 * Loads a PKCS#12 file through JDKPKCS12KeyStore and scans its aliases for key entries. The first
 * RSA private key that has CRT parts becomes a Bouncy Castle RSAPrivateCrtKeyParameters, which is
 * printed.
 */
package com.tellevik.security.cert;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Enumeration;

public class JDKPKCS12KeyStoreTest {
    public static void main(String[] args) throws Exception {
        JDKPKCS12KeyStore keyStore = new JDKPKCS12KeyStore();
		String pfxPath = "E:/workspace/tellevik-commons/config/MERCHANT.pfx";
        String pfxPassword = "<pfx-password>";

        RSAPrivateCrtKeyParameters params = null;
        
        InputStream in = null;
        try {
        	in = new FileInputStream(pfxPath);
	        // Must run before the alias and key calls below, since they read the entries loaded
	        // here.
	        keyStore.engineLoad(in, pfxPassword.toCharArray());
	        
	        Enumeration enumeration = keyStore.engineAliases();
	        while(enumeration.hasMoreElements()) {
	            String alias = (String)enumeration.nextElement();
	            
	    		if (keyStore.engineIsKeyEntry(alias)) {
	                // The same password that opened the file is passed again to unlock the key
	                // entry.
	                Key key = keyStore.engineGetKey(alias, pfxPassword.toCharArray());
	                
	                // Key entries that are not RSA CRT keys are skipped, and the scan moves on to
	                // the next alias.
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
		                
		                // Arguments follow the constructor's order: modulus, public exponent and
		                // private exponent, then p, q, dP, dQ and qInv.
		                params = new RSAPrivateCrtKeyParameters(
		                		mod, pubExp, priExp,
		                		p, q, dP, dQ, qInv);
		                // Stops at the first match, so later aliases are ignored. If nothing
		                // matches, params stays null and "null" is printed.
		                break;
	                }
	    		}
	        }
        }
        catch(Exception e) {
        	throw e;
        }
        finally {
        	// Closes the file whether loading succeeded or threw.
        	if(in != null)
        		in.close();
        }
        
        System.out.println(params);
    }
}
