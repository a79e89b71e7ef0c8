/*
 * Builds a single-row SQL UPDATE statement from a parameter map and logs it at debug level and
 * prints it to standard output, without executing it. The map supplies the table name, the primary
 * key column and its value, and a nested map of column-to-value assignments under the four KEY_
 * constants. String values are quoted, with embedded single quotes doubled; other values are
 * appended in their string form.
 */
package com.tellevik.sql.update;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlUpdater
{
	private static Log log = LogFactory.getLog(SqlUpdater.class);

	/**  sql关键字           */
	/** 表名 */
	public static final String KEY_TABLE = "<TABLE>";

	/** 主键名称 */
	public static final String KEY_PK_NANE = "<PK_NAME>";

	/** 主键值 */
	public static final String KEY_PK_VALUE = "<PK_VALUE>";

	/** 待更新的属性 */
	public static final String KEY_ATTR_TO_UPD = "<ATTR_TO_UPD>";

	public void process(Map paras)
	{
		String tableName = (String) paras.get(KEY_TABLE);
		String pkName = (String) paras.get(KEY_PK_NANE);
		String pkValue = (String) paras.get(KEY_PK_VALUE);

		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(tableName).append(" set ");

		Map attrs = (Map) paras.get(KEY_ATTR_TO_UPD);
		// Assignments follow the nested map's iteration order, which a HashMap does not fix.
		Iterator it = attrs.keySet().iterator();
		boolean appended = false;
		while (it.hasNext())
		{
			// The flag puts a comma before every assignment except the first.
			if (appended)
			{
				sb.append(",");
			}
			String key = (String) it.next();
			Object value = attrs.get(key);
			sb.append(key).append("=");
			if (value instanceof String)
			{
				sb.append("'").append(escapeQuotes((String) value)).append("'");
			}
			else
			{
				// 数字等按字面量，null为null
				sb.append(value);
			}
			appended = true;
		}
		// The key value is always quoted as a string, so 306440659980109 becomes
		// mer_id='306440659980109'.
		sb.append(" where ").append(pkName).append("='").append(escapeQuotes(pkValue))
				.append("'");

		String sql = sb.toString();
		log.debug(sql);
		System.out.println(sql);
	}

	/** 转义字符串字面量中的单引号 */
	private static String escapeQuotes(String s)
	{
		// Doubling turns O'Brien into O''Brien, keeping the literal closed at its final quote.
		return s == null ? null : s.replace("'", "''");
	}

	public static void main(String[] args)
	{
		Map paras = new HashMap();
		paras.put(KEY_TABLE, "info_gdcup_mer");
		paras.put(KEY_PK_NANE, "mer_id");
		paras.put(KEY_PK_VALUE, "306440659980109");

		Map attrs = new HashMap();
		attrs.put("mer_name", "测试名称");
		attrs.put("mer_addr", "测试地址");
		attrs.put("acq_bank", "01025800");

		paras.put(KEY_ATTR_TO_UPD, attrs);

		SqlUpdater updater = new SqlUpdater();
		updater.process(paras);
	}

}
