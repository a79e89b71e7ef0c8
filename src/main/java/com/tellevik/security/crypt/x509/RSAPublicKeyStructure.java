/*
 * Holder for an RSA public key's modulus and public exponent, set only in the constructor and read
 * through two getters.
 */
package com.tellevik.security.crypt.x509;

import java.math.BigInteger;

public class RSAPublicKeyStructure implements KeyStructure 
{
	private BigInteger modulus;
	private BigInteger pubexp;

	public RSAPublicKeyStructure(BigInteger _modulus, BigInteger _pubexp)
	{
		this.modulus=_modulus;
		this.pubexp=_pubexp;
	}

	public BigInteger getModulus() 
	{
        return modulus;
    }

	public BigInteger getPubExp()
	{
        return pubexp;
    }
}
