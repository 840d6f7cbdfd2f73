package com.ixvavex.tce.vo;

import com.fenrovex.common.bean.KeyValue;

import java.util.List;

/**
 * Chart or table data of the bug statistics: title, axis titles, categories and series (data),
 * or table headers (xThs) with one row (xTds) or several rows (listXtds).
 */
public class Report {

	// 标题
	private String title;

	// x轴标题
	private String xTitle;

	// y轴标题
	private String yTitle;

	// 分类
	private List<String> category;

	// 数据
	private List<KeyValue> data;

	// 表头
	private List<Object> xThs;

	// 表格行
	private List<Object> xTds;

	// 表格多行
	private List<List<Object>> listXtds;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getxTitle() {
		return xTitle;
	}

	public void setxTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getyTitle() {
		return yTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public List<String> getCategory() {
		return category;
	}

	public void setCategory(List<String> category) {
		this.category = category;
	}

	public List<KeyValue> getData() {
		return data;
	}

	public void setData(List<KeyValue> data) {
		this.data = data;
	}

	public List<Object> getxThs() {
		return xThs;
	}

	public void setxThs(List<Object> xThs) {
		this.xThs = xThs;
	}

	public List<Object> getxTds() {
		return xTds;
	}

	public void setxTds(List<Object> xTds) {
		this.xTds = xTds;
	}

	public List<List<Object>> getListXtds() {
		return listXtds;
	}

	public void setListXtds(List<List<Object>> listXtds) {
		this.listXtds = listXtds;
	}
}
