/*
 * Maps an order row through @PTable and @PField, with every persisted field naming its own column
 * and email excluded through isIgnore. The class holds no logic beyond getters and setters. Field
 * initializers set orderStatus, accountType, the two spec counts and the three can* flags to 0,
 * while every other field starts null.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of sys_order: an order of a user for an account upgrade or more quota. The spec and can*
 * fields hold what the order grants; orderStatus is 0 unpaid, 1 paid, 2 cancelled.
 */
@PTable("sys_order")
public class Order implements Serializable {

	/**
	 * isIgnore keeps the serialization id out of column mapping, the same marker email uses.
	 */
	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	// 主键
	@PField("id")
	private String id;

	// 下单用户ID
	@PField("userId")
	private String userId;

	// 订单号
	@PField("orderNumber")
	private String orderNumber;

	// 订单内容
	@PField("orderContent")
	private String orderContent;

	// 订单金额
	@PField("orderPrice")
	private BigDecimal orderPrice;

	// 订单状态
	@PField("orderStatus")
	private Integer orderStatus = 0;

	// 订单类型
	@PField("orderType")
	private Integer orderType;

	// 账户类型 0:免费 1:企业
	@PField("accountType")
	private Integer accountType = 0;

	// 项目数规格
	@PField("projectNumberSpec")
	private Integer projectNumberSpec = 0;

	// 项目成员数规格
	@PField("projectPeopleSpec")
	private Integer projectPeopleSpec = 0;

	// 角色管理权限
	@PField("canRoleManage")
	private Integer canRoleManage = 0;

	// 流程管理权限
	@PField("canProcessManage")
	private Integer canProcessManage = 0;

	// 自定义属性权限
	@PField("canModelManage")
	private Integer canModelManage = 0;

	// 支付账号
	@PField("alipayAccount")
	private String alipayAccount;

	// 支付流水号
	@PField("orderCode")
	private String orderCode;

	// 备注
	@PField("remark")
	private String remark;

	// 下单时间
	@PField("createTime")
	private Date createTime;
	/**
	 * Not a column: the e-mail of the ordering user, filled by the order list and export queries.
	 */
	@PField(isIgnore = true)
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	/**
	 * BigDecimal keeps the amount exact; compare amounts with compareTo, since equals also checks
	 * scale, so 1.0 and 1.00 are not equal.
	 */
	public BigDecimal getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(BigDecimal orderPrice) {
		this.orderPrice = orderPrice;
	}

	/**
	 * A new Order reports 0 here until a setter changes it.
	 */
	public Integer getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Null is accepted and replaces the default 0.
	 */
	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Unlike status, account type and the specs, orderType has no default and is null until set.
	 */
	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	/**
	 * Starts at 0, the free account type, for a new Order.
	 */
	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	/**
	 * Starts at 0 for a new Order, but can return null once a caller sets it so.
	 */
	public Integer getProjectNumberSpec() {
		return projectNumberSpec;
	}

	public void setProjectNumberSpec(Integer projectNumberSpec) {
		this.projectNumberSpec = projectNumberSpec;
	}

	public Integer getProjectPeopleSpec() {
		return projectPeopleSpec;
	}

	public void setProjectPeopleSpec(Integer projectPeopleSpec) {
		this.projectPeopleSpec = projectPeopleSpec;
	}

	/**
	 * The can* grants are Integers that start at 0 rather than booleans, and a setter may store
	 * null, so unboxing them needs a null check.
	 */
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

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	/**
	 * orderCode is separate from orderNumber and stays null until set.
	 */
	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this order's time.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Date reference rather than a copy.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Not persisted, and null unless a query fills it.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
