/*
 * Carries one user order record read from a received file: location, user, order and VIP state,
 * several times, response fields and partner fields. All twenty fields are String, and each is
 * only stored and returned by its matching getter and setter, with no parsing or checks. Times and
 * statuses therefore keep exactly the text the reader put in. Unlike VipContinuesend in the same
 * package, it also holds an order id, a response code and text, and bssDesc, and it has no insert
 * time or spare field.
 */
package com.meltano.process.bean.ftpBean;

/**
 * 接收的ftp文件userdetail实体类
 * */
public class UserDetail {

    private String province;
    private String userid;
    /**
     * The time fields from ordertime through effectivetime, plus updateTime, are plain strings
     * with no format check. Null and an empty string are both possible and stay distinct.
     */
    private String ordertime;
    private String canceltime;
    private String orderstatus;
    private String vipstatus;
    private String viptime;
    private String endtime;
    private String oldcanceltime;
    private String usertype;
    private String effectivetime;
    private String orderchannel;
    /**
     * updateTime, reponseCode and reponseInfo are camel-cased while the other fields are all lower
     * case. The accessors follow each spelling, so bean-style property lookups resolve to names
     * such as reponseCode exactly as written.
     */
    private String updateTime;
    private String reponseCode;
    private String reponseInfo;
    private String bssDesc;
    private String orderid;
    private String pcode;
    private String cpid;//第三方合作商Id
    private String activetype;//活动类型

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getActivetype() {
        return activetype;
    }

    public void setActivetype(String activetype) {
        this.activetype = activetype;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getCanceltime() {
        return canceltime;
    }

    public void setCanceltime(String canceltime) {
        this.canceltime = canceltime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getVipstatus() {
        return vipstatus;
    }

    public void setVipstatus(String vipstatus) {
        this.vipstatus = vipstatus;
    }

    public String getViptime() {
        return viptime;
    }

    public void setViptime(String viptime) {
        this.viptime = viptime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getOldcanceltime() {
        return oldcanceltime;
    }

    public void setOldcanceltime(String oldcanceltime) {
        this.oldcanceltime = oldcanceltime;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getEffectivetime() {
        return effectivetime;
    }

    public void setEffectivetime(String effectivetime) {
        this.effectivetime = effectivetime;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getReponseCode() {
        return reponseCode;
    }

    public void setReponseCode(String reponseCode) {
        this.reponseCode = reponseCode;
    }

    public String getReponseInfo() {
        return reponseInfo;
    }

    public void setReponseInfo(String reponseInfo) {
        this.reponseInfo = reponseInfo;
    }

    public String getBssDesc() {
        return bssDesc;
    }

    public void setBssDesc(String bssDesc) {
        this.bssDesc = bssDesc;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getOrderchannel() {
        return orderchannel;
    }

    public void setOrderchannel(String orderchannel) {
        this.orderchannel = orderchannel;
    }
}
