/*
 * Fetches FTP settings from the database through CheckOrderDao and passes them, with a fixed true
 * flag, to a CheckAccountService whose parseFiles does the work. Unlike the properties-driven
 * jobs, a failed settings lookup stops the run with a JobExecutionException, while a failure
 * inside parseFiles is only logged.
 */
package com.meltano.process.job.ftpDown;

import com.meltano.process.bean.ftpBean.PointsBillFtpInfo;
import com.meltano.process.dao.ftpDao.CheckOrderDao;
import com.meltano.process.service.ftpService.CheckAccountService;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 积分商城请求文件对账定时任务
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class PointOrderBillJob implements Job {

	private static Logger logger = Logger.getLogger(PointOrderBillJob.class);
	/**
	 * Filled from the database row on each execute and never stored in the JobDataMap.
	 */
	private String host;
	private String port ;
	private String user;
	private String pwd ;
	private boolean isPassive;//FTP传输模式
	private String localPath;//本地路径
	private String remoteDownPath;//远程下载文件路径
	private String remoteUploadPath;//远程上传文件路径
	private String type;
	private String channel;//渠道

	public static void main(String[] args) throws JobExecutionException{
		new PointOrderBillJob().execute(null);

	}
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			// Connection settings come from the database, not from a properties file. If the
			// lookup throws or finds no active row, the run ends with a JobExecutionException.
			PointsBillFtpInfo ftpInfo = CheckOrderDao.getInstance().getFtpInfo();
			host=ftpInfo.getHost();
			port=ftpInfo.getPort();
			user=ftpInfo.getFtpusername();
			pwd=ftpInfo.getPwd();
			localPath=ftpInfo.getLocalPath();
			remoteDownPath=ftpInfo.getRemoteDownPath();
			remoteUploadPath=ftpInfo.getRemoteUploadPath();
			channel=ftpInfo.getChannel();
			// Writes host, port, user and the three paths to standard output with no separators
			// between them. The password is left out.
			System.out.println(host+port+user+localPath+remoteDownPath+remoteUploadPath);
		} catch (Exception e1) {
			logger.error("获取FTP配置失败", e1);
			throw new JobExecutionException(e1);
		}
		// The port string is parsed outside both try blocks, so a non-numeric value leaves execute
		// as a NumberFormatException.
		CheckAccountService service = new CheckAccountService(host, Integer.parseInt(port), user, pwd, true, localPath, remoteDownPath, remoteUploadPath,channel);
		try {
			logger.info("开始解析积分商城请求文件对账");
			System.out.println("开始");
			service.parseFiles();
		} catch (Exception e) {
			logger.error("解析文件失败", e);
		}
	}

}
