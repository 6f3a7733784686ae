package com.meltano.process.bean.log;

import java.util.Date;

/**
 * One log line that could not be parsed, written to tl_error_log by dao.common.LogDao.saveErrorLog
 * (its #[name], #[filename], #[line], #[errorinfo] placeholders are these properties).
 */
public class LogErrorBean {

	/** Name of the log job (tb_log_job.name). */
	private String name;
	/** Name of the log file the line came from. */
	private String filename;
	/** The line as read. */
	private String line;
	/** Why it failed. */
	private String errorinfo;
	/** When the failure was seen (the insert itself stores sysdate). */
	private Date inserttime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public Date getInserttime() {
		return inserttime;
	}

	public void setInserttime(Date inserttime) {
		this.inserttime = inserttime;
	}
}
