/*
 * Quartz job with the same flow as the other upload job: it reads the shared properties file,
 * takes the file type from the unicomlist key, builds an SpfbService and calls fileUpload on the
 * local path. Upload exceptions are logged and swallowed, so Quartz never sees a failed run from
 * them.
 */
package com.meltano.process.job;

import com.meltano.process.service.ftpService.SpfbService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class Unicomlist0914 implements Job{

	//	ftp服务器ip
	private String ip;
	//	ftp服务器端口
	private String port;
	//	ftp账户
	private String userName;
	//	ftp密码
	private String pwd;
	//	本地路径地址
	private String localPath;
	//	对方ftp路径地址
	private String remotePath;
	//	文件类型
	private String type;
	private static Logger logger = Logger.getLogger(Unicomlist0914.class);

	public static void main(String[] args) throws JobExecutionException {
		// Passing null works because execute does not touch the context.
		new Unicomlist0914().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		Properties pr = new Properties();
		InputStream in = Unicomlist0914.class.getResourceAsStream("/config/spfbUserDetailAddress.properties");

		try {
			pr.load(in);
			ip = pr.getProperty("ip");
			port = pr.getProperty("port");
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("localpath");
			remotePath = pr.getProperty("remotepath");
			type = pr.getProperty("unicomlist");
			SpfbService spfb= new SpfbService(ip, Integer.parseInt(port), userName, pwd, remotePath, localPath, type);
			// Caught inside the outer try, so the finally block still closes the properties stream
			// after a failed upload.
			try {
				spfb.fileUpload(localPath);
			}catch (Exception e){
				e.printStackTrace();
				logger.error("解析文件失败", e);
			}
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
	}

}
