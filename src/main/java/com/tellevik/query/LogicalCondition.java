/*
 * Base for conditions that combine child conditions; it starts with an empty ArrayList of
 * children. Subclasses iterate over `children` in order.
 */
package com.tellevik.query;

import java.util.ArrayList;
import java.util.List;

public abstract class LogicalCondition extends QueryCondition {
	
	protected List children;
	
	public LogicalCondition() {
		super();
		name = "<LOGICAL>";
		children = new ArrayList();
	}
	
	public void addChild(QueryCondition child) {
		children.add(child);
	}
	
	/**
	 * Keeps a reference to the caller's list, so later changes to it are seen here.
	 */
	public void setChildren(List children) {
		this.children = children;
	}
	
	public List getChildren() {
		return children;
	}
	
}
