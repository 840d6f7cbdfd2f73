package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_bug_history: one operation on a bug (opertype, e.g. a workflow step or "编辑") with
 * its remark, the acting user and the time.
 */
@PTable("tce_bug_history")
public class BugHistory implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 缺陷ID
	@PField("bugId")
	private String bugId;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 操作人ID
	@PField("userId")
	private String userId;

	// 操作类型
	@PField("opertype")
	private String opertype;

	// 备注
	@PField("remark")
	private String remark;

	// 操作时间
	@PField("createTime")
	private Date createTime;

	/**
	 * Display name of userId, not a column.
	 */
	@PField(isIgnore = true)
	private String creUserName;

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

	public String getOpertype() {
		return opertype;
	}

	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreUserName() {
		return creUserName;
	}

	public void setCreUserName(String creUserName) {
		this.creUserName = creUserName;
	}
}
