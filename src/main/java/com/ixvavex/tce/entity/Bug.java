/*
 * Models a reported defect as a Serializable bean. Fields that carry a @PField name sit beside
 * fields marked isIgnore, which hold related data such as the project and user names, attachments,
 * cases, history, dynamic fields and the test phone. Two getters render the create and update
 * dates as text through StringUtil.getFormatDate. Three static lookups turn category, severity and
 * frequency codes into display labels, and each returns an empty string for an unknown code.
 */
package com.ixvavex.tce.entity;

import com.google.common.collect.Maps;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

@PTable("tce_bug")
public class Bug implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	@PField("id")
	// 序号
	private Integer id;

	@PField("bugName")
	// bug名
	private String bugName;

	@PField("bugProId")
	// 所属项目ID
	private String bugProId;

	@PField(isIgnore = true)
	// 项目名
	private String projectName;

	@PField("bugCreUsId")
	// 创建人ID
	private String bugCreUsId;

	@PField(isIgnore = true)
	// 创建人姓名
	private String creUserName;

	@PField("bugCreateTime")
	// 创建时间
	private Date bugCreateTime;

	@PField("bugState")
	// bug状态
	private String bugState;

	@PField("bugStateName")
	// bug状态名称
	private String bugStateName;

	@PField("bugRole")
	// 指派给谁进行审核，指派反馈
	private String bugRole;
	
	@PField("bugAppUsId")
	// 审核人id，指派和指派反馈都是
	private String bugAppUsId;

	@PField(isIgnore = true)
	// 审核人名称，指派和指派反馈都是
	private String appUserName;

	@PField("bugModel")
	// 机型
	private String bugModel;

	@PField("bugCategory")
	// 类别
	private String bugCategory;

	@PField("bugLevel")
	// 严重程度
	private String bugLevel;

	@PField("bugFrequency")
	// 发生频率
	private String bugFrequency;

	@PField("bugDesc")
	// 缺陷描述
	private String bugDesc;

	@PField("bugUpTime")
	// bug更新时间
	private Date bugUpTime;

	@PField("processId")
	// 流程ID
	private String processId;

	@PField("atbugId")
	// 附件批量号
	private String atbugId;

	/**
	 * The list fields stay null until their setters run, so readers of bugFiles, bugCase,
	 * histories and fields must handle null as well as an empty list.
	 */
	@PField(isIgnore = true)
	// bugFile
	private List<BugFile> bugFiles;

	@PField(isIgnore = true)
	// bugCase
	private List<BugCase> bugCase;

	@PField(isIgnore = true)
	// bug历史
	private List<BugHistory> histories;

	@PField(isIgnore = true)
	// 附加属性
	private List<DynamicField> fields;

	@PField(isIgnore = true)
	// 激活，指派反馈具体的角色名称
	private String bugRoleName;

	@PField(isIgnore = true)
	// 测试手机信息
	private BugTestMoblie moblie;

	/**
	 * This is a primitive boolean, so it reads false until setUsFlag is called.
	 */
	@PField(isIgnore = true)
	//指派人是否是自己
	private boolean usFlag;
	
	@PField(isIgnore = true)
	//激活，指派反馈时的备注
	private String hisRemark;
	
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

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getBugCreUsId() {
		return bugCreUsId;
	}

	public void setBugCreUsId(String bugCreUsId) {
		this.bugCreUsId = bugCreUsId;
	}

	public String getCreUserName() {
		return creUserName;
	}

	public void setCreUserName(String creUserName) {
		this.creUserName = creUserName;
	}

	public Date getBugCreateTime() {
		return bugCreateTime;
	}

	/**
	 * The date is formatted again on every call and nothing is cached; getBugUpTimeStr does the
	 * same for bugUpTime.
	 */
	public String getBugCreateTimeStr() {
		return StringUtil.getFormatDate(bugCreateTime);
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
	
	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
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

	public String getBugUpTimeStr() {
		return StringUtil.getFormatDate(bugUpTime);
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

	public List<BugFile> getBugFiles() {
		return bugFiles;
	}

	public void setBugFiles(List<BugFile> bugFiles) {
		this.bugFiles = bugFiles;
	}

	public List<BugCase> getBugCase() {
		return bugCase;
	}

	public void setBugCase(List<BugCase> bugCase) {
		this.bugCase = bugCase;
	}

	public List<BugHistory> getHistories() {
		return histories;
	}

	public void setHistories(List<BugHistory> histories) {
		this.histories = histories;
	}

	public List<DynamicField> getFields() {
		return fields;
	}

	public void setFields(List<DynamicField> fields) {
		this.fields = fields;
	}

	public String getBugRoleName() {
		return bugRoleName;
	}

	public void setBugRoleName(String bugRoleName) {
		this.bugRoleName = bugRoleName;
	}

	public BugTestMoblie getMoblie() {
		return moblie;
	}

	public void setMoblie(BugTestMoblie moblie) {
		this.moblie = moblie;
	}

	public boolean isUsFlag() {
		return usFlag;
	}

	public void setUsFlag(boolean usFlag) {
		this.usFlag = usFlag;
	}

	public String getHisRemark() {
		return hisRemark;
	}

	public void setHisRemark(String hisRemark) {
		this.hisRemark = hisRemark;
	}

	/**
	 * Builds a fresh HashMap of the nineteen codes "0" to "18" on every call and returns the label
	 * for the given key. For example, "17" yields the security-issue label and "19" yields "".
	 * Codes "0" and "18" map to the same label, so a label cannot be turned back into a single
	 * code.
	 */
	public static String getMapCategoryValue(String key) {
		Map<String, Object> map = Maps.newHashMap();
		map.put("0", "系统崩溃");
		map.put("1", "需求未实现或不一致(以测试需求为标准)");
		map.put("2", "页面404错误");
		map.put("3", "系统无法正常安装、卸载或升级");
		map.put("4", "操作系统产生的数据(数值)错误");
		map.put("5", "系统已有功能未实现");
		map.put("6", "页面没有及时刷新(导致数据暂时错误)");
		map.put("7", "需求设计不合理(属于需求建议)");
		map.put("8", "界面错误(显示错误、文字错误、排列错误等)");
		map.put("9", "风格不统一或同字段的名称不统一");
		map.put("10", "数据格式(长度、类型、是否必填项)没有检测限制");
		map.put("11", "提示不明确或者没有提示");
		map.put("12", "其他(可以写在缺陷描述中)");
		map.put("13", "功能缺陷");
		map.put("14", "功能建议");
		map.put("15", "数据错误");
		map.put("16", "界面建议");
		map.put("17", "安全问题");
		map.put("18", "系统崩溃");
		String val = "";
		// The containsKey check guards the toString call, which would throw on the null that get
		// returns for a missing key; a null key also fails the check and gives "".
		if (map.containsKey(key)) {
			val = map.get(key).toString();
		}

		return val;
	}

	/**
	 * Severity codes do not follow the order of the labels: "0" is low, "5" medium, "1" high and
	 * "2" urgent, while "3" and "4" are compatibility entries. Sorting by code therefore does not
	 * sort by severity, and unknown keys return "".
	 */
	public static String getMapLevelValue(String key) {
		Map<String, Object> map = Maps.newHashMap();
		map.put("0", "低");
		map.put("5", "中");
		map.put("1", "高");
		map.put("2", "加急");
		map.put("3", "兼容性缺陷");
		map.put("4", "兼容性日志");
		String val = "";
		if (map.containsKey(key)) {
			val = map.get(key).toString();
		}
		return val;
	}

	/**
	 * Only "1", "2" and "3" are mapped, so "0" or any other key returns "".
	 */
	public static String getMapFrequencyValue(String key) {
		Map<String, Object> map = Maps.newHashMap();
		map.put("1", "经常");
		map.put("2", "偶发");
		map.put("3", "无法重现");
		String val = "";
		if (map.containsKey(key)) {
			val = map.get(key).toString();
		}
		return val;
	}
}
