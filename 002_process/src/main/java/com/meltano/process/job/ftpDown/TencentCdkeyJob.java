/*
 * Reads config/localAddress.properties, the same file AllVipDataJob reads, and builds a
 * YkfileService with the same arguments in the same order before calling parseFiles. Unlike the
 * other jobs, it carries no Quartz annotations.
 */
package com.meltano.process.job.ftpDown;

import com.meltano.process.service.ftpService.YkfileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Without DisallowConcurrentExecution, Quartz may start a second run of this job while one is
 * still going.
 */
public class TencentCdkeyJob implements Job {
	private String ip ;
	private String port ;
	private String userName;
	private String pwd ;
	private String localPath;
	private String remotePath;
	private String type;

	public static void main(String[] args) throws JobExecutionException{

		new TencentCdkeyJob().execute(null);

	}
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		Properties pr = new Properties();
		InputStream in = getClass().getResourceAsStream("/config/localAddress.properties");

		try {
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("localpath");
			remotePath = pr.getProperty("remotepath");
			type = pr.getProperty("type");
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
		// A missing or non-numeric port makes parseInt throw before the service is built.
		YkfileService service = new YkfileService(ip, Integer.parseInt(port), userName, pwd, true, type, remotePath, localPath);
		try {
			service.parseFiles();
		} catch (Exception e) {
			// Errors are printed to standard error and not rethrown.
			e.printStackTrace();
		}
	}

}
