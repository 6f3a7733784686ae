/*
 * Holds one subscription row built from a scanned file: the user, the order and VIP state, the
 * related times, a charge code, an insert time and a spare field. Every field is a String reached
 * through a getter and setter pair. Nothing is parsed, validated or defaulted, so converting times
 * or statuses is left to the code that fills or reads the bean. It shares most fields with
 * UserDetail but adds pseudocode, inserttime and bak, and has no order id or response fields.
 */
package com.meltano.process.bean.ftpBean;

/**
*    相对应数据库中的huafei_dev.vip_continuesend表主要接收MIG接口ftp扫描文件中的信息字段
 * */
public class VipContinuesend {
     private String userid;//用户Id
     private  String province;//省份
     private String ordertime;//订购时间
     private String canceltime;//退订时间
     private String orderstatus;//订单状态
     private String orderchannel;//订单渠道
     private String vipstatus;//vip状态
     private String viptime;//vip开始时间
     private String endtime;//vip结束时间
     /**
      * oldcanceltime is independent of canceltime. The class never copies or compares them, so one
      * bean may carry both a current and an earlier cancel time.
      */
     private String oldcanceltime;//VIP用户过去时间内退订时间（即使又订购，仍返回该参数）
     private String usertype;//用户类型
     private String effectivetime;//生效时间
     /**
      * pseudocode is the one field name this bean shares with VipUser.
      */
     private String pseudocode;//计费代码
     /**
      * inserttime is filled only by whoever calls setInserttime. The bean does not stamp the
      * current time itself.
      */
     private String inserttime;//插入数据库的时间
     private String bak;//备用字段
     private String activetype;//活动类型


    public String getActivetype() {
        return activetype;
    }

    public void setActivetype(String activetype) {
        this.activetype = activetype;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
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

    public String getOrderchannel() {
        return orderchannel;
    }

    public void setOrderchannel(String orderchannel) {
        this.orderchannel = orderchannel;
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

    public String getPseudocode() {
        return pseudocode;
    }

    public void setPseudocode(String pseudocode) {
        this.pseudocode = pseudocode;
    }

    public String getInserttime() {
        return inserttime;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public String getBak() {
        return bak;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }
}
