/*
 * Maps a lookup string of the form "Service.identifier" to a new Bouncy Castle engine by exact
 * match. The engine is a password-based secret key factory, cipher or MAC.
 */
package com.tellevik.security.cert;

import org.bouncycastle.jce.provider.JCEBlockCipher;
import org.bouncycastle.jce.provider.JCEMac;
import org.bouncycastle.jce.provider.JCESecretKeyFactory;

public class ObjectProvider {
    /**
     * Each call builds a new object. An unknown id returns null, and a null id throws
     * NullPointerException.
     */
    public static Object getObject(String id) {
    	if(id.equals("SecretKeyFactory.1.2.840.113549.1.12.1.3"))
    		return new JCESecretKeyFactory.PBEWithSHAAndDES3Key();
    	if(id.equals("Cipher.1.2.840.113549.1.12.1.3"))
    		return new JCEBlockCipher.PBEWithSHAAndDES3Key();
    	
    	if(id.equals("SecretKeyFactory.1.2.840.113549.1.12.1.6"))
    		return new JCESecretKeyFactory.PBEWithSHAAnd40BitRC2();
    	if(id.equals("Cipher.1.2.840.113549.1.12.1.6"))
    		return new JCEBlockCipher.PBEWithSHAAnd40BitRC2();
    	
    	if(id.equals("SecretKeyFactory.1.3.14.3.2.26"))
    		return new JCESecretKeyFactory.PBEWithSHA();
    	if(id.equals("Mac.1.3.14.3.2.26"))
    		return new JCEMac.PBEWithSHA();
    	
    	return null;
    }
}
