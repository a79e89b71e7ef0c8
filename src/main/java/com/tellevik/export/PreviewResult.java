package com.tellevik.export;

/**
 * 预览结果：表头、数据行、总条数
 * 
 */
public class PreviewResult {

	private String[] head;

	private Object[][] rows;

	private long totalCount;

	/**
	 * Arrays are stored and returned as given, not copied, so callers share them.
	 */
	public PreviewResult(String[] head, Object[][] rows, long totalCount) {
		this.head = head;
		this.rows = rows;
		this.totalCount = totalCount;
	}

	public String[] getHead() {
		return head;
	}

	public Object[][] getRows() {
		return rows;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
