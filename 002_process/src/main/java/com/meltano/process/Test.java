package com.meltano.process;

import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Connectivity check only: it connects and logs in, then leaves the session open. The context is
 * never read, so main passes null.
 * <p>
 * The server is a setting: system properties test.ftp.host, test.ftp.port, test.ftp.user and
 * test.ftp.password, whose defaults are the values this job was written with.
 */
public class Test implements Job{

	private static Logger logger = Logger.getLogger(Test.class);
	private FTPClient ftpClient;

	static String host() {
		return System.getProperty("test.ftp.host", "203.0.113.10");
	}

	static int port() {
		return Integer.getInteger("test.ftp.port", 21);
	}

	public static void main(String[] args) throws JobExecutionException {
		new Test().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		ftpClient = new FTPClient();
		ftpClient.setDataTimeout(2 * 60 * 1000); // 设置数据连接超时时间为2分钟
		// 乱码解决
		ftpClient.setControlEncoding("GBK");
		ftpClient.enterLocalPassiveMode();
		logger.debug("连接FTP服务器=>...");
		try {
			ftpClient.connect(host(), port());
			logger.debug("连接成功");
			logger.debug("登录FTP服务器...");
			ftpClient.login(System.getProperty("test.ftp.user", "FTP_USER"),
					System.getProperty("test.ftp.password", "FTP_PASSWORD"));
			// 登录后可获取登录回复，以此判断用户名密码是否正确
			logger.debug(ftpClient.getReplyString());
			System.out.println("连接成功");
		} catch (SocketException e) {
			// SocketException is a subclass of IOException, so this catch must stay before the
			// IOException one.
			e.printStackTrace();
			logger.debug(" Connection timed out");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static class FileFtpFilter implements FTPFileFilter {
		public boolean accept(FTPFile file) {
            return file.isFile();
        }
    }

}
