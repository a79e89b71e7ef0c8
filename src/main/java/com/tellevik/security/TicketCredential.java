/*
 * Credential made of a single token string, and compared by that token.
 */
package com.tellevik.security;

public class TicketCredential implements Credential {
	private static final long serialVersionUID = 1L;

	private String token;
	
	public TicketCredential(String token) {
		this.token = token;
	}
	
	/**
	 * The printed label reads "TokenCredential", not the class name.
	 */
	public String toString() {
		return new StringBuffer("<TokenCredential")
			.append(" token=").append(token)
			.append(">")
			.toString();
	}

	/**
	 * A null token on this instance throws NullPointerException; a null token on the other
	 * instance just gives false.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof TicketCredential))
			return false;
		TicketCredential that = (TicketCredential)obj;
		
		if(!this.token.equals(that.token))
			return false;
		
		return true;
	}
	
	public String getToken() {
		return token;
	}

    public void setToken(String token) {
        this.token = token;
    }
}
