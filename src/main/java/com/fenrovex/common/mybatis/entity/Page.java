/*
 * Holds one page's rows in an ArrayList together with the page number, the page size and the total
 * row count.
 */
package com.fenrovex.common.mybatis.entity;

import java.util.ArrayList;

/**
 * 分页查询的结果：当前页的数据及总条数
 */
public class Page<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private int pageNum;

	private int pageSize;

	private long total;

	/**
	 * total stays 0 until setTotal is called; PagePlug fills it from its count query.
	 */
	public Page(int pageNum, int pageSize) {
		this.pageNum = pageNum;
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
