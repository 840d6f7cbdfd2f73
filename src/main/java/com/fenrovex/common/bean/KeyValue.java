/*
 * Mutable holder for one statistics entry: a key, an optional sub-key, a value, a percent and a
 * list of further data. It has no behavior beyond its accessors.
 */
package com.fenrovex.common.bean;

import java.util.List;

/**
 * 统计数据：key 为分类，subKey 为子分类，value 为数量
 */
public class KeyValue {

	private String key;

	private String subKey;

	private Object value;

	/**
	 * percent is a primitive, so it reads 0.0 until it is set.
	 */
	private double percent;

	private List<Object> data;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSubKey() {
		return subKey;
	}

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public List<Object> getData() {
		return data;
	}

	public void setData(List<Object> data) {
		this.data = data;
	}
}
