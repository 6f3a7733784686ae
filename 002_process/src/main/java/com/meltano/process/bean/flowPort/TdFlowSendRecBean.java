/*
 * Records one send attempt for a user's order: the identifiers sent, the response code and text
 * returned, failure and send-round markers, a callback field and the send month. The markers are
 * plain text, so callers test them with String equality, and nothing here restricts them to the
 * values given in the field comments.
 */
package com.meltano.process.bean.flowPort;

public class TdFlowSendRecBean {

    //户id
    private String bhid;
    //插入时间
    private String inserttime;
    //修改时间
    private String updatetime;
    //用户手机号
    private String userid;
    //订单号
    private String orderid;
    //状态码
    private String reponsecode;
    //处理信息
    private String reponseinfo;
    //产品编码
    private String pcode;
    //bss描述信息
    private String bssdesc;
    //失败标志   1 失败
    private String failstatus;
    //cpid
    private String cpid;
    //spid
    private String spid;
    //发送标识
    private String activetype;
    //第一次发送  1 第二次发送  2
    private String sendtype;
    /**
     * hhascallback and sendmonth have no fixed set of values in this class, and both stay null
     * until set.
     */
    private String hhascallback;
    private String sendmonth;
	/**
	 * The sendmonth accessors come right after the field declarations, but declaration order has
	 * no effect on how they work.
	 */
	public String getSendmonth() {
		return sendmonth;
	}
	public void setSendmonth(String sendmonth) {
		this.sendmonth = sendmonth;
	}
	/**
	 * bhid and userid are independent fields; setting one neither looks up nor fills the other.
	 */
	public String getBhid() {
		return bhid;
	}
	public void setBhid(String bhid) {
		this.bhid = bhid;
	}
	public String getInserttime() {
		return inserttime;
	}
	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	/**
	 * Mapping by bean property follows the accessor names, so any mapper must use reponsecode and
	 * reponseinfo exactly as written here.
	 */
	public String getReponsecode() {
		return reponsecode;
	}
	public void setReponsecode(String reponsecode) {
		this.reponsecode = reponsecode;
	}
	public String getReponseinfo() {
		return reponseinfo;
	}
	public void setReponseinfo(String reponseinfo) {
		this.reponseinfo = reponseinfo;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
	public String getBssdesc() {
		return bssdesc;
	}
	public void setBssdesc(String bssdesc) {
		this.bssdesc = bssdesc;
	}
	public String getFailstatus() {
		return failstatus;
	}
	public void setFailstatus(String failstatus) {
		this.failstatus = failstatus;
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
	public String getActivetype() {
		return activetype;
	}
	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}
	public String getSendtype() {
		return sendtype;
	}
	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}
	public String getHhascallback() {
		return hhascallback;
	}
	public void setHhascallback(String hhascallback) {
		this.hhascallback = hhascallback;
	}

}
