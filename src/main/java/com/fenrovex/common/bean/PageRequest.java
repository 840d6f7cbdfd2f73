/*
 * Holds a paging request's start, page length and boolean query parameters.
 */
package com.fenrovex.common.bean;

import java.util.Map;

public class PageRequest<T> {
	/**
	 * 当前第几页
	 */
	private int start;
	/**
	 * 每页多少条数据
	 */
	private int length;
	/**
	 * 查询参数
	 */
	private Map<String, Boolean> params;
	
}
