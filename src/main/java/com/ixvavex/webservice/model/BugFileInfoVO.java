/*
 * Synchronised bug attachment: its own id and creation date wrapped around an AtFileInfo that
 * carries the file name and size.
 */
package com.ixvavex.webservice.model;

import java.util.Date;

/**
 * 同步过来的缺陷附件
 */
public class BugFileInfoVO {

	private String id;

	// 附件文件
	private AtFileInfo bugFile;

	// 创建时间
	private Date createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public AtFileInfo getBugFile() {
		return bugFile;
	}

	/**
	 * The AtFileInfo is held by reference and stays null until this setter is called.
	 */
	public void setBugFile(AtFileInfo bugFile) {
		this.bugFile = bugFile;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
