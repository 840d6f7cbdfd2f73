/*
 * Maps one tce_testcase_file row onto fields through PField column names; every field except
 * serialVersionUID is a column. The name on disk (saveName) and the name the user gave (fileName)
 * are kept apart and can differ. A download therefore needs filePath and saveName to find the
 * bytes, and fileName to name the result.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of tce_testcase_file: an attachment of a test case. The file lies at upload directory +
 * filePath + saveName; fileName is the original name and fileSize is in bytes.
 */
@PTable("tce_testcase_file")
public class TestCaseFile implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 项目ID
	@PField("projectId")
	private String projectId;

	// 用例ID
	@PField("testcaseId")
	private String testcaseId;

	// 原文件名
	@PField("fileName")
	private String fileName;

	// 保存文件名
	@PField("saveName")
	private String saveName;

	// 保存路径
	@PField("filePath")
	private String filePath;

	// 扩展名
	@PField("extName")
	private String extName;

	// 文件大小
	@PField("fileSize")
	private Long fileSize;

	// 上传人ID
	@PField("createUserId")
	private String createUserId;

	// 上传时间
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

	public String getTestcaseId() {
		return testcaseId;
	}

	public void setTestcaseId(String testcaseId) {
		this.testcaseId = testcaseId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * extName is stored apart from both names, so code that needs the extension can read it
	 * without parsing fileName or saveName.
	 */
	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	/**
	 * fileSize is a Long, so sizes above Integer.MAX_VALUE (2147483647 bytes, about 2 GB) still
	 * fit.
	 */
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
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
}
