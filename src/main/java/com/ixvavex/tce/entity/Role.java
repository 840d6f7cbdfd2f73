/*
 * Maps one sys_role row onto fields through PField column names. Every field except
 * serialVersionUID is a column, and isIgnore keeps that one out of the mapping, so the class holds
 * no derived state.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of sys_role: a role of a role group (groupId). type 2 marks roles users defined themselves.
 */
@PTable("sys_role")
public class Role implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 角色名称
	@PField("name")
	private String name;

	// 角色组ID
	@PField("groupId")
	private String groupId;

	// 类型 2:自定义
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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * type is a boxed Integer and may be null, so compare it with equals, or check for null before
	 * unboxing.
	 */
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
