/*
 * Carries one bill attempt's column values, with no checks or defaults beyond Java's own: the two
 * count fields start at 0 and the Strings at null. Values go in and out through the setters and
 * getters unchanged.
 */
package com.meltano.process.bean;

/**
 * One bill attempt of a channel, a row of TD_TENCENT_PRE_ORDER_BILL.
 */
public class TencentBillLog {

	private String id;
	/**
	 * The date is kept as text, not as a Date, so its format is whatever the writer puts in;
	 * nothing here parses it.
	 */
	private String billdate;
	private String billtype;
	private String cpid;
	private String spid;
	/**
	 * The count fields are primitive ints, so a count that was never set reads 0.
	 */
	private int datacounts;
	private int filecounts;
	/**
	 * The file names are one String, next to filecounts, which holds a number; nothing here keeps
	 * the two consistent.
	 */
	private String files;
	private String filepath;
	/**
	 * Status, result code and error text are separate Strings; their values are chosen by the code
	 * that fills the row.
	 */
	private String status;
	private String resultcode;
	private String errorinfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBilldate() {
		return billdate;
	}

	public void setBilldate(String billdate) {
		this.billdate = billdate;
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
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

	public int getDatacounts() {
		return datacounts;
	}

	public void setDatacounts(int datacounts) {
		this.datacounts = datacounts;
	}

	public int getFilecounts() {
		return filecounts;
	}

	public void setFilecounts(int filecounts) {
		this.filecounts = filecounts;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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
}
