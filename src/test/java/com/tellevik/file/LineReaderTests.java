package com.tellevik.file;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class LineReaderTests extends TestCase {

	private static String readAll(LineReader reader) throws Exception {
		StringBuffer buf = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			buf.append("[").append(line).append("]");
		}
		return buf.toString();
	}

	public void testSeparators() throws Exception {
		String text = "第一行<>second<line<>第三行>";
		String[] charsets = { "UTF-8", "GBK" };
		for (int i = 0; i < charsets.length; i++) {
			LineReader reader = new LineReader(new ByteArrayInputStream(text.getBytes(charsets[i])), charsets[i],
					"<>".getBytes());
			assertEquals("[第一行][second<line][第三行>]", readAll(reader));
		}
		LineReader reader = new LineReader(new ByteArrayInputStream("a\r\nb\nc\r\n".getBytes("UTF-8")),
				LineReader.LINE_SEPARATOR_WINDOW);
		assertEquals("[a][b\nc]", readAll(reader));
		// an empty line is no end of the stream
		reader = new LineReader(new ByteArrayInputStream("a\n\nb".getBytes("UTF-8")), LineReader.LINE_SEPARATOR_UNIX);
		assertEquals("[a][][b]", readAll(reader));
	}

	public void testSeparatorKept() throws Exception {
		LineReader reader = new LineReader(new ByteArrayInputStream("行1\r\n行2".getBytes("GBK")), "GBK",
				LineReader.LINE_SEPARATOR_WINDOW);
		reader.setLineSeperatorKept(true);
		assertEquals("[行1\r\n][行2]", readAll(reader));
	}
}
