/*
 * Join row that links one WorkflowStateGroup id to one WorkflowState id, mapped to the
 * wf_workflow_and_work_state_relation table. A group with several states needs one row for each
 * state.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

/**
 * 工作流状态组和工作流状态的关联。
 */
@PTable("wf_workflow_and_work_state_relation")
public class WorkflowAndWorkStateRelation implements Serializable {

	/**
	 * isIgnore keeps the serial version constant out of the column mapping.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	@PField("id")
	private String id;

	// 状态组ID
	@PField("workflowStateGroupId")
	private String workflowStateGroupId;

	// 状态ID
	@PField("workflowStateId")
	private String workflowStateId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkflowStateGroupId() {
		return workflowStateGroupId;
	}

	public void setWorkflowStateGroupId(String workflowStateGroupId) {
		this.workflowStateGroupId = workflowStateGroupId;
	}

	public String getWorkflowStateId() {
		return workflowStateId;
	}

	public void setWorkflowStateId(String workflowStateId) {
		this.workflowStateId = workflowStateId;
	}
}
