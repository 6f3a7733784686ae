/*
 * Holds one log record as fourteen String properties with plain getters and setters and no logic,
 * so values pass through unchanged and unset ones read as null.
 */
package com.meltano.process.bean.ftpBean;

/**
 * A record of a Youku exit-user log file, stored in tl_crminterlog.
 */
public class YkExituser {

	private String id;
	/**
	 * The property names keep their underscores because the accessors are named getCreate_date,
	 * getPhone_number and so on, so a mapper that matches names sees create_date and phone_number.
	 */
	private String create_date;
	private String phone_number;
	private String log_type;
	private String log_time;
	/**
	 * request_data and response_data take whole payloads as text, with no length limit or format
	 * check applied here.
	 */
	private String request_data;
	private String response_data;
	/**
	 * createtime and create_date are two separate properties; nothing here keeps them in step.
	 */
	private String createtime;
	/**
	 * bak1 to bak5 are five spare text properties whose meaning this class does not fix.
	 */
	private String bak1;
	private String bak2;
	private String bak3;
	private String bak4;
	private String bak5;
	/**
	 * fileName is camel-case, unlike the underscore names above, so its property name is fileName.
	 */
	private String fileName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getLog_type() {
		return log_type;
	}

	public void setLog_type(String log_type) {
		this.log_type = log_type;
	}

	public String getLog_time() {
		return log_time;
	}

	public void setLog_time(String log_time) {
		this.log_time = log_time;
	}

	public String getRequest_data() {
		return request_data;
	}

	public void setRequest_data(String request_data) {
		this.request_data = request_data;
	}

	public String getResponse_data() {
		return response_data;
	}

	public void setResponse_data(String response_data) {
		this.response_data = response_data;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getBak1() {
		return bak1;
	}

	public void setBak1(String bak1) {
		this.bak1 = bak1;
	}

	public String getBak2() {
		return bak2;
	}

	public void setBak2(String bak2) {
		this.bak2 = bak2;
	}

	public String getBak3() {
		return bak3;
	}

	public void setBak3(String bak3) {
		this.bak3 = bak3;
	}

	public String getBak4() {
		return bak4;
	}

	public void setBak4(String bak4) {
		this.bak4 = bak4;
	}

	public String getBak5() {
		return bak5;
	}

	public void setBak5(String bak5) {
		this.bak5 = bak5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
