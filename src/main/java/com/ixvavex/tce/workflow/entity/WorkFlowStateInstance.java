/*
 * Persistent record of one node visit by a workflow instance, mapped to the
 * wf_workflow_state_instance table through the PTable and PField annotations. Each row ties a
 * workflow instance to a WorkflowState node and to the business object, and nextStateId lets rows
 * be chained in the order they were visited. The class only carries values: the status, the times
 * and the chain link are all set by whoever writes the row.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流状态实例：流程实例每经过一个节点记一条。status 0 当前所在，1 已离开或流程结束。
 */
@PTable("wf_workflow_state_instance")
public class WorkFlowStateInstance implements Serializable {

	/**
	 * isIgnore keeps the serial version constant out of the column mapping.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	/**
	 * The String id gets no value in this class, so it stays null until a caller sets it.
	 */
	@PField("id")
	private String id;

	// 节点名称
	@PField("name")
	private String name;

	// 所属流程实例ID
	@PField("workflowInstanceId")
	private String workflowInstanceId;

	// 节点ID
	@PField("workflowStateId")
	private String workflowStateId;

	// 下一个状态实例ID
	@PField("nextStateId")
	private String nextStateId;

	// 业务对象ID
	@PField("processId")
	private String processId;

	// 操作人ID
	@PField("opUserId")
	private String opUserId;

	// 状态 0当前 1已处理
	@PField("status")
	private int status;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	// 最后修改时间
	@PField("thelastchange")
	private Date thelastchange;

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

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public String getWorkflowStateId() {
		return workflowStateId;
	}

	public void setWorkflowStateId(String workflowStateId) {
		this.workflowStateId = workflowStateId;
	}

	public String getNextStateId() {
		return nextStateId;
	}

	/**
	 * Until this is set the chain stops at this row; nothing here checks that the id names an
	 * existing row.
	 */
	public void setNextStateId(String nextStateId) {
		this.nextStateId = nextStateId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getOpUserId() {
		return opUserId;
	}

	public void setOpUserId(String opUserId) {
		this.opUserId = opUserId;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Status is a primitive int, so a row built without calling this setter holds 0, the same
	 * value as a visit that is still current.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getThelastchange() {
		return thelastchange;
	}

	public void setThelastchange(Date thelastchange) {
		this.thelastchange = thelastchange;
	}
}
