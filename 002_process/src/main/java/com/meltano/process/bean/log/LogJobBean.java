package com.meltano.process.bean.log;

import java.io.Serializable;

/**
 * One row of tb_log_job: a set of log files that LogJob hands to an ILogHandler, which stores each
 * parsed line in {@code tablename} on the bboss pool {@code dbname}. Rows are mapped onto this bean
 * by column name (LogJobDao, log.dao.LogDao), and the scheduler passes it to LogJob under the job
 * data key "data".
 */
public class LogJobBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Job name; also the backup folder of processed files and the name in tl_error_log. */
	private String name;
	/** Quartz cron expression the job runs on. */
	private String cronexpression;
	/** Fully qualified ILogHandler class, created with its no-arg constructor. */
	private String loghandler;
	/**
	 * Comma-separated entries: a local path whose file name may hold * and ?, or
	 * user|password|host[:port]|/remote/path for files fetched over SFTP.
	 */
	private String filepath;
	/** Table the parsed lines go into. */
	private String tablename;
	/** bboss pool of that table. */
	private String dbname;
	/** 0 = enabled. */
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCronexpression() {
		return cronexpression;
	}

	public void setCronexpression(String cronexpression) {
		this.cronexpression = cronexpression;
	}

	public String getLoghandler() {
		return loghandler;
	}

	public void setLoghandler(String loghandler) {
		this.loghandler = loghandler;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "LogJobBean[name=" + name + ", cronexpression=" + cronexpression + ", loghandler="
				+ loghandler + ", tablename=" + tablename + ", dbname=" + dbname + "]";
	}
}
