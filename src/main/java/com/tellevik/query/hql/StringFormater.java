package com.tellevik.query.hql;

/**
 * formats a value as a quoted string literal, its single quotes doubled
 * 
 */
public class StringFormater implements ValueFormater {

	/**
	 * O'Brien becomes 'O''Brien', and null becomes the text 'null'.
	 */
	public String format(Object value) {
		return new StringBuffer("'").append(String.valueOf(value).replace("'", "''")).append("'").toString();
	}
}
