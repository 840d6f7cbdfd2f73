/*
 * Bug record sent to the crowd-testing side. It is built from a Bug entity by getBug and then
 * completed by the caller. getBug copies the fields one by one and makes no copy of the mobile
 * info object itself. Until the caller fills the remaining fields, four of them stay null.
 */
package com.ixvavex.webservice.model;

import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.BugTestMoblie;

import java.util.Date;
import java.util.List;

/**
 * 同步到众测的缺陷
 */
public class TcBug {

	/**
	 * The Integer id is taken from Bug.getId, unlike the String ids used by the other synchronised
	 * models.
	 */
	private Integer id;

	// bug名
	private String bugName;

	// 所属项目ID
	private String bugProId;

	// 众测项目ID
	private String atProjectId;

	// 创建人ID
	private String bugCreUsId;

	// 创建时间
	private Date bugCreateTime;

	// bug状态
	private String bugState;

	// bug状态名称
	private String bugStateName;

	// 指派角色
	private String bugRole;

	// 审核人id
	private String bugAppUsId;

	// 机型
	private String bugModel;

	// 类别
	private String bugCategory;

	// 严重程度
	private String bugLevel;

	// 发生频率
	private String bugFrequency;

	// 缺陷描述
	private String bugDesc;

	// bug更新时间
	private Date bugUpTime;

	// 流程ID
	private String processId;

	// 附件批量号
	private String atbugId;

	// 测试手机信息
	private BugTestMoblie moblie;

	// 附件
	private List<BugFile> bugFiles;

	// 驳回类型
	private String denyType;

	// 驳回理由
	private String rejectRemark;

	/**
	 * 由缺陷生成同步对象；atProjectId、bugFiles、denyType、rejectRemark 由调用方另行设置
	 */
	public static TcBug getBug(Bug bug) {
		// A null bug argument throws NullPointerException at the first getter call, before any
		// field is copied.
		TcBug tcBug = new TcBug();
		tcBug.setId(bug.getId());
		tcBug.setBugName(bug.getBugName());
		tcBug.setBugProId(bug.getBugProId());
		tcBug.setBugCreUsId(bug.getBugCreUsId());
		tcBug.setBugCreateTime(bug.getBugCreateTime());
		// Both the state code and its display name are copied, so the pair reflects the Bug as it
		// was at the time of the call.
		tcBug.setBugState(bug.getBugState());
		tcBug.setBugStateName(bug.getBugStateName());
		tcBug.setBugRole(bug.getBugRole());
		tcBug.setBugAppUsId(bug.getBugAppUsId());
		tcBug.setBugModel(bug.getBugModel());
		tcBug.setBugCategory(bug.getBugCategory());
		tcBug.setBugLevel(bug.getBugLevel());
		tcBug.setBugFrequency(bug.getBugFrequency());
		tcBug.setBugDesc(bug.getBugDesc());
		tcBug.setBugUpTime(bug.getBugUpTime());
		tcBug.setProcessId(bug.getProcessId());
		// Only the attachment batch number is copied here; the bugFiles list itself stays null.
		tcBug.setAtbugId(bug.getAtbugId());
		// The mobile info is assigned exactly as bug.getMoblie returns it, and this method makes
		// no copy of it.
		tcBug.setMoblie(bug.getMoblie());
		// Each call builds a new object, so repeated calls for the same bug give distinct
		// instances.
		return tcBug;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getBugName() {
		return bugName;
	}

	public void setBugName(String bugName) {
		this.bugName = bugName;
	}

	public String getBugProId() {
		return bugProId;
	}

	public void setBugProId(String bugProId) {
		this.bugProId = bugProId;
	}

	public String getAtProjectId() {
		return atProjectId;
	}

	public void setAtProjectId(String atProjectId) {
		this.atProjectId = atProjectId;
	}

	public String getBugCreUsId() {
		return bugCreUsId;
	}

	public void setBugCreUsId(String bugCreUsId) {
		this.bugCreUsId = bugCreUsId;
	}

	public Date getBugCreateTime() {
		return bugCreateTime;
	}

	public void setBugCreateTime(Date bugCreateTime) {
		this.bugCreateTime = bugCreateTime;
	}

	public String getBugState() {
		return bugState;
	}

	public void setBugState(String bugState) {
		this.bugState = bugState;
	}

	public String getBugStateName() {
		return bugStateName;
	}

	public void setBugStateName(String bugStateName) {
		this.bugStateName = bugStateName;
	}

	public String getBugRole() {
		return bugRole;
	}

	public void setBugRole(String bugRole) {
		this.bugRole = bugRole;
	}

	public String getBugAppUsId() {
		return bugAppUsId;
	}

	public void setBugAppUsId(String bugAppUsId) {
		this.bugAppUsId = bugAppUsId;
	}

	public String getBugModel() {
		return bugModel;
	}

	public void setBugModel(String bugModel) {
		this.bugModel = bugModel;
	}

	public String getBugCategory() {
		return bugCategory;
	}

	public void setBugCategory(String bugCategory) {
		this.bugCategory = bugCategory;
	}

	public String getBugLevel() {
		return bugLevel;
	}

	public void setBugLevel(String bugLevel) {
		this.bugLevel = bugLevel;
	}

	public String getBugFrequency() {
		return bugFrequency;
	}

	public void setBugFrequency(String bugFrequency) {
		this.bugFrequency = bugFrequency;
	}

	public String getBugDesc() {
		return bugDesc;
	}

	public void setBugDesc(String bugDesc) {
		this.bugDesc = bugDesc;
	}

	public Date getBugUpTime() {
		return bugUpTime;
	}

	public void setBugUpTime(Date bugUpTime) {
		this.bugUpTime = bugUpTime;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getAtbugId() {
		return atbugId;
	}

	public void setAtbugId(String atbugId) {
		this.atbugId = atbugId;
	}

	public BugTestMoblie getMoblie() {
		return moblie;
	}

	public void setMoblie(BugTestMoblie moblie) {
		this.moblie = moblie;
	}

	public List<BugFile> getBugFiles() {
		return bugFiles;
	}

	/**
	 * Holds the given list by reference without copying it, so later edits to that list are
	 * visible here.
	 */
	public void setBugFiles(List<BugFile> bugFiles) {
		this.bugFiles = bugFiles;
	}

	public String getDenyType() {
		return denyType;
	}

	/**
	 * denyType and rejectRemark are independent fields; nothing here requires one when the other
	 * is set.
	 */
	public void setDenyType(String denyType) {
		this.denyType = denyType;
	}

	public String getRejectRemark() {
		return rejectRemark;
	}

	public void setRejectRemark(String rejectRemark) {
		this.rejectRemark = rejectRemark;
	}
}
