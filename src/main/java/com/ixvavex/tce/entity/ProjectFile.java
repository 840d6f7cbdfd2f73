/*
 * Maps one sys_project_file row onto fields through PField, with each annotation naming its column
 * and PTable naming the table. The getters and setters only pass values through, so nothing here
 * checks a value or sets a default. The data array sits beside the columns so that a caller can
 * carry a file's content together with its row. Because it is marked isIgnore, as serialVersionUID
 * is, it stays out of the column mapping.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of sys_project_file: a document of a project. filePath is relative to the upload
 * directory; size is in KB; reserver1 is "2" for images and "1" for other files.
 */
@PTable("sys_project_file")
public class ProjectFile implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 文件名
	@PField("name")
	private String name;

	// 存储路径
	@PField("filePath")
	private String filePath;

	// 文件大小(KB)
	@PField("size")
	private BigDecimal size;

	// 上传人ID
	@PField("createUser")
	private String createUser;

	// 上传时间
	@PField("createTime")
	private Date createTime;

	// 文件类别 1:文件 2:图片
	@PField("reserver1")
	private String reserver1;

	/**
	 * No code here gives reserver2, reserver3 or reserver4 a meaning; each goes to its column
	 * unchanged.
	 */
	@PField("reserver2")
	private String reserver2;

	@PField("reserver3")
	private String reserver3;

	@PField("reserver4")
	private String reserver4;

	/**
	 * File content, not a column; stays null unless a caller fills it.
	 */
	@PField(isIgnore = true)
	private byte[] data;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * size is a BigDecimal, so a value in KB such as 1.5 keeps its fraction and is not cut to a
	 * whole number.
	 */
	public BigDecimal getSize() {
		return size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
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

	/**
	 * The category is a string, so compare it with "2".equals(...) and not with the number 2.
	 */
	public String getReserver1() {
		return reserver1;
	}

	public void setReserver1(String reserver1) {
		this.reserver1 = reserver1;
	}

	public String getReserver2() {
		return reserver2;
	}

	public void setReserver2(String reserver2) {
		this.reserver2 = reserver2;
	}

	public String getReserver3() {
		return reserver3;
	}

	public void setReserver3(String reserver3) {
		this.reserver3 = reserver3;
	}

	public String getReserver4() {
		return reserver4;
	}

	public void setReserver4(String reserver4) {
		this.reserver4 = reserver4;
	}

	/**
	 * getData returns the array itself and setData stores the given array, so a later change to
	 * that array shows through this object.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
