/*
 * Identifies a holder by certificate issuer, serial number and distinguished name, as a
 * serializable Principal.
 */
package com.tellevik.security;

import java.io.Serializable;
import java.security.Principal;

public class CertPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = -3902497064516823382L;

	private String issuer = null;
	private String SN = null;
	private String DN = null;

	public CertPrincipal(String issuer, String sn, String dn) {
		this.issuer = issuer;
		this.SN = sn;
		this.DN = dn;
	}

	/**
	 * Joins issuer and serial with " - ", so issuer "CA1" and serial "42" give "CA1 - 42". A null
	 * value on either side prints as "null", and DN plays no part.
	 */
	public String getName() {
		return new StringBuffer(String.valueOf(issuer)).append(" - ").append(SN).toString();
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSN() {
		return SN;
	}

	public void setSN(String sn) {
		SN = sn;
	}

	public String getDN() {
		return DN;
	}

	public void setDN(String dn) {
		DN = dn;
	}
}
