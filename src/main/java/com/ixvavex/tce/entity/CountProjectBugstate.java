package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_count_project_bugstate: bug counts of one project per workflow state at the time
 * dataTime. contentData is a JSON object of state name to count.
 */
@PTable("tce_count_project_bugstate")
public class CountProjectBugstate implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 统计时间点
	@PField("dataTime")
	private Date dataTime;

	// 各状态缺陷数量(JSON)
	@PField("contentData")
	private String contentData;

	// 创建时间
	@PField("createTime")
	private Date createTime;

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

	public Date getDataTime() {
		return dataTime;
	}

	public void setDataTime(Date dataTime) {
		this.dataTime = dataTime;
	}

	public String getContentData() {
		return contentData;
	}

	public void setContentData(String contentData) {
		this.contentData = contentData;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
