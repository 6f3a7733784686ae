/*
 * Carries one user-visit or package-activation record as fourteen string fields, with plain
 * accessors and a toString for logging. No value is parsed, trimmed or checked, so times and
 * durations stay in whatever text form the caller supplies. The class defines no equals or
 * hashCode, so two instances with the same values are equal only when they are the same object.
 * Unlike MusicReg, it does not implement Serializable.
 */
package com.meltano.process.bean.ftpBean;

public class MusicActiveBean {
    /*唯一标识*/
    private String userVisitId;
    /*用户账户*/
    private String userVisitAccount;
    /*用户标识*/
    private String userVisitUsercode;
    /*产品编码*/
    private String productInfoId;
    /*商品编码*/
    private String commodityInfoId;
    /*产品渠道*/
    private String userVisitProductChannel;
    /*合作单位Id*/
    private String userVisitProductDeveloper;
    /*套餐开通时间*/
    private String userVisitStartTime;
    /*套餐到期时间*/
    private String userVisitEndTime;
    /*套餐使用时长*/
    private String userVisitUseTime;
    /*用户登录使用来源*/
    private String userVisitSource;
    /*客户端版本号*/
    private String userVisitClientEdition;
    /*省份*/
    private String provName;
    /*地市*/
    private String cityName;

    /**
     * Each value is wrapped in single quotes. String concatenation turns a null field into the
     * text null, so an unset account prints as userVisitAccount='null', exactly like an account
     * whose text is literally null.
     */
    @Override
    public String toString() {
        return "MusicActiveBean{" +
                "userVisitId='" + userVisitId + '\'' +
                ", userVisitAccount='" + userVisitAccount + '\'' +
                ", userVisitUsercode='" + userVisitUsercode + '\'' +
                ", productInfoId='" + productInfoId + '\'' +
                ", commodityInfoId='" + commodityInfoId + '\'' +
                ", userVisitProductChannel='" + userVisitProductChannel + '\'' +
                ", userVisitProductDeveloper='" + userVisitProductDeveloper + '\'' +
                ", userVisitStartTime='" + userVisitStartTime + '\'' +
                ", userVisitEndTime='" + userVisitEndTime + '\'' +
                ", userVisitUseTime='" + userVisitUseTime + '\'' +
                ", userVisitSource='" + userVisitSource + '\'' +
                ", userVisitClientEdition='" + userVisitClientEdition + '\'' +
                ", provName='" + provName + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }

    public String getUserVisitId() {
        return userVisitId;
    }

    public void setUserVisitId(String userVisitId) {
        this.userVisitId = userVisitId;
    }

    public String getUserVisitAccount() {
        return userVisitAccount;
    }

    /**
     * The account is stored unchanged. Unlike CheckResponse.setAccount, this setter removes no
     * non-breaking spaces and accepts null.
     */
    public void setUserVisitAccount(String userVisitAccount) {
        this.userVisitAccount = userVisitAccount;
    }

    public String getUserVisitUsercode() {
        return userVisitUsercode;
    }

    public void setUserVisitUsercode(String userVisitUsercode) {
        this.userVisitUsercode = userVisitUsercode;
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

    public String getUserVisitStartTime() {
        return userVisitStartTime;
    }

    /**
     * The start and end times are set independently. The class does not relate them to each other
     * or to the use-time value, so an end before the start is accepted.
     */
    public void setUserVisitStartTime(String userVisitStartTime) {
        this.userVisitStartTime = userVisitStartTime;
    }

    public String getUserVisitEndTime() {
        return userVisitEndTime;
    }

    public void setUserVisitEndTime(String userVisitEndTime) {
        this.userVisitEndTime = userVisitEndTime;
    }

    public String getUserVisitUseTime() {
        return userVisitUseTime;
    }

    /**
     * The use-time is held as text, so a caller must parse it before doing any sum or comparison.
     */
    public void setUserVisitUseTime(String userVisitUseTime) {
        this.userVisitUseTime = userVisitUseTime;
    }

    public String getUserVisitSource() {
        return userVisitSource;
    }

    public void setUserVisitSource(String userVisitSource) {
        this.userVisitSource = userVisitSource;
    }

    public String getUserVisitClientEdition() {
        return userVisitClientEdition;
    }

    public void setUserVisitClientEdition(String userVisitClientEdition) {
        this.userVisitClientEdition = userVisitClientEdition;
    }

    public String getProvName() {
        return provName;
    }

    /**
     * Province and city are independent strings, and setting one leaves the other as it was.
     */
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
