/*
 * Builds the previous day's data files and ships them to one SFTP server as bzip-style archives,
 * each with an MD5 sidecar. ftbUpload picks a record set by type code, turns each record into a
 * separator-delimited line, and uses exoprtZip to write and compress the file. It then hashes the
 * archive with md5Of and uploads the sidecar before the archive through uploadFtp.
 * downloadExcelAll copies ready-made archives and their MD5 files from a second FTP server to the
 * same SFTP tree through updateTwFile. The connection settings passed to the constructor are
 * shared by every method, and each public flow opens and closes its own connections.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.MusicActiveBean;
import com.meltano.process.bean.ftpBean.MusicOrder;
import com.meltano.process.bean.ftpBean.MusicReg;
import com.meltano.process.dao.ftpDao.FtbUploadMusicDao;
import com.meltano.process.exception.BussinessException;
import com.meltano.process.job.ftpUpload.FtpUploadActiveJob;
import com.meltano.process.util.BZipUtils;
import com.meltano.process.util.FtpZtUtil;
import com.meltano.process.util.SftpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * Holds the settings for both servers, so one instance can run ftbUpload and downloadExcelAll any
 * number of times; no connection is kept between calls.
 */
public class FtbUploadMusicService {

	/**
	 * Host, port, account and password of the SFTP target; port stays a string and is parsed with
	 * Integer.parseInt on every connect, so a non-numeric value fails there rather than here.
	 */
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	/**
	 * Prefix joined straight onto generated file names (localPath + fileCwName), so it needs its
	 * trailing path separator for the files to land inside the folder.
	 */
	private String localPath;
	/**
	 * Base remote directory passed to every sftp.upload call; the per-run subfolder such as "CW/"
	 * plus the yyyyMMdd date is passed alongside it.
	 */
	private String remotePath;
	/**
	 * Host, port and account of the second FTP server read by downloadExcelAll; this port is also
	 * parsed on each connect.
	 */
	private String twip;
	private String twport;
	private String twuserName;
	private String twpwd;
	/**
	 * Prefix for local copies of downloaded files; updateTwFile appends the file name directly, so
	 * the same trailing-separator rule applies.
	 */
	private String twlocalpath;
	/**
	 * Ids passed to the DAO queries: cqSpid for the CQ lists and cwSpid for the CW lists, for type
	 * codes "1" and "2".
	 */
	private String cqSpid;
	private String cwSpid;

	/**
	 * Shared static logger used by every method and by the nested task class.
	 */
	private static Logger logger = Logger.getLogger("kafkaMusic");

	/**
	 * Stores the settings unchanged; nothing is checked until a connect or parse uses them.
	 */
	public FtbUploadMusicService(String ip, String port, String userName,
			String pwd, String localPath, String remotePath, String twip,
			String twport, String twuserName, String twpwd,
			String twlocalpath, String cqSpid, String cwSpid) {
		this.ip = ip;
		this.port = port;
		this.userName = userName;
		this.pwd = pwd;
		this.localPath = localPath;
		this.remotePath = remotePath;
		this.twip = twip;
		this.twport = twport;
		this.twuserName = twuserName;
		this.twpwd = twpwd;
		this.twlocalpath = twlocalpath;
		this.cqSpid = cqSpid;
		this.cwSpid = cwSpid;
	}

