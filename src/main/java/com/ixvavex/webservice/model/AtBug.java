/*
 * Holds one bug report as a plain bean: project and module, reporter, description, level, approval
 * outcome, an amount, and the test device's environment. Apart from getters and setters, it has
 * read-only helpers. These map the level code and state to booleans, format the creation and
 * approval dates through StringUtil, and render the description as HTML-escaped text.
 */
package com.ixvavex.webservice.model;

import com.ixvavex.tce.entity.BugTestMoblie;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.mybatis.entity.PField;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class AtBug {

	/**
	 * States are compared with equals against these boxed values, so a null state matches none of
	 * them.
	 */
	public static final Integer STATE_DRAFT = Integer.valueOf("0");// 草稿
	public static final Integer STATE_OK = Integer.valueOf("1");// 确定

	/**
	 * Code 2 matches the denied code in the state field comment, which also lists codes 3 and 4
	 * that have no constant here.
	 */
	public static final Integer STATE_DENY = Integer.valueOf("2");// 打回

	private String id;

	/**
	 * 所属项目ID
	 */
	private String projectId;

	/**
	 * Bug名称
	 */
	private String name;
	/**
	 * Bug创建的时间
	 */
	private Date createTime;
	/**
	 * 创建人id
	 */
	private String createUserId;
	/**
	 * Bug描述的字段
	 */
	private String describer;
	/**
	 * Bug的级别 0轻微，1一般，2严重
	 */
	private String level;

	/**
	 * 打回原因 0,1,2,3,4 0:超期，1：不能再现，2.略有提升or非功能性BUG,但此阶段不修复、迭代，3.可修复BUG，但价值不大
	 */
	private String denyType;

	/**
	 * Bug状态 0:草稿 1:已提交，2：被打回,3:外部Bug 4：未知
	 */
	private Integer state;
	/**
	 * 审批人id
	 */
	private String approveUserId;
	/**
	 * 审批的备注
	 */
	private String approveRemark;
	/**
	 * 审批的时间
	 */
	private Date approveTime;

	/**
	 * Held as BigDecimal, so amounts keep their exact decimal scale.
	 */
	private BigDecimal money;

	private String testMoblieId;

	private String bugattr;

	private String proModName;

	private String createUserName;

	private String projectName;

	private String projectState;

	private String isNotState;

	private Integer activeDegree;

	private String systemVersion;

	private String typeId;

	/**
	 * 内存大小 MB
	 */
	private String memory;

	/**
	 * 手机品牌
	 */
	private String mobbrand;

	/**
	 * 网络类型
	 */
	private String netType;

	/**
	 * 运营商
	 */
	private String carrieroperator;

	/**
	 * 测试环境 0生产环境，1测试环境，2生产和测试环境
	 */
	private String testingenvironment;

	/**
	 * Of all the fields, only this list carries PField with isIgnore set to true.
	 */
	@PField(isIgnore = true)
	private List<BugFileInfoVO> bugFileInfoVOs;

	private BugTestMoblie moblie;

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getDenyType() {
		return denyType;
	}

	public void setDenyType(String denyType) {
		this.denyType = denyType;
	}

	/**
	 * The level predicates put the literal on the left, so a null level makes each of them return
	 * false rather than throw; codes 2, 1 and 0 give serious, general and mild.
	 */
	public boolean isSerious() {
		return "2".equals(level);
	}

	public boolean isGeneral() {
		return "1".equals(level);
	}

	public boolean isMild() {
		return "0".equals(level);
	}

	/**
	 * Code 4 is checked here and code 5 by isInter; no predicate recognises any other level value.
	 */
	public boolean isLog() {
		return "4".equals(level);
	}

	public boolean isInter() {
		return "5".equals(level);
	}

	/**
	 * True only when state equals STATE_OK (1); draft, denied, null or any other code gives false.
	 */
	public boolean isBug() {
		return STATE_OK.equals(this.state);
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectState() {
		return projectState;
	}

	public void setProjectState(String projectState) {
		this.projectState = projectState;
	}

	/**
	 * Short-format string of createTime built by StringUtil; getFormatCreateTime and
	 * getFormatCreateTime2 apply two other StringUtil formats to the same date.
	 */
	public String getCreateTimeStr() {
		return StringUtil.getFormatShortDate(this.createTime);
	}

	/**
	 * Same short format as getCreateTimeStr, applied to approveTime.
	 */
	public String getApproveTimeStr() {
		return StringUtil.getFormatShortDate(this.approveTime);
	}

	public String getProModName() {
		return proModName;
	}

	public void setProModName(String proModName) {
		this.proModName = proModName;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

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

	public Date getCreateTime() {
		return createTime;
	}

	public String getFormatCreateTime() {
		return StringUtil.getFormatDate(this.createTime);
	}

	public String getFormatCreateTime2() {
		return StringUtil.getFormatShortDate2(this.createTime);
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getDescriber() {
		return describer;
	}

	/**
	 * The text is HTML-escaped, then only CRLF pairs become line breaks, so "a\r\nb" becomes
	 * "a</br>b" while a lone "\n" or "\r" is left as is. A null or empty description yields "".
	 */
	public String getDescriberHtml() {
		if (StringUtils.isNotEmpty(describer)) {
			// Escaping runs before the replacement, so the inserted break tags stay as markup
			// while any markup typed into the description is shown as text.
			return StringEscapeUtils.escapeHtml(this.describer).replaceAll("\r\n", "</br>");
		} else {
			return "";
		}
	}

	public void setDescriber(String describer) {
		this.describer = describer;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getApproveUserId() {
		return approveUserId;
	}

	public void setApproveUserId(String approveUserId) {
		this.approveUserId = approveUserId;
	}

	public String getApproveRemark() {
		return approveRemark;
	}

	public void setApproveRemark(String approveRemark) {
		this.approveRemark = approveRemark;
	}

	public Date getApproveTime() {
		return approveTime;
	}

	public void setApproveTime(Date approveTime) {
		this.approveTime = approveTime;
	}

	public String getIsNotState() {
		return isNotState;
	}

	public void setIsNotState(String isNotState) {
		this.isNotState = isNotState;
	}

	public Integer getActiveDegree() {
		return activeDegree;
	}

	public void setActiveDegree(Integer activeDegree) {
		this.activeDegree = activeDegree;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getMobbrand() {
		return mobbrand;
	}

	public void setMobbrand(String mobbrand) {
		this.mobbrand = mobbrand;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getCarrieroperator() {
		return carrieroperator;
	}

	public void setCarrieroperator(String carrieroperator) {
		this.carrieroperator = carrieroperator;
	}

	public String getTestMoblieId() {
		return testMoblieId;
	}

	public void setTestMoblieId(String testMoblieId) {
		this.testMoblieId = testMoblieId;
	}

	public String getBugattr() {
		return bugattr;
	}

	public void setBugattr(String bugattr) {
		this.bugattr = bugattr;
	}

	public String getTestingenvironment() {
		return testingenvironment;
	}

	public void setTestingenvironment(String testingenvironment) {
		this.testingenvironment = testingenvironment;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show through this bean; it
	 * is null until set.
	 */
	public List<BugFileInfoVO> getBugFileInfoVOs() {
		return bugFileInfoVOs;
	}

	public void setBugFileInfoVOs(List<BugFileInfoVO> bugFileInfoVOs) {
		this.bugFileInfoVOs = bugFileInfoVOs;
	}

	public BugTestMoblie getMoblie() {
		return moblie;
	}

	public void setMoblie(BugTestMoblie moblie) {
		this.moblie = moblie;
	}

}
