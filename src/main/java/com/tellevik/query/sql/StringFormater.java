/*
 * Turns any value into a single-quoted SQL literal: O'Brien becomes 'O''Brien', and null becomes
 * 'null'.
 */
package com.tellevik.query.sql;

/**
 * 格式化为SQL字符串常量，单引号转义
 * 
 */
public class StringFormater implements ValueFormater {

	public String format(Object value) {
		return new StringBuffer("'").append(String.valueOf(value).replace("'", "''")).append("'").toString();
	}
}
