package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of sys_dyn_attr_value: the value of one custom attribute (formId, a sys_dynamic_field id)
 * for one instance (instanceId, a bug or test case id). Date attributes also fill dateValue.
 */
@PTable("sys_dyn_attr_value")
public class DynAttrValue implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 属性ID
	@PField("formId")
	private String formId;

	// 实例ID
	@PField("instanceId")
	private String instanceId;

	// 字符串值
	@PField("strValue")
	private String strValue;

	// 日期值
	@PField("dateValue")
	private Date dateValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}
}
