/*
 * Parses a log file whose lines look like "[time] - json" into maps and stores them through LogDao
 * in batches of 1000. Lines that fail to parse are stored separately as LogErrorBean records, also
 * in batches. Each nonblank line is matched and decoded with Gson. The time becomes inserttime,
 * and the file name becomes filename. After the last line, both batches are flushed.
 */
package com.meltano.process.logs;

import com.meltano.process.bean.log.LogErrorBean;
import com.meltano.process.bean.log.LogJobBean;
import com.meltano.process.dao.common.LogDao;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class JsonLogHandler implements ILogHandler {
	/**
	 * Group 1 takes the text up to the first ']'; after " - ", group 2 takes the rest of the line
	 * as the JSON payload.
	 */
	private static final String LOG_LINE_REG = "\\s*\\[(.*?)\\]\\s*\\-\\s*(.*)\\s*";
	private static final String CHARSET = "UTF-8";
	private static final int FILE_BUFFER_SIZE = 2 * 1024 * 1024;

	private static Logger logger = Logger.getLogger(JsonLogHandler.class);

	private Pattern pattern = Pattern.compile(LOG_LINE_REG, Pattern.DOTALL);
	private Gson gson = new GsonBuilder().serializeNulls().create();

	@Override
	public void doProcess(LogJobBean logJob, File logFile) throws Exception {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					logFile), CHARSET), FILE_BUFFER_SIZE);
			String line = null;
			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			List<LogErrorBean> logErrorList = new ArrayList<LogErrorBean>();
			while ((line = br.readLine()) != null) {
				if (line.trim().length() > 0) {
					try {
						Map<String, Object> data = parseLine(line, logFile);
						if (data == null) {
							logger.error("解析数据失败，数据内容：[" + logFile.getName()
									+ "]：" + line);
							logErrorList.add(getErrorLog(logJob.getName(),
									logFile.getName(), line, "解析数据失败"));
							// With a threshold of 1000, errors are written once the list reaches
							// 1000 entries.
							setErrorLog(logErrorList, 1000);
						} else {
							dataList.add(data);
							// A failed save is caught by the catch below and logged as a bad line,
							// so reading goes on with the next line.
							saveData(dataList, logJob, 1000);
						}
					} catch (Exception e) {
						logger.error("解析数据失败，数据内容：[" + logFile.getName()
								+ "]：" + line, e);
						logErrorList.add(getErrorLog(logJob.getName(),
								logFile.getName(), line, e.getMessage()));
						setErrorLog(logErrorList, 1000);
					}
				}
			}
			// A threshold of 0 always flushes, even when the list is empty.
			saveData(dataList, logJob, 0);
			setErrorLog(logErrorList, 0);
		} catch (Exception e) {
			// Failures at file level, including an error-batch save that throws inside the
			// per-line catch, are only logged and never rethrown.
			logger.error(
					"处理日志[" + logJob.getName() + ":" + logFile.getName()
							+ "]失败", e);
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	/**
	 * 保存日志数据
	 * 
	 * @param dataList
	 * @param logJob
	 * @throws SQLException
	 * @throws UnsupportedEncodingException
	 */
	private void saveData(List<Map<String, Object>> dataList, LogJobBean logJob,
			int size) throws SQLException, UnsupportedEncodingException {
		if (dataList.size() >= size) {
			try {
				LogDao.getInstance().saveJsonData(dataList, logJob);
			} finally {
				// Clears the batch even when the save throws, so those rows are not retried.
				dataList.clear();
			}
		}
	}

	private void setErrorLog(List<LogErrorBean> logErrors, int size) {
		if (logErrors.size() >= size) {
			LogDao.getInstance().saveErrorLog(logErrors);
			// Clears only after a save that succeeds.
			logErrors.clear();
		}
	}

	private LogErrorBean getErrorLog(String name, String logFile, String line,
			String errorInfo) {
		LogErrorBean logError = new LogErrorBean();
		logError.setName(name);
		logError.setFilename(logFile);
		logError.setLine(line);
		logError.setErrorinfo(errorInfo);
		logError.setInserttime(new Date());
		return logError;
	}

	private Map<String, Object> parseLine(String line, File logFile)
			throws Exception {
		Matcher matcher = pattern.matcher(line);
		Map<String, Object> data = null;
		// This pattern always has two groups; find allows text before the opening bracket.
		if (matcher.find() && matcher.groupCount() == 2) {
			String insertTimeStr = matcher.group(1);
			String json = matcher.group(2);
			// Gson maps JSON numbers to Double when the target type is Object.
			data = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
			// A time not in "yyyy/MM/dd HH:mm:ss,SSS" makes parseDate throw, and the line is
			// recorded as an error.
			data.put("inserttime", DateUtils.parseDate(insertTimeStr,
					new String[] { "yyyy/MM/dd HH:mm:ss,SSS" }));
			data.put("filename", logFile.getName());
		}
		return data;
	}

	public static void main(String[] args) throws Exception {
		File logFile = new File("D:\\work\\lxlog\\ActionLog.log.8041");
		LogJobBean logJob = new LogJobBean();
		logJob.setName("handlerLog");
		logJob.setTablename("TL_HANDLER_LOG");
		logJob.setDbname("wo-video");
		new JsonLogHandler().doProcess(logJob, logFile);
	}

}
