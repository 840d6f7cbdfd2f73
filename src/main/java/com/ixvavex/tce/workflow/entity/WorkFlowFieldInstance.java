/*
 * Maps one wf_workflow_field_instance row onto fields through PField column names. The row links a
 * workflow instance to a field by their ids only and holds nothing else about the field.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

/**
 * 工作流实例字段：流程实例与字段的关联。
 */
@PTable("wf_workflow_field_instance")
public class WorkFlowFieldInstance implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	/**
	 * id is the row's own key and is separate from both linked ids.
	 */
	@PField("id")
	private String id;

	// 流程实例ID
	@PField("workflowInstanceId")
	private String workflowInstanceId;

	// 字段ID
	@PField("fieldId")
	private String fieldId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
}
