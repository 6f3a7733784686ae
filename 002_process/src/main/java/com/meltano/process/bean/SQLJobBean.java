/*
 * A plain holder for one scheduled SQL job: its name, the SQL text, a stored-procedure flag, a
 * cron expression and the target database name.
 */
package com.meltano.process.bean;

public class SQLJobBean {
	//定时器名字
	private String name;
	//需要执行的sql语句
	private String sql;
	//是否是存储过程  0：是存储过程  1:不是存储过程
	private int isprocedure;
	//Cron表达式
	private String cronexpression;
	//数据库名字
	private String dbname;

	public String getName() {
		return name;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * An unset flag reads as 0, which by the field's comment means stored procedure, so plain SQL
	 * jobs must set 1 explicitly.
	 */
	public int getIsprocedure() {
		return isprocedure;
	}

	public String getCronexpression() {
		return cronexpression;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setIsprocedure(int isprocedure) {
		this.isprocedure = isprocedure;
	}

	public void setCronexpression(String cronexpression) {
		this.cronexpression = cronexpression;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}
}