	/**
	 * 按类型生成CW、CQ、CDN数据文件并上传到sftp服务器
	 * 
	 * @throws BussinessException
	 */
	public void ftbUpload(String type) throws BussinessException {
		String cwPath = "";
		String cqPath = "";
		String chPath = "";
		String fileCwName = "";
		String fileCqName = "";
		LinkedHashMap<String, Object> feild = new LinkedHashMap<String, Object>();
		// The run always covers yesterday: yesterday's date as yyyyMMdd names the remote
		// subfolder, and its last six digits (yyMMdd) go into the file names.
		String time = new SimpleDateFormat("yyyyMMdd")
				.format(DateUtils.addDays(new Date(), -1));
		// Drops the two century digits, so "yyyyMMdd" becomes "yyMMdd" for embedding in names.
		String dateTime = time.substring((2));
		List dataCwList = null;
		List dataCqList = null;
		String zipCwName = "";
		String zipCwPath = "";
		String zipCqName = "";
		String zipCqPath = "";

		logger.info("数据文件查询上传开始执行");
		// Each type code sets two names per list: the raw file ends in "0000000.000" and the
		// archive in "1000000.000". For example, a prefix P gives P + yyMMdd + "0000000.000" and P
		// + yyMMdd + "1000000.000". Only the archive and its MD5 are uploaded.
		if ("1".equals(type)) {
			fileCwName = "CDBCWDWAL02010A" + dateTime + "0000000" + ".000";
			zipCwName = "CDBCWDWAL02010A" + dateTime + "1000000" + ".000";
			fileCqName = "CDBCQDWAL02010A" + dateTime + "0000000" + ".000";
			zipCqName = "CDBCQDWAL02010A" + dateTime + "1000000" + ".000";

			// regData turns the DAO beans into delimited lines here, so exoprtZip later only
			// writes strings.
			dataCqList = FtbUploadMusicDao.getInstance().findRegCqList(cqSpid);
			dataCqList = regData(dataCqList);
			dataCwList = FtbUploadMusicDao.getInstance().findRegCwList(cwSpid);
			dataCwList = regData(dataCwList);
			logger.info(
					"注册表信息表CW查询出的数据量:" + dataCwList.size() + "注册表信息表CQ查询出的数据量:"
							+ dataCqList.size());
		}
		// Type "2" has the same layout as "1" but a different name stem and order records
		// formatted by orderData; the local twfileName is built but not read.
		if ("2".equals(type)) {
			String twfileName = "CDBZXDWAL02011A" + dateTime + "0000000"
					+ ".000.xlsx";
			fileCwName = "CDBCWDWAL02011A" + dateTime + "0000000" + ".000";
			zipCwName = "CDBCWDWAL02011A" + dateTime + "1000000" + ".000";
			fileCqName = "CDBCQDWAL02011A" + dateTime + "0000000" + ".000";
			zipCqName = "CDBCQDWAL02011A" + dateTime + "1000000" + ".000";

			dataCqList = FtbUploadMusicDao.getInstance().findOrderCqList(cqSpid);
			dataCqList = orderData(dataCqList);
			dataCwList = FtbUploadMusicDao.getInstance().findOrderCwList(cwSpid);
			dataCwList = orderData(dataCwList);
			logger.info("订购信息表CW查询出的数据量:" + dataCwList.size() + "订购信息表CQ查询出的数据量:"
					+ dataCqList.size());
		}
		// Type "3" does not query here: it reads the static lists on FtpUploadActiveJob, so that
		// job must have filled them before this call.
		if ("3".equals(type)) {
			String twfileName = "CDBZXDWAL02009A" + dateTime + "0000000"
					+ ".000.xlsx";
			fileCwName = "CDBCWDWAL02009A" + dateTime + "0000000" + ".000";
			zipCwName = "CDBCWDWAL02009A" + dateTime + "1000000" + ".000";
			fileCqName = "CDBCQDWAL02009A" + dateTime + "0000000" + ".000";
			zipCqName = "CDBCQDWAL02009A" + dateTime + "1000000" + ".000";

			// Only the CW active list is checked; a null or empty CW list stops the run with code
			// 9001 before any connection is opened.
			if (FtpUploadActiveJob.activeList == null || FtpUploadActiveJob.activeList.size() == 0) {
				throw new BussinessException("9001", "活跃用户数据不存在");
			}
			dataCwList = avtiveData(FtpUploadActiveJob.activeList);
			// A null or empty CQ list is not rejected, because avtiveData returns an empty list
			// for it, and an empty CQ file is then written and uploaded.
			dataCqList = avtiveData(FtpUploadActiveJob.cqActiveList);
			logger.info("活跃信息表CW查询出的数据量:" + dataCwList.size()	+ "活跃信息表CQ查询出的数据量:" + dataCqList.size());
		}
		// cdn
		String fileCdnName = "";
		String zipFileCdnName = "";
		List dataCdnList = null;
		// Type "4" fills only the CDN list and leaves the CW and CQ lists null, so only the CDN
		// block below runs. An unknown type leaves every list null: the SFTP login and logout
		// still happen, but nothing is written.
		if ("4".equals(type)) {
			try {
				// cdn消费流量总表
				fileCdnName = "CDN-" + dateTime + "0000000.000";
				zipFileCdnName = "CDN-" + dateTime + "1000000.000";
				// The partition lookup uses today's date as yyyy-MM-dd, unlike the file names,
				// which use yesterday.
				String str = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String name = FtbUploadMusicDao.getInstance().getAno(str);
				logger.info("流量分区名===" + name);
				dataCdnList = FtbUploadMusicDao.getInstance().findFlowList(name);
				logger.info("cdn数据量===" + dataCdnList.size());

			} catch (Exception e) {
				// Any failure in the lookup or query, including a null list from the DAO hitting
				// size(), becomes code 8000 and ends the run before the SFTP connection.
				logger.error("获取cdn流量消耗数据出错" + e.getMessage());
				e.printStackTrace();
				throw new BussinessException("8000", e.getMessage());
			}
		}

		// Paths are built for every list even when it is null; an unset name just leaves localPath
		// itself, which is never used because its block is skipped.
		cwPath = localPath + fileCwName;
		zipCwPath = localPath + zipCwName;
		cqPath = localPath + fileCqName;
		zipCqPath = localPath + zipCqName;

		String cdnPath = localPath + fileCdnName;
		String cdnZipPath = localPath + zipFileCdnName;
		SftpUtil sftp = null;
		FileWriter fileWriter = null;
		String zipMD5 = "";
		// One SFTP session serves all uploads in this run, and the finally block below logs it out
		// however the try ends.
		try {
			sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(port));
			sftp.login();
			// Order per list: export and compress, hash the archive, write the hash to zipPath +
			// ".MD5", upload the MD5 file, then upload the archive. A BussinessException from
			// exoprtZip is not an IOException, so it leaves ftbUpload through the finally block.
			// An IOException from hashing is only logged, and the uploads below still run.
			if (dataCwList != null) {

				try {
					this.exoprtZip(cwPath, zipCwPath, dataCwList);
					// The hash is taken from the compressed archive, not the raw file, and the
					// receiver compares it with the archive that follows.
					zipMD5 = md5Of(zipCwPath);
					logger.info("文件MD5的值" + zipMD5);

					// The sidecar holds just the 32-character hex digest with no newline; closing
					// it in finally makes sure the bytes are on disk before uploadFtp reads the
					// file.
					fileWriter = new FileWriter(new File(zipCwPath + ".MD5"));
					fileWriter.write(zipMD5);
				} catch (IOException e) {
					logger.info("生成MD5文件失败" + e.getMessage());
					e.printStackTrace();
				} finally {
					try {
						if (fileWriter != null) fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Both uploads go to the same dated folder, for example remotePath with "CW/" plus
				// yyyyMMdd; uploadFtp logs failures instead of throwing, so a failed upload does
				// not stop the CQ block.
				this.uploadFtp(sftp, zipCwPath + ".MD5", "CW/" + time, zipCwName + ".MD5");
				this.uploadFtp(sftp, zipCwPath, "CW/" + time, zipCwName);
			}

			if (dataCqList != null) {
				try {
					this.exoprtZip(cqPath, zipCqPath, dataCqList);
					zipMD5 = md5Of(zipCqPath);
					logger.info("文件MD5的值" + zipMD5);

					fileWriter = new FileWriter(new File(zipCqPath + ".MD5"));
					fileWriter.write(zipMD5);
				} catch (IOException e) {
					logger.info("生成MD5文件失败" + e.getMessage());
					e.printStackTrace();
				} finally {
					try {
						if (fileWriter != null) fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				this.uploadFtp(sftp, zipCqPath + ".MD5", "CQ/" + time, zipCqName + ".MD5");
				this.uploadFtp(sftp, zipCqPath, "CQ/" + time, zipCqName);
			}
			
			// The CDN block catches Exception rather than IOException, so export, compression,
			// cast and hash failures here are all logged, and the two upload attempts still
			// follow.
			if (dataCdnList != null) {
				try {
					this.exoprtZip(cdnPath, cdnZipPath, dataCdnList);
					zipMD5 = md5Of(cdnZipPath);
					logger.info("文件MD5的值" + zipMD5);

					fileWriter = new FileWriter(new File(cdnZipPath + ".MD5"));
					fileWriter.write(zipMD5);
				} catch (Exception e) {
					logger.info("生成MD5文件失败" + e.getMessage());
					e.printStackTrace();
				} finally {
					try {
						if (fileWriter != null) fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				this.uploadFtp(sftp, cdnZipPath + ".MD5", "CDN/" + time, zipFileCdnName + ".MD5");
				this.uploadFtp(sftp, cdnZipPath, "CDN/" + time, zipFileCdnName);
			}
			
			
		} catch (NumberFormatException e) {
			// Only a bad port number is turned into code 8001 here; other runtime failures from
			// login or upload leave unchanged after the finally block runs.
			e.printStackTrace();
			throw new BussinessException("8001", "sftp服务器连接失败");
		} finally {
			// sftp stays null only when the constructor or parse failed, so logout runs only for a
			// session that was created.
			if (sftp != null) {
				sftp.logout();
			}
			logger.info("断开sftp服务器");
		}

	}

	/**
	 * Streams the local file to remotePath/dir/fileName through the given session and closes the
	 * stream by try-with-resources. Every exception, including a missing local file, is logged
	 * with the file name and swallowed, so callers cannot tell whether it worked.
	 */
	public void uploadFtp(SftpUtil sftp, String zipPath, String dir,
			String fileName) {
		try (InputStream is = new FileInputStream(zipPath)) {
			sftp.upload(remotePath, dir, fileName, is);
		} catch (Exception e) {
			logger.info("上传到ftp服务器发生错误" + "========type:" + fileName
					+ "============" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file through commons-codec and returns its MD5 as lowercase hex; the stream
	 * is closed in finally even when reading fails, and the IOException goes to the caller.
	 */
	private static String md5Of(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return DigestUtils.md5Hex(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 导出数据到文件，并压缩文件
	 * 
	 * @param filePath
	 * @param zipPath
	 * @param dataList
	 * @throws BussinessException
	 */
	public void exoprtZip(String filePath, String zipPath, List dataList)
			throws BussinessException {
		// The parent folder is created on demand so the first run on a fresh localPath works; the
		// file itself is overwritten by FileWriter.
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Each element is written with the platform line separator after it, so the file ends with
		// a separator and holds exactly one line per list element.
		String line = System.getProperty("line.separator");
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file);
			for (Object str : dataList) {
				// Elements must already be Strings (the *Data formatters produce them); any other
				// element type throws ClassCastException, which the IOException catch does not
				// handle.
				fileWriter.write((String) str);
				fileWriter.write(line);
			}
			fileWriter.flush();
		} catch (IOException e1) {
			logger.info("导出到本地发生错误=======================" + e1.getMessage());
			e1.printStackTrace();
			// Write failures become code 8000; the writer is closed in finally either way.
			throw new BussinessException("8000", "导出到本地发生错误");
		} finally {
			try {
				if (fileWriter != null) fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		logger.info("数据量:" + dataList.size() + "文件路径" + filePath);

		try {
			// Compression reads the file just written and creates zipPath, which ftbUpload then
			// hashes and uploads; any failure is reported as code 8000.
			BZipUtils.compress(file, zipPath, true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("8000", "文件压缩失败");
		}
	}

	/**
	 * 从拓维ftp下载注册表、订购表、活跃表文件并上传到sftp服务器
	 * @throws Exception
	 */
	public void downloadExcelAll() throws Exception {
		// Copies three archive and MD5 pairs for yesterday from the second FTP server into the
		// SFTP "CH/" dated folder. Missing files and copy errors are logged per table, so one
		// table's failure does not stop the others.
		logger.info("拓维文件下载开始");
		String fileName = "";
		String time = new SimpleDateFormat("yyyyMMdd")
				.format(DateUtils.addDays(new Date(), -1));

		String dateTime = time.substring((2));

		FtpZtUtil tftp = null;
		try {
			// The FTP connect is tried twice; a second failure ends the method with code 8000 and
			// nothing is copied.
			tftp = new FtpZtUtil();
			tftp.connect(twip, Integer.parseInt(twport), twuserName, twpwd);
		} catch (Exception e) {
			try {
				tftp = new FtpZtUtil();
				tftp.connect(twip, Integer.parseInt(twport), twuserName, twpwd);
			} catch (Exception e1) {
				logger.info("连接拓维ftp发生错误");
				e1.printStackTrace();
				throw new BussinessException("8000", e1.getMessage());
			}
		}
		SftpUtil sftp = null;
		try {
			sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(port));
			sftp.login();
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				// The SFTP login also gets one retry; on the second failure the already open FTP
				// connection is disconnected before code 8000 is thrown.
				sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(port));
				sftp.login();
			} catch (Exception e) {
				e.printStackTrace();
				logger.info("连接sftp发生错误");
				e.printStackTrace();
				tftp.disconnect();
				throw new BussinessException("8000", e.getMessage());
			}
		}

		FTPFile[] list = null;
		String fileNameMd5 = "";

		// 注册表
		try {
			// Names follow P + yyMMdd + "1000000.000", and the MD5 file adds ".MD5", matching the
			// archive names ftbUpload produces for the CW and CQ sets.
			fileName = "CDBCHDWAL02010A" + dateTime + "1000000" + ".000";
			fileNameMd5 = "CDBCHDWAL02010A" + dateTime + "1000000" + ".000.MD5";
			updateTwFile(tftp, fileName, sftp);
			updateTwFile(tftp, fileNameMd5, sftp);
		} catch (Exception e) {
			// A BussinessException means updateTwFile found no such file, so it is only logged.
			// Any other error retries the whole pair once, which can copy the data file a second
			// time if only the MD5 step had failed.
			if (!(e instanceof BussinessException)) {
				try {
					updateTwFile(tftp, fileName, sftp);
					updateTwFile(tftp, fileNameMd5, sftp);
					logger.info("上传注册表成功============"+ fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("上传拓维注册表信息报错:" + e.getMessage());
				}
			} else {
				e.printStackTrace();
				logger.error("上传拓维注册表信息报错:" + e.getMessage());
			}
		}

		// 订购表
		try {
			// Same pattern as the block above for the order stem.
			fileName = "CDBCHDWAL02011A" + dateTime + "1000000" + ".000";
			fileNameMd5 = "CDBCHDWAL02011A" + dateTime + "1000000" + ".000.MD5";
			updateTwFile(tftp, fileName, sftp);
			updateTwFile(tftp, fileNameMd5, sftp);
		} catch (Exception e) {
			if (!(e instanceof BussinessException)) {
				try {
					updateTwFile(tftp, fileName, sftp);
					updateTwFile(tftp, fileNameMd5, sftp);
					logger.info("上传订购表成功============"+ fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("上传拓维订购表信息报错:" + e.getMessage());
				}
			} else {
				e.printStackTrace();
				logger.error("上传拓维订购表信息报错:" + e.getMessage());
			}
		}

		// 活跃表
		try {
			// Same pattern for the active stem; this is the last copy before both connections are
			// closed.
			fileName = "CDBCHDWAL02009A" + dateTime + "1000000" + ".000";
			fileNameMd5 = "CDBCHDWAL02009A" + dateTime + "1000000" + ".000.MD5";
			updateTwFile(tftp, fileName, sftp);
			updateTwFile(tftp, fileNameMd5, sftp);
		} catch (Exception e) {
			if (!(e instanceof BussinessException)) {
				try {
					updateTwFile(tftp, fileName, sftp);
					updateTwFile(tftp, fileNameMd5, sftp);
					logger.info("上传活跃表成功============"+ fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("上传拓维活跃表信息报错:" + e.getMessage());
				}
			} else {
				e.printStackTrace();
				logger.error("上传拓维活跃表信息报错:" + e.getMessage());
			}
		}
		// Both connections are closed only on this normal path; an unchecked exception thrown
		// before here skips the disconnects.
		tftp.disconnect();
		sftp.logout();
	}

	/**
	 * 查询活跃用户数据的线程任务
	 */
	class ActiveData implements Runnable {
		/**
		 * Query task for active-user rows: run fetches one batch by name, spid and parName,
		 * appends it to the shared dataList and counts down the latch, so a caller waiting on the
		 * latch sees every batch added. Each task appends into the same list object it was given;
		 * totalSize is used only in the log line, which shows the latch count left after this
		 * task.
		 */
		private List<MusicActiveBean> dataList;
		private CountDownLatch threadSignal;
		private Integer totalSize;
		private String name;
		private String parName;
		private String spid;

		public ActiveData() {

		}

		public ActiveData(List<MusicActiveBean> dataList,
				CountDownLatch threadSignal, Integer totalSize, String name,
				String parName, String spid) {
			this.dataList = dataList;
			this.threadSignal = threadSignal;
			this.totalSize = totalSize;
			this.name = name;
			this.parName = parName;
			this.spid = spid;
		}

		@Override
		public void run() {
			List<MusicActiveBean> activeList = FtbUploadMusicDao.getInstance()
					.findActiveList(name, spid, parName);
			dataList.addAll(activeList);
			threadSignal.countDown();
			logger.info("活动数据线程" + totalSize + "/" + threadSignal.getCount()
					+ "查询出的数据量" + activeList.size());
		}
	}

	/**
	 * 从拓维ftp下载文件并上传到sftp服务器
	 * @param tftp
	 * @param fileName
	 * @param sftp
	 * @throws Exception
	 */
	public void updateTwFile(FtpZtUtil tftp, String fileName, SftpUtil sftp)
			throws Exception {
		// The date is read from the clock on each call, so the CH folder follows the date at the
		// moment of the call.
		String time = new SimpleDateFormat("yyyyMMdd")
				.format(DateUtils.addDays(new Date(), -1));
		String twpath = twlocalpath + fileName;
		// Listing by exact file name checks that the file exists; a null or empty result throws
		// code 8001, which downloadExcelAll treats as "not there" and does not retry.
		FTPFile[] list = tftp.list(fileName);
		if (list != null && list.length != 0) {
			// Downloads into twlocalpath under the same name, then uploads that local copy; an
			// upload failure inside uploadFtp is only logged, while the success message is still
			// written.
			tftp.download(fileName, new File(twpath));
			this.uploadFtp(sftp, twpath, "CH/" + time, fileName);
			logger.info("上传拓维数据成功============" + fileName);
		} else {
			throw new BussinessException("8001", "ftp上不存在"
					+ fileName + "拓维注册表");
		}
	}

	/**
	 * 生成拓维活跃表格式
	 * 
	 * @param twData
	 * @return
	 * @throws BussinessException
	 */
	public List avtiveChData(List<LinkedHashMap<String, String>> twData)
			throws BussinessException {
		// Formats map rows keyed by column name into single lines of 14 fields in a fixed order,
		// joined by a one-character separator made from byte value 1. A null or empty field,
		// including a missing key, becomes one space so every line keeps 13 separators. For
		// example, Id "7" with an empty account gives "7", SEP, " ", SEP, and so on. A null or
		// empty input list yields an empty list.
		List<String> twDataList = new ArrayList<String>();
		byte[] arr = { 1 };
		String str2 = new String(arr);
		if (twData != null && twData.size() > 0) {
			for (LinkedHashMap<String, String> twDatum : twData) {
				String dataStr = (StringUtils.isEmpty(twDatum
						.get("User_Visit_Id")) ? " " : twDatum
						.get("User_Visit_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Account")) ? " " : twDatum
								.get("User_Visit_Account"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Usercode")) ? " " : twDatum
								.get("User_Visit_Usercode"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " "
								: twDatum.get("Product_Info_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("Commodity_Info_Id")) ? " " : twDatum
								.get("Commodity_Info_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Product_Channel")) ? " "
								: twDatum.get("User_Visit_Product_Channel"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Product_Developer")) ? " "
								: twDatum.get("User_Visit_Product_Developer"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Start_Time")) ? " " : twDatum
								.get("User_Visit_Start_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_End_Time")) ? " " : twDatum
								.get("User_Visit_End_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Use_Time")) ? " " : twDatum
								.get("User_Visit_Use_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Source")) ? " " : twDatum
								.get("User_Visit_Source"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Client_Edition")) ? " "
								: twDatum.get("User_Visit_Client_Edition"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " "
								: twDatum.get("Prov_Name"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("City_Name")) ? " "
								: twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * 生成注册表格式
	 * 
	 * @param twData
	 * @return
	 * @throws BussinessException
	 */
	public List<String> regData(List<MusicReg> twData)
			throws BussinessException {
		// Same line format for registration beans, 14 fields from user registration id to city
		// name; ftbUpload uses this for type "1".
		List<String> twDataList = new ArrayList<String>();
		byte[] arr = { 1 };
		String str2 = new String(arr);
		if (twData != null && twData.size() > 0) {
			for (MusicReg twDatum : twData) {
				String dataStr = (StringUtils.isEmpty(twDatum
						.getUserRegistId()) ? " "
						: twDatum.getUserRegistId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserAccount()) ? " "
								: twDatum.getUserAccount())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserUsercode()) ? " "
								: twDatum.getUserUsercode())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getProductInfoId()) ? " "
								: twDatum.getProductInfoId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCommodityInfoId()) ? " "
								: twDatum.getCommodityInfoId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductChannel()) ? " "
								: twDatum.getUserVisitProductChannel())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper()) ? " "
								: twDatum.getUserVisitProductDeveloper())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVipStartTime()) ? " "
								: twDatum.getUserVipStartTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVipEndTime()) ? " "
								: twDatum.getUserVipEndTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserRegistTime()) ? " "
								: twDatum.getUserRegistTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitSource()) ? " "
								: twDatum.getUserVisitSource())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserClientEdition()) ? " "
								: twDatum.getUserClientEdition())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getProvName()) ? " "
								: twDatum.getProvName())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCityName()) ? " "
								: twDatum.getCityName());
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * 处理活跃表
	 * 
	 * @param twData
	 * @return
	 * @throws BussinessException
	 */
	public List<String> avtiveData(List<MusicActiveBean> twData)
			throws BussinessException {
		// Same line format for active-user beans, 14 fields; ftbUpload uses this for type "3" on
		// both static lists, and a null list comes back as an empty list instead of failing.
		List<String> twDataList = new ArrayList<String>();
		byte[] arr = { 1 };
		String str2 = new String(arr);
		if (twData != null && twData.size() > 0) {
			for (MusicActiveBean twDatum : twData) {
				String dataStr = (StringUtils.isEmpty(twDatum.getUserVisitId()) ? " "
						: twDatum.getUserVisitId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitAccount()) ? " "
								: twDatum.getUserVisitAccount())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitUsercode()) ? " "
								: twDatum.getUserVisitUsercode())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getProductInfoId()) ? " "
								: twDatum.getProductInfoId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCommodityInfoId()) ? " "
								: twDatum.getCommodityInfoId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductChannel()) ? " "
								: twDatum.getUserVisitProductChannel())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper()) ? " "
								: twDatum.getUserVisitProductDeveloper())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitStartTime()) ? " "
								: twDatum.getUserVisitStartTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitEndTime()) ? " "
								: twDatum.getUserVisitEndTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitUseTime()) ? " "
								: twDatum.getUserVisitUseTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitSource()) ? " "
								: twDatum.getUserVisitSource())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitClientEdition()) ? " "
								: twDatum.getUserVisitClientEdition())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getProvName()) ? " "
								: twDatum.getProvName())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCityName()) ? " "
								: twDatum.getCityName());
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	public List regChData(List<LinkedHashMap<String, String>> twData)
			throws BussinessException {
		// Map-based registration format with the same 14 columns and order as regData, read by key
		// name; a key spelled differently from these literals reads as null and is written as a
		// space.
		List<String> twDataList = new ArrayList<String>();
		byte[] arr = { 1 };
		String str2 = new String(arr);
		if (twData != null && twData.size() > 0) {
			for (LinkedHashMap<String, String> twDatum : twData) {
				String dataStr = (StringUtils.isEmpty(twDatum
						.get("User_Regist_Id")) ? " " : twDatum
						.get("User_Regist_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Account")) ? " "
								: twDatum.get("User_Account"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Usercode")) ? " "
								: twDatum.get("User_Usercode"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " "
								: twDatum.get("Product_Info_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("Commodity_Info_Id")) ? " " : twDatum
								.get("Commodity_Info_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Product_Channel")) ? " "
								: twDatum.get("User_Visit_Product_Channel"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Product_Developer")) ? " "
								: twDatum.get("User_Visit_Product_Developer"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Vip_Start_Time")) ? " "
								: twDatum.get("User_Vip_Start_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Vip_End_Time")) ? " "
								: twDatum.get("User_Vip_End_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Regist_Time")) ? " "
								: twDatum.get("User_Regist_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Source")) ? " "
								: twDatum.get("User_Visit_Source"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Client_Edition")) ? " "
								: twDatum.get("User_Client_Edition"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " "
								: twDatum.get("Prov_Name"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("City_Name")) ? " "
								: twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	public List orderChData(List<LinkedHashMap<String, String>> twData)
			throws BussinessException {
		// Map-based order format with 19 fields, so each line has 18 separators, in the same
		// column order as orderData.
		List<String> twDataList = new ArrayList<String>();
		byte[] arr = { 1 };
		String str2 = new String(arr);
		if (twData != null && twData.size() > 0) {
			for (LinkedHashMap<String, String> twDatum : twData) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("User_Pay_Id")) ? " "
						: twDatum.get("User_Pay_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Account")) ? " "
								: twDatum.get("User_Account"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Usercode")) ? " "
								: twDatum.get("User_Usercode"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " "
								: twDatum.get("Product_Info_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("Commodity_Info_Id")) ? " " : twDatum
								.get("Commodity_Info_Id"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Product_Channel")) ? " "
								: twDatum.get("User_Visit_Product_Channel"))
						+ str2
						+ (StringUtils.isEmpty(twDatum
								.get("User_Visit_Product_Developer")) ? " "
								: twDatum.get("User_Visit_Product_Developer"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Recode")) ? " "
								: twDatum.get("User_Pay_Recode"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Time")) ? " "
								: twDatum.get("User_Pay_Time"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Fee")) ? " "
								: twDatum.get("User_Pay_Fee"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Code")) ? " "
								: twDatum.get("User_Pay_Code"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Code_Description")) ? " "
								: twDatum.get("User_Pay_Code_Description"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Type")) ? " "
								: twDatum.get("User_Pay_Type"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("User_Client_Edition")) ? " "
								: twDatum.get("User_Client_Edition"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Count")) ? " "
								: twDatum.get("Commodity_Count"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Cost")) ? " "
								: twDatum.get("Settlement_Fixed_Rate_Cost"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Sell_Fee")) ? " "
								: twDatum.get("Commodity_Sell_Fee"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " "
								: twDatum.get("Prov_Name"))
						+ str2
						+ (StringUtils.isEmpty(twDatum.get("City_Name")) ? " "
								: twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * 生成订购表数据格式
	 * 
	 * @param twData
	 * @return
	 * @throws BussinessException
	 */
	public List orderData(List<MusicOrder> twData) throws BussinessException {
		// Order beans to lines with 19 fields, from pay id through city name; ftbUpload uses this
		// for type "2", and empty fields become a single space as in the other formatters.
		List<String> twDataList = new ArrayList<String>();
		byte[] arr = { 1 };
		String str2 = new String(arr);
		if (twData != null && twData.size() > 0) {
			for (MusicOrder twDatum : twData) {
				String dataStr = (StringUtils
						.isEmpty(twDatum.getUserPayId()) ? " " : twDatum
						.getUserPayId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserAccount()) ? " "
								: twDatum.getUserAccount())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserUsercode()) ? " "
								: twDatum.getUserUsercode())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getProductInfoId()) ? " "
								: twDatum.getProductInfoId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCommodityInfoId()) ? " "
								: twDatum.getCommodityInfoId())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductChannel()) ? " "
								: twDatum.getUserVisitProductChannel())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper()) ? " "
								: twDatum.getUserVisitProductDeveloper())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserPayRecode()) ? " "
								: twDatum.getUserPayRecode())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserPayTime()) ? " "
								: twDatum.getUserPayTime())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserPayFee()) ? " "
								: twDatum.getUserPayFee())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserPayCode()) ? " "
								: twDatum.getUserPayCode())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserPayCodeDescription()) ? " "
								: twDatum.getUserPayCodeDescription())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserPayType()) ? " "
								: twDatum.getUserPayType())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getUserClientEdition()) ? " "
								: twDatum.getUserClientEdition())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCommodityCount()) ? " "
								: twDatum.getCommodityCount())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getSettlementFixedRateCost()) ? " "
								: twDatum.getSettlementFixedRateCost())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCommoditySellFee()) ? " "
								: twDatum.getCommoditySellFee())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getProvName()) ? " "
								: twDatum.getProvName())
						+ str2
						+ (StringUtils.isEmpty(twDatum.getCityName()) ? " "
								: twDatum.getCityName());
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

}
