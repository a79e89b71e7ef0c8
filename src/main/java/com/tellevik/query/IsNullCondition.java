/*
 * Passes when the named bean property is null. A failure to read the property is wrapped in a
 * QueryConditionException instead of being counted as null.
 */
package com.tellevik.query;

import org.apache.commons.beanutils.PropertyUtils;

public class IsNullCondition extends QueryCondition {
	
	public IsNullCondition(String name) {
		super();
		this.name = name;
	}
	
	public String toString() {
		return name + " is_null";
	}

	public boolean check(Object obj) throws QueryConditionException{
		try {
			Object theValue = PropertyUtils.getProperty(obj,name);
			if(theValue != null) {
				return false;
			}
			return true;
		}catch(Exception e) {
			throw new QueryConditionException(e);
		}
	}
}
