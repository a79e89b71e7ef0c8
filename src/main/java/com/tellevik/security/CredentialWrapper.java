package com.tellevik.security;

/**
 * A credential carrying another credential as XML bytes.
 */
public class CredentialWrapper implements Credential {
	private static final long serialVersionUID = 1L;

	private byte[] data;

	public byte[] getData() {
		return data;
	}

	/**
	 * Stores the given array itself, and getData returns that same array.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
