/*
 * Plain mutable record of one user's order and flow state, sharing most field names with
 * BussinessHandle but not the VIP fields, and adding fhcpid, fhspid, twicestatus, pcode and
 * sendmonth. It does not inherit from BussinessHandle, so the shared fields (ID, userid, the
 * order, flow and port fields, activetype, cpid, spid and endtime) must be copied one by one.
 * Every value is a String, and no setter validates its input.
 */
package com.meltano.process.bean.flowPort;

public class FlowBussinessHandle {

    /**
     * The field declarations are split around the accessors; their position does not matter to
     * Java, and each field starts as null.
     */
    private String ID;
    private String inserttime;
    private String userid;
    private String province;
    private String area;
    private String ordertime;
    private String canceltime;
    private String orderstatus;
    private String orderchannel;
    private String flowstatus;
    private String flowtime;
    private String flowprestatus;
	/**
	 * sendmonth and pcode also exist in TdFlowSendRecBean as Strings, so they can be passed across
	 * directly.
	 */
	public String getSendmonth() {
		return sendmonth;
	}
	public void setSendmonth(String sendmonth) {
		this.sendmonth = sendmonth;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
	/**
	 * fhcpid and fhspid are kept separately from cpid and spid; setting one pair leaves the other
	 * unchanged.
	 */
	public String getFhcpid() {
		return fhcpid;
	}
	public void setFhcpid(String fhcpid) {
		this.fhcpid = fhcpid;
	}
	public String getFhspid() {
		return fhspid;
	}
	public void setFhspid(String fhspid) {
		this.fhspid = fhspid;
	}
	public String getTwicestatus() {
		return twicestatus;
	}
	public void setTwicestatus(String twicestatus) {
		this.twicestatus = twicestatus;
	}
    //发送标识
    private String activetype;
    //cpid 
    private String cpid;
    private String spid;
    //endtime
    private String endtime;
    //订注重订状态
    private String portStatus;
    //fhcpid,fhspid
    private String fhcpid;
    private String fhspid;
    
    private String twicestatus;
    private String pcode;
    private String sendmonth;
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
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getPortStatus() {
		return portStatus;
	}
	public void setPortStatus(String portStatus) {
		this.portStatus = portStatus;
	}
	/**
	 * As in BussinessHandle, getID makes the bean property ID, and the parameter iD lets setID
	 * assign the field without this.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getInserttime() {
		return inserttime;
	}
	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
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
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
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
	public String getFlowstatus() {
		return flowstatus;
	}
	public void setFlowstatus(String flowstatus) {
		this.flowstatus = flowstatus;
	}
	public String getFlowtime() {
		return flowtime;
	}
	public void setFlowtime(String flowtime) {
		this.flowtime = flowtime;
	}
	public String getFlowprestatus() {
		return flowprestatus;
	}
	public void setFlowprestatus(String flowprestatus) {
		this.flowprestatus = flowprestatus;
	}

    
}
