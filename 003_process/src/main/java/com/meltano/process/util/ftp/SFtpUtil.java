package com.meltano.process.util.ftp;

import java.io.File;

import org.apache.log4j.Logger;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Uploads bill files over SFTP. After UpBillFiles, errorcode and errorinfo tell the outcome
 * ("0" success). Host keys come from the known_hosts file named by the setting sftp.known_hosts
 * (by default ~/.ssh/known_hosts).
 */
public class SFtpUtil {

	private static Logger logger = Logger.getLogger(SFtpUtil.class);

	private String errorcode;
	private String errorinfo;

	/**
	 * Sends the comma-separated files of the local folder filepath into the remote folder ftppath,
	 * which is made if missing.
	 */
	public boolean UpBillFiles(String url, String user, String pwd, int port, String ftppath, String filepath, String filenames) {
		Session session = null;
		ChannelSftp sftp = null;
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts(System.getProperty("sftp.known_hosts", System.getProperty("user.home") + "/.ssh/known_hosts"));
			session = jsch.getSession(user, url, port);
			session.setPassword(pwd);
			session.connect(30000);
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			if (ftppath != null && !"".equals(ftppath)) {
				for (String dir : ftppath.split("/")) {
					if (!"".equals(dir)) {
						try {
							sftp.cd(dir);
						} catch (Exception e) {
							sftp.mkdir(dir);
							sftp.cd(dir);
						}
					}
				}
			}
			for (String filename : filenames.split(",")) {
				sftp.put(new File(filepath, filename).getPath(), filename);
			}
			errorcode = "0";
			errorinfo = "成功";
			return true;
		} catch (Exception e) {
			logger.error("SFTP上传异常", e);
			errorcode = "9";
			errorinfo = "SFTP上传异常：" + e.getMessage();
			return false;
		} finally {
			if (sftp != null) {
				sftp.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}
	}

	public String getErrorcode() {
		return errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}
}
