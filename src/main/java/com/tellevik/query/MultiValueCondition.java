/*
 * Base for query conditions that hold a field name and a list of values. Values keep the order
 * they were added in, duplicates and nulls included.
 */
package com.tellevik.query;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiValueCondition extends QueryCondition {
	
	protected List values = new ArrayList();
	
	public MultiValueCondition(String name) {
		super();
		this.name = name;
	}
	
	public List getValues() {
		return values;
	}
	
	public void addValue(Object value) {
		values.add(value);
	}
}
