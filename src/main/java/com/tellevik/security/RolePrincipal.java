/*
 * Names a role by id and display name and carries a map of extra attributes. The Principal name is
 * the role id, not the display name.
 */
package com.tellevik.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

public class RolePrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 7337044040236922606L;
	
	private String id  = null;
	private String name = null;
	private Map attributes = null;

	public RolePrincipal(String id, String name, Map attributes) {
		this.id = id;
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return this.id;
	}
	
	public String getRoleId() {
		return this.id;
	}

	public String getRoleName() {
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
