/*
 * Splits a byte stream into lines at any chosen byte sequence and decodes each line with a chosen
 * charset. getLine reads one byte at a time into a sliding window as long as the separator, and
 * stops when the window equals it. readLine then decodes those bytes. The separator is removed
 * unless lineSeperatorKept is set.
 */
package com.tellevik.file;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * 读取字节流文件，拆行
 *
 */
public class LineReader {

	private InputStream in;
	
	private byte[] lineSeparator;
	
	private String charSet;
	
	private boolean lineSeperatorKept = false;
	
	public static final byte[] LINE_SEPARATOR_WINDOW = new byte[]{0x0d, 0x0a};
	public static final byte[] LINE_SEPARATOR_UNIX = new byte[]{0x0a};
	public static final byte[] LINE_SEPARATOR_MAC = new byte[]{0x0d};
	
	private static final String DEFAULT_CHAR_SET = "UTF-8";
	
	public LineReader(InputStream in) throws Exception {
		this(in, DEFAULT_CHAR_SET);
	}

	public LineReader(InputStream in, String charSet) throws Exception {
		// The default separator is the platform line separator, encoded in the given charset.
		this(in, charSet, System.getProperty("line.separator").getBytes(charSet));
	}
	
	public LineReader(InputStream in, String charSet, byte[] lineSeparator) {
		this.in = in;
		this.lineSeparator = lineSeparator;
		this.charSet = charSet;
	}
	
	public LineReader(InputStream in, byte[] lineSeparator) {
		this(in, DEFAULT_CHAR_SET, lineSeparator);
	}
	
	/**
	 * get a line
	 * 
	 * @return the line, empty for an empty line, null at the end of the stream
	 */
	public String readLine() throws Exception{
		
		//读一行
		byte[] bytes = getLine();
		
		//转为Unicode字符串
		if(bytes != null){
			return new String(bytes, this.charSet);
		}else{
			return null;
		}
	}
	
	/**
	 * 取得一行。policy:一次读一个byte到byte[], 当byte[]的值达到换行符时，则认定已读完一行, 并返回一次读到的byte[] 
	 * @return
	 * @throws Exception
	 */
	private byte[] getLine() throws Exception{
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// cache holds the last separator-length bytes read, and count tracks how many bytes have
		// filled it so far.
		byte[] cache = new byte[this.lineSeparator.length];
		int count = 0;
		int i = -1;
		boolean flag = false;	//是否检测到换行符
		
		while((i=this.in.read()) != -1){
			byte b = (byte) i;
			out.write(b);
			
			//byte作比较
			if(count < cache.length){
				cache[count] = b;
			}else{
				// Once full, the window shifts left by one and appends the new byte. Trace with CR
				// LF and input a, CR, LF: the window becomes [a,0], then [a,CR], then [CR,LF],
				// which matches.
				cache = ArrayUtils.subarray(cache, 1, cache.length);
				cache = ArrayUtils.add(cache, b);
			}
			
			if(Arrays.equals(cache, this.lineSeparator)){
				flag = true;
				break;
			}
			
			count++;
		}
		
		//流已结束
		if(out.size() == 0){
			// Null comes back only when no byte was read at all. A final line without a separator
			// is returned whole.
			return null;
		}
		
		byte[] bytes = out.toByteArray();
			
		if((flag) && (!lineSeperatorKept)){	//检测到换行符
			// Exactly the separator's length is cut from the end, so an input of just CR LF yields
			// an empty array and readLine returns an empty string.
			bytes = ArrayUtils.subarray(bytes, 0, bytes.length-this.lineSeparator.length);
		}
		
		return bytes;
	}

	/**
	 * @return the lineSeperatorKept
	 */
	public boolean isLineSeperatorKept() {
		return lineSeperatorKept;
	}

	/**
	 * @param lineSeperatorKept the lineSeperatorKept to set
	 */
	public void setLineSeperatorKept(boolean lineSeperatorKept) {
		this.lineSeperatorKept = lineSeperatorKept;
	}
	

}
