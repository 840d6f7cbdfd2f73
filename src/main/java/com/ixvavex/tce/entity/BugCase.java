package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_bug_case: links one bug (bugId) to one test case (caseId) of a project. caseName
 * keeps the case name as it was when the link was made.
 */
@PTable("tce_bug_case")
public class BugCase implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 缺陷ID
	@PField("bugId")
	private String bugId;

	// 用例ID
	@PField("caseId")
	private String caseId;

	// 用例名称
	@PField("caseName")
	private String caseName;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 关联人ID
	@PField("userId")
	private String userId;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBugId() {
		return bugId;
	}

	public void setBugId(String bugId) {
		this.bugId = bugId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
