/*
 * Eleven fields: Strings plus the ints filesize, pagesize and ftpport, each with a plain getter
 * and setter. Nothing validates a path, size, type or port.
 */
package com.meltano.process.bean;

/**
 * A bill channel of TB_TENCENT_PRE_ORDER_BILL: where its bill files are built and where they are uploaded.
 */
public class TencentBillChannel {

	private String cpid;
	private String spid;
	private String filepath;
	/**
	 * An int with no range check. A value of 0, which is the default when unset, or a negative
	 * value is stored as given, so code that sizes files from it must guard against these.
	 */
	private int filesize;
	/**
	 * Like filesize, an int that reads 0 when unset. A divisor or loop bound taken from it must
	 * handle 0.
	 */
	private int pagesize;
	/**
	 * Text. The bean does not restrict it to any set of values.
	 */
	private String ftptype;
	private String ftpurl;
	private String ftpuser;
	private String ftppwd;
	/**
	 * An int that reads 0 when never set, with no range check. For example, 70000 is stored even
	 * though TCP ports stop at 65535.
	 */
	private int ftpport;
	private String ftpdir;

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

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public String getFtptype() {
		return ftptype;
	}

	public void setFtptype(String ftptype) {
		this.ftptype = ftptype;
	}

	public String getFtpurl() {
		return ftpurl;
	}

	public void setFtpurl(String ftpurl) {
		this.ftpurl = ftpurl;
	}

	public String getFtpuser() {
		return ftpuser;
	}

	public void setFtpuser(String ftpuser) {
		this.ftpuser = ftpuser;
	}

	public String getFtppwd() {
		return ftppwd;
	}

	public void setFtppwd(String ftppwd) {
		this.ftppwd = ftppwd;
	}

	public int getFtpport() {
		return ftpport;
	}

	public void setFtpport(int ftpport) {
		this.ftpport = ftpport;
	}

	public String getFtpdir() {
		return ftpdir;
	}

	public void setFtpdir(String ftpdir) {
		this.ftpdir = ftpdir;
	}
}
