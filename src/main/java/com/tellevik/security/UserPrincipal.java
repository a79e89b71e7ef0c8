/*
 * Names a user by id and display name and carries a map of extra attributes. The Principal name is
 * the user id, not the display name.
 */
package com.tellevik.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

public class UserPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = -8434013520548915085L;
	private String id  = null;
	private String name = null;
	private Map attributes = null;

	public UserPrincipal(String id, String name, Map attributes) {
		this.id = id;
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return this.id;
	}

	public String getUserId() {
		return this.id;
	}
	
	public String getUserName() {
		return this.name;
	}
	
	/**
	 * Reads from the map given to the constructor, so a null map makes this throw
	 * NullPointerException.
	 */
	public Object getAttrubute(String key) {
		return attributes.get(key);
	}
}
