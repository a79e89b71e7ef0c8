/*
 * Passes when the named bean property is non-null. A failure to read the property, such as an
 * unknown name, is wrapped in a QueryConditionException.
 */
package com.tellevik.query;

import org.apache.commons.beanutils.PropertyUtils;

public class IsNotNullCondition extends QueryCondition {
	
	public IsNotNullCondition(String name) {
		super();
		this.name = name;
	}
	
	public String toString() {
		return name + " is_not_null";
	}
	
	public boolean check(Object obj) throws QueryConditionException{
		try {
			Object theValue = PropertyUtils.getProperty(obj,name);
			if(theValue==null) {
				return false;
			}
			return true;
		}catch(Exception e) {
			throw new QueryConditionException(e);
		}
	}
}
