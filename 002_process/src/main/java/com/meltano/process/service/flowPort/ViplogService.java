/*
 * Downloads yesterday's VIP log files over SFTP and loads their records into the database.
 * downFile connects with the constructor's settings and lists remote files matching getFilename's
 * pattern. It downloads each match into localPath through getTempFilePath, and only after all
 * downloads passes each local copy to readFiledata. readFiledata checks each line's field count,
 * turns lines into beans with parseViplog, and hands them to ViplogDao in batches of 1000.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.bean.ftpBean.ViplogBean;
import com.meltano.process.dao.flowPort.ViplogDao;
import com.meltano.process.job.viplog.DownloadViplogJob;
import com.meltano.process.util.Sftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ViplogService {
	private static Logger logger = org.apache.log4j.Logger
			.getLogger(ViplogService.class);
	private String host;
	private String port;
	private String userName;
	private String pwd;
	private String remotePath;
	private String localPath;

	public ViplogService(String host, String port, String user, String pwd,
			String remotePath, String localPath) {
		this.host = host;
		this.port = port;
		this.userName = user;
		this.pwd = pwd;
		this.remotePath = remotePath;
		this.localPath = localPath;

	}

	/**
	 * All downloads finish before any parsing starts, so a file that fails to parse does not stop
	 * the others from being fetched.
	 */
	public void downFile() {
		Sftp sftp = new Sftp();
		try {
			sftp.connect(host, Integer.parseInt(port), userName, pwd);
			// The File is built only so that getName() can drop the directory part, leaving the
			// bare wildcard pattern for ls after the cd.
			File logFile = new File(remotePath + getFilename());
			sftp.cd(remotePath);
			List<String> fileList = sftp.ls(logFile.getName());// 获取远程文件列表
			logger.debug("文件数量：" + fileList.size());
			if (fileList != null && fileList.size() > 0) {
				for (String log : fileList) {
					File tempLogFile = getTempFilePath(log);
					sftp.download(log, tempLogFile);
				}
				try {
					for (String log : fileList) {
						// The path is localPath plus the name with no separator added, unlike
						// getTempFilePath, so localPath must end with a separator for the parser
						// to find the downloaded copy.
						readFiledata(localPath + log, log);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug(host + " Connection timed out");
		} finally {
			// Disconnect runs only if the connection was made, and its errors are ignored so they
			// cannot hide an earlier failure.
			try {
				if (sftp.isConnect())
					sftp.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the file as GBK, skipping lines of length 0 or 1 and lines with fewer than ten fields.
	 * A missing file does nothing. Any exception is logged and ends the file, and batches already
	 * inserted stay in the database.
	 */
	public void readFiledata(String textFileName, String fileName) {
		FileInputStream is = null;
		// Declared outside the try so that the error log can show the line being read when a
		// failure happens.
		String a_line = "";
		try {
			File f = new File(textFileName);
			if (f.exists()) {
				List<ViplogBean> datalist = new ArrayList<ViplogBean>();
				ViplogBean bean = null;
				is = new FileInputStream(new File(textFileName));
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "GBK"));
				while ((a_line = br.readLine()) != null) {
					if (a_line.length() > 1) {
						// 解析一行并按每1000条分批入库
						if (a_line.substring(a_line.indexOf("-") + 1).split("\\|", -1).length < 10) {
							logger.warn("Viplog line skipped, fewer than ten fields: " + a_line);
							continue;
						}
						bean = parseViplog(a_line, fileName);
						datalist.add(bean);
						// With 2500 valid lines there are inserts of 1000 and 1000 in the loop,
						// and the last 500 are inserted after it.
						if (datalist.size() == 1000) {
							ViplogDao.getInstance().insertOrderList(datalist);
							datalist.clear();
						}
					}
				}
				if (datalist != null && datalist.size() > 0) {
					ViplogDao.getInstance().insertOrderList(datalist);
				}
			}
		} catch (Exception e) {
			logger.error("readFiledata failed for " + textFileName + " at line: " + a_line, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获得前一天日志文件名的匹配模式
	 */
	public String getFilename() {
		SimpleDateFormat matter = new SimpleDateFormat("yyyyMMdd");
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		ca.add(Calendar.DATE, -1);
		Date beforeDay = ca.getTime(); // 得到前一天的时间
		// The trailing * makes this a wildcard for ls, so every file whose name starts with
		// yesterday's yyyyMMdd date matches.
		return "tencentVip.log." + matter.format(beforeDay) + "*";
	}

	/**
	 * Creates localPath, including parent directories, on first use and returns a file inside it
	 * with the absolute path.
	 */
	private File getTempFilePath(String name) throws Exception {

		File tempFilePath = new File(localPath);
		if (!tempFilePath.exists()) {
			tempFilePath.mkdirs();
		}
		return new File(tempFilePath.getAbsolutePath() + "/" + name);
	}

	/**
	 * 解析一行VIP日志
	 * 
	 * @return ViplogBean 日志实体
	 */
	public ViplogBean parseViplog(String a_line, String fileName) {
		ViplogBean bean = new ViplogBean();
		// 获得logger对象
		Logger loggers = Logger.getLogger(DownloadViplogJob.class);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Drops everything up to and including the first "-". If there is no "-", indexOf returns
        // -1, so the whole line is kept.
        a_line = a_line.substring(a_line.indexOf("-") + 1);
		// The -1 limit keeps trailing empty fields, so empty fields at the end still count toward
		// the ten.
		String[] values = a_line.split("\\|", -1);
		// Fewer than ten fields throws here before any setter runs, so an empty bean is returned;
		// readFiledata skips such lines before calling this.
		try {
			String useridpse = values[0];
			String userid = values[1];
			String qqpse = values[2];
			String qq = values[3];
			String timestamp = values[4];
			String sign = values[5];
			String reponsecode = values[6];
			String reponseinfo = values[7];
			String cdkey = values[8];
			String cdkeyStatus = values[9];

			// Everything after the first '=' is taken, but only when the field is longer than 12
			// characters; otherwise an empty string is stored.
			bean.setUnionUserid(useridpse.length() > 12 ? useridpse
					.substring(useridpse.indexOf('=') + 1) : "");
			// Each field is key=value. "qq=123" splits to ["qq","123"] and gives "123", while
			// "qq=" splits to ["qq"] and gives "". Only the text between the first and second '='
			// is kept.
			bean.setUserid(userid.split("=").length > 1 ? userid.split("=")[1]
					: "");
			bean.setUnionqq(qqpse.length() > 8 ? qqpse.substring(qqpse
					.indexOf('=') + 1) : "");
			bean.setQq(qq.split("=").length > 1 ? qq.split("=")[1] : "");
			bean.setTimestamp(timestamp.split("=").length > 1 ? timestamp
					.split("=")[1] : "");
			bean.setSign(sign.split("=").length > 1 ? sign.split("=")[1] : "");
			bean.setReponsecode(reponsecode.split("=").length > 1 ? reponsecode
					.split("=")[1] : "");
			bean.setReponseinfo(reponseinfo.split("=").length > 1 ? reponseinfo
					.split("=")[1] : "");
			// "cdkey=" is 6 characters and "cdkeyStatus=" is 12, so these length checks pass only
			// when text follows the key.
			bean.setCdkey(cdkey.length() > 6 ? cdkey.split("=")[1] : "");
			bean.setCdkeyStatus(cdkeyStatus.length() > 12 ? cdkeyStatus
					.split("=")[1] : "");
			bean.setFilename(fileName);
		} catch (Exception e) {
			loggers.info("parseViplog Error:" + e.getMessage() + "--->line="
					+ a_line);
			e.printStackTrace();
		}
		return bean;
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		System.out.println("cdkey=".length());
	}

}
