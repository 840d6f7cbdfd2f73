/*
 * Persistent workflow definition mapped to wf_workflow_definition. It names the state group whose
 * nodes the flow uses, the role group and the processing roles, and it records whether the
 * definition has been deployed. The deploy flag is read through checkDeploy, which treats a
 * missing value the same as 0. The processing roles are stored as two separate comma-separated
 * strings, one of ids and one of names.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流定义。deploy 为 1 表示已部署；为空或 0 表示未部署。
 */
@PTable("wf_workflow_definition")
public class WorkflowDefinition implements Serializable {

	/**
	 * isIgnore keeps the serial version constant out of the column mapping.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	/**
	 * 已部署
	 */
	public static final int DEPLOYSTATUSYES = 1;

	@PField("id")
	private String id;

	// 流程名称
	@PField("defName")
	private String defName;

	// 流程使用的状态组ID
	@PField("workflowStateGroupId")
	private String workflowStateGroupId;

	// 角色组ID
	@PField("roleGroupId")
	private String roleGroupId;

	// 处理人角色ID，逗号分隔
	@PField("processingRolesId")
	private String processingRolesId;

	// 处理人角色名称，逗号分隔
	@PField("processingRoleNames")
	private String processingRoleNames;

	/**
	 * 部署状态。装箱类型：表单提交时未带此值则为 null，更新时不会覆盖库中的值。
	 */
	@PField("deploy")
	private Integer deploy;

	// 创建人ID
	@PField("createUserId")
	private String createUserId;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	// 最后修改时间
	@PField("theLastChange")
	private Date theLastChange;

	/**
	 * 是否已部署
	 */
	public boolean checkDeploy() {
		// The null test comes first so that an unset deploy returns false instead of throwing when
		// it is unboxed. For example, null gives false, 0 gives false and 1 gives true; any other
		// number also gives false.
		return deploy != null && deploy.intValue() == DEPLOYSTATUSYES;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	public String getWorkflowStateGroupId() {
		return workflowStateGroupId;
	}

	public void setWorkflowStateGroupId(String workflowStateGroupId) {
		this.workflowStateGroupId = workflowStateGroupId;
	}

	public String getRoleGroupId() {
		return roleGroupId;
	}

	public void setRoleGroupId(String roleGroupId) {
		this.roleGroupId = roleGroupId;
	}

	public String getProcessingRolesId() {
		return processingRolesId;
	}

	/**
	 * The ids are kept as one comma-separated string and are not split here. processingRoleNames
	 * is a separate field, so changing one leaves the other as it was.
	 */
	public void setProcessingRolesId(String processingRolesId) {
		this.processingRolesId = processingRolesId;
	}

	public String getProcessingRoleNames() {
		return processingRoleNames;
	}

	public void setProcessingRoleNames(String processingRoleNames) {
		this.processingRoleNames = processingRoleNames;
	}

	public Integer getDeploy() {
		return deploy;
	}

	public void setDeploy(Integer deploy) {
		this.deploy = deploy;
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

	public Date getTheLastChange() {
		return theLastChange;
	}

	public void setTheLastChange(Date theLastChange) {
		this.theLastChange = theLastChange;
	}
}
