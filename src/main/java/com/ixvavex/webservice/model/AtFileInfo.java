/*
 * Attachment file details received through synchronisation: only a name, a Long size that may be
 * null, and reserver4. BugFileInfoVO wraps this object.
 */
package com.ixvavex.webservice.model;

/**
 * 同步过来的缺陷附件文件信息
 */
public class AtFileInfo {

	// 文件名称
	private String name;

	// 文件大小
	private Long size;

	// 预留字段4
	private String reserver4;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getReserver4() {
		return reserver4;
	}

	public void setReserver4(String reserver4) {
		this.reserver4 = reserver4;
	}
}
