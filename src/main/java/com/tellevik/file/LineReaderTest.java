/*
 * Prints each line of a local text file, numbered from 1, split at "<>" in the platform default
 * encoding. The stream is closed even if reading fails.
 */
package com.tellevik.file;

import java.io.FileInputStream;
import java.io.InputStream;

import junit.framework.TestCase;

public class LineReaderTest extends TestCase{

	
	public void test() throws Exception{
		String path = "e:\\aaa.txt";
		InputStream in = new FileInputStream(path);
		LineReader reader = new LineReader(in, "<>".getBytes());
		
		int i = 1;
		String line = null;
		try{
			while((line = reader.readLine()) != null){
				System.out.println(new StringBuffer(String.valueOf(i++)).append(":").append(line));
			}
		}finally{
			in.close();
		}
	}
}
