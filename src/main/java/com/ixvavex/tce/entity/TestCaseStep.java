/*
 * Maps one tce_testcase_step row onto fields through PField column names. Every field except
 * serialVersionUID is a column, and a step is tied to its case only through caseId.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_testcase_step: one step of a test case (caseId), ordered by orderCode.
 */
@PTable("tce_testcase_step")
public class TestCaseStep implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 用例ID
	@PField("caseId")
	private String caseId;

	// 步骤序号
	@PField("orderCode")
	private String orderCode;

	// 步骤描述
	@PField("stepTitle")
	private String stepTitle;

	// 步骤数据
	@PField("data")
	private String data;

	// 预期结果
	@PField("stepResult")
	private String stepResult;

	// 创建人ID
	@PField("createUserId")
	private String createUserId;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	/**
	 * orderCode is a String, so sorting on it as text puts "10" before "2"; parse it before
	 * sorting steps by number.
	 */
	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getStepTitle() {
		return stepTitle;
	}

	public void setStepTitle(String stepTitle) {
		this.stepTitle = stepTitle;
	}

	/**
	 * This getData returns the step's data column as text, unlike ProjectFile.getData, which
	 * returns a file's bytes.
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getStepResult() {
		return stepResult;
	}

	public void setStepResult(String stepResult) {
		this.stepResult = stepResult;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
