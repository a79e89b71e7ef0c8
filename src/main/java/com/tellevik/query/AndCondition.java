/*
 * Combines child conditions with logical AND: `check` passes only if every child passes, and stops
 * at the first failing child. An empty child list passes. `toString` joins the parenthesised
 * children with " and ".
 */
package com.tellevik.query;

public class AndCondition extends LogicalCondition {
	
	public AndCondition() {
		super();
		name = "<AND>";
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<children.size();i++) {
			QueryCondition child = (QueryCondition)children.get(i);
			if(buf.length()>0) {
				buf.append(" and ");
			}
			buf.append("(").append(child).append(")");
		}
		return buf.toString();
	}
	
	public boolean check(Object obj) throws QueryConditionException {
		try {
			for(int i=0;i<children.size();i++) {
				QueryCondition child = (QueryCondition)children.get(i);
				if(!child.check(obj)) {
					return false;
				}
			}
			return true;
		}catch(Exception e) {
			throw new QueryConditionException(e);
		}
	}
}
