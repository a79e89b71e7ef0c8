/*
 * A condition that rejects every object.
 */
package com.tellevik.query;

public class FalseCondition extends QueryCondition {

	public boolean check(Object obj) throws QueryConditionException {
		return false;
	}

}
