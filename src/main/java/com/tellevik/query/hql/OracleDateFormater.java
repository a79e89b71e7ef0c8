/*
 * Renders a java.util.Date as an Oracle to_date call whose format mask matches the Java pattern,
 * for use as a ValueFormater. Any other value throws IllegalArgumentException, and a null value
 * fails on getClass.
 */
package com.tellevik.query.hql;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OracleDateFormater implements ValueFormater {
	public String format(Object value) {
		StringBuffer buf = new StringBuffer();
		buf.append("to_date('");
		if (value instanceof Date) {
			// This pattern and the mask appended below describe the same layout, so they must
			// change together.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			buf.append(format.format((Date)value));
			buf.append("','yyyy-mm-dd hh24:mi:ss')");
			return buf.toString();
		}
		else {
			String msg = new StringBuffer("value is not a Date:")
							.append(value.getClass().getName()).toString();
			throw new IllegalArgumentException(msg);
		}
	}
}
