/*
 * Holds the eight BigInteger parts of an RSA private key in the order the constructor takes them,
 * with one getter for each. GpkStore fills it from a key file's modulus and public exponent plus
 * six decrypted integers. Values are stored as given, with no check that they match each other.
 */
package com.tellevik.security.crypt.x509;

import java.math.BigInteger;

public class RSAPrivateCrtKeyStructure implements KeyStructure 
{
	private BigInteger modulus;
	private BigInteger pubexp;
	private BigInteger priexp;
	private BigInteger p;
	private BigInteger q;
	private BigInteger dp;
	private BigInteger dq;
	private BigInteger qinv;

	public RSAPrivateCrtKeyStructure(BigInteger _modulus, BigInteger _pubexp, BigInteger _priexp,
			BigInteger _p, BigInteger _q, BigInteger _dp, BigInteger _dq, BigInteger _qinv)
	{
		this.modulus=_modulus;
		this.pubexp=_pubexp;
		this.priexp=_priexp;
		this.p=_p;
		this.q=_q;
		this.dp=_dp;
		this.dq=_dq;
		this.qinv=_qinv;
	}

	public BigInteger getModulus() 
	{
        return modulus;
    }

	public BigInteger getPubExp()
	{
        return pubexp;
    }

	public BigInteger getPriExp()
	{
        return priexp;
    }

	public BigInteger getP()
	{
        return p;
    }

	public BigInteger getQ()
	{
        return q;
    }

	public BigInteger getDP()
	{
        return dp;
    }

	public BigInteger getDQ()
	{
        return dq;
    }

	public BigInteger getQInv()
	{
        return qinv;
    }
}
