/*
 * Plain mapped row whose six persisted fields are each tied to a column by @PField, with no
 * defaults or logic, so every field stays null until its setter is called. processName is stored
 * alongside processDefId and set on its own, and nothing in this class keeps the two consistent.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_process_contribution: a workflow definition (processDefId) that contributionUserId
 * hands over to the user recipient.
 */
@PTable("tce_process_contribution")
public class ProcessContribution implements Serializable {

	/**
	 * isIgnore keeps the serialization id from being treated as a column.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 流程定义ID
	@PField("processDefId")
	private String processDefId;

	// 流程名称
	@PField("processName")
	private String processName;

	// 分配人ID
	@PField("contributionUserId")
	private String contributionUserId;

	// 接收人ID
	@PField("recipient")
	private String recipient;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * processDefId and processName are set independently, with no check that they belong together.
	 */
	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getContributionUserId() {
		return contributionUserId;
	}

	public void setContributionUserId(String contributionUserId) {
		this.contributionUserId = contributionUserId;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * Returns the stored Date itself, so mutating it alters this row's value.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Date reference rather than a copy, so later changes to that object show
	 * here.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
