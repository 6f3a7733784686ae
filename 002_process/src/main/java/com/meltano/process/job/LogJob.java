/*
 * Quartz job that feeds log files to a handler class named in the LogJobBean job data. The bean's
 * filepath holds comma-separated entries. An entry without "|" is a local glob, matched as a
 * regex. An entry with "|" names an SFTP server and a remote glob; matching files are downloaded
 * to a temp folder, processed, then deleted remotely. Each processed file is moved under
 * workDir()/backupLog/<job name> so the next run does not see it again. An exception from any
 * entry is logged and ends that run.
 */
package com.meltano.process.job;

import com.meltano.process.bean.log.LogJobBean;
import com.meltano.process.logs.ILogHandler;
import com.meltano.process.logs.JsonLogHandler;
import com.meltano.process.util.Sftp;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
@SuppressWarnings("unused")
public class LogJob implements Job {

	private static Logger logger = Logger.getLogger(LogJob.class);
	
	/**
	 * Connected by connectRemoteHost for each remote entry and disconnected in
	 * processRemoteLogFile's finally block.
	 */
	private Sftp sftp = new Sftp();
	

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// Expects the job data key "data" to hold a LogJobBean. If it is missing, the first call
		// on it throws a NullPointerException, which the catch below logs.
		LogJobBean logJob = (LogJobBean)context.getJobDetail().getJobDataMap().get("data");
		try {
			ILogHandler logHandler = getLogHandler(logJob.getLoghandler());
			// With no handler class configured, the job does nothing.
			if (logHandler != null) {
				String filePath = logJob.getFilepath();
				// Limit -1 keeps empty entries, so "a.log,,b.log" yields three. An empty entry has
				// no parent folder and is skipped by processLocalLogFile.
				String[] filePaths = filePath.split(",", -1);
				for (String filepath : filePaths) {
					if (isLocalFile(filepath)) {
						processLocalLogFile(logJob, filepath, logHandler);
					} else {
						processRemoteLogFile(logJob, filepath, logHandler);
					}
				}
			}
		} catch (Exception e) {
			logger.error("执行日志处理失败", e);
		}
	}

	private ILogHandler getLogHandler(String logHandler) throws Exception {
		if (logHandler != null && logHandler.length() > 0) {
			// The handler is created by reflection on each run, so the class needs a public
			// no-argument constructor. A class that does not implement ILogHandler is rejected
			// with an exception.
			Class<?> logHandlerClazz = Class.forName(logHandler);
			if (logHandlerClazz != null && ILogHandler.class.isAssignableFrom(logHandlerClazz)) {
				return (ILogHandler)logHandlerClazz.newInstance();
			} else {
				throw new Exception("日志处理类无效");
			}
		}
		return null;
	}
	
	private void processLocalLogFile(LogJobBean logJob, String filepath, ILogHandler logHandler) throws Exception {
		// A missing folder, or a bare name with no folder part, is skipped without any message.
		File logFilePath = new File(filepath).getParentFile();
		if (logFilePath != null && logFilePath.exists()) {
			// Turns the file-name glob into a regex. Dots are escaped first, so the dots added for
			// * are not escaped again; * becomes .* and ? becomes .? (zero or one character). For
			// example, order.log.* becomes order\.log\..* and matches order.log.2014060909.
			final String filePathReg = new File(filepath).getName().replaceAll("\\.", "\\\\\\.").replaceAll("\\*", ".*").replaceAll("\\?", ".?");
			File[] files = logFilePath.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().matches(filePathReg);
				}
			});
			System.out.println("files="+files);
			if (files != null && files.length > 0) {
				for (File logFile : files) {
					try {
						// backLogFile runs in finally, so a file is moved away even when its
						// handler throws. That exception then stops the remaining files and
						// entries of this run.
						logHandler.doProcess(logJob, logFile);
					} finally {
						backLogFile(logFile, logJob.getName());
					}
				}
			}
		}
	}
	
	private void processRemoteLogFile(LogJobBean logJob, String filepath, ILogHandler logHandler) throws Exception {
		// The text after the last | is the remote path. For example,
		// u|p|host:2222|/data/logs/a.log.* enters /data/logs and lists a.log.*.
		String path = filepath.substring(filepath.lastIndexOf("|") + 1);
		// 文件路径为user|password|host[:port]|/filepath
		try {
			String host = connectRemoteHost(filepath);
			File logFile = new File(path);
			// Backslashes that File produces on Windows become / for the SFTP path.
			String logFilePath = logFile.getParent().replaceAll("\\\\", "/");
			logger.debug("切换路径："+logFilePath);
			sftp.cd(logFilePath);
			logger.debug("加载文件列表：" +logFile.getName());
			List<String> files = sftp.ls(logFile.getName());
			logger.debug("文件数量：" + files.size());
			if (files != null && files.size() > 0) {
				for (String file : files) {
					File tempLogFile = null;
					// The host is appended to the temp name, so same-named files from different
					// servers do not overwrite each other.
					tempLogFile = getTempFilePath(file + "." + host);
					try {
						logger.debug("下载远程文件：[" + filepath +"]" +file);
						sftp.download(file, tempLogFile);
						if (tempLogFile.exists()) {
							logHandler.doProcess(logJob, tempLogFile);
						}
						// The remote file is deleted only after both the download and the handler
						// succeed. If either throws, the file stays on the server and the temp
						// copy is still moved to backup.
						sftp.delete(file);
					} finally {
						try {
							backLogFile(tempLogFile, logJob.getName());
						} catch (Exception e1) {}
					}
				}
			}
			
		} finally {
			try {
				if (sftp.isConnect()) {
					sftp.disconnect();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Needs exactly four |-separated parts: user, password, host with an optional :port, and path.
	 * A port that is missing or not a number falls back to 22.
	 */
	private String connectRemoteHost(String filePath) throws Exception {
		String[] values = filePath.split("\\|", -1);
		if (values.length != 4) {
			throw new Exception("日志路径：[" + filePath + "]不正确");
		}
		String user = values[0];
		String password = values[1];
		String host = values[2];
		int port = 22;
		int pos = -1;
		if ((pos = host.indexOf(":")) != -1) {
			port = NumberUtils.toInt(host.substring(pos + 1), 22);
			host = host.substring(0, pos);
		}
		logger.debug("连接远程服务器：" + user + "@" + host + " -p " + port);
		sftp.connect(host, port, user, password);
		return host;
	}
	
	/**
	 * Folder holding tempLog/ (downloaded remote files) and backupLog/&lt;job name&gt;/ (processed
	 * files): the setting logjob.dir (a system property), by default the path this job was written
	 * with.
	 */
	static String workDir() {
		return System.getProperty("logjob.dir", "/home/smis/logs/sdk-server");
	}

	private File getTempFilePath(String name) throws Exception {
		File tempFilePath = new File(workDir() + "/tempLog/");
		if (!tempFilePath.exists()) {
			tempFilePath.mkdirs();
		}
		return new File(tempFilePath.getAbsolutePath() + "/" + name);
	}
	
	private void backLogFile(File logFile, String logName) {
		if (logFile != null && logFile.exists()) {
			try {
				File backFilePath = new File(workDir() + "/backupLog/" + logName);
				if (!backFilePath.exists()) {
					backFilePath.mkdirs();
				}
				// Moved out of the folder it was read from, so the next run does not load it again.
				// A file of the same name already backed up gets a time suffix.
				File backFile = new File(backFilePath, logFile.getName());
				if (backFile.exists()) {
					backFile = new File(backFilePath, logFile.getName() + "." + System.currentTimeMillis());
				}
				// renameTo can fail, for example across file systems; the file then stays where it
				// is and only an error is logged.
				if (!logFile.renameTo(backFile)) {
					logger.error("备份文件失败：" + logFile + " -> " + backFile);
				}
			} catch (Exception e) {
				logger.error("备份文件失败", e);
			}
		}
	}
	
	/**
	 * Any | in the entry marks it as remote.
	 */
	private boolean isLocalFile(String filePath) {
		if (filePath.indexOf("|") == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Manual run of the local path on a single file with JsonLogHandler.
	 */
	public static void main(String[] args) throws Exception {
		LogJobBean logJob = new LogJobBean();
		logJob.setName("order");
		logJob.setTablename("TL_ORDER_LOG");
		logJob.setFilepath("C:\\Users\\demo\\Desktop\\order.log.2014060909");
		logJob.setDbname("fifa");
		
		JsonLogHandler logHandler = new JsonLogHandler();
		
		new LogJob().processLocalLogFile(logJob, logJob.getFilepath(), logHandler);
	}

}
