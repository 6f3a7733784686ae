/*
 * Reads connection settings, two head paths and three FTP_*_PATH values from
 * config/transferftp.properties, then hands them with a fixed true flag to an MNPfileService whose
 * parseFiles does the work. The stream is closed in finally whether or not load succeeds. main
 * runs one pass with a null context.
 */
package com.meltano.process.job.ftpDown;

import com.meltano.process.service.ftpService.MNPfileService;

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
 * MNP文件下载解析定时任务
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class MNPDownloadJobCaller  implements Job {

	private static Logger logger = Logger.getLogger(MNPDownloadJobCaller.class);
	private String ip;
	private String port ;
	private String userName;
	private String pwd ;
	private String localHeadPath;
	private String remoteHeadPath;
	private String ftpUnicomPath;
	private String ftpMobilePath;
	private String ftpTelecomPath;
	private String type;

	public static void main(String[] args) throws JobExecutionException {
		new MNPDownloadJobCaller().execute(null);
	}
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		//读取配置文件
		Properties pr = new Properties();
		// Looked up from the root of the class path.
		InputStream in = getClass().getResourceAsStream("/config/transferftp.properties");
		try {
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localHeadPath=pr.getProperty("localHeadPath");
			remoteHeadPath=pr.getProperty("remoteHeadPath");
			// These three keys are upper case, unlike the rest, and Properties lookup is
			// case-sensitive, so they must match exactly.
			ftpUnicomPath=pr.getProperty("FTP_UNICOM_PATH");
			ftpMobilePath=pr.getProperty("FTP_MOBILE_PATH");
			ftpTelecomPath=pr.getProperty("FTP_TELECOM_PATH");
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

		// The argument order differs from YkfileService: the three paths come first and the local
		// head path precedes the remote one. A null or non-numeric port makes parseInt throw
		// before the service exists.
		MNPfileService service=new MNPfileService(ftpUnicomPath, ftpMobilePath, ftpTelecomPath, ip, Integer.parseInt(port),userName, pwd, true, localHeadPath, remoteHeadPath);
		try {
			logger.info("开始下载解析文件");
			service.parseFiles();
		} catch (Exception e) {
			// Failures are logged and swallowed, so Quartz sees the run as finished normally.
			logger.error("解析文件失败", e);
		}
	}

}
