/*
 * Stores one registered phone, tied to its user by userId, with brand, code, name, image bytes,
 * network type, carrier, capacity, system version and creation time. Every value except the image
 * and creation time is a free-form String, so formats such as capacity units are left to whoever
 * writes them. The accessors read and write fields directly, with no checks or conversion.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 注册用户手机
 *
 */
@PTable("sys_user_mobile_phone")
public class UserMobilePhone implements Serializable {

    @PField(isIgnore = true)
    private static final long serialVersionUID = 1L;

    @PField("id")
    private String id;

    @PField("userId")
    private String userId;

    //移动品牌
    @PField("mobbrand")
    private String mobbrand;

    //手机编码
    @PField("mobCell")
    private String mobCell;

    //手机名称
    @PField("mobflName")
    private String mobflName;

    //手机图标
    @PField("mobImage")
    private byte[] mobImage;

    //网络类型
    @PField("netType")
    private String netType;

    //运营商
    @PField("carrieroperator")
    private String carrieroperator;

    //存储容量
    @PField("capacity")
    private String capacity;

    //创建时间
    @PField("createTime")
    private Date createTime;

    //手机系统版本
    @PField("sysVersion")
    private String sysVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * userId is stored as given; null or empty values are accepted, and no user lookup happens
     * here.
     */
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

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this
     * entity's image. setMobImage likewise keeps the caller's array.
     */
    public byte[] getMobImage() {
        return mobImage;
    }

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

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    /**
     * Date is mutable and returned as the stored object, so calling setTime on the result alters
     * this record's creation time.
     */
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
