package com.tellevik.file;

import java.io.File;

import junit.framework.TestCase;

public class FileUtilsTest extends TestCase {

	private File dir;

	protected void setUp() throws Exception {
		dir = new File(org.apache.commons.io.FileUtils.getTempDirectory(), "files-" + System.nanoTime());
		dir.mkdirs();
	}

	protected void tearDown() {
		org.apache.commons.io.FileUtils.deleteQuietly(dir);
	}

	public void testCheckFileSize() throws Exception {
		final File file = new File(dir, "growing.txt");
		org.apache.commons.io.FileUtils.writeStringToFile(file, "part 1", "UTF-8");
		// grows once, then stops changing
		Thread writer = new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					org.apache.commons.io.FileUtils.writeStringToFile(file, "part 2", "UTF-8", true);
				} catch (Exception e) {
				}
			}
		};
		writer.start();
		assertTrue(FileUtils.checkFileSize(file.getPath(), 30 * 1000));
		assertEquals(12, file.length());
		assertFalse(FileUtils.checkFileSize(new File(dir, "missing.txt"), 30 * 1000));
	}

	public void testCopyFile() throws Exception {
		File source = new File(dir, "source.txt");
		File target = new File(dir, "target.txt");
		org.apache.commons.io.FileUtils.writeStringToFile(source, "one", "UTF-8");
		FileUtils.copyFile(source.getPath(), target.getPath(), false);
		assertEquals("one", org.apache.commons.io.FileUtils.readFileToString(target, "UTF-8"));

		org.apache.commons.io.FileUtils.writeStringToFile(source, "two", "UTF-8");
		String[][] refused = { { source.getPath(), target.getPath() }, { new File(dir, "missing").getPath(), "x" },
				{ dir.getPath(), new File(dir, "copy").getPath() } };
		for (int i = 0; i < refused.length; i++) {
			try {
				FileUtils.copyFile(refused[i][0], refused[i][1], false);
				fail(String.valueOf(i));
			} catch (Exception e) {
			}
		}
		assertEquals("one", org.apache.commons.io.FileUtils.readFileToString(target, "UTF-8"));
		FileUtils.copyFile(source.getPath(), target.getPath(), true);
		assertEquals("two", org.apache.commons.io.FileUtils.readFileToString(target, "UTF-8"));
	}

	public void testGetFileSuffix() throws Exception {
		assertEquals("gz", FileUtils.getFileSuffix("E:/apps/P_48025800_20111101.tar.gz"));
		assertEquals("xls", FileUtils.getFileSuffix("d.x/report.xls"));
		assertNull(FileUtils.getFileSuffix("d.x/README"));
	}
}
