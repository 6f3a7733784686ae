/*
 * Downloads each file in a remote directory once. Each listed name is checked against a database
 * record of fetched names through FtpOrderDao, and only unrecorded files are downloaded under
 * localPath, deleted from the server and then recorded with the configured type. Settings come
 * from config/jsftpAddress.properties, the same file FtpDownloadJob reads, and disconnect is
 * called in finally.
 */
package com.meltano.process.job.ftpDown;

import com.meltano.process.bean.ftpBean.FtpDownloadFileInfo;
import com.meltano.process.dao.ftpDao.FtpOrderDao;
import com.meltano.process.util.FtpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 记录已下载的文件名称，已记录的文件不再重复下载
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpDownloadJobFileName implements Job {

	private static Logger logger = Logger.getLogger(FtpDownloadJobFileName.class);
	private String ip ;
	private String port ;
	private String userName;
	private String pwd ;
	private String localPath;
	private String remotePath;
	private String type;
	private FtpUtil ftpUtil;

	public static void main(String[] args) throws JobExecutionException{
		new FtpDownloadJobFileName().execute(null);

	}
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Properties pr = new Properties();
		InputStream in = getClass().getResourceAsStream("/config/jsftpAddress.properties");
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
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		ftpUtil = new FtpUtil();
		try {
			ftpUtil.connect(ip, Integer.parseInt(port), userName, pwd, true);
			ftpUtil.ls(remotePath);
			FTPFile[] list = ftpUtil.list("*");
			if(list.length > 0){
				// Any exception in this loop, from isInside, the transfer or the DAO, ends it, so
				// later files wait for the next run. A file already recorded is skipped and stays
				// on the server.
				for(FTPFile file:list){
					File localFile = new File(localPath + "/" + file.getName());
					String ftpFileName = file.getName();
					if(!isInside(new File(localPath + "/"), localFile)){
						logger.warn("文件名不合法，跳过下载: " + ftpFileName);
						continue;
					}
					List<FtpDownloadFileInfo> fileInfo = FtpOrderDao.getInstance().queryFtpFilename(ftpFileName);
					if(fileInfo == null || fileInfo.size() <= 0){
						// The remote copy is deleted only after download returns without throwing,
						// and the name is recorded last.
						ftpUtil.download(file.getName(),localFile);
						ftpUtil.delete(file.getName());
						FtpOrderDao.getInstance().insertFtpFilename(ftpFileName,type);
					}
				}
			}
		} catch (Exception e) {
			logger.error("解析文件失败", e);
		} finally {
			try {
				ftpUtil.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Compares canonical paths, adding a separator to the base so a sibling prefix does not match.
	 * With base /data/in, /data/input/a is rejected, and the name ../x resolves to /data/x and is
	 * rejected too.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
