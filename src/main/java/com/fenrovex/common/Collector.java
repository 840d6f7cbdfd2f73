/*
 * Holds a generic list that starts as an empty ArrayList, so indexed request parameters such as
 * list[0] can be bound into it; getList returns null only after setList(null).
 */
package com.fenrovex.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收 list[0]、list[1]… 形式的请求参数
 */
public class Collector<T> {

	private List<T> list = new ArrayList<T>();

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
