/*
 * Holds one user registration record as fourteen string fields, with plain accessors and a
 * toString for logging. It implements Serializable and every field is a String, so Java
 * serialization can write an instance whole. The package start time, package end time and
 * registration time are separate strings that the class neither parses nor relates to one another.
 * No equals or hashCode is defined, so equality is by identity.
 */
package com.meltano.process.bean.ftpBean;

import java.io.Serializable;

public class MusicReg implements Serializable {

    /*唯一标识*/
    private String userRegistId;
    /*用户账户*/
    private String userAccount;
    /*用户标识*/
    private String userUsercode;
    /*产品编码*/
    private String productInfoId;
    /*商品编码*/
    private String commodityInfoId;
    /*产品渠道*/
    private String userVisitProductChannel;
    /*合作单位Id */
    private String userVisitProductDeveloper;
    /*套餐开通时间*/
    private String userVipStartTime;
    /*套餐到期时间*/
    private String userVipEndTime;
    /*用户注册时间*/
    private String userRegistTime;
    /*用户登录使用来源*/
    private String userVisitSource;
    /*客户端版本号*/
    private String userClientEdition;
    /*省份*/
    private String provName;
    /*地市*/
    private String cityName;

    /**
     * Null fields print as 'null' inside quotes. With only userAccount set to "u1", the output
     * begins MusicReg{userRegistId='null', userAccount='u1'.
     */
    @Override
    public String toString() {
        return "MusicReg{" +
                "userRegistId='" + userRegistId + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", userUsercode='" + userUsercode + '\'' +
                ", productInfoId='" + productInfoId + '\'' +
                ", commodityInfoId='" + commodityInfoId + '\'' +
                ", userVisitProductChannel='" + userVisitProductChannel + '\'' +
                ", userVisitProductDeveloper='" + userVisitProductDeveloper + '\'' +
                ", userVipStartTime='" + userVipStartTime + '\'' +
                ", userVipEndTime='" + userVipEndTime + '\'' +
                ", userRegistTime='" + userRegistTime + '\'' +
                ", userVisitSource='" + userVisitSource + '\'' +
                ", userClientEdition='" + userClientEdition + '\'' +
                ", provName='" + provName + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }

    public String getUserRegistId() {
        return userRegistId;
    }

    public void setUserRegistId(String userRegistId) {
        this.userRegistId = userRegistId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * The account is stored unchanged. Null and non-breaking spaces are kept, unlike in
     * CheckResponse.setAccount.
     */
    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserUsercode() {
        return userUsercode;
    }

    public void setUserUsercode(String userUsercode) {
        this.userUsercode = userUsercode;
    }

    public String getProductInfoId() {
        return productInfoId;
    }

    public void setProductInfoId(String productInfoId) {
        this.productInfoId = productInfoId;
    }

    public String getCommodityInfoId() {
        return commodityInfoId;
    }

    public void setCommodityInfoId(String commodityInfoId) {
        this.commodityInfoId = commodityInfoId;
    }

    public String getUserVisitProductChannel() {
        return userVisitProductChannel;
    }

    public void setUserVisitProductChannel(String userVisitProductChannel) {
        this.userVisitProductChannel = userVisitProductChannel;
    }

    public String getUserVisitProductDeveloper() {
        return userVisitProductDeveloper;
    }

    public void setUserVisitProductDeveloper(String userVisitProductDeveloper) {
        this.userVisitProductDeveloper = userVisitProductDeveloper;
    }

    public String getUserVipStartTime() {
        return userVipStartTime;
    }

    /**
     * The time is stored unchecked, so an end time earlier than the start time is accepted.
     */
    public void setUserVipStartTime(String userVipStartTime) {
        this.userVipStartTime = userVipStartTime;
    }

    public String getUserVipEndTime() {
        return userVipEndTime;
    }

    public void setUserVipEndTime(String userVipEndTime) {
        this.userVipEndTime = userVipEndTime;
    }

    public String getUserRegistTime() {
        return userRegistTime;
    }

    /**
     * The registration time is independent of the package times, and the class does not require
     * any of them to be set.
     */
    public void setUserRegistTime(String userRegistTime) {
        this.userRegistTime = userRegistTime;
    }

    public String getUserVisitSource() {
        return userVisitSource;
    }

    public void setUserVisitSource(String userVisitSource) {
        this.userVisitSource = userVisitSource;
    }

    public String getUserClientEdition() {
        return userClientEdition;
    }

    public void setUserClientEdition(String userClientEdition) {
        this.userClientEdition = userClientEdition;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
