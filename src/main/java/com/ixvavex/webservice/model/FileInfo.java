/*
 * Synchronised project file record held in AtProject.files. It stores the display name, the
 * storage path and saved file name, a BigDecimal size, the creating user and time, and three
 * reserved strings. It has no logic, and every field starts null.
 */
package com.ixvavex.webservice.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 同步过来的项目文件
 */
public class FileInfo {

	private String id;

	// 文件名称
	private String name;

	// 存储路径
	private String filePath;

	// 保存的文件名
	private String saveName;

	// 文件大小
	private BigDecimal size;

	// 创建人
	private String createUser;

	// 创建时间
	private Date createTime;

	// 预留字段2
	private String reserver2;

	// 预留字段3
	private String reserver3;

	// 预留字段4
	private String reserver4;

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

	public String getFilePath() {
		return filePath;
	}

	/**
	 * filePath and saveName are stored separately, and nothing here joins them into one location.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public BigDecimal getSize() {
		return size;
	}

	/**
	 * The size is a BigDecimal here, whereas AtFileInfo uses a Long, so moving a size between the
	 * two needs an explicit conversion.
	 */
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
}
