package com.tellevik.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelUtilsTests extends TestCase {

	private File dir;

	protected void setUp() throws Exception {
		dir = new File(org.apache.commons.io.FileUtils.getTempDirectory(), "excel-" + System.nanoTime());
	}

	protected void tearDown() {
		org.apache.commons.io.FileUtils.deleteQuietly(dir);
	}

	private static void write(HSSFWorkbook workbook, File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
	}

	private static HSSFWorkbook read(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			return new HSSFWorkbook(in);
		} finally {
			in.close();
		}
	}

	/** a sheet with text, number (styled), boolean and formula cells, a cell and a row left out between */
	private File source(String name, String text) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("data");
		HSSFRow row = sheet.createRow(0);
		row.createCell(0).setCellValue(text);
		row.createCell(1).setCellValue(12.5);
		row.getCell(1).setCellStyle(workbook.createCellStyle());
		row.getCell(1).getCellStyle().setDataFormat(workbook.createDataFormat().getFormat("0.00"));
		row.createCell(2).setCellValue(true);
		row.createCell(3).setCellFormula("B1*2");
		row.createCell(5).setCellValue("after a gap");
		sheet.createRow(2).createCell(0).setCellValue("second");
		File file = new File(dir, name);
		write(workbook, file);
		return file;
	}

	private static void assertSheet(HSSFSheet sheet, String text) {
		HSSFRow row = sheet.getRow(0);
		assertEquals(text, row.getCell(0).getStringCellValue());
		assertEquals(12.5, row.getCell(1).getNumericCellValue(), 0);
		assertTrue(row.getCell(2).getBooleanCellValue());
		assertEquals("B1*2", row.getCell(3).getCellFormula());
		assertEquals("after a gap", row.getCell(5).getStringCellValue());
		assertEquals("second", sheet.getRow(2).getCell(0).getStringCellValue());
	}

	public void testMergeList() throws Exception {
		List paths = new ArrayList();
		paths.add(source("A20120531.xls", "a").getPath());
		paths.add(source("B20120531.xls", "b").getPath());
		File target = new File(dir, "out/merged.xls");
		ExcelUtils.merge(paths, target.getPath(), false);
		HSSFWorkbook merged = read(target);
		assertEquals(2, merged.getNumberOfSheets());
		assertSheet(merged.getSheet("A20120531.xls"), "a");
		assertSheet(merged.getSheet("B20120531.xls"), "b");
		assertTrue(new File((String) paths.get(0)).exists());

		ExcelUtils.merge(paths, target.getPath(), true);
		assertFalse(new File((String) paths.get(0)).exists());
		assertFalse(new File((String) paths.get(1)).exists());
	}

	public void testMergeMap() throws Exception {
		Map sources = new LinkedHashMap();
		sources.put("商户", source("a.xls", "a").getPath());
		sources.put("终端", source("b.xls", "b").getPath());
		File target = new File(dir, "merged.xls");
		ExcelUtils.merge(sources, target.getPath(), true);
		HSSFWorkbook merged = read(target);
		assertSheet(merged.getSheet("商户"), "a");
		assertSheet(merged.getSheet("终端"), "b");
		// each cell keeps its own style
		assertEquals("0.00", merged.getSheet("商户").getRow(0).getCell(1).getCellStyle().getDataFormatString());
		assertEquals("General", merged.getSheet("商户").getRow(0).getCell(0).getCellStyle().getDataFormatString());
		assertFalse(new File(dir, "a.xls").exists());
	}

	public void testExecuteTemplate() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("report");
		sheet.createRow(0).createCell(0).setCellValue("${title}");
		sheet.createRow(1).createCell(0).setCellValue("<jx:forEach items=\"${rows}\" var=\"row\">");
		HSSFRow body = sheet.createRow(2);
		body.createCell(0).setCellValue("${row.name}");
		body.createCell(1).setCellValue("${row.count}");
		sheet.createRow(3).createCell(0).setCellValue("</jx:forEach>");
		File template = new File(dir, "template.xls");
		write(workbook, template);

		List rows = new ArrayList();
		for (int i = 1; i <= 3; i++) {
			Map row = new HashMap();
			row.put("name", "商户" + i);
			row.put("count", new Integer(i * 10));
			rows.add(row);
		}
		Map params = new HashMap();
		params.put("title", "月报");
		params.put("rows", rows);
		File target = new File(dir, "new/report.xls");
		ExcelUtils.execute(template.getPath(), target.getPath(), params);

		HSSFSheet result = read(target).getSheetAt(0);
		assertEquals("月报", result.getRow(0).getCell(0).getStringCellValue());
		for (int i = 1; i <= 3; i++) {
			HSSFRow row = result.getRow(i);
			assertEquals("商户" + i, row.getCell(0).getStringCellValue());
			assertEquals(i * 10, row.getCell(1).getNumericCellValue(), 0);
		}
	}
}
