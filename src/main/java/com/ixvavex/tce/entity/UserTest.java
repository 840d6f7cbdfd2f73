/*
 * Holds one user's profile, account flags and permission counters as a bean tied to the
 * sys_usertest table through PTable, with a getter and setter per stored field. Small predicates
 * turn numeric codes into booleans: the check* methods test userType and the can* integers against
 * 1, and the is* methods test registertype against the codes 0 to 4. Membership is derived from
 * ismember and cendTime, using the per-object sdf formatter both to build a sentinel date in
 * getCendTime and to match it as text in getIsUsermember. The date getters that carry JsonFormat
 * serialise with a fixed pattern and zone.
 */
package com.ixvavex.tce.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.validation.constraints.NotNull;

/**
 * 
 * @Description: 用户基本信息
 */
@PTable(value = "sys_usertest")
public class UserTest {
	/**
	 * Starts null, so Bean Validation reports this field as a violation until setId supplies a
	 * value.
	 */
	@NotNull
	private String id = null; // 编号
	private String email; // 用户邮箱
	private String password; // 用户密码的加盐散列（Shiro DefaultPasswordService）
	private String userName; // 用户名称 用户
	private String nickName; // 昵称
	private String mobilephone;// 手机
	/**
	 * Role code read by isAdmin, isTestor, isDev, isFinance and isCloudManage; it stays null until
	 * set, which those predicates treat as no role.
	 */
	private Short registertype = null;// 注册编号
	private java.util.Date createTime; // 注册时间
	private Integer integral;// 可用积分
	private String paymentcode;// 支付代码
	private BigDecimal money;// 钱
	private String microsignal;// 微号
	private String description;// 描述
	private Short status;// 状态 0:停用1:正常
	private Integer applyProjectNum;// 我申请的项目
	private Integer joinProjectNum;// 我参与的项目
	private String openId;

	private String usPhotoId = null; // 头像路径编号
	/**
	 * Defaults to "1", and that value alone makes getIsUsermember return true for a fresh object.
	 */
	private String ismember = "1"; // 企业账号 1是0否
	private String clevel; // 用户级别
	/**
	 * A null value becomes a parsed sentinel date in getCendTime and an empty string inside
	 * getIsUsermember.
	 */
	private java.util.Date cendTime; // 企业账号截止时间
	private String province; // 省
	private String city; // 市
	private String alipayAccount; // 支付宝
	private String qqNumber; // QQ号
	private String industry; // 所在行业
	private String companyName; // 所在公司名称
	private String position; // 职位
	private String tel; // 电话
	private String testExperience; // 测试经验
	private String skilled; // 擅长领域
	
	/*
	 * 预留字段
	 */
	private String reserve1 = null;
	private String reserve2 = null;
	private String reserve3 = null;
	private String reserve4 = null;
	private String reserve5 = null;
	private String reserve6 = null;
	
	private String logintype = "1"; // 1：网站登录 2:微信登录2

	
	private java.util.Date firstLogDate;// 最近登陆时间
	private java.util.Date lastLogDate;// 上次登陆时间
	/**
	 * Defaults to 0, so checkEnterpriseUser stays false until setUserType(1) is called.
	 */
	private Integer userType = 0; // 账号类型　０：测试，　１：企业
	private Integer canCreateProject = 5;//是否可以创建项目
	private Integer alreadyCreateProject = 0;//已经创建项目数
	private Integer userState = 0;//账户状态：0、未　　启用；1、使用中　　２停用
	private java.util.Date enterpriseEndTine ;//企业用户结束日期
	/**
	 * Primitive int, so unlike the Integer counters it cannot hold null and reads as 0 when never
	 * set.
	 */
	private int joinProjectMaxPeople = 0;// 加入项目成员的最大人数
	
