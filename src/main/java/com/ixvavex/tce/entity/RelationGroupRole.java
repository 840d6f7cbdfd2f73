package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

/**
 * Row of sys_relation_group_role: the permissions of one role in one role group. permissionCode
 * is a decimal bit mask whose bit n grants the resource permission with id n. Rows without userId
 * are the defaults; a userId row is that user's own setting.
 */
@PTable("sys_relation_group_role")
public class RelationGroupRole implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 角色组ID
	@PField("groupId")
	private String groupId;

	// 角色ID
	@PField("roleId")
	private String roleId;

	// 所属用户ID
	@PField("userId")
	private String userId;

	// 权限码
	@PField("permissionCode")
	private String permissionCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPermissionCode() {
		return permissionCode;
	}

	public void setPermissionCode(String permissionCode) {
		this.permissionCode = permissionCode;
	}
}
