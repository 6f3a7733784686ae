/*
 * Reads a UTF-8, tab-separated text file line by line, turns each non-blank line into a YkExituser
 * and puts it on a blocking queue for a consumer. run drives enumerate with the stored file name
 * and always ends by putting the DUMMY marker, so the consumer sees the end even when the file is
 * missing or reading fails. Header skipping comes from the task context, not from the skipHeader
 * argument.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.YkExituser;
import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TextEnumerationEngineeExitUser extends EnumerationEngineeExituser {

    private static Logger logger = Logger.getLogger(TextEnumerationEngineeExitUser.class);
    
	/**
	 * Stamps each record's createtime with the moment it was parsed.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TextEnumerationEngineeExitUser(BlockingQueue<YkExituser> queue,
			String txtFileName, String colNames, boolean skipHeader, BatchContext taskContext) {
		super(queue, txtFileName, colNames, taskContext.isHeadSkip(), taskContext);
	}

    @Override
	public void enumerate(String textFileName, String strKeys) throws Exception {
		FileInputStream is = null;
		String a_line = "";
		int i = 0;
		try {

			// 检查文件是否存在
			File f = new File(textFileName);
			// A missing file is not an error: nothing is queued, but run still sends DUMMY.
			if (!f.exists()) {
				return;
			}

			is = new FileInputStream(new File(textFileName));
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// 是否跳过头部
			if (skipHeader) {
				br.readLine();
			}
			
			taskContext.getProvince();

			while ((a_line = br.readLine()) != null) {
				YkExituser exitObj = null;
				// A bad line does not stop the read. If parsing throws, exitObj is still null and
				// saveLog returns at once, so only the error log keeps that line.
				try {
					if (a_line.trim().length() > 0) {
						exitObj = parseykExituser(a_line);
   						queue.put(exitObj);
						i++;
					}
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
					saveLog(exitObj, 0, 1, "操作失败：" + e.getMessage() + "，参数为：" + a_line);
				}
			}

		} catch (Exception e) {
			// i counts the lines queued so far, so the message shows how far the import got.
			throw new Exception("import was interrupted, error happened in " + i + "  row", e);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				// ignore
			}
			System.err.println("解析数据完成: " + textFileName);
		}
	}

	@Override
	public void run() {
		try {
			enumerate(fileName, colNames);
		} catch (Exception e) {
			logger.error("read txtFileName error, parse excel quit because :"
					+ e.getMessage(), e);
			try {
				Thread.interrupted();
			} catch (Exception e1) {
				// ignore
			}
		} finally {
			try {
				// 发送读取结束的标志
				queue.put(DUMMY);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	
	/**
	 * Returns the trimmed value at index; when the value is missing or empty and a message is
	 * given, it throws with the message followed by 为空.
	 */
	private String getValue(String[] values, int index, String message)
			throws Exception {

		String value = null;
		if (values != null && values.length > index) {
			value = values[index];
		}

		if (StringUtils.isEmpty(value) && message != null) {
			throw new Exception(message + "为空");
		}

		return value.trim();
	}

	
	private YkExituser parseykExituser(String a_line) throws Exception {

		YkExituser obj = new YkExituser();
		
		// A limit of -1 keeps trailing empty fields, so a line of twelve columns whose last ones
		// are empty still yields twelve entries. A line with fewer than twelve columns throws
		// ArrayIndexOutOfBoundsException, which enumerate catches for that line.
		String[] values = a_line.split("\t", -1);		
		obj.setId(("".equals(values[0]))?"":values[0]); 
		obj.setCreate_date(("".equals(values[1]))?"":values[1]);
		obj.setPhone_number(("".equals(values[2]))?"":values[2]);
		obj.setLog_type(("".equals(values[3]))?"":values[3]);
		obj.setLog_time(("".equals(values[4]))?"":values[4]);
		obj.setRequest_data(("".equals(values[5]))?"":values[5]);
		obj.setResponse_data(("".equals(values[6]))?"":values[6]);
		obj.setCreatetime(df.format(new Date()));
		obj.setBak1(("".equals(values[7]))?"":values[7]);
		obj.setBak2(("".equals(values[8]))?"":values[8]);
		obj.setBak3(("".equals(values[9]))?"":values[9]);
		obj.setBak4(("".equals(values[10]))?"":values[10]);
		obj.setBak5(("".equals(values[11]))?"":values[11]);
		// Keeps only the part after the last "/", e.g. /data/in/a.txt gives a.txt.
		obj.setFileName(fileName.substring(fileName.lastIndexOf("/")+1));
		
		return obj;
	}

	
	/**
	 * Skips null records; otherwise it writes errorinfo at debug level and hands the record to
	 * LogUtil.
	 */
	private void saveLog(YkExituser bean, int updateType,
			int resultcode, String errorinfo) {
		if (bean == null) {
			return;
		}
		logger.debug(errorinfo);
		
       //将信息封装，调用日志
		YkExituser be = new YkExituser();
		be.setId(bean.getId());
		be.setCreate_date(bean.getCreate_date());
		be.setPhone_number(bean.getPhone_number());
		be.setLog_type(bean.getLog_type());
		be.setLog_time(bean.getLog_time());
		
		LogUtil.log(bean);

	}

	
}
