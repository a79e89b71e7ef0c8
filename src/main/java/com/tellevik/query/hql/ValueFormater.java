/*
 * Turns one condition value into the literal text HqlHelper writes into HQL.
 */
package com.tellevik.query.hql;

public interface ValueFormater {
	public String format(Object value);
}
