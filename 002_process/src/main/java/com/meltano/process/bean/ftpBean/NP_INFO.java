/*
 * Holds one number-portability record of twelve string fields, with accessors and two
 * constructors. An instance can be built empty and filled through setters, or filled in one step
 * by the twelve-argument constructor. Field and accessor names keep the upper-case underscore
 * form, so the getters read getOPERATE_TYPE and so on. toString prints every field for logging.
 */
package com.meltano.process.bean.ftpBean;

public class NP_INFO {
	/**
	 * 携号转网 - 操作类型
	 */
	private String OPERATE_TYPE;
	/**
	 * 携号转网 - 服务号码
	 */
	private String SERVICE_NUM;
	/**
	 * 携号转网 - 携入运营商代码
	 */
	private String PORT_IN_ID;
	/**
	 * 携号转网 - 携出运营商代码
	 */
	private String PORT_OUT_ID;
	/**
	 * 携号转网 - 归属运营商代码
	 */
	private String HOME_NET;
	/**
	 * 携号转网 - 号码服务类型
	 */
	private String SERVICE_TYPE;
	/**
	 * 携号转网 - 号码网络类型
	 */
	private String NET_TYPE;
	/**
	 * 携号转网信息 - 区域编码
	 */
	private String REGION_CODE;
	/**
	 * 携号转网信息 - 省份代码
	 */
	private String PROVINCE_CODE;
	/**
	 * 携号转网信息 - 地市代码
	 */
	private String CITY_CODE;
	/**
	 * 携号转网信息 - 业务生效时间
	 */
	private String ACTIVE_TIME;
	/**
	 * 携号转网信息 - 业务失效时间
	 */
	private String INACTIVE_TIME;

	public String getOPERATE_TYPE() {
		return OPERATE_TYPE;
	}

	/**
	 * Each setter parameter shadows the field of the same name, so the this prefix is what directs
	 * the assignment to the field.
	 */
	public void setOPERATE_TYPE(String OPERATE_TYPE) {
		this.OPERATE_TYPE = OPERATE_TYPE;
	}

	public String getSERVICE_NUM() {
		return SERVICE_NUM;
	}

	public void setSERVICE_NUM(String SERVICE_NUM) {
		this.SERVICE_NUM = SERVICE_NUM;
	}

	public String getPORT_IN_ID() {
		return PORT_IN_ID;
	}

	public void setPORT_IN_ID(String PORT_IN_ID) {
		this.PORT_IN_ID = PORT_IN_ID;
	}

	public String getPORT_OUT_ID() {
		return PORT_OUT_ID;
	}

	public void setPORT_OUT_ID(String PORT_OUT_ID) {
		this.PORT_OUT_ID = PORT_OUT_ID;
	}

	public String getHOME_NET() {
		return HOME_NET;
	}

	public void setHOME_NET(String HOME_NET) {
		this.HOME_NET = HOME_NET;
	}

	public String getSERVICE_TYPE() {
		return SERVICE_TYPE;
	}

	public void setSERVICE_TYPE(String SERVICE_TYPE) {
		this.SERVICE_TYPE = SERVICE_TYPE;
	}

	public String getNET_TYPE() {
		return NET_TYPE;
	}

	public void setNET_TYPE(String NET_TYPE) {
		this.NET_TYPE = NET_TYPE;
	}

	public String getREGION_CODE() {
		return REGION_CODE;
	}

	public void setREGION_CODE(String REGION_CODE) {
		this.REGION_CODE = REGION_CODE;
	}

	public String getPROVINCE_CODE() {
		return PROVINCE_CODE;
	}

	public void setPROVINCE_CODE(String PROVINCE_CODE) {
		this.PROVINCE_CODE = PROVINCE_CODE;
	}

	public String getCITY_CODE() {
		return CITY_CODE;
	}

	public void setCITY_CODE(String CITY_CODE) {
		this.CITY_CODE = CITY_CODE;
	}

	public String getACTIVE_TIME() {
		return ACTIVE_TIME;
	}

	public void setACTIVE_TIME(String ACTIVE_TIME) {
		this.ACTIVE_TIME = ACTIVE_TIME;
	}

	public String getINACTIVE_TIME() {
		return INACTIVE_TIME;
	}

	public void setINACTIVE_TIME(String INACTIVE_TIME) {
		this.INACTIVE_TIME = INACTIVE_TIME;
	}

	/**
	 * This constructor is needed because declaring the twelve-argument constructor removes Java's
	 * implicit no-argument one. Without it, new NP_INFO() would not compile.
	 */
	public NP_INFO() {
	}

	/**
	 * The arguments are positional and all of type String. Swapping two of them, such as
	 * PORT_IN_ID and PORT_OUT_ID, still compiles and stores each value in the other's field.
	 */
	public NP_INFO(String OPERATE_TYPE, String SERVICE_NUM, String PORT_IN_ID, String PORT_OUT_ID, String HOME_NET, String SERVICE_TYPE, String NET_TYPE, String REGION_CODE, String PROVINCE_CODE, String CITY_CODE, String ACTIVE_TIME, String INACTIVE_TIME) {
		// Each parameter shadows its field. Without the this prefix, the parameter would be
		// assigned to itself and the field would stay null.
		this.OPERATE_TYPE = OPERATE_TYPE;
		this.SERVICE_NUM = SERVICE_NUM;
		this.PORT_IN_ID = PORT_IN_ID;
		this.PORT_OUT_ID = PORT_OUT_ID;
		this.HOME_NET = HOME_NET;
		this.SERVICE_TYPE = SERVICE_TYPE;
		this.NET_TYPE = NET_TYPE;
		this.REGION_CODE = REGION_CODE;
		this.PROVINCE_CODE = PROVINCE_CODE;
		this.CITY_CODE = CITY_CODE;
		this.ACTIVE_TIME = ACTIVE_TIME;
		this.INACTIVE_TIME = INACTIVE_TIME;
	}

	/**
	 * A null field prints as 'null' inside quotes, the same as the literal text null.
	 */
	@Override
	public String toString() {
		return "NP_INFO{" +
				"OPERATE_TYPE='" + OPERATE_TYPE + '\'' +
				", SERVICE_NUM='" + SERVICE_NUM + '\'' +
				", PORT_IN_ID='" + PORT_IN_ID + '\'' +
				", PORT_OUT_ID='" + PORT_OUT_ID + '\'' +
				", HOME_NET='" + HOME_NET + '\'' +
				", SERVICE_TYPE='" + SERVICE_TYPE + '\'' +
				", NET_TYPE='" + NET_TYPE + '\'' +
				", REGION_CODE='" + REGION_CODE + '\'' +
				", PROVINCE_CODE='" + PROVINCE_CODE + '\'' +
				", CITY_CODE='" + CITY_CODE + '\'' +
				", ACTIVE_TIME='" + ACTIVE_TIME + '\'' +
				", INACTIVE_TIME='" + INACTIVE_TIME + '\'' +
				'}';
	}
}
