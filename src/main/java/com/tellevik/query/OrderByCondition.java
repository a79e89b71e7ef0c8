/*
 * Carries a sort instruction, a property name plus "asc" or "desc", inside a condition list
 * instead of acting as a filter. Its `check` always throws. The static `filter` splits a mixed
 * list into sort conditions and filtering conditions.
 */
package com.tellevik.query;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class OrderByCondition extends QueryCondition {

	public static final String DIRECTION_ASC = "asc";
	public static final String DIRECTION_DESC = "desc";

	private String direction;

	public OrderByCondition(String name, String direction) {
		super();
		this.name = name;
		// Matching is exact and case-sensitive, so "ASC" is rejected.
		if (!direction.equals(DIRECTION_ASC)
				&& !direction.equals(DIRECTION_DESC)) {
			String msg;
			msg = "invalid direction value:" + direction;
			throw new InvalidParameterException(msg);
		}
		this.direction = direction;
	}

	public String toString() {
		return "order_by " + name + " " + direction;
	}

	public String getDirection() {
		return direction;
	}

	/**
	 * Stores the value without the check that the constructor applies.
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * Ordering cannot accept or reject an object, so any call fails.
	 */
	public boolean check(Object obj) throws QueryConditionException {
		String msg = "unsupported";
		throw new QueryConditionException(msg);
	}

	/**
	 * 过滤条件列表中的OrderByCondition
	 * 
	 * @param conditions
	 * @param isFlag
	 *            true:只保留orderbycondition false:移除所有orderbycondition
	 * @return
	 */
	public static List filter(List conditions, boolean isFlag) {
		// Builds a new list in the original order and leaves the input list unchanged.
		List list = new ArrayList();

		for (int i = 0; i < conditions.size(); i++) {
			QueryCondition condition = (QueryCondition) conditions.get(i);

			if (isFlag && condition instanceof OrderByCondition) {
				list.add(condition);
			} else if (!isFlag && !(condition instanceof OrderByCondition)) {
				list.add(condition);
			}

		}

		return list;
	}

}
