/*
 * Holds one failed order row: the order, user, channel and partner ids, the status, business type
 * and insert time, and the result code and error text returned for it. It implements Serializable
 * with a fixed serialVersionUID. Fields are set through setters or the nine-argument constructor.
 */
package com.meltano.process.bean.spfbEmail;

import java.io.Serializable;

/**
*   实体  PO->数据库对应的  错误订单表
 * */
public class ErrorVipData implements Serializable{

    /**
     * Serialized copies stay readable only while this number is unchanged. Changing it makes older
     * streams fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1466231648538883894L;
    /**
     * id is kept as a String, so a numeric key arrives here as text.
     */
    private String id;//自增主键
    private String orderid;//订单号
    private String userid;//用户Id
    private String channel;//渠道Id
    private String cpid;//合作商
    private String spid;//精准扣费商户号
    private String vipstatus;//订单状态
    private String busitype;//业务类型
    private String inserttime;//插入时间

    /**
     * resultcode and errorinfo are not parameters of the nine-argument constructor. After that
     * constructor runs they stay null until their setters are called.
     */
    private String resultcode;//bss返回结果代码
    private String errorinfo;//错误返回信息 bssDesc

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getErrorinfo() {
        return errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Leaves every field null until setters are called.
     */
    public ErrorVipData() {
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getVipstatus() {
        return vipstatus;
    }

    public void setVipstatus(String vipstatus) {
        this.vipstatus = vipstatus;
    }

    public String getBusitype() {
        return busitype;
    }

    public void setBusitype(String busitype) {
        this.busitype = busitype;
    }

    public String getInserttime() {
        return inserttime;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    /**
     * Arguments are taken in declaration order from id to inserttime and assigned as given, with
     * no null checks.
     */
    public ErrorVipData(String id, String orderid, String userid, String channel, String cpid, String spid, String vipstatus, String busitype, String inserttime) {
        this.id = id;
        this.orderid = orderid;
        this.userid = userid;
        this.channel = channel;
        this.cpid = cpid;
        this.spid = spid;
        this.vipstatus = vipstatus;
        this.busitype = busitype;
        this.inserttime = inserttime;
    }

    /**
     * Lists the nine constructor fields in declaration order, each quoted. resultcode and
     * errorinfo do not appear, and a null field prints as null inside the quotes, for example
     * id='null'.
     */
    @Override
    public String toString() {
        return "ErrorVipData{" +
                "id='" + id + '\'' +
                ", orderid='" + orderid + '\'' +
                ", userid='" + userid + '\'' +
                ", channel='" + channel + '\'' +
                ", cpid='" + cpid + '\'' +
                ", spid='" + spid + '\'' +
                ", vipstatus='" + vipstatus + '\'' +
                ", busitype='" + busitype + '\'' +
                ", inserttime='" + inserttime + '\'' +
                '}';
    }
}
