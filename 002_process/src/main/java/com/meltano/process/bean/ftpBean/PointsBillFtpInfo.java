/*
 * Holds one set of FTP connection and path settings as eight String properties with plain getters
 * and setters; nothing here connects, checks or fills in a default.
 */
package com.meltano.process.bean.ftpBean;

/**
 * FTP settings of the points-mall bill check (row jobname pointBill of TB_POINTS_BILL).
 */
public class PointsBillFtpInfo {

	private String channel;
	private String host;
	/**
	 * The port is text; no numeric conversion or range check happens here, so an empty or
	 * non-numeric value passes through unchanged.
	 */
	private String port;
	private String ftpusername;
	/**
	 * Held and returned exactly as set, and toString is not overridden.
	 */
	private String pwd;
	private String localPath;
	/**
	 * The download and upload remote paths are separate properties, each returned as given with no
	 * separator added.
	 */
	private String remoteDownPath;
	private String remoteUploadPath;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getFtpusername() {
		return ftpusername;
	}

	public void setFtpusername(String ftpusername) {
		this.ftpusername = ftpusername;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRemoteDownPath() {
		return remoteDownPath;
	}

	public void setRemoteDownPath(String remoteDownPath) {
		this.remoteDownPath = remoteDownPath;
	}

	public String getRemoteUploadPath() {
		return remoteUploadPath;
	}

	public void setRemoteUploadPath(String remoteUploadPath) {
		this.remoteUploadPath = remoteUploadPath;
	}
}
