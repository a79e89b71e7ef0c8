/*
 * JUnit 3 tests of StaticDataExporter: build row maps in memory, export them to CSV, XLS and MDB
 * under a temporary folder per test, and read them back with Commons IO, POI and Jackcess. They
 * cover the heading on and off, cell types and CSV quoting. They also check that MDB rows keep
 * keys beyond the header, the exact messages for missing parameters and an unknown type, and a
 * sample-building program run through Test.main.
 */
package com.tellevik.export;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StaticDataExporterTests extends TestCase {

	/**
	 * This path is relative to the working directory. The template must already contain an empty
	 * table 商户, which testMdb checks.
	 */
	private static final String BLANK_MDB = "config/blank.mdb";
	/**
	 * These are three of the five keys each row has; CSV and XLS export only these, in this order.
	 */
	private static final List HEADER = Arrays.asList(new String[] { "商户编号", "商户名", "回扣率" });

	private File dir;

	protected void setUp() {
		dir = new File(FileUtils.getTempDirectory(), "static-" + System.nanoTime());
	}

	protected void tearDown() {
		FileUtils.deleteQuietly(dir);
	}

	/** rows as StaticDataExporterTest builds them, shortened */
	private static List data(int count) {
		List data = new ArrayList();
		for (int i = 0; i < count; i++) {
			Map row = new HashMap();
			// The ID text grows by row: row 0 gives "123451234512340" and row 1 "123451234512341".
			row.put("商户编号", "12345123451234" + i);
			row.put("商户名", "样例商行");
			row.put("开户银行", "工行广东省惠州市新城支行");
			// The Integer 回扣率 equals the row index, so XLS shows it as a numeric cell and MDB
			// reads it back as an Integer.
			row.put("回扣率", new Integer(i));
			row.put("起用日期", "2003/12/2");
			data.add(row);
		}
		return data;
	}

	/**
	 * Exports two rows with HEADER and the given heading flag, and returns where the file should
	 * be. The exporter has to create dir/sub itself.
	 */
	private File export(String type, boolean withHead) throws Exception {
		Map params = new HashMap();
		params.put("exportType", type);
		params.put("exportPath", new File(dir, "sub/out." + type).getPath());
		params.put("header", HEADER);
		params.put("data", data(2));
		params.put("withHead", Boolean.valueOf(withHead));
		new StaticDataExporter().export(params);
		return new File(dir, "sub/out." + type);
	}

	public void testCsv() throws Exception {
		// newLine writes the platform separator, so the expected text is built with it.
		String n = System.getProperty("line.separator");
		assertEquals("商户编号,商户名,回扣率" + n + "123451234512340,样例商行,0" + n + "123451234512341,样例商行,1" + n,
				FileUtils.readFileToString(export("CSV", true), "GBK"));
		assertEquals("123451234512340,样例商行,0" + n + "123451234512341,样例商行,1" + n,
				FileUtils.readFileToString(export("csv", false), "GBK"));

		// a comma, quote or line break stays inside one quoted cell
		Map row = new HashMap();
		// With no header parameter, the only key 商户名 becomes the heading. The value comes out
		// quoted with doubled inner quotes, and its own \n is kept as-is, followed by the platform
		// separator.
		row.put("商户名", "样例,\"商行\"\n");
		Map params = new HashMap();
		params.put("exportType", "csv");
		params.put("exportPath", new File(dir, "quoted.csv").getPath());
		params.put("data", Arrays.asList(new Object[] { row }));
		new StaticDataExporter().export(params);
		assertEquals("商户名" + n + "\"样例,\"\"商行\"\"\n\"" + n,
				FileUtils.readFileToString(new File(dir, "quoted.csv"), "GBK"));
	}

	public void testXls() throws Exception {
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(export("xls", true))).getSheetAt(0);
		assertEquals("商户编号", sheet.getRow(0).getCell(0).getStringCellValue());
		// Row 2 is the second data row after the heading. Its ID String stays text, while 回扣率 1 is
		// numeric.
		assertEquals("123451234512341", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(1, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);
		sheet = new HSSFWorkbook(new FileInputStream(export("xls", false))).getSheetAt(0);
		// Without the heading only two rows exist, and data starts at row 0.
		assertEquals(2, sheet.getPhysicalNumberOfRows());
		assertEquals("样例商行", sheet.getRow(0).getCell(1).getStringCellValue());
	}

	/**
	 * Collects every row of table 商户. Closing in finally releases the file so tearDown can delete
	 * the folder.
	 */
	private static List readMdb(File file) throws Exception {
		Database db = DatabaseBuilder.open(file);
		try {
			Table table = db.getTable("商户");
			List rows = new ArrayList();
			for (Row row : table) {
				rows.add(row);
			}
			return rows;
		} finally {
			db.close();
		}
	}

	public void testMdb() throws Exception {
		File file = new File(dir, "out.mdb");
		Map params = new HashMap();
		params.put("exportType", "mdb");
		params.put("exportPath", file.getPath());
		params.put("blankMdb", BLANK_MDB);
		params.put("mdbTable", "商户");
		// With no header, whole maps are inserted, so 开户银行 is stored even though it is outside
		// HEADER. 联系人, absent from the maps, reads as null, and the template still has zero rows
		// after the copy.
		params.put("data", data(3));
		new StaticDataExporter().export(params);
		List rows = readMdb(file);
		assertEquals(3, rows.size());
		Map row = (Map) rows.get(2);
		assertEquals("123451234512342", row.get("商户编号"));
		assertEquals("工行广东省惠州市新城支行", row.get("开户银行"));
		assertEquals(new Integer(2), row.get("回扣率"));
		assertNull(row.get("联系人"));
		assertEquals(0, readMdb(new File(BLANK_MDB)).size());
	}

	public void testErrors() throws Exception {
		// Each pass removes one required key from an otherwise valid set and expects the exact
		// message naming that key.
		String[] required = { "exportType", "exportPath", "data" };
		for (int i = 0; i < required.length; i++) {
			Map params = new HashMap();
			params.put("exportType", "csv");
			params.put("exportPath", new File(dir, "a.csv").getPath());
			params.put("data", data(1));
			params.remove(required[i]);
			try {
				new StaticDataExporter().export(params);
				fail(required[i]);
			} catch (ExportException e) {
				assertEquals("parameter can't be absent:" + required[i], e.getMessage());
			}
		}
		try {
			// dbf works for SqlExporter but is refused here, and the message names it.
			export("dbf", true);
			fail();
		} catch (ExportException e) {
			assertEquals("unsupported export type:dbf", e.getMessage());
		}
	}

	public void testProgram() throws Exception {
		File file = new File(dir, "program/sample.mdb");
		// Test.main takes the blank database and an output path, and must write 50 rows. The last
		// row has 联系人 set, and the first has 回扣率 1.
		Test.main(new String[] { BLANK_MDB, file.getPath() });
		List rows = readMdb(file);
		assertEquals(50, rows.size());
		assertEquals("王小明", ((Map) rows.get(49)).get("联系人"));
		assertEquals(new Integer(1), ((Map) rows.get(0)).get("回扣率"));
	}
}
