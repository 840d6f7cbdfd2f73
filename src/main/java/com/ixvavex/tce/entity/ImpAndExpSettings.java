package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_imp_and_exp_settings: a user's Excel import/export columns for one project.
 * settingType is 0 for test cases and 1 for bugs; sourceTitle and title are JSON arrays of the
 * available and the chosen columns; catalogFlag separates group levels in a case group path.
 */
@PTable("tce_imp_and_exp_settings")
public class ImpAndExpSettings implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 用户ID
	@PField("userId")
	private String userId;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 设置类型 0:用例 1:缺陷
	@PField("settingType")
	private Integer settingType;

	// 用例组层级分隔符
	@PField("catalogFlag")
	private String catalogFlag;

	// 可选列(JSON)
	@PField("sourceTitle")
	private String sourceTitle;

	// 导出列(JSON)
	@PField("title")
	private String title;

	// 是否同时导出附件 1:是
	@PField("expOthersFile")
	private Integer expOthersFile;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Integer getSettingType() {
		return settingType;
	}

	public void setSettingType(Integer settingType) {
		this.settingType = settingType;
	}

	public String getCatalogFlag() {
		return catalogFlag;
	}

	public void setCatalogFlag(String catalogFlag) {
		this.catalogFlag = catalogFlag;
	}

	public String getSourceTitle() {
		return sourceTitle;
	}

	public void setSourceTitle(String sourceTitle) {
		this.sourceTitle = sourceTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getExpOthersFile() {
		return expOthersFile;
	}

	public void setExpOthersFile(Integer expOthersFile) {
		this.expOthersFile = expOthersFile;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * True when expOthersFile is 1, i.e. attachments are exported together with the Excel file.
	 */
	public boolean canExpOthersFile() {
		return expOthersFile != null && expOthersFile.intValue() == 1;
	}
}
