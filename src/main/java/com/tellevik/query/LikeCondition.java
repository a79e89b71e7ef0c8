/*
 * Passes when a String bean property matches any listed pattern, where % stands for any run of
 * characters. A null property fails. A non-String value or pattern makes `match` throw.
 */
package com.tellevik.query;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class LikeCondition extends MultiValueCondition {
	
	public LikeCondition(String name) {
		super(name);
	}
	
	public LikeCondition(String name,Object value) {
		super(name);
		values.add(value);
	}
	
	public LikeCondition(String name,List values) {
		super(name);
		this.values = values;
	}
	
	public String toString() {
		return name + " like " + StringUtils.join(values.toArray(),",");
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

				// The pattern goes first and the property value second, matching the parameter
				// order of `match`.
				if(match(value,theValue)) {
					return true;	
				}
			}
			
			return false;
		}else {
			return false;
		}
	}
}
