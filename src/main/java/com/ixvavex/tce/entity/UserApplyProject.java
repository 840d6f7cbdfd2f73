/*
 * Maps one sys_user_apply_project row through PField column names; the row links a user to a
 * project and holds the approval record. The user, listAllRole and roleIds fields are marked
 * isIgnore. Writing this object through the mapping stores none of them, and reading a row leaves
 * them null until a caller fills them in.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Row of sys_user_apply_project: a user's membership of a project. state 1 is approved, 3 removed.
 * The roles are rows of sys_user_apply_project_role.
 */
@PTable("sys_user_apply_project")
public class UserApplyProject implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 用户ID(未注册时为邮箱)
	@PField("userId")
	private String userId;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 状态
	@PField("state")
	private Integer state;

	// 申请时间
	@PField("applyDate")
	private Date applyDate;

	// 审批人ID
	@PField("approveUser")
	private String approveUser;

	// 审批时间
	@PField("approveDate")
	private Date approveDate;

	// 备注
	@PField("remark")
	private String remark;

	/**
	 * Not columns: the member, the roles and the posted role ids (comma separated).
	 */
	@PField(isIgnore = true)
	private UserTest user;

	@PField(isIgnore = true)
	private List<Role> listAllRole;

	@PField(isIgnore = true)
	private String roleIds;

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

	/**
	 * state is a boxed Integer and reads as null when unset. Check for null, then compare with
	 * equals or intValue, not with == against another Integer.
	 */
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

	public UserTest getUser() {
		return user;
	}

	public void setUser(UserTest user) {
		this.user = user;
	}

	public List<Role> getListAllRole() {
		return listAllRole;
	}

	public void setListAllRole(List<Role> listAllRole) {
		this.listAllRole = listAllRole;
	}

	/**
	 * roleIds and listAllRole are separate fields; setting one does not update the other.
	 */
	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}
}
