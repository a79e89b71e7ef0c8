/*
 * Command-line driver that exports 50 identical sample rows as mdb. The first argument becomes
 * blankMdb and the second becomes exportPath; both are logged at debug level before the export
 * runs. It builds the same parameter map as the mdb tests, with mdbTable set to 商户.
 */
package com.tellevik.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Test {
	private static final Log log = LogFactory.getLog(Test.class);
	public static void main(String[] args) throws Exception {
		// Fewer than two arguments makes these lookups throw ArrayIndexOutOfBoundsException before
		// anything is exported.
		String tmplPath = args[0];
		String exportPath = args[1];
		
		log.debug(tmplPath);
		log.debug(exportPath);
		
		StaticDataExporter exporter = new StaticDataExporter();
		
		Map params = new HashMap();
		
		List data = new ArrayList();
		for (int i=0;i<50;i++) {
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
		
		params.put("exportPath", exportPath);
		params.put("exportType", "mdb");
		params.put("blankMdb", tmplPath);
		params.put("mdbTable", "商户");
		params.put("data", data);
				
		// Because main declares throws Exception, a failure here is not caught and ends the
		// program with a stack trace.
		exporter.export(params);
	}
}
