/*
 * Loads connection settings from config/youkuftpDownAddress.properties, prints host and port, and
 * passes them with a fixed true flag to a YkfileService whose parseFiles does the work. The input
 * stream is closed in finally even when load throws. main runs one pass with a null context.
 */
package com.meltano.process.job.ftpDown;

import com.meltano.process.service.ftpService.YkfileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Quartz will not run this job detail twice at once. Fields are refilled each run and are not
 * stored in the JobDataMap.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpDownloadJobYouku implements Job {

	private static Logger logger = Logger.getLogger(FtpDownloadJobYouku.class);
	private String ip ;
	private String port ;
	private String userName;
	private String pwd ;
	private String localPath;
	private String remotePath;
	private String type;

	public static void main(String[] args) throws JobExecutionException{
		new FtpDownloadJobYouku().execute(null);

	}
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Properties pr = new Properties();
		// Looked up from the root of the class path.
		InputStream in = getClass().getResourceAsStream("/config/youkuftpDownAddress.properties");
		try {
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("localpath");
			remotePath = pr.getProperty("remotepath");
			type = pr.getProperty("type");
			System.out.println(ip+","+port);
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
		// Port must exist and be numeric. Otherwise parseInt throws NumberFormatException before
		// the service is created.
		YkfileService service = new YkfileService(ip, Integer.parseInt(port), userName, pwd, true, type, remotePath, localPath);
		try {
			service.parseFiles();
		} catch (Exception e) {
			// Failures are logged, not rethrown, so the run counts as finished.
			logger.error("解析文件失败", e);
		}
	}

}
