/*
 * Checks that SqlUpdater.process prints a single update statement built from the table, key
 * column, key value and attribute map in the parameter map. printed replaces System.out with a
 * UTF-8 buffer for the duration of the call and restores it in finally, so later output goes to
 * the console again even if process throws.
 */
package com.tellevik.sql.update;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class SqlUpdaterTest extends TestCase {

	private static String printed(Map paras) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new SqlUpdater().process(paras);
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8").trim();
	}

	public void testProcessPrintsUpdate() throws Exception {
		Map paras = new HashMap();
		paras.put(SqlUpdater.KEY_TABLE, "info_gdcup_mer");
		paras.put(SqlUpdater.KEY_PK_NANE, "mer_id");
		paras.put(SqlUpdater.KEY_PK_VALUE, "30'6");
		Map attrs = new HashMap();
		attrs.put("mer_name", "O'Neil测试");
		paras.put(SqlUpdater.KEY_ATTR_TO_UPD, attrs);
		// Quotes in both the value and the key are doubled, and the non-ASCII text is printed
		// unchanged.
		assertEquals("update info_gdcup_mer set mer_name='O''Neil测试' where mer_id='30''6'", printed(paras));

		attrs.put("acq_bank", "01025800");
		String sql = printed(paras);
		// A HashMap gives no fixed order, so either order of the two assignments is accepted.
		assertTrue(sql, sql.matches("update info_gdcup_mer set (mer_name='O''Neil测试',acq_bank='01025800'"
				+ "|acq_bank='01025800',mer_name='O''Neil测试') where mer_id='30''6'"));

		// a number as it is, null as null
		attrs.clear();
		// paras holds attrs by reference, so clearing and refilling attrs changes what the next
		// process call sees.
		attrs.put("mer_count", new Integer(3));
		assertEquals("update info_gdcup_mer set mer_count=3 where mer_id='30''6'", printed(paras));
		attrs.put("mer_count", null);
		assertEquals("update info_gdcup_mer set mer_count=null where mer_id='30''6'", printed(paras));
	}
}
