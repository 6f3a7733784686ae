/*
 * Uploads files with Apache Commons Net and stores the outcome in instance fields, so an instance
 * serves one upload at a time and its getters are read after UpBillFiles returns. No path throws:
 * each failure goes through fail, which sets a code and message and returns false.
 */
package com.meltano.process.util.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;

/**
 * Uploads bill files over FTP. After UpBillFiles, errorcode and errorinfo tell the outcome
 * ("0" success).
 */
public class FtpUtil {

	private static Logger logger = Logger.getLogger(FtpUtil.class);

	private String errorcode;
	private String errorinfo;

	/**
	 * Sends the comma-separated files of the local folder filepath into the remote folder ftppath,
	 * which is made if missing.
	 */
	public boolean UpBillFiles(String url, String user, String pwd, int port, String ftppath, String filepath, String filenames) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(url, port);
			if (!ftp.login(user, pwd)) {
				return fail("1", "FTP登录失败");
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (ftppath != null && !"".equals(ftppath)) {
				for (String dir : ftppath.split("/")) {
					// Walks one segment at a time, entering it or else creating then entering it;
					// empty segments from leading, trailing or doubled slashes are skipped, e.g.
					// /bill/out/ yields bill and out.
					if (!"".equals(dir) && !ftp.changeWorkingDirectory(dir) && !(ftp.makeDirectory(dir) && ftp.changeWorkingDirectory(dir))) {
						return fail("2", "FTP目录异常：" + ftppath);
					}
				}
			}
			// Stops at the first failing file, leaving earlier files uploaded; a null filenames
			// throws here and ends as code 9.
			for (String filename : filenames.split(",")) {
				try (InputStream in = new FileInputStream(new File(filepath, filename))) {
					if (!ftp.storeFile(filename, in)) {
						return fail("3", "FTP上传失败：" + filename);
					}
				}
			}
			ftp.logout();
			errorcode = "0";
			errorinfo = "成功";
			return true;
		} catch (Exception e) {
			logger.error("FTP上传异常", e);
			return fail("9", "FTP上传异常：" + e.getMessage());
		} finally {
			// Disconnect errors are swallowed so they cannot replace the result already returned.
			try {
				ftp.disconnect();
			} catch (Exception e) {
			}
		}
	}

	private boolean fail(String code, String info) {
		errorcode = code;
		errorinfo = info;
		logger.info(info);
		return false;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}
}
