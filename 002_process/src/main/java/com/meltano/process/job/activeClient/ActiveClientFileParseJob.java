/*
 * Quartz job that reads the local download and backup directories from the same properties file as
 * the download job. It builds an ActiveClinetSftpService from those two paths, then parses the
 * downloaded files and runs censusFtpRec. Unlike the download job, a failure while loading the
 * config is printed but does not end the run. The service is then built with the empty-string
 * defaults.
 */
package com.meltano.process.job.activeClient;

import com.meltano.process.service.activeClient.ActiveClinetSftpService;
import com.frameworkset.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ActiveClientFileParseJob implements Job {
	private static Logger logger = Logger.getLogger("activeclient");
	
	private String localFilePath = "";
	private String localFileBakPath = "";
	
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String jobname = "活跃客户SFTP文件下载JOB";
		logger.info(jobname + "启动");
		
		// 初始化本地文件路径
		Properties pr = new Properties();
		InputStream in = ActiveClientFileParseJob.class.getResourceAsStream("/config/activeclient/activeClientFtp.properties");
		try {
			pr.load(in);
			localFilePath = FileUtil.apppath + pr.getProperty("localFilePath");
			localFileBakPath = FileUtil.apppath + pr.getProperty("localFileBakPath");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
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
		
		try {
			ActiveClinetSftpService service = new ActiveClinetSftpService(localFilePath, localFileBakPath);
			// censusFtpRec runs only after parseFiles returns normally; an exception during
			// parsing skips it and is logged in the catch below.
			service.parseFiles();
			service.censusFtpRec();
			logger.info(jobname + "处理完成");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(jobname + "出现异常，" + e.getMessage(), e);
		}
	}
	
	public static void main(String[] args) {
		System.out.println(FileUtil.apppath);
	}
}
