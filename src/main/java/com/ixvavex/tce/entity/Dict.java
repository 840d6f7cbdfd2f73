package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

/**
 * Row of sys_dict, the data dictionary: entries of one type (e.g. bugLevel, project_price) with a
 * display label, a value and a description.
 */
@PTable("sys_dict")
public class Dict implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 字典类型
	@PField("type")
	private String type;

	// 显示名
	@PField("label")
	private String label;

	// 值
	@PField("value")
	private String value;

	// 描述
	@PField("description")
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
