/*
 * Calls ZipUtils static methods on fixed local paths. testRar, testUnrar and testZipFolder assign
 * the static fields rarCmdPath or encoding before calling. Because these fields are static, the
 * values stay set for any later test in the same run.
 */
package com.tellevik.file;

import junit.framework.TestCase;

public class ZipUtilsTest extends TestCase{

	
	public void testUnzip() throws Exception{
		String sourcePath = "E:/ums-ftp_test/fengxian/100420100907.rar";
		String targetPath = "E:/ums-ftp_test";
		
		ZipUtils.unzip(sourcePath, targetPath, true);
		
	}
	
	public void testRar() throws Exception{
		
		ZipUtils.rarCmdPath = "C:/Program Files/WinRAR/Rar.exe";
		
		String targetPath = "E:/test.rar";
		String sourcePath = "C:/Users/user/Desktop/100400_merchantno.txt";
		
		ZipUtils.rar(sourcePath, targetPath, false);
		
	}
	
	public void testUnrar() throws Exception{
		
		ZipUtils.rarCmdPath = "C:/Program Files/WinRAR/WinRAR.exe";
		
		String targetPath = "e:\\aaa\\";
		String sourcePath = "E:/apps/acme/bsp/acqSettle/P_48025800_20111101.tar.gz";
		
		ZipUtils.unrar(sourcePath, targetPath, false);
		
	}
	
	public void testZipFolder() throws Exception{
		String sourcePath = "d:\\B0015800";
		String targetPath = "d:\\B0015800.zip";
		
		ZipUtils.encoding = "GBK";
		
		ZipUtils.zip(sourcePath, targetPath, true, true, false);
		
	}
	
}
