/*
 * Passes when a bean property compares equal, through `compare`, to any one of the listed values.
 * A null property fails.
 */
package com.tellevik.query;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class EqualCondition extends MultiValueCondition {
	
	public EqualCondition(String name) {
		super(name);
	}
	
	public EqualCondition(String name,Object value) {
		super(name);

		// A List argument becomes the value list itself, so its elements are the alternatives; any
		// other object is added as a single value.
		if(value instanceof List){
			this.values = (List)value;
		}else{
			this.values.add(value);
		}
	}
	
	public String toString() {
		return name + " equal " + StringUtils.join(values.toArray(),",");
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
				// Equality uses `compare`, so Integer 5 matches the String "5.0" numerically.
				if(compare(theValue,value)==0) {
					return true;	
				}
			}
			 return false;
		}else {
			return false;
		}
	}
}
