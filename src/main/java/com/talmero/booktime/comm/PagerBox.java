/*
 * Tracks offset paging for list requests: from is the 1-based position of the next item,
 * numPerPage is the batch size, and over marks that a short batch arrived. Callers fetch a range,
 * call success with the returned count, and use reset to start over.
 */
package com.talmero.booktime.comm;

/**
 * 分页信息
 * 数据的个数 from+index 从1开始
 */
public class PagerBox {
	private int from = 1;//起始位置,数据的开始位置即返回数据列表的条数
	private int numPerPage = 10;//每页返回的条目数
	private boolean over = false;//数据是否已经全部加载完毕
	private int currentPage = 1;//当前页数

	public PagerBox() {

	}

	/**
	 * 指定起点以及每页条目数
	 */
	public PagerBox(int from, int numPerPage) {
		this();
		setFromIndex(from);
		setNumPerPage(numPerPage);
	}

	/**
	 * 获取终点,指索引
	 */
	public int getEndIndex() {
		// The end is inclusive, so from 11 with 10 per page gives 20.
		return from + numPerPage - 1;
	}

	public int getFromIndex() {
		return from;
	}

	/**
	 * 每次成功获取数据后都应该调用该方法
	 * @param addCount 调用时返回的数据条数
	 */
	public void success(int addCount) {
		// For example, with from at 1 and 10 per page, success(10) gives from 11 and page 2, and a
		// later success(4) gives from 15 and sets over.
		from += addCount;
		currentPage++;
		if (addCount < numPerPage || addCount == 0) {
			over = true;
		}
	}

	public void success() {
		// Advances only the page counter, leaving from and over untouched.
		currentPage++;
	}

	public boolean isOver() {
		return over;
	}

	public void setFromIndex(int from) {
		this.from = from;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	/**
	 * 重置分页,状态恢复刚开始时的状态
	 */
	public void reset(){
		from = 1;
		over = false;
		currentPage = 1;
	}

	public int getCurrentPage() {
		return currentPage;
	}
}
