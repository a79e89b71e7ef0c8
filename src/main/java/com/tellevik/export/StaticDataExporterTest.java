/*
 * Exercises StaticDataExporter by passing its export method a raw Map of named parameters, with
 * one test per output kind: two mdb runs, one xls run and one csv run. Each test builds a list of
 * row maps keyed by column name, adds routing keys such as exportType and exportPath, and calls
 * export once. No test asserts anything, so a test passes exactly when export returns without
 * throwing. The mdb tests name a blankMdb file and an mdbTable, while the xls and csv tests pass a
 * header list and a withHead flag instead.
 */
package com.tellevik.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class StaticDataExporterTest extends TestCase {
	/**
	 * Builds thirty identical rows, each with the same 29 keys. Three values are Integer objects
	 * and the rest are strings, so export receives mixed value types within a row.
	 */
	public void testExport_mdb() throws ExportException {
		StaticDataExporter exporter = new StaticDataExporter();
		
		Map params = new HashMap();
		
		List data = new ArrayList();
		for (int i=0;i<30;i++) {
			// Double-brace initialisation creates an anonymous HashMap subclass whose instance
			// initialiser fills the row. Each such row also holds a reference to the enclosing
			// test object.
			data.add(new HashMap() {
				{
					put("商户编号", "123451234512345");
					put("商户名", "样例商行");
					put("正式名称", "样例商行");
					put("商户地址", "示例市样板路1号");
					put("收单行", "625810");
					put("开户银行", "工行广东省惠州市新城支行");
					put("银行帐号", "0000000000000000001");
					put("联系人", "王小明");
					put("联系人称呼", "先生");
					put("联系人职务", "财务主管");
					put("电话", "5550101");
					put("传真", "5550102");
					put("装机联系人", "赵女士");
					put("装机电话", "5550103");
					put("装机传真", "5550102");
					put("业别ID", "5691");
					put("收费类别", "F");
					put("回扣率", new Integer(1));
					put("维护费用", new Integer(0));
					put("起用日期", "2003/12/2");
					put("使用期限", new Integer(0));
					put("登记日期", "2003/12/2");
					put("状态", "1");
					put("免费", "0");
					put("合同编号", "4413-102-000083");
					put("压卡", "0");
					put("冻结", "0");
					put("地区", "4413");
					put("风险", "0");
				}
			});
		}
		
		// These five keys are the whole contract the mdb path receives here: the target path, the
		// type selector, the blank file, the table name and the rows.
		params.put("exportPath", "d:\\test.mdb");
		params.put("exportType", "mdb");
		params.put("blankMdb", "d:\\blank.mdb");
		params.put("mdbTable", "商户");
		params.put("data", data);
				
		// An ExportException propagates out of the test method and fails it; this call is the
		// test's only check.
		exporter.export(params);
	}
	
	public void testExport_xls() throws ExportException {
		StaticDataExporter exporter = new StaticDataExporter();
		
		Map params = new HashMap();
		
		// The header names five of the 29 keys that every row below carries, in the order given.
		List header = new ArrayList() {
			{
				add("商户编号");
				add("商户名");
				add("联系人");
				add("开户银行");
				add("银行帐号");
			}
		};
		
		List data = new ArrayList();
		for (int i = 0; i < 10; i++) {
			data.add(new HashMap() {
				{
					put("商户编号", "123451234512345");
					put("商户名", "样例商行");
					put("正式名称", "样例商行");
					put("商户地址", "示例市样板路1号");
					put("收单行", "625810");
					put("开户银行", "工行广东省惠州市新城支行");
					put("银行帐号", "0000000000000000001");
					put("联系人", "王小明");
					put("联系人称呼", "先生");
					put("联系人职务", "财务主管");
					put("电话", "5550101");
					put("传真", "5550102");
					put("装机联系人", "赵女士");
					put("装机电话", "5550103");
					put("装机传真", "5550102");
					put("业别ID", "5691");
					put("收费类别", "F");
					put("回扣率", new Integer(1));
					put("维护费用", new Integer(0));
					put("起用日期", "2003/12/2");
					put("使用期限", new Integer(0));
					put("登记日期", "2003/12/2");
					// Unlike the rows in the mdb tests, the 状态 value here is "-1".
					put("状态", "-1");
					put("免费", "0");
					put("合同编号", "4413-102-000083");
					put("压卡", "0");
					put("冻结", "0");
					put("地区", "4413");
					put("风险", "0");
				}
			});
		}
		
		params.put("exportType", "xls");
		params.put("exportPath", "d:\\test.xls");
		params.put("header", header);
		params.put("data", data);
		// The boolean literal is autoboxed to Boolean before it is stored in the raw map.
		params.put("withHead", false);
								
		exporter.export(params);
	}
	
	/**
	 * Passes a single row that lacks the 商户编号 key, leaving 28 keys. Export is therefore called
	 * without a column that every other test supplies.
	 */
	public void testExport_mdb2() throws ExportException {
		StaticDataExporter exporter = new StaticDataExporter();
		
		Map params = new HashMap();
				
		List data = new ArrayList();
		for (int i=0;i<1;i++) {
			data.add(new HashMap() {
				{
					put("商户名", "样例商行");
					put("正式名称", "样例商行");
					put("商户地址", "示例市样板路1号");
					put("收单行", "625810");
					put("开户银行", "工行广东省惠州市新城支行");
					put("银行帐号", "0000000000000000001");
					put("联系人", "王小明");
					put("联系人称呼", "先生");
					put("联系人职务", "财务主管");
					put("电话", "5550101");
					put("传真", "5550102");
					put("装机联系人", "赵女士");
					put("装机电话", "5550103");
					put("装机传真", "5550102");
					put("业别ID", "5691");
					put("收费类别", "F");
					put("回扣率", new Integer(1));
					put("维护费用", new Integer(0));
					put("起用日期", "2003/12/2");
					put("使用期限", new Integer(0));
					put("登记日期", "2003/12/2");
					put("状态", "1");
					put("免费", "0");
					put("合同编号", "4413-102-000083");
					put("压卡", "0");
					put("冻结", "0");
					put("地区", "4413");
					put("风险", "0");
				}
			});
		}
		
		params.put("exportPath", "E:\\workspace\\gnete-commons\\1.MDB");
		params.put("exportType", "mdb");
		params.put("blankMdb", "E:\\workspace\\gnete-commons\\B000_20100612.MDB");
		params.put("mdbTable", "商户");
		params.put("data", data);
				
		exporter.export(params);
	}
	
	/**
	 * Uses the same rows, header and withHead value as the xls test, so only exportType and
	 * exportPath differ between the two.
	 */
	public void testExport_csv() throws ExportException {
		StaticDataExporter exporter = new StaticDataExporter();
		
		Map params = new HashMap();
		
		List header = new ArrayList() {
			{
				add("商户编号");
				add("商户名");
				add("联系人");
				add("开户银行");
				add("银行帐号");
			}
		};
		
		List data = new ArrayList();
		for (int i = 0; i < 10; i++) {
			data.add(new HashMap() {
				{
					put("商户编号", "123451234512345");
					put("商户名", "样例商行");
					put("正式名称", "样例商行");
					put("商户地址", "示例市样板路1号");
					put("收单行", "625810");
					put("开户银行", "工行广东省惠州市新城支行");
					put("银行帐号", "0000000000000000001");
					put("联系人", "王小明");
					put("联系人称呼", "先生");
					put("联系人职务", "财务主管");
					put("电话", "5550101");
					put("传真", "5550102");
					put("装机联系人", "赵女士");
					put("装机电话", "5550103");
					put("装机传真", "5550102");
					put("业别ID", "5691");
					put("收费类别", "F");
					put("回扣率", new Integer(1));
					put("维护费用", new Integer(0));
					put("起用日期", "2003/12/2");
					put("使用期限", new Integer(0));
					put("登记日期", "2003/12/2");
					put("状态", "-1");
					put("免费", "0");
					put("合同编号", "4413-102-000083");
					put("压卡", "0");
					put("冻结", "0");
					put("地区", "4413");
					put("风险", "0");
				}
			});
		}
		
		params.put("exportType", "csv");
		params.put("exportPath", "d:\\test.txt");
		params.put("header", header);
		params.put("data", data);
		params.put("withHead", false);
								
		exporter.export(params);
	}
}
