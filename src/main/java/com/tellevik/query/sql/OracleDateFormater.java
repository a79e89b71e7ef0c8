/*
 * Wraps a java.util.Date in an Oracle to_date call, printing it as yyyy-MM-dd HH:mm:ss and pairing
 * it with the Oracle mask yyyy-mm-dd hh24:mi:ss, so both sides use the same 24-hour layout.
 */
package com.tellevik.query.sql;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化为Oracle的日期格式类
 * 
 */
public class OracleDateFormater implements ValueFormater {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tellevik.query.sql.ValueFormater#format(java.lang.Object)
	 */
	public String format(Object value) {
		StringBuffer buf = new StringBuffer();
		buf.append("to_date('");
		if (value instanceof Date) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			buf.append(format.format((Date) value));
			buf.append("','yyyy-mm-dd hh24:mi:ss')");
			return buf.toString();
		} else {
			// Any value that is not a Date is rejected; a null value fails earlier, on getClass.
			String msg = new StringBuffer("value is not a Date:").append(
					value.getClass().getName()).toString();
			throw new IllegalArgumentException(msg);
		}
	}

}
