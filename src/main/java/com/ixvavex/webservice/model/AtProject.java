/*
 * Synchronised project record holding the project's text fields, its state and test type codes,
 * key dates, its files as FileInfo objects and its members as UserApplyProject objects. It is a
 * plain holder with no mapping annotations and no logic, so every field starts null, including
 * both lists, which should be tested before they are iterated. The numeric and boolean flags are
 * boxed, so a missing value stays null rather than becoming 0 or false.
 */
package com.ixvavex.webservice.model;

import java.util.Date;
import java.util.List;

/**
 * 同步过来的项目
 */
public class AtProject {

	/**
	 * The id is a String here, while TcBug uses an Integer id.
	 */
	private String id;

	// 项目名称
	private String projectName;

	// 项目模块
	private String projectModular;

	// 项目说明
	private String projectRemark;

	// 项目状态
	private Integer state;

	// 测试类型
	private Integer testType;

	// 是否审核缺陷
	private Boolean istestckBug;

	// 创建人
	private String createUser;

	// 创建时间
	private Date createTime;

	// 计划结束时间
	private Date planEndTime;

	// 报名截止时间
	private Date projectApplyTerminationTime;

	// 项目文件
	private List<FileInfo> files;

	// 项目成员
	private List<UserApplyProject> listUserApplyProject;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectModular() {
		return projectModular;
	}

	public void setProjectModular(String projectModular) {
		this.projectModular = projectModular;
	}

	public String getProjectRemark() {
		return projectRemark;
	}

	public void setProjectRemark(String projectRemark) {
		this.projectRemark = projectRemark;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getTestType() {
		return testType;
	}

	public void setTestType(Integer testType) {
		this.testType = testType;
	}

	public Boolean getIstestckBug() {
		return istestckBug;
	}

	/**
	 * The flag is a boxed Boolean, so unboxing it when it was never set throws
	 * NullPointerException; test for null first.
	 */
	public void setIstestckBug(Boolean istestckBug) {
		this.istestckBug = istestckBug;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getPlanEndTime() {
		return planEndTime;
	}

	public void setPlanEndTime(Date planEndTime) {
		this.planEndTime = planEndTime;
	}

	public Date getProjectApplyTerminationTime() {
		return projectApplyTerminationTime;
	}

	public void setProjectApplyTerminationTime(Date projectApplyTerminationTime) {
		this.projectApplyTerminationTime = projectApplyTerminationTime;
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show through
	 * this object.
	 */
	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}

	public List<UserApplyProject> getListUserApplyProject() {
		return listUserApplyProject;
	}

	public void setListUserApplyProject(List<UserApplyProject> listUserApplyProject) {
		this.listUserApplyProject = listUserApplyProject;
	}
}
