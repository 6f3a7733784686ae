/*
 * Runs one scheduled pass over CAP incremental files. It reads SFTP connection settings and paths
 * from a classpath properties file, then passes them to two CapSftpFileService runs: first with
 * type DAY and the day local file, then with type MON and the month local file. Both runs share
 * the host, port, credentials, remote path and remote back path. Each run has its own try block,
 * so a failure in the daily pass is logged and the monthly pass still runs.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.service.videoprocess.CapSftpFileService;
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
public class CapSftpFileJob implements Job{

	private static Logger logger = Logger.getLogger(CapSftpFileJob.class);
	private String host = "";
	private int port;
	private String user = "";
	private String pwd = "";
	private String remotePath = "";
	private String remotePathBack = "";
	
	private String dayLocalFile = "";
	private String monthLocalFile = "";
	private String dayLocalBackFile = "";
	private String monthLocalBackFile = "";

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		logger.info("cap增量文件开始处理==================");
		
		Properties pr = new Properties();
		
		InputStream in = CapSftpFileJob.class.getResourceAsStream("/config/videoprocess/capSftpConfig.properties");
		try {
			// Any failure while loading is only printed, including a missing resource or a
			// non-numeric port rejected by parseInt. The fields then keep the values they already
			// held, which on a new instance are empty strings and port 0, and both services are
			// still built from them.
			pr.load(in);
			host = pr.getProperty("ip");
			port = Integer.parseInt(pr.getProperty("port"));
			user = pr.getProperty("user");
			pwd = pr.getProperty("pwd");
			
			// The local file settings are joined to the application path by plain string
			// concatenation, so any separator between the two must come from one of the values.
			dayLocalFile = FileUtil.apppath+pr.getProperty("dayLocalFile");
			monthLocalFile = FileUtil.apppath+pr.getProperty("monthLocalFile");
			
			remotePath = pr.getProperty("remotePath");
			remotePathBack = pr.getProperty("remotePathBack");
			
			dayLocalBackFile = pr.getProperty("dayLocalBackFile");
			monthLocalBackFile = pr.getProperty("monthLocalBackFile");
			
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
		
		CapSftpFileService dayService = new CapSftpFileService(host,port,user,pwd,"DAY",remotePath,dayLocalFile,remotePathBack);
		try {
			dayService.processFiles();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("处理CAP日增量文件失败",e);
		}
		
		CapSftpFileService monService = new CapSftpFileService(host,port,user,pwd,"MON",remotePath,monthLocalFile,remotePathBack);
		try {
			monService.processFiles();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("处理CAP月增量文件失败",e);
		}
		
		logger.info("cap增量文件处理完成");
		
	}
	public static void main(String[] args){
		System.out.println(FileUtil.apppath);
	}	
}
