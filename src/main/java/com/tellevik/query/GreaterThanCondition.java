/*
 * Passes when a bean property is strictly greater than at least one listed value, that is, greater
 * than the smallest of them. A null property or an empty value list fails.
 */
package com.tellevik.query;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class GreaterThanCondition extends MultiValueCondition {
	
	public GreaterThanCondition(String name) {
		super(name);
	}
	
	public GreaterThanCondition(String name,Object value) {
		super(name);
		values.add(value);
	}
	
	public GreaterThanCondition(String name,List values) {
		super(name);
		this.values = values;
	}
	
	public String toString() {
		return name + " greater_than " + StringUtils.join(values.toArray(),",");
	}
	
	public boolean check(Object obj) throws QueryConditionException{
		try {
			Object theValue = PropertyUtils.getProperty(obj,name);
			if(theValue == null) {
				return false;
			}
			for(int i=0;i<values.size();i++) {
				Object value = values.get(i);
				// With values 5 and 9, a property of 6 passes because it is greater than 5.
				if(compare(theValue,value)>0){
					return true;	
				}
			}
			
			return false;
		}catch(Exception e) {
			throw new QueryConditionException(e);
		}
	}
}
