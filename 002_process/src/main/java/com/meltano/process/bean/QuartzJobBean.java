/*
 * A plain holder for one scheduled job's settings: its name, a cron expression and the job class
 * as a fully qualified package and class name, with only getters and setters.
 */
package com.meltano.process.bean;

public class QuartzJobBean {
	//定时器名字
	private String name;
	//Cron表达式
	private String cronexpression;
	//定时器类名  格式为 包名.类名
	private String jobclass;

	public String getName() {
		return name;
	}

	public String getCronexpression() {
		return cronexpression;
	}

	public String getJobclass() {
		return jobclass;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCronexpression(String cronexpression) {
		this.cronexpression = cronexpression;
	}

	public void setJobclass(String jobclass) {
		this.jobclass = jobclass;
	}
}
