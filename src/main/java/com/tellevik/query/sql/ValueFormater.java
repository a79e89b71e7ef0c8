package com.tellevik.query.sql;

/**
 * 用来格式化查询条件中的值
 * 
 */
public interface ValueFormater {

	/**
	 * 对查询条件中的值进行格式化
	 * @param value 查询条件的值
	 * @return SQL语句中的值表达式
	 */
	public String format(Object value);

}
