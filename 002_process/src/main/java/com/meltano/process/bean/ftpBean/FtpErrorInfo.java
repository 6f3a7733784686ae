package com.meltano.process.bean.ftpBean;

/**
 * A line of a downloaded order file that carries no valid phone number (TD_FTP_ERRORINFO).
 */
public class FtpErrorInfo {

	private String userid;
	private String filename;
	private String reason;
	private String channel;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
