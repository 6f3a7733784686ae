/*
 * Runs as a Quartz job that loads FTP host, port, credentials, transfer type and backup paths from
 * a classpath properties file on each run, then hands them to YkfileService to upload the local
 * backup directory. The annotations stop Quartz from running two instances at once.
 */
package com.meltano.process.job.ftpUpload;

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

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadlnBack implements Job {
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	private String localPath;
	private String remotePath;
	private String type;
	private static Logger logger = Logger.getLogger(FtpUploadlnBack.class);
	public static void main(String[] args) throws JobExecutionException {
		/**
		 * 测试函数
		 */
		FtpUploadlnBack ftp = new FtpUploadlnBack(); 
		// The context argument is unused by execute, so null is enough for a manual run.
		ftp.execute(null);
	}
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		Properties pr=new Properties();
		InputStream in=getClass().getResourceAsStream("/config/lnFtpAddress.properties");
		try {
			// If the resource is missing, in is null and load throws NullPointerException, which
			// is not an IOException and so leaves execute.
			pr.load(in);
			ip=pr.getProperty("ip");
			port=pr.getProperty("port");
			userName=pr.getProperty("username"); 
		    pwd=pr.getProperty("pwd");
			localPath=pr.getProperty("backLocalpath");
			remotePath=pr.getProperty("remotepathBack");
			type=pr.getProperty("type");
			// Writes the loaded host and port to standard output so a manual run shows which
			// server is targeted.
			System.out.println(ip+","+port);
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Port is parsed here, so a missing or non-numeric port throws NumberFormatException
		// before any connection.
		YkfileService service=new YkfileService(ip,Integer.parseInt(port),userName,pwd,true,type,remotePath,localPath);

		try{
			// Any failure inside the upload is logged and swallowed, and the job still completes
			// normally.
			service.fileUpload(localPath);
		}catch(Exception e){
            logger.error("解析文件失败", e);
        }
	}

}
