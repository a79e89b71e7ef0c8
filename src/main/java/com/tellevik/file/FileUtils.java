/*
 * Static file helpers: a size-stability check that polls a file until its size stops changing, a
 * guarded copy, and a file-extension lookup. checkFileSize reads the size through getFileSize
 * every two seconds. It succeeds after three equal comparisons in a row, or fails once the timeout
 * has passed.
 */
package com.tellevik.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtils {
	
	private static Log log = LogFactory.getLog(FileUtils.class);
	
	/** 文件大小检查间隔，2秒 */
	private static final int FILE_SIZE_CHECK_INTERVAL = 2 * 1000;
	
	/** 文件大小检查倒计时，60秒 */
	private static final int FILE_SIZE_CHECK_TIMEOUT = 60 * 1000;
	
	/**
	 * 获取文件大小
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private static double getFileSize(File file) throws Exception{
		
		double size = 0;
		
		if(file.exists()){
			
			InputStream in = null;
			try{
				in = new FileInputStream(file);
				// The size is the available() count of a freshly opened stream, taken as the whole
				// file's byte count. A missing file yields 0.
				size = in.available();
			}catch(Exception e){
				throw e;
			}finally{
				IOUtils.closeQuietly(in);
			}
			
			return size;
			
		}else{
			return 0;
		}
		
	}
	
	/**
	 * 检查文件大小<br>
	 * 连续几次大小一致，表示文件已编辑完成<br>
	 * 若超过指定时间，表示检查失败<br>
	 *  
	 * @param file
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean checkFileSize(File file, long timeout) throws Exception{
		
		// A timeout of 0 means the 60-second default. A negative timeout is never checked, so the
		// loop then runs until the size is stable.
		if(timeout == 0) timeout = FILE_SIZE_CHECK_TIMEOUT;
		long begin = System.currentTimeMillis();
		
		if(file.exists()){
			
			double size1 = getFileSize(file);
			double size2 = -1;
			
			// count is the number of equal readings in a row. Trace: the first equal comparison
			// gives 2, the second 3, the third 4, which passes count > 3. With a 2-second sleep
			// between comparisons, success takes about 4 seconds at least, and any change resets
			// count to 1.
			int count = 1;
			while(true){
				size2 = getFileSize(file);
				
				if(size1 != size2) {
					log.debug(new StringBuffer(file.getName()).append(" 文件大小检查：有变化，需等待").toString());
					size1 = size2;
					count = 1;
				}else{
					log.debug(new StringBuffer(file.getName()).append(" 文件大小检查：一致(").append("第").append(count).append("次)").toString());
					count++;
				}
				
				if (count > 3) {
					return true;
				}
				
				// The timeout is checked after the stability test, so a file that becomes stable
				// on the last reading still succeeds.
				if (timeout > 0) {
					long now = System.currentTimeMillis();
					if ((now - begin) > timeout) {
						return false;
					}
				}
				
				Thread.currentThread().sleep(FILE_SIZE_CHECK_INTERVAL);
				
			}
			
		}else{
			// A file missing at the start fails at once, without waiting.
			return false;
		}
		
	}
	
	/**
	 * 检查文件大小<br>
	 * 
	 * @param path
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean checkFileSize(String path, long timeout) throws Exception {
		File file = new File(path);
		return checkFileSize(file, timeout);
	}

	/**
	 * 文件复制
	 * @param sourcePath
	 * @param targetPath
	 * @param replace
	 * @throws Exception
	 */
	public static void copyFile(String sourcePath, String targetPath, boolean replace) throws Exception {

		File source = new File(sourcePath);
		File target = new File(targetPath);
		
		// Checks run in this order: missing source, source not a regular file (such as a
		// directory), then existing target when replace is false. With replace true, the
		// commons-io copy overwrites the target.
		if(!source.exists()){
			throw new Exception("源文件不存在");
		}
		
		if(!source.isFile()){
			throw new Exception("源路径非文件");
		}
		
		if(!replace && target.exists()){
			throw new Exception("目标文件已存在");
		}
		
		org.apache.commons.io.FileUtils.copyFile(source, target);
		
	}
	
	/**
	 * 取得文件后缀名
	 * @param path
	 * @return
	 */
	public static String getFileSuffix(String path) throws Exception{
		File file = new File(path);
		// Only the name, not the full path, is split on dots, and the last piece is returned.
		// "a.tar.gz" gives "gz" and "name" gives null. "a." also gives null, because split drops
		// trailing empty strings.
		String[] ss = file.getName().split("\\.");
		if(ss.length > 1){
			return ss[ss.length - 1];
		}else{
			return null;
		}
	}
	
	/**
	 * Runs both checkFileSize overloads on the same file with a 30-second timeout. Each call polls
	 * independently from its own start.
	 */
	public static void main(String[] args) throws Exception {
		String path = "D:\\acme标志.ai";
		File file = new File(path);
		
		long timeout = 30 * 1000;
		System.out.println(checkFileSize(file, timeout));
		System.out.println(checkFileSize(path, timeout));
	}
	
}
