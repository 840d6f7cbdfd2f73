package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row of tce_testcase_group: a node of a project's case group tree. Root nodes have parentId
 * "0" (or none).
 */
@PTable("tce_testcase_group")
public class TestCaseGroup implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 父节点ID
	@PField("parentId")
	private String parentId;

	// 用例组名称
	@PField("name")
	private String name;

	// 创建人ID
	@PField("createUserId")
	private String createUserId;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	/**
	 * Not columns: child groups and the group's cases, attached when a tree is built.
	 */
	@PField(isIgnore = true)
	private List<TestCaseGroup> nodes = new ArrayList<TestCaseGroup>();

	@PField(isIgnore = true)
	private List<TestCase> cases;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public List<TestCaseGroup> getNodes() {
		return nodes;
	}

	public void setNodes(List<TestCaseGroup> nodes) {
		this.nodes = nodes;
	}

	public List<TestCase> getCases() {
		return cases;
	}

	public void setCases(List<TestCase> cases) {
		this.cases = cases;
	}

	/**
	 * True for a root node: parentId is empty or "0".
	 */
	public boolean checkIsRootNode() {
		return parentId == null || parentId.trim().isEmpty() || "0".equals(parentId);
	}
}
