/*
 * Reads connection settings from config/localAddress.properties on the classpath and passes them,
 * with a fixed true flag, to a YkfileService whose parseFiles does the work. main runs one pass
 * with a null context, which execute never reads.
 */
package com.meltano.process.job.ftpDown;

import com.meltano.process.service.ftpService.YkfileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Quartz will not overlap runs of one job detail. The fields below are not in the JobDataMap, so
 * none of them outlives a run.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class AllVipDataJob implements Job {
	
	private String ip ;
	private String port ;
	private String userName;
	private String pwd ;
	private String localPath;
	private String remotePath;
	private String type;

	public static void main(String[] args) throws JobExecutionException{
		new AllVipDataJob().execute(null);

	}
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		Properties pr = new Properties();
		// TencentCdkeyJob reads the same file.
		try (InputStream in = getClass().getResourceAsStream("/config/localAddress.properties")) {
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
		}
		// A missing or non-numeric port, including the null left by a failed load, makes parseInt
		// throw before the service is built.
		YkfileService service = new YkfileService(ip, Integer.parseInt(port), userName, pwd, true, type, remotePath, localPath);
		try {
			service.parseFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
