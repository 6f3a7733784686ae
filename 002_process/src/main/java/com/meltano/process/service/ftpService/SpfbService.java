/*
 * Exports per-province user lists to text or Excel files and pushes them to an FTP server.
 * fileUpload lists the remote root and keeps directory names starting with "vs_". It maps each
 * name through /config/province.properties to a province and runs the DAO query chosen by the type
 * code. Each non-empty result goes to write, which renders the file in one of two row layouts and
 * uploads it twice: once under the province directory and once under vs_jituan. fileUploadFlowfail
 * works on its own, building an .xlsx of fail records through ExportEXCEL and uploading it; every
 * upload opens and closes its own FTP connection from the stored credentials.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.UserDetail;
import com.meltano.process.dao.ftpDao.UserDetailDao;
import com.meltano.process.util.ExportEXCEL;
import com.meltano.process.util.FtpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;

public class SpfbService {

	private static Logger logger = Logger.getLogger(SpfbService.class);

	private String host;
	private int port;
	private String user;
	private String pwd;
	private String remotePath;
	/**
	 * Holds one of the codes "1" to "5", "7" or "8", which selects the query, file name, row
	 * layout and upload directories; any other value queries nothing, so nothing is written.
	 */
	private String type;

	public SpfbService(String host, int port, String user, String pwd,
			String remotePath, String localPath, String type) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.remotePath = remotePath;
		this.type = type;

	}

	/**
	 * Stamps file names with today's yyyyMMdd date; infile is joined directly to the directory
	 * name, so it needs a trailing separator.
	 */
	public void fileUpload(String infile) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String time = dateFormat.format(new Date());
		FtpUtil ftp = new FtpUtil();
		System.out.println("FTP连接==========》" + host + "     " + port + "       "
				+ user);
		ftp.connect(host, port, user, pwd);
		ftp.ls(remotePath);
		List<String> listftp = ftp.getFileList(remotePath);
		// The listing connection is closed here; write opens a fresh connection for each file it
		// uploads.
		ftp.disconnect();
		Properties pr = new Properties();
		InputStream in = SpfbService.class
				.getResourceAsStream("/config/province.properties");
		// Keys are remote directory names; a directory with no key passes a null province to the
		// query.
		pr.load(in);
		in.close();
		String pname = null;
		if (listftp != null && listftp.size() > 0) {
			for (String name : listftp) {
				// Only directories prefixed "vs_" are treated as province targets; any other entry
				// is skipped.
				if (name.startsWith("vs_")) {
					pname = pr.getProperty(name);
					List<UserDetail> list = null;
					if ("1".equals(type)) {
						list = UserDetailDao.getInstance().queryUserDetail(
								pname);
					} else if ("2".equals(type)) {
						list = UserDetailDao.getInstance().queryTencentUser(
								pname);
					} else if ("3".equals(type)) {

						list = UserDetailDao.getInstance()
								.queryTencentUnactiveUser(pname);

					} else if ("4".equals(type)) {
						list = UserDetailDao.getInstance().queryTencentFailUser(
								pname);

					} else if ("5".equals(type)) {
						list = UserDetailDao.getInstance()
								.queryTencentAugFailUser(pname);

					}else if ("7".equals(type)) {
						list = UserDetailDao.getInstance()
								.queryQqvipList(pname);
						 
					}else if ("8".equals(type)) {
						list = UserDetailDao.getInstance().queryUnicomList(
								pname);

					}
					// Chooses the local directory and file name by type. For example, type "3"
					// with directory vs_abc gives infile+"tencent/vs_abc" and
					// weilingquvip0901_vs_abc.txt; types 3, 5, 7 and 8 use fixed names, so a rerun
					// replaces the earlier file.
					if (list != null && list.size() > 0) {
						if ("1".equals(type)) {
							write(infile + name, list, name + time + ".txt",
									name);
						} else if ("2".equals(type)) {
							write(infile + "tencent/" + name, list, name + time
									+ ".txt", name);
						} else if ("3".equals(type)) {
							write(infile + "tencent/" + name, list,
									"weilingquvip0901_" + name + ".txt", name);
						} else if ("4".equals(type)) {
							write(infile + "tencent/" + name, list,
									("liuliangshibai_" + dateFormat
											.format(new Date())) + "_" + name
											+ ".txt", name);
						} else if ("5".equals(type)) {
							write(infile + "tencent/" + name, list,
									"liuliangshibai__0818_0831_" + name + ".txt",
									name);
						}else if ("7".equals(type)) {
							write(infile + "tencent/" + name, list,
									"qqmlist0103_" + name + ".txt",
									name);
						
						}else if ("8".equals(type)) {
							write(infile + "tencent/" + name, list,
									"unicomlist0103_" + name + ".txt",
									name);
						}
					}
				}
			}
		}

	}

	private void write(String infile, List<UserDetail> list, String fileName,
			String name) throws Exception {

		// The path is joined with a backslash, and both writers open it with append=false, so an
		// existing file is overwritten.
		String path = infile + "\\" + fileName;
		if ("1".equals(type) || "2".equals(type) || "3".equals(type)
				|| "7".equals(type) || "8".equals(type)) {
			// Types 1, 2, 3, 7 and 8 use the comma layout; types 4 and 5 use the pipe layout with
			// a header row.
			writeUserDetailFile(path, list, false, "GB2312");
		} else if ("4".equals(type) || "5".equals(type)) {
			writeFailUserDetailFile(path, list, false, "GB2312");
		}
		// The writers print and swallow I/O errors, so the upload below still runs even if the
		// file was not fully written.
		File file = new File(path);
		FtpUtil ftp = new FtpUtil();
		ftp.connect(host, port, user, pwd);
		ftp.ls(remotePath);

		// Each file goes to two places: the province's own down directory and the shared vs_jituan
		// one. For example, type 3 with vs_abc uploads to remotePath+"vs_abc/down/tencent/" and
		// remotePath+"vs_jituan/down/tencent/".
		if ("1".equals(type)) {
			ftp.upload(file, remotePath + name + "/down/", fileName);
			ftp.upload(file, remotePath + "vs_jituan/down/", fileName);
		} else if ("2".equals(type) || "3".equals(type) || "7".equals(type)|| "8".equals(type)) {
			ftp.upload(file, remotePath + name + "/down/tencent/", fileName);
			ftp.upload(file, remotePath + "vs_jituan/down/tencent/", fileName);
		} else if ("4".equals(type) || "5".equals(type)) {
			ftp.upload(file, remotePath + name
					+ "/down/tencent/liuliangshibai/", fileName);
			ftp.upload(file, remotePath
					+ "vs_jituan/down/tencent/liuliangshibai/", fileName);
		}
		ftp.disconnect();
	
	}

	/**
	 * Writes one comma-separated line per record, ending in CRLF: province, userid and ordertime,
	 * then a tail that depends on type. It returns without writing on an empty path or a null
	 * list, and creates missing parent directories first.
	 */
	private void writeUserDetailFile(String path, List<UserDetail> content,
			boolean append, String charset) throws ParseException {
		if (path == null || "".equals(path)) {
			return;
		}
		if (content == null || "".equals(content)) {
			return;
		}
		if (charset == null) {
			charset = "UTF-8";
		}
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStreamWriter osw = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(path, append),
					charset);
			for (UserDetail bean : content) {
				osw.write(bean.getProvince() + ",");
				osw.write(bean.getUserid() + ",");
				osw.write(bean.getOrdertime() + ",");
				// For types 1 to 3, the order channel (empty when null) ends the base columns with
				// no trailing comma, so type 2's extra columns begin with their own comma.
				if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
					osw
							.write((bean.getOrderchannel() == null) ? "" : bean
									.getOrderchannel());
				}
				// Types 7 and 8 add the end time, then a fixed label text that differs between the
				// two.
				if ("7".equals(type) || "8".equals(type)) {
					osw.write(bean.getEndtime() + ",");
				}
				if ("7".equals(type)) {
					osw.write("给腾讯清单");
				}
				if ("8".equals(type)) {
					osw.write("符合赠送条件");
				}
				// Gives a type 2 row of the form
				// province,userid,ordertime,channel,cpid,activetype.
				if ("2".equals(type)) {

					osw.write("," + bean.getCpid() + ",");
					osw.write((bean.getActivetype() == null) ? "" : bean
							.getActivetype());
				}

				osw.write("\r\n");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes a pipe-separated layout headed by a fixed nine-column line whose order matches the
	 * nine fields written per record. Only activetype is blanked when null; other null fields
	 * print as "null" through string concatenation.
	 */
	private void writeFailUserDetailFile(String path,
			List<UserDetail> content, boolean append, String charset)
			throws ParseException {
		if (path == null || "".equals(path)) {
			return;
		}
		if (content == null || "".equals(content)) {
			return;
		}
		if (charset == null) {
			charset = "UTF-8";
		}
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStreamWriter osw = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(path, append),
					charset);
			osw.write("手机号|省份|执行时间|订单id|返回编码|响应信息|bss描述|cpid|活动类型");
			osw.write("\r\n");
			for (UserDetail bean : content) {
				osw.write(bean.getUserid() + "|");
				osw.write(bean.getProvince() + "|");
				osw.write(bean.getUpdateTime() + "|");
				osw.write(bean.getOrderid() + "|");
				osw.write(bean.getReponseCode() + "|");
				osw.write(bean.getReponseInfo() + "|");
				osw.write(bean.getBssDesc() + "|");
				osw.write(bean.getCpid() + "|");

				osw.write((bean.getActivetype() == null) ? "" : bean
						.getActivetype());

				osw.write("\r\n");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds an Excel sheet of fail records from the DAO query that takes no province and uploads
	 * it under vs-liuliangyinhang. titles is a LinkedHashMap so the column order follows insertion
	 * order, and its keys must match the keys put into each row map.
	 */
	public void fileUploadFlowfail(String infile) throws Exception {
		List<UserDetail> list = UserDetailDao.getInstance()
				.queryTencentFailUser();
		logger.info("赠送失败得用户===================》" + list.size());
		if (list != null && list.size() > 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			LinkedHashMap<String, String> titles = new LinkedHashMap<String, String>();
			titles.put("phone", "手机号");
			titles.put("province", "省份");
			titles.put("inserttime", "执行时间");
			titles.put("orderid", "订单id");
			titles.put("respcode", "返回编码");
			titles.put("respinfo", "响应信息");
			titles.put("bss", "bss描述");
			titles.put("cpid", "cpid");
			titles.put("activetype", "活动类型");
			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			Map<String, Object> data;
			for (UserDetail detail : list) {
				data = new HashMap<String, Object>();
				data.put("phone", detail.getUserid());
				data.put("province", detail.getProvince());
				data.put("inserttime", detail.getUpdateTime());
				data.put("orderid", detail.getOrderid());
				data.put("respcode", detail.getReponseCode());
				data.put("respinfo", detail.getReponseInfo());
				data.put("bss", detail.getBssDesc());
				data.put("cpid", detail.getCpid());
				data.put("activetype", detail.getActivetype());
				dataList.add(data);
			}

			String fileName = "liuliangshibai_" + dateFormat.format(new Date())
					+ ".xlsx";
			// FileOutputStream does not create directories, so infile+"tencent/liuliangshibai/"
			// must already exist.
			String path = infile + "tencent/liuliangshibai/";

			// The workbook is built in memory and written to the local file before the upload
			// reads that file back.
			Workbook wk = ExportEXCEL.export(fileName, titles, dataList);
			OutputStream out = new FileOutputStream(new File(path + fileName));
			wk.write(out);
			out.close();
			logger.info("生成文件===================》" + path + fileName);
			File file = new File(path + fileName);
			FtpUtil ftp = new FtpUtil();
			ftp.connect(host, port, user, pwd);
			ftp.ls(remotePath);
			ftp
					.upload(file, remotePath
							+ "vs-liuliangyinhang/tencent/liuliangshibai/",
							fileName);
			ftp.disconnect();
			logger.info("文件完成===================》" + remotePath
					+ "vs-liuliangyinhang/tencent/liuliangshibai/0" + fileName);

		}
	}

}
