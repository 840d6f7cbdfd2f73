/*
 * Carries one tce_testcase row together with values that exist only in memory. The fields marked
 * isIgnore are left out of the column mapping, so saving a case through it writes none of its
 * group name, bug ids, steps or custom attributes. stepList and fields start as empty lists, so a
 * new case can be filled without a null check. Their setters still accept any list, including
 * null.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row of tce_testcase: a test case of a project, filed under a case group (groupId).
 * orderCodeOfProject numbers the cases within the project.
 */
@PTable("tce_testcase")
public class TestCase implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 用例组ID
	@PField("groupId")
	private String groupId;

	// 用例名称
	@PField("name")
	private String name;

	// 用例描述
	@PField("remark")
	private String remark;

	// 前提条件
	@PField("excuteCondition")
	private String excuteCondition;

	// 项目内序号
	@PField("orderCodeOfProject")
	private Integer orderCodeOfProject;

	// 创建人ID
	@PField("createUserId")
	private String createUserId;

	// 创建人姓名
	@PField("createUserName")
	private String createUserName;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	/**
	 * Not columns: the group path, linked bug ids, steps and custom attributes are filled
	 * by queries and the Excel import.
	 */
	@PField(isIgnore = true)
	private String groupName;

	// 关联缺陷ID, 逗号分隔
	@PField(isIgnore = true)
	private String bugIds;

	// 用例步骤
	@PField(isIgnore = true)
	private List<TestCaseStep> stepList = new ArrayList<TestCaseStep>();

	// 自定义属性
	@PField(isIgnore = true)
	private List<DynamicField> fields = new ArrayList<DynamicField>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExcuteCondition() {
		return excuteCondition;
	}

	public void setExcuteCondition(String excuteCondition) {
		this.excuteCondition = excuteCondition;
	}

	/**
	 * orderCodeOfProject is boxed, so it stays null until it is set; check it before unboxing or
	 * doing arithmetic on it.
	 */
	public Integer getOrderCodeOfProject() {
		return orderCodeOfProject;
	}

	public void setOrderCodeOfProject(Integer orderCodeOfProject) {
		this.orderCodeOfProject = orderCodeOfProject;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * All bug ids are in one string, so split it on commas to work with single ids; null means
	 * none were filled in.
	 */
	public String getBugIds() {
		return bugIds;
	}

	public void setBugIds(String bugIds) {
		this.bugIds = bugIds;
	}

	/**
	 * getStepList returns the list itself, so adding to it changes this case. getFields behaves
	 * the same way.
	 */
	public List<TestCaseStep> getStepList() {
		return stepList;
	}

	/**
	 * The given list is stored as is, so passing null replaces the empty default, and later
	 * getStepList calls return null.
	 */
	public void setStepList(List<TestCaseStep> stepList) {
		this.stepList = stepList;
	}

	public List<DynamicField> getFields() {
		return fields;
	}

	public void setFields(List<DynamicField> fields) {
		this.fields = fields;
	}
}
