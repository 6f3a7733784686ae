/*
 * Runs as a Quartz job that uploads files over FTP using connection settings read fresh on every
 * run from a classpath properties file. execute loads host, port, credentials, transfer type and
 * the local and remote backup paths into instance fields, builds a YkfileService from them and
 * asks it to upload everything under the local path. The class annotations stop Quartz from
 * running two instances at once. Upload exceptions are only logged, so a failed transfer never
 * reaches the scheduler as a job failure.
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
public class FtpUploadfjBack implements Job {
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	private String localPath;
	private String remotePath;
	private String type ;
	private static Logger logger = Logger.getLogger(FtpUploadfjBack.class);
	
	public static void main(String[] args) throws JobExecutionException {
		/*
		 * 测试函数
		 */
		FtpUploadfjBack ftp = new FtpUploadfjBack(); 
		// execute never reads the context, so passing null works for a manual run.
		ftp.execute(null);
	}
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
    	Properties pr = new Properties();
		InputStream in = getClass().getResourceAsStream("/config/fjFtpAddress.properties");
		try {
			// A missing resource leaves in null, and load then throws NullPointerException, which
			// the IOException handler does not catch.
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("backLocalpath");
			remotePath = pr.getProperty("remotepathBack");
			type = pr.getProperty("type");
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
		// An absent port key leaves port null and parseInt throws NumberFormatException out of
		// execute.
		YkfileService service = new YkfileService(ip,Integer.parseInt(port),userName,pwd,true,type,remotePath,localPath);

		try{
			service.fileUpload(localPath);
		}catch(Exception e){
            logger.error("解析文件失败", e);
        }
	}

}
