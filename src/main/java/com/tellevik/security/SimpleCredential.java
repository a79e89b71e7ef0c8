/*
 * Plain user-id-and-password credential. toString prints asterisks in place of the password, so
 * logging the object does not show it.
 */
package com.tellevik.security;

public class SimpleCredential implements Credential {
	private static final long serialVersionUID = -7064132926324832706L;

	private String userId;
	private String password;

	public String toString() {
		return new StringBuffer("<SimpleCredential")
		.append(" userId=").append(userId)
		.append(",password=******")
		.append(">")
		.toString();
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Two instances are equal only when both userId and password match. A null userId or password
	 * on this instance throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleCredential))
			return false;
		SimpleCredential that = (SimpleCredential) obj;

		if (!(this.userId.equals(that.userId)))
			return false;
		if (!(this.password.equals(that.password)))
			return false;

		return true;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
}
