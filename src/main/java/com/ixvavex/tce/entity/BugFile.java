/*
 * Describes one attachment of a bug as a Serializable bean. The original and renamed file names,
 * the owning project, bug and user ids, the type, the creation time, the size and the storage path
 * each carry a @PField name, while the raw content sits in bugFile, marked isIgnore. Only getters
 * and setters are defined, so nothing checks that the ids, names or path agree with one another.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

@PTable("tce_bug_file")
public class BugFile implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// fileId
	@PField("id")
	private String id;

	// 原文件名称
	@PField("oldFlName")
	private String oldFlName;

	// 修改后文件名称
	@PField("newFlName")
	private String newFlName;

	// 项目id
	@PField("projectId")
	private String projectId;

	// bugId
	@PField("bugId")
	private String bugId;

	// 创建人ID
	@PField("userId")
	private String userId;

	// 文件类型
	@PField("fltype")
	private String fltype;

	// 创建时间
	@PField("createTime")
	private Date createTime;

	// 文件大小
	@PField("flsize")
	private Long flsize;

	// 附件存储路径
	@PField("flpath")
	private String flpath;

	/**
	 * A free-text note kept beside the file metadata; no length or content rule is applied to it
	 * here.
	 */
	@PField("remark")
	private String remark;

	/**
	 * The content bytes live in memory with the metadata, and because the field is not transient
	 * they are written out whenever an instance is serialized. Each instance is therefore at least
	 * as large as its file.
	 */
	@PField(isIgnore = true)
	private byte[] bugFile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOldFlName() {
		return oldFlName;
	}

	public void setOldFlName(String oldFlName) {
		this.oldFlName = oldFlName;
	}

	public String getNewFlName() {
		return newFlName;
	}

	public void setNewFlName(String newFlName) {
		this.newFlName = newFlName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * bugId is a String here while Bug.id is an Integer, so matching an attachment to its bug
	 * needs a conversion.
	 */
	public String getBugId() {
		return bugId;
	}

	public void setBugId(String bugId) {
		this.bugId = bugId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFltype() {
		return fltype;
	}

	public void setFltype(String fltype) {
		this.fltype = fltype;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the boxed Long, which is null when no size was set; unboxing it without a check
	 * throws NullPointerException.
	 */
	public Long getFlsize() {
		return flsize;
	}

	public void setFlsize(Long flsize) {
		this.flsize = flsize;
	}

	public String getFlpath() {
		return flpath;
	}

	public void setFlpath(String flpath) {
		this.flpath = flpath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The array is returned and stored as is, with no copy, so a caller that changes it changes
	 * this object.
	 */
	public byte[] getBugFile() {
		return bugFile;
	}

	public void setBugFile(byte[] bugFile) {
		this.bugFile = bugFile;
	}
}
