/*
 * Plain mutable record of one user's order, VIP and flow state, with every value, including times
 * and statuses, held as a String. It has no annotations and no behaviour, and no setter validates
 * or converts its input. The format of each value is therefore decided entirely by the code that
 * fills the object.
 */
package com.meltano.process.bean.flowPort;

public class BussinessHandle {
	//发送标识
	private String activetype;
	
	//cpid 
	private String cpid;
	private String spid;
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
	/**
	 * The endtime field used by these accessors is declared further down; Java resolves fields
	 * anywhere in the class, so this ordering has no effect.
	 */
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	//订注重订状态
	private String portStatus;
	public String getPortStatus() {
		return portStatus;
	}
	public void setPortStatus(String portStatus) {
		this.portStatus = portStatus;
	}
	//endtime
	private String endtime;
	/**
	 * Because the first two letters of getID are upper case, JavaBeans introspection names this
	 * property ID rather than id, and any mapping done by property name must use ID.
	 */
	public String getID() {
		return ID;
	}
	/**
	 * The parameter iD differs from the field ID only in case, so the assignment needs no this.
	 */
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
	/**
	 * vipstatus, viptime and vipprestatus exist only in this class and not in FlowBussinessHandle,
	 * so copying data from one class to the other drops them.
	 */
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
	public String getVipprestatus() {
		return vipprestatus;
	}
	public void setVipprestatus(String vipprestatus) {
		this.vipprestatus = vipprestatus;
	}
	public String getFlowprestatus() {
		return flowprestatus;
	}
	public void setFlowprestatus(String flowprestatus) {
		this.flowprestatus = flowprestatus;
	}

	/**
	 * Each field starts as null until its setter runs, so a freshly built instance returns null
	 * from every getter.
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
    private String vipstatus;
    private String viptime;
    private String flowstatus;
    private String flowtime;
    private String vipprestatus;
    private String flowprestatus;
}
