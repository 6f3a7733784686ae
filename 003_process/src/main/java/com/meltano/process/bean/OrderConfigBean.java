package com.meltano.process.bean;

/**
 * A TB_CHANNELORDER_CONFIG row: the cpid/spid a channel product id (vacproductid) maps to and
 * the table set it goes to (type 1: net tables, otherwise the SDK tables).
 */
public class OrderConfigBean {

	private String vacproductid;
	private String cpid;
	private String spid;
	private String type;

	public String getVacproductid() {
		return vacproductid;
	}

	public void setVacproductid(String vacproductid) {
		this.vacproductid = vacproductid;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
