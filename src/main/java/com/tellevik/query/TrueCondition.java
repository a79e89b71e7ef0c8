/*
 * Condition whose check accepts every object; HqlHelper renders it as 1=1.
 */
package com.tellevik.query;

public class TrueCondition extends QueryCondition {
	public TrueCondition() {
	}

	public boolean check(Object obj) throws QueryConditionException {
		return true;
	}
}
