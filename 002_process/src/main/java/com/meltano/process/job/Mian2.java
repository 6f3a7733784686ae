/*
 * Opens an FTP connection once, using host and port from the system properties mian2.ftp.host and
 * mian2.ftp.port when they are set.
 */
package com.meltano.process.job;

import com.meltano.process.util.FtpUtil;

public class Mian2 {

	public static void main(String[] args) throws Exception {
		FtpUtil ftpUtil = new FtpUtil();
		ftpUtil.connect(System.getProperty("mian2.ftp.host", "10.199.99.164"),Integer.getInteger("mian2.ftp.port", 21),"ftpuser2","<password>");
	}
}
