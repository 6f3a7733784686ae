/*
 * Quartz job that reads FTP settings and local and remote paths from the classpath file
 * /config/spfbUserDetailAddress.properties. It builds an SpfbService from them, passing the qqlist
 * property as the type, and calls fileUpload with the local path. The fields hold the values read
 * on the latest run.
 */
package com.meltano.process.job;

import com.meltano.process.service.ftpService.SpfbService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class Qqmlist0914 implements Job {
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	private String localPath;
	private String remotePath;
	private String type;

	private static Logger logger = Logger.getLogger(Qqmlist0914.class);

	public static void main(String[] args) throws JobExecutionException {
		new Qqmlist0914().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		Properties pr = new Properties();
		InputStream in = Qqmlist0914.class.getResourceAsStream("/config/spfbUserDetailAddress.properties");
		try {
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("localpath");
			remotePath = pr.getProperty("remotepath");
			type = pr.getProperty("qqlist");
			// A missing or non-numeric port makes Integer.parseInt throw NumberFormatException.
			// Neither catch handles it, so it leaves execute.
			SpfbService spfb = new SpfbService(ip,
					Integer.parseInt(port), userName, pwd, remotePath,
					localPath, type);
			// Upload failures are logged and swallowed, so execute returns normally.
			try {
				spfb.fileUpload(localPath);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("解析文件失败", e);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is null when the resource is missing, and this check keeps the finally
			// block from failing in that case.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}
}
