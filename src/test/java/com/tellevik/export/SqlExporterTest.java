/*
 * JUnit 3 tests of SqlExporter against a fresh in-memory H2 table MER holding three rows, one of
 * them null except for ID. They export from a sql string, a SQL file or an open ResultSet into
 * CSV, XLS, XLSX and DBF under a temporary folder, then read the files back with POI and a DBF
 * reader. Other cases check that bad parameter sets raise ExportException and that preview pages
 * rows and counts totals.
 */
package com.tellevik.export;

import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.h2.jdbcx.JdbcDataSource;

public class SqlExporterTest extends TestCase {

	/**
	 * Ordering by ID makes every format see rows 1, 2, 3 in the same order.
	 */
	private static final String SQL = "select * from MER order by ID";
	/**
	 * The heading comes from the column names, and row 2's nulls are empty cells. Decimals keep
	 * scale 2 (12.50), and both the DATE and TIMESTAMP columns come out as timestamp text ending
	 * in .0.
	 */
	private static final String CSV = "ID,AMOUNT,NAME,D,TS\n"
			+ "1,12.50,样例商行,2026-01-02 00:00:00.0,2026-01-02 15:30:45.0\n"
			+ "2,,,,\n"
			+ "3,0.75,商户三,2025-12-31 00:00:00.0,2025-12-31 08:00:00.0\n";

	private JdbcDataSource dataSource;
	private Connection conn;
	private SqlExporter exporter;
	private File dir;

