/*
 * Persistent workflow node mapped to wf_workflow_state and owned by a state group through groupId.
 * Whether the node is a start node is read through checkStartNode rather than by comparing
 * startNode directly, because the boxed value may be null. instanceCount is a plain int, so it
 * reads 0 when the counting query did not fill it.
 */
package com.ixvavex.tce.workflow.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流状态（节点），属于一个状态组。startNode 为 1 表示开始节点。
 */
@PTable("wf_workflow_state")
public class WorkflowState implements Serializable {

	/**
	 * isIgnore keeps the serial version constant out of the column mapping.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	/**
	 * 是开始节点
	 */
	public static final int STATUS_YES = 1;

	/**
	 * 不是开始节点
	 */
	public static final int STATUS_NO = 0;

	@PField("id")
	private String id;

	// 节点名称
	@PField("name")
	private String name;

	// 所属状态组ID
	@PField("groupId")
	private String groupId;

	/**
	 * 是否开始节点。装箱类型：表单提交时未带此值则为 null，更新时不会覆盖库中的值。
	 */
	@PField("startNode")
	private Integer startNode;

	// 创建人ID
	@PField("createUser")
	private String createUser;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	// 最后修改时间
	@PField("thelastChange")
	private Date thelastChange;

	/**
	 * 引用该节点的转换线数量，查询时统计，不是列
	 */
	@PField(isIgnore = true)
	private int instanceCount;

	/**
	 * 是否开始节点
	 */
	public boolean checkStartNode() {
		// This uses the same null-first guard as the deploy check: null and 0 give false and only
		// 1 gives true. STATUS_NO is not consulted here.
		return startNode != null && startNode.intValue() == STATUS_YES;
	}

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
	 * Returns the raw boxed value, which may be null; call checkStartNode for a yes or no answer.
	 */
	public Integer getStartNode() {
		return startNode;
	}

	public void setStartNode(Integer startNode) {
		this.startNode = startNode;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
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

	public int getInstanceCount() {
		return instanceCount;
	}

	public void setInstanceCount(int instanceCount) {
		this.instanceCount = instanceCount;
	}
}
