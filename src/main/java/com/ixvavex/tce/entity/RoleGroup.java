package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of sys_role_group: a named set of roles. Groups without userId are system defaults; type 0
 * is the default TC group, 1 a custom group, 2 the crowd-testing group.
 */
@PTable("sys_role_group")
public class RoleGroup implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 角色组名称
	@PField("name")
	private String name;

	// 类型
	@PField("type")
	private Integer type;

	// 创建人ID
	@PField("userId")
	private String userId;

	// 创建时间
	@PField("createDate")
	private Date createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
