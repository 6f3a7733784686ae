package com.meltano.process.bean.ftpBean;

/**
 * A file name in TD_FTP_FILERECORD: a downloaded file that is not downloaded again.
 */
public class FtpDownloadFileInfo {

	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
