package com.tellevik.query.sql;

import com.tellevik.query.QueryCondition;

/**
 * 构造查询语句接口
 * 
 */
public interface SqlBuilder {

	/**
	 * 根据给定的参数构造查询语句，如果实现类不支持某类查询条件，必须抛出<code>SqlException</code>异常
	 * @param main 查询语句的主对象
	 * @param condition 查询条件
	 * @return 查询语句
	 * @throws SqlException 运行时的异常信息 
	 */
	public String build(String main, QueryCondition condition) throws SqlException;

}
