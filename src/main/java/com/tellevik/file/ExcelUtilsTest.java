/*
 * Runs ExcelUtils against fixed local paths. testMerge merges two first sheets into one workbook
 * and, since replace is true, deletes both sources once written. test1 fills a template with an
 * empty parameter map.
 */
package com.tellevik.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class ExcelUtilsTest extends TestCase{

	public void testMerge() throws Exception {
		String path1 = "E:/apps/acme/sett/stats/temp/8cc9c6e0-48b5-42b9-8a7c-4a59d6995355/A20120531.xls";
		String path2 = "E:/apps/acme/sett/stats/temp/8cc9c6e0-48b5-42b9-8a7c-4a59d6995355/B20120531.xls";
		List paths = new ArrayList();
		paths.add(path1);
		paths.add(path2);
		String path = "E:/aaa.xls";
		ExcelUtils.merge(paths, path, true);
	}
	
	public void test1() throws Exception{
		String tmplPath = "E:/apps/acme/sett/stats/tmpl/MerSettReportExportJobV4_TMPLDTL_A001.xls";
		String targetPath = "e:/test.xls";
		Map params = new HashMap();
		ExcelUtils.execute(tmplPath, targetPath, params);
	}
}
