/*
 * Records the phone a bug was tested on: system version, memory, brand, network type and carrier
 * as strings, plus bug and creator ids, a compatible-phone id and a creation time, each carrying a
 * @PField name. Only plain accessors exist, with no validation or defaults. Bug holds one instance
 * in its moblie field, which is marked isIgnore there.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

@PTable("tce_bug_testmoblie")
public class BugTestMoblie implements Serializable {

	@PField(isIgnore = true)
	private static final long serialVersionUID = 1L;

	//ID
	@PField("id")
	private String id;
	
	//bugId
	@PField("bugId")
	private String bugId;

	//创建人ID
	@PField("userId")
	private String userId;

	//系统版本
	@PField("systemVersion")
	private String systemVersion;

	// 兼容手机id
	@PField("typeId")
	private String typeId;

	//内存
	@PField("memory")
	private String memory;

	//创建时间
	@PField("createtime")
	private Date createtime;

	//手机品牌
	@PField("mobbrand")
	private String mobbrand;

	//网络类型
	@PField("netType")
	private String netType;

	//运营商
	@PField("carrieroperator")
	private String carrieroperator;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * bugId is a String, unlike the Integer id of Bug, so links between the two need a conversion.
	 */
	public String getBugId() {
		return bugId;
	}

	public void setBugId(String bugId) {
		this.bugId = bugId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	/**
	 * typeId holds the id of a compatible-phone entry, not a readable name; no label is resolved
	 * here.
	 */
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

	/**
	 * The field and accessors spell it createtime in lower case, so its bean property is
	 * createtime, unlike createTime in BugFile.
	 */
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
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
}
