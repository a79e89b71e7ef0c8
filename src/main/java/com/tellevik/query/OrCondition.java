/*
 * Combines child conditions with logical OR: `check` passes at the first child that passes, and an
 * empty list fails. `toString` joins the parenthesised children with " or ".
 */
package com.tellevik.query;

import java.util.List;

public class OrCondition extends LogicalCondition {
	
	public OrCondition() {
		super();
		name = "<OR>";
	}
	
	public OrCondition(List children) {
		this();
		// Copies the given elements into the list created by the base constructor, unlike
		// `setChildren`, which shares the caller's list.
		this.children.addAll(children);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<children.size();i++) {
			QueryCondition child = (QueryCondition)children.get(i);
			if(buf.length()>0) {
				buf.append(" or ");
			}
			buf.append("(").append(child).append(")");
		}
		return buf.toString();
	}
	
	public boolean check(Object obj) throws QueryConditionException{
		try {
			for(int i=0;i<children.size();i++) {
				QueryCondition child = (QueryCondition)children.get(i);
				if(child.check(obj)) {
					return true;
				}
			}
			return false;
		}catch(Exception e) {
			throw new QueryConditionException(e);
		}
	}
}
