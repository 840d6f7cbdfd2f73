/*
 * Holder for an order used in payment callbacks: an id, the order code, an account and a check
 * value. It has no logic or validation of its own.
 */
package com.ixvavex.webservice.model;

/**
 * 订单（支付回调用）
 */
public class Order {

	private String id;

	// 订单编码
	private String orderCode;

	// 支付宝账号
	private String alipayAccount;

	// 校验密文
	private String encryptCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getEncryptCode() {
		return encryptCode;
	}

	/**
	 * The value is stored as given; this class does not compare it against the other fields.
	 */
	public void setEncryptCode(String encryptCode) {
		this.encryptCode = encryptCode;
	}
}
