package com.meltano.process.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * One SFTP session of the upload jobs: login, upload into basePath/directory (created when
 * missing), logout. Host keys are checked against the known_hosts file of the setting
 * sftp.known_hosts, as in Sftp.
 */
public class SftpUtil {
	private static Logger logger = Logger.getLogger(SftpUtil.class);
	private ChannelSftp sftp;
	private Session session;
	private String username;
	private String password;
	private String host;
	private int port;

	public SftpUtil(String username, String password, String host, int port) {
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	/**
	 * A failed login is logged; the uploads that follow then fail.
	 */
	public void login() {
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts(System.getProperty("sftp.known_hosts",
					System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts"));
			session = jsch.getSession(username, host, port);
			session.setPassword(password);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
		} catch (Exception e) {
			logger.error("连接sftp服务器[" + host + ":" + port + "]失败", e);
		}
	}

	public void logout() {
		if (sftp != null) {
			sftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}

	/**
	 * Stores {@code input} as basePath/directory/sftpFileName; each missing folder of directory is
	 * created.
	 */
	public void upload(String basePath, String directory, String sftpFileName, InputStream input) throws Exception {
		if (sftp == null || !sftp.isConnected()) {
			throw new Exception("sftp服务器[" + host + ":" + port + "]未连接");
		}
		sftp.cd(basePath);
		for (String dir : directory.split("/")) {
			if (dir.length() == 0) {
				continue;
			}
			try {
				sftp.cd(dir);
			} catch (SftpException e) {
				sftp.mkdir(dir);
				sftp.cd(dir);
			}
		}
		sftp.put(input, sftpFileName);
	}
}
