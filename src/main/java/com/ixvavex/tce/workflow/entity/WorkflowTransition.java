/*
 * Persistent transition line mapped to wf_workflow_transition: one directed step of a workflow
 * definition from a source state to a target state, together with the roles allowed to take that
 * step. State names and role names are stored next to their ids, so a transition can be shown
 * without loading the states or roles. This class does not refresh those copies when a state is
 * renamed. numberOfCreateTime holds the creation time as a long for ordering, and startNode flags
 * whether the step leaves the start node.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流状态转换线：流程定义中从源节点到目标节点的一步，roleIds 为可执行该步的角色。
 */
@PTable("wf_workflow_transition")
public class WorkflowTransition implements Serializable {

	/**
	 * isIgnore keeps the serial version constant out of the column mapping.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	@PField("id")
	private String id;

	// 流程定义ID
	@PField("workflowDefId")
	private String workflowDefId;

	// 源节点ID
	@PField("sourceStateId")
	private String sourceStateId;

	// 源节点名称
	@PField("sourceStateName")
	private String sourceStateName;

	// 目标节点ID
	@PField("targetStateId")
	private String targetStateId;

	// 目标节点名称
	@PField("targetStateName")
	private String targetStateName;

	// 可操作的角色ID，逗号分隔
	@PField("roleIds")
	private String roleIds;

	// 可操作的角色名称，逗号分隔
	@PField("roleNames")
	private String roleNames;

	// 是否从开始节点出发 1是 0否
	@PField("startNode")
	private Integer startNode;

	// 创建时间的毫秒数，用于排序
	@PField("numberOfCreateTime")
	private long numberOfCreateTime;

	// 创建人ID
	@PField("createUserId")
	private String createUserId;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkflowDefId() {
		return workflowDefId;
	}

	public void setWorkflowDefId(String workflowDefId) {
		this.workflowDefId = workflowDefId;
	}

	public String getSourceStateId() {
		return sourceStateId;
	}

	public void setSourceStateId(String sourceStateId) {
		this.sourceStateId = sourceStateId;
	}

	public String getSourceStateName() {
		return sourceStateName;
	}

	public void setSourceStateName(String sourceStateName) {
		this.sourceStateName = sourceStateName;
	}

	public String getTargetStateId() {
		return targetStateId;
	}

	public void setTargetStateId(String targetStateId) {
		this.targetStateId = targetStateId;
	}

	public String getTargetStateName() {
		return targetStateName;
	}

	public void setTargetStateName(String targetStateName) {
		this.targetStateName = targetStateName;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	public Integer getStartNode() {
		return startNode;
	}

	/**
	 * This is boxed like WorkflowState.startNode but has no check method here, so callers compare
	 * the value themselves and must allow for null.
	 */
	public void setStartNode(Integer startNode) {
		this.startNode = startNode;
	}

	public long getNumberOfCreateTime() {
		return numberOfCreateTime;
	}

	/**
	 * The value is a primitive long, so an unset value is 0 and sorts before every real
	 * millisecond count. It is set separately from createTime, so the two can disagree if only one
	 * of them is written.
	 */
	public void setNumberOfCreateTime(long numberOfCreateTime) {
		this.numberOfCreateTime = numberOfCreateTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
