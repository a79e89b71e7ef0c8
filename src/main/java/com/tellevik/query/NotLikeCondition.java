/*
 * Passes when a String bean property matches none of the listed % patterns. A null property
 * passes, and so does an empty list. A non-String value or pattern throws.
 */
package com.tellevik.query;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class NotLikeCondition extends MultiValueCondition {
	
	public NotLikeCondition(String name) {
		super(name);
	}
	
	public NotLikeCondition(String name,Object value) {
		super(name);
		values.add(value);
	}
	
	public NotLikeCondition(String name,List values) {
		super(name);
		this.values = values;
	}
	
	public String toString() {
		return name + " not_like " + StringUtils.join(values.toArray(),",");
	}
	
	public boolean check(Object obj) throws QueryConditionException{
		Object theValue = null;
		try {
			theValue = PropertyUtils.getProperty(obj,name);
		}catch(Exception e) {
			throw new QueryConditionException(e);
		}
		if(theValue!=null) {
			for(int i=0;i<values.size();i++) {
				Object value = values.get(i);

				// Returns false at the first pattern that matches.
				if(match(value,theValue)) {
					return false;	
				}
			}
			
			return true;
		}else {
			return true;
		}
	}
}
