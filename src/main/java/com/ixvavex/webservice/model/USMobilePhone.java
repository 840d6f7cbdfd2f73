/*
 * Synchronised phone record that User.listUSMobilePhone holds. It stores the owner id, brand and
 * model strings, network, carrier, capacity and system version as text, an image as a byte array,
 * and the creation time. It has no logic, so every field is null until it is set.
 */
package com.ixvavex.webservice.model;

import java.util.Date;

/**
 * 同步过来的用户手机
 */
public class USMobilePhone {

	private String id;

	// 用户ID
	private String userId;

	// 移动品牌
	private String mobbrand;

	// 手机编码
	private String mobCell;

	// 手机名称
	private String mobflName;

	// 手机图标
	private byte[] mobImage;

	// 网络类型
	private String netType;

	// 运营商
	private String carrieroperator;

	// 存储容量
	private String capacity;

	// 创建时间
	private Date createTime;

	// 手机系统版本
	private String sysVersion;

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

	public String getMobbrand() {
		return mobbrand;
	}

	public void setMobbrand(String mobbrand) {
		this.mobbrand = mobbrand;
	}

	public String getMobCell() {
		return mobCell;
	}

	public void setMobCell(String mobCell) {
		this.mobCell = mobCell;
	}

	public String getMobflName() {
		return mobflName;
	}

	public void setMobflName(String mobflName) {
		this.mobflName = mobflName;
	}

	public byte[] getMobImage() {
		return mobImage;
	}

	/**
	 * Keeps the array that is passed in rather than a copy, so writing into that array afterwards
	 * also changes the stored image.
	 */
	public void setMobImage(byte[] mobImage) {
		this.mobImage = mobImage;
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

	public String getCapacity() {
		return capacity;
	}

	/**
	 * Capacity is free text, not a number, so comparing or adding capacities needs parsing first.
	 */
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getSysVersion() {
		return sysVersion;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}
}
