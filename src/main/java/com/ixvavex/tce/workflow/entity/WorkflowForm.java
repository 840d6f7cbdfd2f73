/*
 * Persistent link from a form record to the workflow definition that uses it, mapped to
 * wf_workflow_form. It carries only its own id and the definition id.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

/**
 * 工作流表单记录：流程定义使用的表单。
 */
@PTable("wf_workflow_form")
public class WorkflowForm implements Serializable {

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
}
