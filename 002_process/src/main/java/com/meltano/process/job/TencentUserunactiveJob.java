/*
 * Quartz job that loads FTP connection settings from a classpath properties file, builds an
 * SpfbService from them with the file type read from the tencentUnactiveType key, and calls its
 * fileUpload with the configured local path. Each run reloads the file and overwrites the instance
 * fields. Upload errors are logged, but errors reading the properties are only printed.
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

public class TencentUserunactiveJob implements Job {

	//	腾讯ftp服务器ip
	private String ip;
	//	腾讯ftp服务器端口
	private String port;
	//	腾讯ftp账户
	private String userName;
	//	腾讯ftp密码
	private String pwd;
	//	本地路径地址
	private String localPath;
	//	对方ftp路径地址
	private String remotePath;
	//	文件类型
	private String type;
	private static Logger logger = Logger.getLogger(TencentUserunactiveJob.class);

	/**
	 * Runs one pass without a scheduler; execute never reads its context, so null is accepted.
	 */
	public static void main(String[] args) throws JobExecutionException {
		new TencentUserunactiveJob().execute(null);
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		Properties pr = new Properties();
		InputStream in = TencentUserunactiveJob.class.getResourceAsStream("/config/spfbUserDetailAddress.properties");

		try {
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("localpath");
			remotePath = pr.getProperty("remotepath");
			type = pr.getProperty("tencentUnactiveType");
			// The port value must parse as a decimal integer, otherwise NumberFormatException
			// leaves execute, since neither catch here handles it.
			SpfbService spfb= new SpfbService(ip, Integer.parseInt(port), userName, pwd, remotePath, localPath, type);
			try {
				spfb.fileUpload(localPath);
			}catch (Exception e){
				e.printStackTrace();
				logger.error("解析文件失败", e);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
