/*
 * Synchronised user account record that carries login, contact, profile, membership, points,
 * balance and payout fields, together with the user's phones. It is a plain holder with no logic
 * or validation. Every field starts null, and the numeric values are boxed, so a missing balance
 * or count reads as null rather than zero. The phones arrive as a list of USMobilePhone objects
 * held by reference.
 */
package com.ixvavex.webservice.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 同步过来的用户
 */
public class User {

	private String id;

	// 用户名
	private String userName;

	// 昵称
	private String nickName;

	// 邮箱
	private String email;

	// 密码
	private String password;

	// 手机号
	private String mobilephone;

	// 电话
	private String tel;

	// QQ
	private String qqNumber;

	// 微信号
	private String microsignal;

	private String openId;

	// 省
	private String province;

	// 市
	private String city;

	// 公司名称
	private String companyName;

	// 行业
	private String industry;

	// 职位
	private String position;

	// 擅长
	private String skilled;

	// 测试经验
	private String testExperience;

	// 描述
	private String description;

	// 等级
	private String clevel;

	// 是否会员
	private String ismember;

	// 会员到期时间
	private Date cendTime;

	// 登录类型
	private String logintype;

	// 注册类型
	private Short registertype;

	// 状态
	private Short status;

	// 积分
	private Integer integral;

	// 余额
	private BigDecimal money;

	// 支付宝账号
	private String alipayAccount;

	// 支付密码
	private String paymentcode;

	// 可申请项目数
	private Integer applyProjectNum;

	// 可参与项目数
	private Integer joinProjectNum;

	// 头像ID
	private String usPhotoId;

	// 创建时间
	private Date createTime;

	/**
	 * Six reserve strings with no meaning assigned in this class; their values are stored and
	 * returned as given.
	 */
	private String reserve1;

	private String reserve2;

	private String reserve3;

	private String reserve4;

	private String reserve5;

	private String reserve6;

	// 用户手机
	private List<USMobilePhone> listUSMobilePhone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	/**
	 * Stored exactly as given; this class neither transforms nor checks the value.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	/**
	 * mobilephone and tel are separate strings with no format check here.
	 */
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getQqNumber() {
		return qqNumber;
	}

	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
	}

	public String getMicrosignal() {
		return microsignal;
	}

	public void setMicrosignal(String microsignal) {
		this.microsignal = microsignal;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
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

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public String getTestExperience() {
		return testExperience;
	}

	public void setTestExperience(String testExperience) {
		this.testExperience = testExperience;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClevel() {
		return clevel;
	}

	public void setClevel(String clevel) {
		this.clevel = clevel;
	}

	public String getIsmember() {
		return ismember;
	}

	/**
	 * Membership is a String flag rather than a Boolean, and cendTime is held separately, so this
	 * class does not check the expiry against the flag.
	 */
	public void setIsmember(String ismember) {
		this.ismember = ismember;
	}

	public Date getCendTime() {
		return cendTime;
	}

	public void setCendTime(Date cendTime) {
		this.cendTime = cendTime;
	}

	public String getLogintype() {
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public Short getRegistertype() {
		return registertype;
	}

	/**
	 * registertype and status are Short, so an int value needs a cast or Short.valueOf before it
	 * can be passed in.
	 */
	public void setRegistertype(Short registertype) {
		this.registertype = registertype;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Integer getIntegral() {
		return integral;
	}

	/**
	 * The points are an Integer kept apart from money; nothing here converts between the two.
	 */
	public void setIntegral(Integer integral) {
		this.integral = integral;
	}

	public BigDecimal getMoney() {
		return money;
	}

	/**
	 * BigDecimal keeps the balance exact, so arithmetic on it must use BigDecimal methods, and a
	 * null balance must be checked first.
	 */
	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getPaymentcode() {
		return paymentcode;
	}

	/**
	 * Stored as given and separately from password; no check ties the two together.
	 */
	public void setPaymentcode(String paymentcode) {
		this.paymentcode = paymentcode;
	}

	public Integer getApplyProjectNum() {
		return applyProjectNum;
	}

	/**
	 * Boxed Integer, so unboxing an unset value throws NullPointerException; test for null before
	 * comparing it with a count.
	 */
	public void setApplyProjectNum(Integer applyProjectNum) {
		this.applyProjectNum = applyProjectNum;
	}

	public Integer getJoinProjectNum() {
		return joinProjectNum;
	}

	public void setJoinProjectNum(Integer joinProjectNum) {
		this.joinProjectNum = joinProjectNum;
	}

	public String getUsPhotoId() {
		return usPhotoId;
	}

	public void setUsPhotoId(String usPhotoId) {
		this.usPhotoId = usPhotoId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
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

	public List<USMobilePhone> getListUSMobilePhone() {
		return listUSMobilePhone;
	}

	/**
	 * Holds the given list by reference, so items added to that list later also appear here; the
	 * field is null until this setter is called.
	 */
	public void setListUSMobilePhone(List<USMobilePhone> listUSMobilePhone) {
		this.listUSMobilePhone = listUSMobilePhone;
	}
}
