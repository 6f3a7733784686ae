/*
 * Holds one FTP server's connection settings and order-file settings as plain mutable properties
 * with no checks or defaults. A new object has null strings, port 0 and passive false until each
 * setter is called. Without equals or hashCode, two contexts with the same settings are still
 * distinct objects.
 */
package com.meltano.process.bean.ecbsyn;

/**
 * Settings of one FTP server and its order files: address, login, remote and local folders, the
 * file name pattern, the parse rule and separator, and where reply files go.
 */
public class FtpContext {

	private String host;
	/**
	 * An unset port stays 0, not the standard FTP port 21.
	 */
	private int port;
	private String user;
	private String password;
	private boolean passive;
	/**
	 * ftpDir and localDir are stored as given, with no trailing separator added or checked.
	 */
	private String ftpDir;
	private String localDir;
	/**
	 * rule and separator stay raw text, and splitting lines with them is left to whatever code
	 * reads this context.
	 */
	private String rule;
	private String separator;
	private String flag;
	private String filename;
	/**
	 * backfilePath and backlocalpath are separate from ftpDir and localDir, so reply files can use
	 * other folders.
	 */
	private String backfilePath;
	private String backlocalpath;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isPassive() {
		return passive;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	public String getFtpDir() {
		return ftpDir;
	}

	public void setFtpDir(String ftpDir) {
		this.ftpDir = ftpDir;
	}

	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getBackfilePath() {
		return backfilePath;
	}

	public void setBackfilePath(String backfilePath) {
		this.backfilePath = backfilePath;
	}

	public String getBacklocalpath() {
		return backlocalpath;
	}

	public void setBacklocalpath(String backlocalpath) {
		this.backlocalpath = backlocalpath;
	}
}
