/*
 * Log record for one order call. It holds identifiers, the user, the response code and text, the
 * product code, the call and flow status, end and flow times, and the cpid/spid pair. All of these
 * are Strings in plain accessor pairs with no checks.
 */
package com.meltano.process.bean.flowPort;

public class TencentRecordlogBean {

    /**
     * id and busiid are separate values; nothing in this class links one to the other.
     */
    private String id;
    private String busiid;
    private String inserttime;
    private String updatetime;
    private String userid;
    private String orderid;
    private String reponsecode;
    private String reponseinfo;
    private String pcode;
    /**
     * Although CallPortStatus starts with a capital, getCallPortStatus gives the bean property
     * callPortStatus, because introspection lowers the first letter when the second is lower case.
     */
    private String CallPortStatus;
    private String flowstatus;
    private String endtime;
    private String flowtime;

    
    //发送标识
    private String activetype;
    
    //cpid 
    private String cpid;
    private String spid;

	/**
	 * The same activetype, cpid and spid trio appears in TdFlowSendRecBean and in both handle
	 * classes, each time as a separate String that must be copied explicitly.
	 */
	public String getActivetype() {
		return activetype;
	}
	public void setActivetype(String activetype) {
		this.activetype = activetype;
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
	public String getFlowtime() {
		return flowtime;
	}
	public void setFlowtime(String flowtime) {
		this.flowtime = flowtime;
	}
	public String getFlowstatus() {
		return flowstatus;
	}
	public void setFlowstatus(String flowstatus) {
		this.flowstatus = flowstatus;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getCallPortStatus() {
		return CallPortStatus;
	}
	/**
	 * The parameter callPortStatus differs from the field only in case, so the assignment needs no
	 * this.
	 */
	public void setCallPortStatus(String callPortStatus) {
		CallPortStatus = callPortStatus;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBusiid() {
		return busiid;
	}
	public void setBusiid(String busiid) {
		this.busiid = busiid;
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
}
