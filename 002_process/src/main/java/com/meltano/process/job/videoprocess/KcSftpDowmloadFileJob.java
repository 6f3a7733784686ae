/*
 * Quartz job that reads SFTP settings from boyuansftpConfig.properties on every run. It passes the
 * host, port, credentials, remote path and day local file to a single KcSftpDowmloadFileService
 * call. Failures from that service are printed and logged rather than thrown, so execute completes
 * normally.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.service.videoprocess.KcSftpDowmloadFileService;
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
public class KcSftpDowmloadFileJob implements Job{

	private static Logger logger = Logger.getLogger(KcSftpDowmloadFileJob.class);
	private String host = "";
	private int port;
	private String user = "";
	private String pwd = "";
	private String remotePath = "";
	private String dayLocalFile = "";

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		logger.info("铂源日增量文件开始处理==================");
		Properties pr = new Properties();
		InputStream in = KcSftpDowmloadFileJob.class.getResourceAsStream("/config/videoprocess/boyuansftpConfig.properties");
		try {
			// Load errors, such as a missing resource or a non-numeric port, are only printed. The
			// service is then built from the fields' previous values, which on a new instance are
			// empty strings and port 0.
			pr.load(in);
			host = pr.getProperty("ip");
			port = Integer.parseInt(pr.getProperty("port"));
			user = pr.getProperty("user");
			pwd = pr.getProperty("pwd");
			
			// The application path is joined to the property by plain string concatenation.
			dayLocalFile = FileUtil.apppath+pr.getProperty("dayLocalFile");
			remotePath = pr.getProperty("remotePath");
			System.out.println(host+","+port);
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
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
		KcSftpDowmloadFileService dayService = new KcSftpDowmloadFileService(host,port,user,pwd,remotePath,dayLocalFile);
		try {
			dayService.processFiles();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("处理集约平台日增量文件失败",e);
		}
		logger.info("集约平台增量文件处理完成");
	}
	
}