	protected void setUp() throws Exception {
		dataSource = new JdbcDataSource();
		// nanoTime gives each test its own database. DB_CLOSE_DELAY=-1 keeps it alive between
		// connections, so the exporter's own connections from dataSource see the table.
		dataSource.setURL("jdbc:h2:mem:export" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
		conn = dataSource.getConnection();
		Statement stmt = conn.createStatement();
		stmt.execute("create table MER (ID INTEGER, AMOUNT DECIMAL(10,2), NAME VARCHAR(20), D DATE, TS TIMESTAMP)");
		stmt.execute("insert into MER values (1, 12.50, '样例商行', DATE '2026-01-02', TIMESTAMP '2026-01-02 15:30:45')");
		stmt.execute("insert into MER values (2, null, null, null, null)");
		stmt.execute("insert into MER values (3, 0.75, '商户三', DATE '2025-12-31', TIMESTAMP '2025-12-31 08:00:00')");
		stmt.close();
		exporter = new SqlExporter();
		exporter.setDataSource(dataSource);
		// The folder is not created here, so the exporter's own folder creation is exercised.
		dir = new File(FileUtils.getTempDirectory(), "export-" + System.nanoTime());
	}

	protected void tearDown() throws Exception {
		conn.close();
		FileUtils.deleteQuietly(dir);
	}

	private File export(String type, Map params) throws Exception {
		// Each export goes into a sub folder that does not exist yet, with the type as the file
		// extension.
		File file = new File(dir, "sub/out." + type);
		params.put("exportType", type);
		params.put("exportPath", file.getPath());
		exporter.export(params);
		return file;
	}

	private static Map params(String key, Object value) {
		Map params = new HashMap();
		params.put(key, value);
		return params;
	}

	public void testCsvFromSqlSqlFileAndResultSet() throws Exception {
		Map params = params("sql", SQL);
		// A fixed "\n" separator makes the output comparable with CSV on any platform.
		params.put("lineSeparator", "\n");
		assertEquals(CSV, FileUtils.readFileToString(export("csv", params), "GBK"));

		File sqlFile = new File(dir, "query.sql");
		// The query file is written in GBK and read back with sqlFileCharset GBK, while the output
		// uses UTF-8 and no heading. With "|" as separator, the single row gives "商户三|".
		FileUtils.writeStringToFile(sqlFile, "select NAME from MER where NAME = '商户三'", "GBK");
		params = params("sqlFile", sqlFile.getPath());
		params.put("sqlFileCharset", "GBK");
		params.put("charSet", "UTF-8");
		params.put("withHead", Boolean.FALSE);
		params.put("lineSeparator", "|");
		assertEquals("商户三|", FileUtils.readFileToString(export("csv", params), "UTF-8"));

		// No lineSeparator is passed for this caller-supplied ResultSet, so platform line endings
		// are normalized before comparing. The exporter must close the set when done.
		ResultSet rs = conn.createStatement().executeQuery(SQL);
		params = params("resultSet", rs);
		String csv = FileUtils.readFileToString(export("csv", params), "GBK");
		assertEquals(CSV, csv.replace(System.getProperty("line.separator"), "\n"));
		assertTrue(rs.isClosed());

		// a NULL integer is empty; a comma or quote stays inside one quoted cell; a bare file name
		File bare = new File("export-" + System.nanoTime() + ".csv");
		// Expected cells: the null column is empty, and text with quotes and a comma is wrapped in
		// quotes with inner quotes doubled. So say "hi", bye is written as "say ""hi"", bye".
		params = params("sql", "select cast(null as INTEGER) N, 'say \"hi\", bye' T");
		params.put("lineSeparator", "\n");
		params.put("exportType", "csv");
		// A name with no folder lands in the working directory, which is why the finally block
		// deletes it.
		params.put("exportPath", bare.getName());
		try {
			exporter.export(params);
			assertEquals("N,T\n,\"say \"\"hi\"\", bye\"\n", FileUtils.readFileToString(bare, "GBK"));
		} finally {
			bare.delete();
		}
	}

	/**
	 * Numbers are numeric cells (12.50 reads as 12.5), dates and timestamps are text without .0,
	 * and a null NAME is an empty text cell, not a missing one. The sheet holds a heading plus
	 * three rows.
	 */
	private static void assertSheet(Sheet sheet) {
		assertEquals("ID", sheet.getRow(0).getCell(0).getStringCellValue());
		Row row = sheet.getRow(1);
		assertEquals(1, row.getCell(0).getNumericCellValue(), 0);
		assertEquals(12.5, row.getCell(1).getNumericCellValue(), 0);
		assertEquals("样例商行", row.getCell(2).getStringCellValue());
		assertEquals("2026-01-02 00:00:00", row.getCell(3).getStringCellValue());
		assertEquals("2026-01-02 15:30:45", row.getCell(4).getStringCellValue());
		assertEquals("", sheet.getRow(2).getCell(2).getStringCellValue());
		assertEquals(4, sheet.getPhysicalNumberOfRows());
	}

	public void testXlsAndXlsx() throws Exception {
		// The same query exported as XLS and XLSX must pass the same checks.
		Workbook[] workbooks = { new HSSFWorkbook(new FileInputStream(export("xls", params("sql", SQL)))),
				new XSSFWorkbook(new FileInputStream(export("xlsx", params("sql", SQL)))) };
		for (int i = 0; i < workbooks.length; i++) {
			assertSheet(workbooks[i].getSheetAt(0));
		}
		Map params = params("sql", SQL);
		// Without the heading only the three data rows remain, and row 0 holds ID 1.
		params.put("withHead", Boolean.FALSE);
		Sheet sheet = new HSSFWorkbook(new FileInputStream(export("xls", params))).getSheetAt(0);
		assertEquals(3, sheet.getPhysicalNumberOfRows());
		assertEquals(1, sheet.getRow(0).getCell(0).getNumericCellValue(), 0);
	}

	public void testDbf() throws Exception {
		FileInputStream in = new FileInputStream(export("dbf", params("sql", SQL)));
		DBFReader reader = new DBFReader(in);
		// Text fields are decoded as GBK so the Chinese names read back intact.
		reader.setCharactersetName("GBK");
		assertEquals(5, reader.getFieldCount());
		// Four records for three data rows, because the column names come back as the first
		// record, as the expected table shows.
		assertEquals(4, reader.getRecordCount());
		String[][] expected = { { "ID", "AMOUNT", "NAME", "D", "TS" },
				{ "1", "12.5", "样例商行", "2026-01-02 00:00:00", "2026-01-02 15:30:45" } };
		for (int i = 0; i < expected.length; i++) {
			Object[] record = reader.nextRecord();
			for (int j = 0; j < expected[i].length; j++) {
				// Values are trimmed because DBF pads fields to their width. They are compared as
				// text, so 12.5 and the date strings match whatever field types were used.
				assertEquals(expected[i][j], String.valueOf(record[j]).trim());
			}
		}
		in.close();
	}

	public void testExportErrors() throws Exception {
		// Each of five sets must fail: no exportType, no exportPath, no query source, a SQL file
		// that does not exist, and type pdf. The index given to fail names the set that wrongly
		// succeeded.
		Map[] wrong = { params("exportPath", new File(dir, "a.csv").getPath()), params("exportType", "csv"),
				params("exportType", "csv"), params("exportType", "csv"), params("exportType", "pdf") };
		wrong[1].put("sql", SQL);
		wrong[2].put("exportPath", new File(dir, "a.csv").getPath());
		wrong[3].put("exportPath", new File(dir, "a.csv").getPath());
		wrong[3].put("sqlFile", new File(dir, "missing.sql").getPath());
		wrong[4].put("exportPath", new File(dir, "a.pdf").getPath());
		wrong[4].put("sql", SQL);
		for (int i = 0; i < wrong.length; i++) {
			try {
				exporter.export(wrong[i]);
				fail(String.valueOf(i));
			} catch (ExportException e) {
			}
		}
	}

	public void testPreview() throws Exception {
		Map params = params("sql", SQL);
		params.put("withTotalCount", Boolean.TRUE);
		params.put("start", new Integer(1));
		params.put("count", new Integer(1));
		// start is zero-based, so start 1 with count 1 returns only ID 2. withTotalCount reports
		// all 3 rows, not the page size.
		PreviewResult result = exporter.preview(params);
		assertEquals("[ID, AMOUNT, NAME, D, TS]", java.util.Arrays.asList(result.getHead()).toString());
		assertEquals(1, result.getRows().length);
		assertEquals(new Integer(2), result.getRows()[0][0]);
		assertEquals(3, result.getTotalCount());

		// a scrollable result set, counted first
		Statement scroll = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// withTotalCount is still TRUE, so the scrollable set also reports 3.
		params.put("resultSet", scroll.executeQuery(SQL));
		params.remove("sql");
		result = exporter.preview(params);
		assertEquals(new Integer(2), result.getRows()[0][0]);
		assertEquals(3, result.getTotalCount());
		// A new result set is passed for this call, and start 0 now returns the first row, ID 1.
		params.put("resultSet", scroll.executeQuery(SQL));
		params.put("start", new Integer(0));
		assertEquals(new Integer(1), exporter.preview(params).getRows()[0][0]);

		// a forward-only one
		params = params("resultSet", conn.createStatement().executeQuery(SQL));
		// start 2 skips two rows, leaving only ID 3. No total was asked for and the set cannot
		// scroll, and the total is -1.
		params.put("start", new Integer(2));
		result = exporter.preview(params);
		assertEquals(1, result.getRows().length);
		assertEquals(new Integer(3), result.getRows()[0][0]);
		assertEquals(-1, result.getTotalCount());

		params = params("sql", SQL);
		params.put("withTotalCount", Boolean.TRUE);
		// A total of 3 exceeds totalCountLimit 2, so preview must throw ExportException.
		params.put("totalCountLimit", new Long(2));
		try {
			exporter.preview(params);
			fail();
		} catch (ExportException e) {
		}
	}
}
