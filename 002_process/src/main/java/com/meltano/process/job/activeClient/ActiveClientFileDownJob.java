/*
 * Quartz job that, on each run, loads SFTP connection settings and local directory paths from a
 * classpath properties file, then passes them to ActiveClinetSftpService and calls downFiles to
 * fetch the remote files. Because of the two annotations, Quartz does not run two copies of this
 * job at once. Local paths are FileUtil.apppath followed by the relative value from the file. A
 * failure while loading the config ends the run after printing the stack trace, and a failure
 * during the download is logged to the "activeclient" logger.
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
public class ActiveClientFileDownJob implements Job {
	private static Logger logger = Logger.getLogger("activeclient");
	/**
	 * Every execute call writes these fields first and reads them once, when the service is built,
	 * so no value in them has to survive from one run to the next.
	 */
	private String host = "";
	private int port;
	private String user = "";
	private String pwd = "";
	
	
	private String remotePath = "";
	private String remoteBakPath = "";
	private String localFilePath = "";
	private String localFileBakPath = "";
	
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String jobname = "活跃客户SFTP文件下载JOB";
		logger.info(jobname + "启动");
		
		// 初始化ftp连接信息
		Properties pr = new Properties();
		// Config is reread on every run. A missing file or a bad port is printed and this run is
		// skipped, so the service below never runs with incomplete values.
		InputStream in = ActiveClientFileDownJob.class.getResourceAsStream("/config/activeclient/activeClientFtp.properties");
		try {
			pr.load(in);
			host = pr.getProperty("ip");
			// A missing port passes null to parseInt and a non-numeric one fails too; both throw
			// NumberFormatException, which the generic catch below handles.
			port = Integer.parseInt(pr.getProperty("port"));
			user = pr.getProperty("user");
			pwd = pr.getProperty("pwd");
			remotePath = pr.getProperty("remotePath");
			remoteBakPath = pr.getProperty("remoteBakPath");
			// If the key is missing, getProperty returns null, and the concatenation leaves the
			// text "null" at the end of the path.
			localFilePath = FileUtil.apppath + pr.getProperty("localFilePath");
			localFileBakPath = FileUtil.apppath + pr.getProperty("localFileBakPath");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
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
			ActiveClinetSftpService service = new ActiveClinetSftpService(host, port, user, pwd, remotePath, remoteBakPath, localFilePath, localFileBakPath);
			service.downFiles();
			logger.info(jobname + "处理完成");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(jobname + "出现异常，" + e.getMessage(), e);
		}
	}
	
	/**
	 * Prints the base directory that the local paths are built on, as a check outside the
	 * scheduler.
	 */
	public static void main(String[] args) {
		System.out.println(FileUtil.apppath);
	}
}
