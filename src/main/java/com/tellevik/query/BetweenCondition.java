/*
 * Tests whether a bean property lies between two bounds, read through PropertyUtils and ordered
 * with the inherited `compare`. Both bounds are inclusive unless `exclusive` is set.
 */
package com.tellevik.query;

import org.apache.commons.beanutils.PropertyUtils;

public class BetweenCondition extends QueryCondition {
	
	private Object from;
	private Object to;
	
	private boolean exclusive = false;
	
	public BetweenCondition(String name,Object from,Object to) {
		super();
		this.name = name;
		this.from = from;
		this.to = to;
	}
	
	public String toString() {
		return name + " between " + this.from + " and " + this.to;
	}
	
	public Object getFrom() {
		return from;
	}
	
	public void setFrom(Object from) {
		this.from = from;
	}
	
	public Object getTo() {
		return to;
	}
	
	public void setTo(Object to) {
		this.to = to;
	}
	
	public boolean isExclusive() {
		return exclusive;
	}
	
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}
	
	public boolean check(Object obj) throws QueryConditionException{
		try {
			Object theValue = PropertyUtils.getProperty(obj,name);
			// A null property never lies in range.
			if(theValue == null) {
				return false;
			}
			// With from=1 and to=10, a value of 10 gives low>0 and high=0, so it passes; 11 gives
			// high>0 and fails.
			int low = compare(theValue,from), high = compare(theValue,to);
			if(low<0 || high>0) {
				return false;
			}
			// Exclusive mode also rejects a value equal to either bound, so 10 then fails.
			if(exclusive && (low==0 || high==0)) {
				return false;
			}
			return true;
		}catch(Exception e) {
			String msg;
			msg = "failed to check object:" + obj;
			throw new QueryConditionException(msg,e);
		}
	}
}
