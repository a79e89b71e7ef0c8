/*
 * Holds a certificate-based login credential: a user id, some plain data, its signed form and the
 * signer, plus a certificate serial number set on its own. As a Credential it can be passed
 * through CredentialHelper's XML wrapping.
 */
package com.tellevik.security;

public class CertCredential implements Credential {
	private static final long serialVersionUID = 4784792003074237869L;

	private String userId;
	private String certSn;
	
	private String plainData;
	private String signedData;
	private String signer;
	
	public CertCredential() {
	}
	
	/**
	 * certSn is left null here, so callers that need it must call setCertSn afterwards.
	 */
	public CertCredential(String userId, String plainData,
			String signedData, String signer) {
		
		this.userId = userId;
		this.plainData = plainData;
		this.signedData = signedData;
		this.signer = signer;
	}

	/**
	 * Only userId, plainData and signedData are printed. Signer and certSn do not appear in the
	 * output.
	 */
	public String toString() {
		return new StringBuffer("<CertCredential")
		.append(" userId=").append(userId)
		.append(",plainData=").append(plainData)
		.append(",signedData=").append(signedData)
		.append(">")
		.toString();
	}

	public String getPlainData() {
		return plainData;
	}

	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}

	public String getSignedData() {
		return signedData;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getSigner() {
		return signer;
	}

	public void setSigner(String signer) {
		this.signer = signer;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCertSn() {
		return certSn;
	}

	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}
}
