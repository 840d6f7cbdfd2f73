/*
 * Persistent state group mapped to wf_workflow_state_group, holding a name and the id of the
 * owning user. States point to a group through their groupId field and through
 * WorkflowAndWorkStateRelation rows.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流状态组，每个用户有自己的状态组。
 */
@PTable("wf_workflow_state_group")
public class WorkflowStateGroup implements Serializable {

	/**
	 * isIgnore keeps the serial version constant out of the column mapping.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	@PField("id")
	private String id;

	// 组名称
	@PField("name")
	private String name;

	// 所属用户ID
	@PField("userId")
	private String userId;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	// 最后修改时间
	@PField("thelastChange")
	private Date thelastChange;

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

	public String getUserId() {
		return userId;
	}

	/**
	 * The owning user id is the only link from a group to its user, and nothing in this class
	 * checks that it is set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getThelastChange() {
		return thelastChange;
	}

	public void setThelastChange(Date thelastChange) {
		this.thelastChange = thelastChange;
	}
}
