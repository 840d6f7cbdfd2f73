/*
 * Maps one wf_workflow_instance row onto fields through PField column names. The current position
 * in the flow is kept three times: as the node id, as the state-instance id and as that state
 * instance's name. Nothing here keeps these in step, so code that moves the instance has to set
 * all three.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流实例：一个业务对象（processId，如缺陷ID）在某流程定义下的运行记录。state 0 运行中，1 已结束。
 */
@PTable("wf_workflow_instance")
public class WorkFlowInstance implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	@PField("id")
	private String id;

	// 实例名称
	@PField("instanceName")
	private String instanceName;

	// 流程定义ID
	@PField("workflowDefId")
	private String workflowDefId;

	// 业务对象ID
	@PField("processId")
	private String processId;

	// 当前节点ID
	@PField("currentStateId")
	private String currentStateId;

	// 当前状态实例ID
	@PField("currentStateInstanceId")
	private String currentStateInstanceId;

	// 当前状态实例名称
	@PField("currentStateInstanceName")
	private String currentStateInstanceName;

	// 实例状态 0运行中 1结束
	@PField("state")
	private int state;

	// 创建人ID
	@PField("createUserId")
	private String createUserId;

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

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getWorkflowDefId() {
		return workflowDefId;
	}

	public void setWorkflowDefId(String workflowDefId) {
		this.workflowDefId = workflowDefId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getCurrentStateId() {
		return currentStateId;
	}

	public void setCurrentStateId(String currentStateId) {
		this.currentStateId = currentStateId;
	}

	public String getCurrentStateInstanceId() {
		return currentStateInstanceId;
	}

	public void setCurrentStateInstanceId(String currentStateInstanceId) {
		this.currentStateInstanceId = currentStateInstanceId;
	}

	public String getCurrentStateInstanceName() {
		return currentStateInstanceName;
	}

	public void setCurrentStateInstanceName(String currentStateInstanceName) {
		this.currentStateInstanceName = currentStateInstanceName;
	}

	/**
	 * state is a primitive int, so a new object starts at 0, the running value. An ended instance
	 * has to be set to 1 explicitly.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	/**
	 * thelastchange is separate from createTime, and no setter here updates it, so code that
	 * changes the instance must set it too.
	 */
	public Date getThelastchange() {
		return thelastchange;
	}

	public void setThelastchange(Date thelastchange) {
		this.thelastchange = thelastchange;
	}
}
