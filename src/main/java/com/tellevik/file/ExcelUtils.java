/*
 * Builds Excel workbooks in the older binary format. Two merge overloads copy the first sheet of
 * each source file into its own sheet of one new target workbook, and execute fills a template
 * through jXLS. Both merge variants walk the rows and cells of each source by index and recreate
 * each cell at the same row and column in the target. The value is copied according to the cell
 * type, and only the map-based variant also copies cell styles. The target's parent directory is
 * created before writing, and merge deletes sources only after the target is written.
 */
package com.tellevik.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * @description excel文件处理
 */
public class ExcelUtils {

	/**
	 * sheet名使用各源文件名<br>
	 * 各源文件的第一个sheet合并到同一个目标文件<br>
	 * 
	 * @param sourcePaths
	 * @param targetPath
	 * @param replace 是否删除源文件
	 * @throws Exception
	 */
	public static void merge(List sourcePaths, String targetPath,
			boolean replace) throws Exception {

		InputStream in = null;
		OutputStream out = null;
		try {

			// 目标文件workbook
			HSSFWorkbook toWorkbook = new HSSFWorkbook();

			// Sources are read in list order, so sheet order in the target follows the list. A
			// source that cannot be read aborts the whole merge before anything is written or
			// deleted.
			for (int i = 0; i < sourcePaths.size(); i++) {

				String path = (String) sourcePaths.get(i);

				// 源文件
				File file = new File(path);

				// 源文件workbook
				HSSFWorkbook fromWorkbook = new HSSFWorkbook(
						new FileInputStream(file));

				// 源文件第一个sheet
				HSSFSheet fromSheet = fromWorkbook.getSheetAt(0);

				// 目标文件sheet名
				String sheetName = file.getName();
				// The sheet name is the file name with its extension. On a clash "(1)" is appended
				// again and again: a second "A.xls" becomes "A.xls(1)" and a third becomes
				// "A.xls(1)(1)".
				while (toWorkbook.getSheet(sheetName) != null)
					sheetName = new StringBuffer(sheetName).append("(1)")
							.toString();

				// 新建目标文件sheet
				HSSFSheet toSheet = toWorkbook.createSheet(sheetName);

				// Every index from the first to the last row is visited, and a target row is
				// created even for gaps, so target row numbers stay aligned with the source.
				for (int j = fromSheet.getFirstRowNum(); j <= fromSheet
						.getLastRowNum(); j++) {

					// 源文件行
					HSSFRow row = fromSheet.getRow(j);

					// 目标文件行
					HSSFRow _row = toSheet.createRow(j);

					// A missing row, or one with no cells (first cell number -1), is left as the
					// empty target row already created.
					if (row == null || row.getFirstCellNum() == -1)
						continue;

					// getLastCellNum is one past the last cell index, hence the strict comparison.
					// A row with cells in columns 2 to 4 gives k = 2, 3, 4.
					for (int k = row.getFirstCellNum(); k < row
							.getLastCellNum(); k++) {

						// 源文件单元cell
						HSSFCell cell = row.getCell(k);
						if (cell == null)
							continue;

						// 目标文件cell
						HSSFCell _cell = _row.createCell(k);

						_cell.setCellType(cell.getCellType());

						// byte类型，暂未处理

						switch (cell.getCellType()) {
						// Date cells arrive as their numeric value, and since this overload copies
						// no styles, they show as plain numbers in the target.
						case HSSFCell.CELL_TYPE_NUMERIC:
							// 数字、时间
							_cell.setCellValue(cell.getNumericCellValue());
							break;

						case HSSFCell.CELL_TYPE_STRING:
							// 字符串
							_cell.setCellValue(cell.getRichStringCellValue());
							break;

						// Only the formula text is copied, not its cached result.
						case HSSFCell.CELL_TYPE_FORMULA:
							// 公式
							_cell.setCellFormula(cell.getCellFormula());
							break;

						case HSSFCell.CELL_TYPE_BOOLEAN:
							// 布尔
							_cell.setCellValue(cell.getBooleanCellValue());
							break;

						case HSSFCell.CELL_TYPE_ERROR:
							// 错误
							_cell.setCellErrorValue(cell.getErrorCellValue());
							break;

						// Any other type, blank among them, is copied through its rich-string
						// value.
						default:
							_cell.setCellValue(cell.getRichStringCellValue());
							break;
						}

					}
				}
			}

			// 输出目标文件
			File target = new File(targetPath).getAbsoluteFile();
			// The parent directory is created so that writing into a new folder does not fail.
			if (!target.getParentFile().exists())
				org.apache.commons.io.FileUtils.forceMkdir(target.getParentFile());

			out = new FileOutputStream(target);
			toWorkbook.write(out);
			out.flush();

			// Sources are deleted only after the target has been written and flushed. The result
			// of delete is not checked, so a file that cannot be removed stays without notice.
			if (replace) {
				for (int i = 0; i < sourcePaths.size(); i++) {
					String path = (String) sourcePaths.get(i);
					// 源文件
					File file = new File(path);
					file.delete();
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}

	}

	/**
	 * sheet名自定义<br>
	 * 各源文件的第一个sheet合并到同一个目标文件<br>
	 * 
	 * @param sources sheet名到源文件路径的映射
	 * @param targetPath
	 * @param replace 是否删除源文件
	 * @throws Exception
	 */
	public static void merge(Map sources, String targetPath, boolean replace)
			throws Exception {

		// Paths are collected while the map is iterated so the same files can be deleted after the
		// write.
		List sourcePaths = new ArrayList();
		InputStream in = null;
		OutputStream out = null;
		try {

			// 目标文件workbook
			HSSFWorkbook toWorkbook = new HSSFWorkbook();

			// Map keys become sheet names exactly as given, and keys are unique, so no renaming is
			// needed. Sheet order follows the map's iteration order, which a HashMap does not fix.
			Iterator iter = sources.keySet().iterator();
			while (iter.hasNext()) {
				String sheetName = (String) iter.next();
				String sourcePath = (String) sources.get(sheetName);
				sourcePaths.add(sourcePath);
				// 源样式序号到目标样式
				Map styles = new HashMap();

				// 源文件
				File file = new File(sourcePath);

				// 源文件workbook
				HSSFWorkbook fromWorkbook = new HSSFWorkbook(
						new FileInputStream(file));

				// 源文件第一个sheet
				HSSFSheet fromSheet = fromWorkbook.getSheetAt(0);

				// 新建目标文件sheet
				HSSFSheet toSheet = toWorkbook.createSheet(sheetName);

				for (int j = fromSheet.getFirstRowNum(); j <= fromSheet
						.getLastRowNum(); j++) {

					// 源文件行
					HSSFRow row = fromSheet.getRow(j);

					// 目标文件行
					HSSFRow _row = toSheet.createRow(j);

					if (row == null || row.getFirstCellNum() == -1)
						continue;

					for (int k = row.getFirstCellNum(); k < row
							.getLastCellNum(); k++) {

						// 源文件单元cell
						HSSFCell cell = row.getCell(k);
						if (cell == null)
							continue;

						// 目标文件cell
						HSSFCell _cell = _row.createCell(k);

						_cell.setCellType(cell.getCellType());
						// 每种源样式在目标文件中建一个样式，新单元格共用的默认样式不动
						Short styleIndex = new Short(cell.getCellStyle().getIndex());
						HSSFCellStyle style = (HSSFCellStyle) styles.get(styleIndex);
						if (style == null) {
							style = toWorkbook.createCellStyle();
							// cloneStyleFrom also copies number formats, so dates keep their
							// display format here, unlike in the list overload.
							style.cloneStyleFrom(cell.getCellStyle());
							styles.put(styleIndex, style);
						}
						_cell.setCellStyle(style);

						// byte类型，暂未处理

						switch (cell.getCellType()) {
						case HSSFCell.CELL_TYPE_NUMERIC:
							// 数字、时间
							_cell.setCellValue(cell.getNumericCellValue());
							break;

						case HSSFCell.CELL_TYPE_STRING:
							// 字符串
							_cell.setCellValue(cell.getRichStringCellValue());
							break;

						case HSSFCell.CELL_TYPE_FORMULA:
							// 公式
							_cell.setCellFormula(cell.getCellFormula());
							break;

						case HSSFCell.CELL_TYPE_BOOLEAN:
							// 布尔
							_cell.setCellValue(cell.getBooleanCellValue());
							break;

						case HSSFCell.CELL_TYPE_ERROR:
							// 错误
							_cell.setCellErrorValue(cell.getErrorCellValue());
							break;

						default:
							_cell.setCellValue(cell.getRichStringCellValue());
							break;
						}

					}
				}
			}

			// 输出目标文件
			File target = new File(targetPath).getAbsoluteFile();
			if (!target.getParentFile().exists())
				org.apache.commons.io.FileUtils.forceMkdir(target.getParentFile());

			out = new FileOutputStream(target);
			toWorkbook.write(out);
			out.flush();

			if (replace) {
				for (int i = 0; i < sourcePaths.size(); i++) {
					String path = (String) sourcePaths.get(i);
					// 源文件
					File file = new File(path);
					file.delete();
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}

	}

	static void copySheet() {

	}

	/**
	 * @param tmplPath
	 * @param targetPath
	 * @param params
	 * @throws Exception
	 */
	public static void execute(String tmplPath, final String targetPath,
			Map params) throws Exception {

		XLSTransformer transformer = new XLSTransformer();

		// The parent directory is created first because the transformer writes straight to
		// targetPath. params supplies the values that the template's expressions read.
		File target = new File(targetPath).getAbsoluteFile();
		if (!target.getParentFile().exists())
			org.apache.commons.io.FileUtils.forceMkdir(target.getParentFile());

		transformer.transformXLS(tmplPath, params, targetPath);

	}
}
