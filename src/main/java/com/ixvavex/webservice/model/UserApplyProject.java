/*
 * Holds one project membership application as it arrives from another system: who applied to which
 * project, its state, when it was applied for and approved, by whom, and a remark. Each field is
 * read and written only through its getter and setter pair, with no checks, defaults or
 * conversions.
 */
package com.ixvavex.webservice.model;

import java.util.Date;

/**
 * 同步过来的项目申请（项目成员）
 */
public class UserApplyProject {

	/**
	 * Record identifier. Nothing here generates or validates it, so it stays null until a caller
	 * sets it.
	 */
	private String id;

	// 申请人ID
	private String userId;

	// 项目ID
	private String projectId;

	// 申请状态
	private Integer state;

	// 申请时间
	private Date applyDate;

	// 审批人
	private String approveUser;

	// 审批时间
	private Date approveDate;

	// 备注
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public String getApproveUser() {
		return approveUser;
	}

	public void setApproveUser(String approveUser) {
		this.approveUser = approveUser;
	}

	public Date getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(Date approveDate) {
		this.approveDate = approveDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