	/**
	 * canProcessManage, canModelManage and canProjectRoleManage are compared against 1 by the
	 * check* methods; canRoleManage defaults to 1 but no method here tests it.
	 */
	private Integer canRoleManage = 1; //是否可以进行角色管理
	private Integer canProcessManage = 0; //是否可以进行流程管理
	private Integer canModelManage = 0; //是否可以进行模块管理
	private Integer canProjectRoleManage = 0;
	/**
	 * 是否有流程管理权限
	 * @return
	 */
	public boolean checkCanProcessManage(){
		// The Integer is unboxed for the comparison, so canProcessManage must be non-null; the
		// default 0 keeps it so unless the setter passes null. Any value other than 1, such as 2,
		// yields false.
		if(1 == canProcessManage){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否有项目角色管理权限
	 * @return
	 */
	public boolean checkProjectRoleUser(){
		// Same unboxing rule as checkCanProcessManage, applied to canProjectRoleManage.
		if(1 == canProjectRoleManage){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否有模块管理权限
	 * @return
	 */
	public boolean checkModelManageUser(){
		// Same unboxing rule, applied to canModelManage; only the exact value 1 grants the
		// permission.
		if(1 == canModelManage){
			return true;
		}
		return false;
	}
	/**
	 * 是否是企业用户
	 * @return
	 */
	public boolean checkEnterpriseUser(){
		// userType 1 marks an enterprise account; a null userType would throw here on unboxing.
		if(1 == userType){
			return true;
		}
		return false;
	}
	
	public String getQqNumber() {
		return qqNumber;
	}

	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
	}

	public String getTestExperience() {
		return testExperience;
	}

	public void setTestExperience(String testExperience) {
		this.testExperience = testExperience;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public String getReserve3() {
		return reserve3;
	}

	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

	public String getReserve4() {
		return reserve4;
	}

	public void setReserve4(String reserve4) {
		this.reserve4 = reserve4;
	}

	public String getReserve5() {
		return reserve5;
	}

	public void setReserve5(String reserve5) {
		this.reserve5 = reserve5;
	}

	public String getReserve6() {
		return reserve6;
	}

	public void setReserve6(String reserve6) {
		this.reserve6 = reserve6;
	}

	public String getLogintype() {
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isTestor() {
		// A null registertype means no role, so every is* predicate returns false, whereas
		// getRegistertype reports the same null as 0.
		if (registertype == null) {
			return false;
		}
		// Code 1 is the tester role; the sibling predicates use 2 for dev, 0 for admin, 3 for
		// finance and 4 for cloud manager.
		if (registertype.shortValue() == 1) {
			return true;
		}
		return false;
	}

	public boolean isDev() {
		if (registertype == null) {
			return false;
		}
		if (registertype.shortValue() == 2) {
			return true;
		}
		return false;
	}

	public boolean isAdmin() {
		if (registertype == null) {
			return false;
		}
		// Code 0 counts as admin only when stored explicitly: a null field returns false here even
		// though getRegistertype returns 0 for it.
		if (registertype.shortValue() == 0) {
			return true;
		}
		return false;
	}

	// 财务
	public boolean isFinance() {
		if (registertype == null) {
			return false;
		}
		if (registertype.shortValue() == 3) {
			return true;
		}
		return false;
	}

	// 云测经理
	public boolean isCloudManage() {
		if (registertype == null) {
			return false;
		}
		if (registertype.shortValue() == 4) {
			return true;
		}
		return false;
	}

	public Integer getApplyProjectNum() {
		return applyProjectNum;
	}

	public void setApplyProjectNum(Integer applyProjectNum) {
		this.applyProjectNum = applyProjectNum;
	}

	public Integer getJoinProjectNum() {
		return joinProjectNum;
	}

	public void setJoinProjectNum(Integer joinProjectNum) {
		this.joinProjectNum = joinProjectNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNickName2() {
		// Falls back to userName when StringUtil.isEmpty reports nickName empty, so a user with
		// userName "tester01" and no nickName shows "tester01".
		if (StringUtil.isEmpty(nickName)) {
			return userName;
		} else {
			return nickName;
		}

	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public Short getRegistertype() {
		// Gives callers a non-null Short by reporting null as 0; the field itself stays null.
		if (registertype == null) {
			return (short) 0;
		} else {
			return registertype;
		}

	}

	public void setRegistertype(Short registertype) {
		this.registertype = registertype;
	}

	/**
	 * Jackson writes createTime with this pattern in GMT+08:00 whatever the server's default zone;
	 * cendTime and enterpriseEndTine carry no such format.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public java.util.Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}

	public String getPaymentcode() {
		return paymentcode;
	}

	public void setPaymentcode(String paymentcode) {
		this.paymentcode = paymentcode;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getMicrosignal() {
		return microsignal;
	}

	public void setMicrosignal(String microsignal) {
		this.microsignal = microsignal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public String getUsPhotoId() {
		return usPhotoId;
	}

	public void setUsPhotoId(String usPhotoId) {
		this.usPhotoId = usPhotoId;
	}

	public String getIsmember() {
		return ismember;
	}

	public void setIsmember(String ismember) {
		this.ismember = ismember;
	}

	public String getClevel() {
		return clevel;
	}

	public void setClevel(String clevel) {
		this.clevel = clevel;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public java.util.Date getFirstLogDate() {
		return firstLogDate;
	}

	public void setFirstLogDate(java.util.Date firstLogDate) {
		this.firstLogDate = firstLogDate;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public java.util.Date getLastLogDate() {
		return lastLogDate;
	}

	public void setLastLogDate(java.util.Date lastLogDate) {
		this.lastLogDate = lastLogDate;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getCanCreateProject() {
		return canCreateProject;
	}

	public void setCanCreateProject(Integer canCreateProject) {
		this.canCreateProject = canCreateProject;
	}

	public Integer getAlreadyCreateProject() {
		return alreadyCreateProject;
	}

	public void setAlreadyCreateProject(Integer alreadyCreateProject) {
		this.alreadyCreateProject = alreadyCreateProject;
	}

	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public java.util.Date getEnterpriseEndTine() {
		return enterpriseEndTine;
	}

	public void setEnterpriseEndTine(java.util.Date enterpriseEndTine) {
		this.enterpriseEndTine = enterpriseEndTine;
	}

	public int getJoinProjectMaxPeople() {
		return joinProjectMaxPeople;
	}

	public void setJoinProjectMaxPeople(int joinProjectMaxPeople) {
		this.joinProjectMaxPeople = joinProjectMaxPeople;
	}

	public Integer getCanRoleManage() {
		return canRoleManage;
	}

	public void setCanRoleManage(Integer canRoleManage) {
		this.canRoleManage = canRoleManage;
	}


	public Integer getCanProcessManage() {
		return canProcessManage;
	}


	public void setCanProcessManage(Integer canProcessManage) {
		this.canProcessManage = canProcessManage;
	}


	public Integer getCanModelManage() {
		return canModelManage;
	}


	public void setCanModelManage(Integer canModelManage) {
		this.canModelManage = canModelManage;
	}

	public java.util.Date getCendTime() {
		// A missing end time is replaced by a sentinel parsed with sdf, which getIsUsermember
		// recognises by its formatted text; the field itself is not updated.
		if(cendTime == null){
			try {
				return sdf.parse("1900-01-01");
			} catch (ParseException e) {
				// If parsing fails the trace is printed and control falls through to return the
				// still-null cendTime.
				e.printStackTrace();
			}
		} 
		return cendTime;
		
		
	}


	public void setCendTime(java.util.Date cendTime) {
		this.cendTime = cendTime;
	}


	/**
	 * Decides membership from ismember and cendTime alone, formatting cendTime with sdf so the
	 * sentinel date can be matched as text.
	 */
	public Boolean getIsUsermember(){
		// Stays empty when cendTime is null; otherwise holds the yyyy-MM-dd text of the end time.
		String ds1 = ""; // 会员截止时间
		if(this.cendTime!=null){					
			 ds1 = sdf.format(this.cendTime);
		}				
		Date ds2 = new Date(); // 当前时间
		// The enterprise flag "1", no end time, or the sentinel end date each mean membership;
		// with ismember "0" and cendTime null, ds1 is empty and the result is true.
		if("1".equals(this.ismember) || StringUtil.isEmpty(ds1) || ds1.equals("1900-01-01")){
			return true;
		}else if ("1".equals(this.ismember) || (this.cendTime != null && this.cendTime.getTime() < ds2.getTime())){
			
			// Reached only when ismember is not "1" and cendTime is a real date, so this path is
			// taken when cendTime lies before the current time.
			return true;
		}
		
		// With ismember other than "1" and an end time equal to or later than now, the result is
		// false.
		return false;
	}

	/**
	 * Carries PField(isIgnore = true), as do sdf and loginUrl; the other fields carry no PField
	 * mark.
	 */
	@PField(isIgnore = true)
	private List<Project> listProject;

	public List<Project> getListProject() {
		return listProject;
	}


	public void setListProject(List<Project> listProject) {
		this.listProject = listProject;
	}
	//建立　SimpleDateFormat对象
	@PField(isIgnore = true)
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.UK);


	public Integer getCanProjectRoleManage() {
		return canProjectRoleManage;
	}


	public void setCanProjectRoleManage(Integer canProjectRoleManage) {
		this.canProjectRoleManage = canProjectRoleManage;
	}
	
	@PField(isIgnore = true)
	private String loginUrl;

	public String getLoginUrl() {
		return loginUrl;
	}


	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	
	
}
