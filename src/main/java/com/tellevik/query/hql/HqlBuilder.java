package com.tellevik.query.hql;

import com.tellevik.query.QueryCondition;

/**
 * HqlHelper looks up implementations by condition name. A registered builder replaces the built-in
 * rendering for that name.
 */
public interface HqlBuilder {
	/**
	 * @param main -- alias of the main object name, example: for class FileNode use "this" or "object".
	 * @param condition
	 * @return hql string
	 * @throws HqlException
	 */
	public String build(String main, QueryCondition condition) throws HqlException;
}
