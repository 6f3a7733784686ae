/*
 * Builds three kinds of daily data files for the previous day and sends them to an SFTP server:
 * register for type "1", order for "2" and active for "3". Each file goes up as a compressed file
 * plus a matching .MD5 file. CW and CQ lines come from FtbUploadMusicDao_copy queries, or for type
 * "3" from the static lists of FtpUploadActiveJob. CH lines come from an .xlsx file in twlocalpath
 * that downloadExcelAll fetches from the tw FTP server under the same yesterday-based name, so the
 * download must run first on the same day. The converter methods flatten records into
 * separator-joined lines, exoprtZip writes and compresses them, and uploadFtp sends each result
 * into remotePath under CW/, CQ/ or CH/ plus the yyyyMMdd date.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.MusicActiveBean;
import com.meltano.process.bean.ftpBean.MusicOrder;
import com.meltano.process.bean.ftpBean.MusicReg;
import com.meltano.process.dao.ftpDao.FtbUploadMusicDao_copy;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.job.ftpUpload.FtpUploadActiveJob;
import com.meltano.process.job.ftpUpload.FtpUploadActiveJob_copy;
import com.meltano.process.util.BZipUtils;
import com.meltano.process.util.FtpZtUtil;
import com.meltano.process.util.ImportExcel;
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

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public  class FtbUploadMusicService_copy {
	/**
	 * SFTP settings used by ftbUpload; port is kept as text and parsed there, so a non-numeric
	 * port turns into BusinessException 8001.
	 */
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	//存放本地路径
	private String localPath;
	//文件所在sftp的路径
	private String remotePath;


	/**
	 * tw FTP settings, used only by downloadExcelAll; twlocalpath is joined to file names with no
	 * separator added, so it must end with one, and it is both where the .xlsx files are saved and
	 * where ftbUpload reads them.
	 */
	private String twip;
	private String twport;
	private String twuserName;
	private String twpwd;
	private String twlocalpath;
	//cq的spid
	private String cqSpid;
	//cw的Spid
	private String cwSpid;



	/**
	 * A named logger shared by every method, so all progress and error messages go to the
	 * "kafkaMusic" log category.
	 */
	private static Logger logger = Logger.getLogger("kafkaMusic");

	/**
	 * @param ip
	 * @param port
	 * @param userName
	 * @param pwd
	 * @param localPath
	 * @param remotePath
	 * @param twip 拓维
	 * @param twport
	 * @param twuserName
	 * @param twpwd
	 * @param twlocalpath 本地存放拓维的信息的路径
	 * @param cqSpid
	 * @param cwSpid
	 */
	public FtbUploadMusicService_copy(String ip, String port, String userName, String pwd, String localPath, String remotePath
			, String twip, String twport, String twuserName, String twpwd, String twlocalpath
			, String cqSpid, String cwSpid) {
		// Values are stored as given and none is checked here, so a bad port or path only shows up
		// later, in ftbUpload or downloadExcelAll.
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
	 * 按类型生成数据文件并上传到sftp（1注册表，2订购表，3活跃表）
	 */
	public void ftbUpload(String type) throws BusinessException {
        String cwPath = "";
        String cqPath = "";
		String chPath = "";
		String fileCwName = "";
		String fileCqName = "";
		String fileChName = "";


		LinkedHashMap<Integer, List<LinkedHashMap<String, String>>> map = new LinkedHashMap<>();
		// Yesterday as yyyyMMdd; it names the remote dated directory used by every upload.
		String time = new SimpleDateFormat("yyyyMMdd").format(DateUtils.addDays(new Date(), -1));
		// Dropping the first two characters leaves yyMMdd, which every file name embeds; the plain
		// and compressed names differ only in the digit after the date, 0000000.000 versus
		// 1000000.000.
		String dateTime = time.substring(2);
		// These lists stay null unless a type branch fills them; a null list later skips that
		// target entirely, while an empty list still produces and uploads an empty file.
		List dataCwList = null;
		List dataChList = null;
		List dataCqList = null;

		String twfilePath = "";
		String zipCwName = "";
		String zipCwPath = "";
		String zipChName = "";
		String zipChPath = "";
		String zipCqName = "";
		String zipCqPath = "";



		logger.info("数据文件查询上传开始执行");
		//注册表
		if("1".equals(type)){
			// Names for type 1: the tw spreadsheet to read, then the plain and compressed names
			// for CW, CQ and CH, all sharing the 02010A code.
			String twfileName = "CDBZXDWAL02010A"+dateTime+"0000000.000.xlsx";
			fileCwName = "CDBCWDWAL02010A"+dateTime+"0000000.000";
			zipCwName = "CDBCWDWAL02010A"+dateTime+"1000000.000";
			fileCqName = "CDBCQDWAL02010A"+dateTime+"0000000.000";
			zipCqName = "CDBCQDWAL02010A"+dateTime+"1000000.000";
			fileChName = "CDBCHDWAL02010A"+dateTime+"0000000.000";
			zipChName = "CDBCHDWAL02010A"+dateTime+"1000000.000";

			// Each query gets its own spid; regData returns an empty list rather than null for no
			// rows, so CW and CQ are always exported for type 1.
			dataCqList = FtbUploadMusicDao_copy.getInstance().findRegCqList(cqSpid);
			dataCqList = regData(dataCqList);

			dataCwList = FtbUploadMusicDao_copy.getInstance().findRegCwList(cwSpid);
			dataCwList = regData(dataCwList);

			//twlocalpath为tw的本地路径
			twfilePath = twlocalpath+twfileName;
			//读取excel文件
			File file = new File(twfilePath);
			// When the tw spreadsheet is missing, dataChList stays null and only CW and CQ are
			// written and uploaded.
			if(file.exists()){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					// The same reader arguments are repeated in the retry below; the log line
					// compares the spreadsheet rows with the CW plus CQ query rows.
					List<LinkedHashMap<String,String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
					logger.info("拓维注册信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
					dataChList = regChData(twData);
				} catch (Exception e) {
					// On any failure the first stream is closed and the whole read is tried once
					// more on a fresh stream; if that also fails, the first error's message is
					// logged and dataChList stays null.
					if (fis != null) { try { fis.close(); } catch (IOException ignored) { } }
					try {
						fis = new FileInputStream(file);
						List<LinkedHashMap<String,String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
						logger.info("拓维注册信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
						dataChList = regChData(twData);
					} catch (Exception ex) {
						ex.printStackTrace();
						logger.info("导入数据拓维注册信息表出现异常"+e.getMessage());
					}
				}finally {
					// Closes whichever stream was opened last, the retry's stream if there was
					// one.
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}else {
				logger.info("拓维注册信息表不存在");
			}
		}


        //订购表
		if("2".equals(type)){
			// Type 2 uses the same naming scheme with the 02011A code.
			String twfileName = "CDBZXDWAL02011A"+dateTime+"0000000.000.xlsx";
			fileCwName = "CDBCWDWAL02011A"+dateTime+"0000000.000";
			zipCwName = "CDBCWDWAL02011A"+dateTime+"1000000.000";
			fileCqName = "CDBCQDWAL02011A"+dateTime+"0000000.000";
			zipCqName = "CDBCQDWAL02011A"+dateTime+"1000000.000";
			fileChName = "CDBCHDWAL02011A"+dateTime+"0000000.000";
			zipChName = "CDBCHDWAL02011A"+dateTime+"1000000.000";

			// orderData turns MusicOrder rows into 19-field lines, one per row.
			dataCqList = FtbUploadMusicDao_copy.getInstance().findOrderCqList(cqSpid);
			dataCqList = orderData(dataCqList);

			dataCwList = FtbUploadMusicDao_copy.getInstance().findOrderCwList(cwSpid);
			dataCwList = orderData(dataCwList);

			//twlocalpath为tw的本地路径
			twfilePath = twlocalpath+twfileName;
			File file = new File(twfilePath);
			if(file.exists()){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					// The order spreadsheet is read with 20 as the second argument where the
					// register and active reads pass 15.
					List<LinkedHashMap<String,String>> twData = ImportExcel.getBankListByExcel(fis,20,2,".xlsx");
					logger.info("拓维订购信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
					dataChList = orderChData(twData);
				} catch (Exception e) {
					if (fis != null) { try { fis.close(); } catch (IOException ignored) { } }
					try {
						fis = new FileInputStream(file);
						List<LinkedHashMap<String,String>> twData = ImportExcel.getBankListByExcel(fis,20,2,".xlsx");
						logger.info("拓维订购信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
						dataChList = orderChData(twData);
					} catch (Exception ex) {
						ex.printStackTrace();
						logger.info("导入数据拓维订购信息表出现异常"+e.getMessage());
					}
				}finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}else {
				logger.info("拓维活动订购信息表不存在");
			}
		}




        //活跃表
		if("3".equals(type)){
			// Type 3 uses the same naming scheme with the 02009A code.
			String twfileName = "CDBZXDWAL02009A"+dateTime+"0000000.000.xlsx";
			fileCwName = "CDBCWDWAL02009A"+dateTime+"0000000.000";
			zipCwName = "CDBCWDWAL02009A"+dateTime+"1000000.000";
			fileCqName = "CDBCQDWAL02009A"+dateTime+"0000000.000";
			zipCqName = "CDBCQDWAL02009A"+dateTime+"1000000.000";
			fileChName = "CDBCHDWAL02009A"+dateTime+"0000000.000";
			zipChName = "CDBCHDWAL02009A"+dateTime+"1000000.000";

			//查询活跃用户并生成数据
			if (FtpUploadActiveJob.activeList == null || FtpUploadActiveJob.activeList.size() == 0) {
				// Thrown before any file or SFTP work, so nothing at all is uploaded for type 3
				// while the CW active list is null or empty.
				throw new BusinessException("9001","活跃用户数据不存在");
			}

			// These are static lists owned by FtpUploadActiveJob, which must fill them before this
			// call; cqActiveList is not checked, and a null one simply yields an empty list from
			// avtiveData.
			dataCwList = avtiveData(FtpUploadActiveJob.activeList);
			dataCqList = avtiveData(FtpUploadActiveJob.cqActiveList);

            // twlocalpath为tw的本地路径
			twfilePath = twlocalpath+twfileName;
			//读取excel文件
			File file = new File(twfilePath);
			if(file.exists()){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					List<LinkedHashMap<String,String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
					// For the active file only the CW count is logged next to the spreadsheet row
					// count.
					logger.info("拓维活跃信息表数据量:"+twData.size()+"查询出的数据量:"+dataCwList.size());
					dataChList = avtiveChData(twData);
				} catch (Exception e) {
					if (fis != null) { try { fis.close(); } catch (IOException ignored) { } }
					try {
						fis = new FileInputStream(file);
						List<LinkedHashMap<String,String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
						logger.info("拓维活跃信息表数据量:"+twData.size()+"查询出的数据量:"+dataCwList.size());
						dataChList = avtiveChData(twData);
					} catch (Exception ex) {
						ex.printStackTrace();
						logger.info("导入数据拓维活跃用户表出现异常"+e.getMessage());
					}
				}finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}else {
				logger.info("拓维活动用户信息表不存在");

			}
		}




		// localPath is joined directly to each name, so it needs a trailing separator; for an
		// unknown type all names stay empty and all lists null, so nothing is exported, though the
		// SFTP session is still opened and closed.
		cwPath = localPath+fileCwName;
		zipCwPath = localPath+zipCwName;
        cqPath = localPath+fileCqName;
		zipCqPath = localPath+zipCqName;
		chPath = localPath+fileChName;
		zipChPath = localPath+zipChName;

		//连接sftp服务上传文件
		SftpUtil sftp = null;
		FileWriter fileWriter = null;
		try {
			// One session serves every upload of this call; only a NumberFormatException from
			// parsing the port is mapped to 8001.
			sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(port));
			sftp.login();


			// Each target runs the same steps in order: write and compress the lines, hash the
			// compressed file, write the hex beside it as .MD5, then upload both.
			if (dataCwList != null) {
				try {
					exoprtZip(cwPath,zipCwPath,dataCwList);
					// The hash covers the compressed file, not the plain text file.
					String md5Hex = md5HexOf(zipCwPath);
					logger.info("文件MD5的值" + md5Hex);
					// The writer is closed in the finally below, before uploadFtp runs, so the hex
					// is on disk when the .MD5 file is read for upload.
					fileWriter = new FileWriter(new File(zipCwPath+".MD5"));
					fileWriter.write(md5Hex);
				} catch (IOException e) {
					logger.info("生成MD5文件失败"+e.getMessage());
					e.printStackTrace();
				}finally {
					try {
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				//执行文件上传
				uploadFtp(sftp,zipCwPath+".MD5","CW/"+time,zipCwName+".MD5");
				uploadFtp(sftp,zipCwPath,"CW/"+time,zipCwName);
			}


			// Same steps for CQ, into the CQ/ dated directory.
			if (dataCqList != null) {
				try {
					exoprtZip(cqPath,zipCqPath,dataCqList);
					String md5Hex = md5HexOf(zipCqPath);
					logger.info("文件MD5的值" + md5Hex);
					fileWriter = new FileWriter(new File(zipCqPath+".MD5"));
					fileWriter.write(md5Hex);
				} catch (IOException e) {
					logger.info("生成MD5文件失败"+e.getMessage());
					e.printStackTrace();
				}finally {
					try {
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				//执行文件上传
				uploadFtp(sftp,zipCqPath+".MD5","CQ/"+time,zipCqName+".MD5");
				uploadFtp(sftp,zipCqPath,"CQ/"+time,zipCqName);
			}

			// CH is handled only when the spreadsheet was read; unlike the CW and CQ blocks, this
			// catch takes any Exception, not just IOException.
			if (dataChList != null) {
				try {
					exoprtZip(chPath,zipChPath,dataChList);
					String md5Hex = md5HexOf(zipChPath);
					logger.info("文件MD5的值" + md5Hex);
					fileWriter = new FileWriter(new File(zipChPath+".MD5"));
					fileWriter.write(md5Hex);
				} catch (Exception e) {
					logger.info("生成MD5文件失败"+e.getMessage());
					e.printStackTrace();
				}finally {
					try {
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				//执行文件上传
				uploadFtp(sftp,zipChPath+".MD5","CH/"+time,zipChName+".MD5");
				uploadFtp(sftp,zipChPath,"CH/"+time,zipChName);
			}





		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new BusinessException("8001", "sftp服务器连接失败");
		} finally{
			//sftp连接释放
			if (sftp != null) {
				// Once the SftpUtil object exists, logout runs on every exit, whether the method
				// ends normally or by a thrown exception.
				sftp.logout();
			}
			logger.info("断开sftp服务器");
		}



	}




	/**
	 * Streams the local file at zipPath to the server through the given session, passing
	 * remotePath, the dated subdirectory and the target name; any error is logged with the file
	 * name and swallowed, so callers continue.
	 */
	public void uploadFtp(SftpUtil sftp,String zipPath,String dir,String fileName){
		try (InputStream is = new FileInputStream(zipPath)) {
			sftp.upload(remotePath, dir, fileName, is);
		} catch (Exception e) {
			logger.info("上传到ftp服务器发生错误========type:" + fileName + "============" + e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * DigestUtils.md5Hex reads the whole stream and returns 32 lowercase hex characters; the
	 * stream is closed by try-with-resources even when reading fails.
	 */
	private String md5HexOf(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return DigestUtils.md5Hex(in);
		}
	}

	/**
	 * Writes dataList as text lines to filePath, then compresses that file to zipPath with
	 * BZipUtils; callers pass each name twice, once plain and once as the compressed target.
	 */
	public void exoprtZip(String filePath,String zipPath,List dataList) throws BusinessException {
		File file = new File(filePath);
		// Creates any missing parent directories so a fresh localPath works on first run.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Lines end with the platform's separator, so the same data gives different bytes on
		// different operating systems.
		String line = System.getProperty("line.separator");
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file);
			//将集合数据写入文件中
			for (Object str : dataList) {
				// Each element is cast to String, so every list passed in must hold only Strings,
				// as the converter methods produce.
				fileWriter.write((String) str);
				fileWriter.write(line);
			}
		} catch (IOException e) {
			// Write errors are only logged and compression is still attempted on whatever reached
			// the file.
			logger.info("导出到本地发生错误======================="+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The logged count is the list size, not the number of lines actually written.
		logger.info("数据量:"+dataList.size()+"文件路径"+filePath);

		try {
			// Compression failure is the one error here that is turned into BusinessException 8000
			// for the caller.
			BZipUtils.compress(file,zipPath,true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("8000","文件压缩失败");
		}
	}

	/**
	 * 从tw下载拓维文件到本地
	 */
	public void downloadExcelAll() throws Exception {
		logger.info("拓维文件下载开始");
		String fileName = "";
		// Uses the same yesterday-based yyMMdd rule as ftbUpload, so the local names match what
		// ftbUpload looks for.
		String time = new SimpleDateFormat("yyyyMMdd").format(DateUtils.addDays(new Date(), -1));
		String dateTime = time.substring(2);
		String twpath = "";

		FtpZtUtil tftp = null;
		try{
			// The connection is tried twice, each time with a new FtpZtUtil; after the second
			// failure the method logs and returns without downloading anything.
			tftp = new FtpZtUtil();
			tftp.connect(twip,Integer.parseInt(twport),twuserName,twpwd);
		}catch (Exception e){
			try{
				tftp = new FtpZtUtil();
				tftp.connect(twip,Integer.parseInt(twport),twuserName,twpwd);
			}catch (Exception e1){
				logger.info("连接拓维ftp发生错误");
				e1.printStackTrace();
				return;
			}
		}

		FTPFile[] list = null;

		try {
			//注册表
			fileName = "CDBZXDWAL02010A"+dateTime+"0000000.000.xlsx";
			twpath = twlocalpath+fileName;
			// Lists the server for this exact file name to check that it exists before
			// downloading.
			list = tftp.list(fileName);
			// A file missing on the server is reported as a BusinessException, which the catch
			// below logs without retrying.
			if(list == null||list.length == 0){
				throw new BusinessException("8001","ftp上不存在"+fileName+"拓维注册表");
			}
			tftp.download(fileName,new File(twpath));
			logger.info("下载注册表成功============"+fileName);
		} catch (Exception e) {
			// Any other failure, such as a broken list or download call, gets exactly one more
			// download attempt; the logged message is the first error's.
			if(!(e instanceof BusinessException)){
				try{
					tftp.download(fileName,new File(twpath));
					logger.info("下载注册表成功============"+fileName);
				}catch (Exception e1){
					e1.printStackTrace();
					logger.error("下载拓维注册表信息报错:"+e.getMessage());
				}
			}else{
				e.printStackTrace();
				logger.error("下载拓维注册表信息报错:"+e.getMessage());
			}

		}
		// The order file follows the same check, download and retry-once sequence, independently
		// of whether the register file succeeded.
		try {
			//订购表
			fileName = "CDBZXDWAL02011A"+dateTime+"0000000.000.xlsx";
			twpath = twlocalpath+fileName;
			list = tftp.list(fileName);
			if(list == null||list.length == 0){
				throw new BusinessException("8001","ftp上不存在"+fileName+"拓维订购表");
			}
			tftp.download(fileName,new File(twpath));
			logger.info("下载订购表成功============"+fileName);
		} catch (Exception e) {
			if(!(e instanceof BusinessException)){
				try{
					tftp.download(fileName,new File(twpath));
					logger.info("下载订购表成功============"+fileName);
				}catch (Exception e1){
					e1.printStackTrace();
					logger.error("下载拓维订购表信息报错:"+e.getMessage());
				}
			}else{
				e.printStackTrace();
				logger.error("下载拓维订购表信息报错:"+e.getMessage());
			}

		}
		// Same sequence for the active file.
		try {
			//活跃表
			fileName = "CDBZXDWAL02009A"+dateTime+"0000000.000.xlsx";
			twpath = twlocalpath+fileName;
			list = tftp.list(fileName);
			if(list == null||list.length == 0){
				throw new BusinessException("8001","ftp上不存在"+fileName+"拓维活跃表");
			}
			tftp.download(fileName,new File(twpath));
			logger.info("下载活跃表成功============"+fileName);
		} catch (Exception e) {
			if(!(e instanceof BusinessException)){
				try{
					tftp.download(fileName,new File(twpath));
					logger.info("下载活跃表成功============"+fileName);
				}catch (Exception e1){
					e1.printStackTrace();
					logger.error("下载拓维活跃表信息报错:"+e.getMessage());
				}
			}else{
				e.printStackTrace();
				logger.error("下载拓维活跃表信息报错:"+e.getMessage());
			}

		}

		// Reached after all three attempts, since each try catches every exception.
		tftp.disconnect();

	}


	/**
	 * 活跃表
	 */
	public List avtiveChData(List<LinkedHashMap<String, String>> twData) throws BusinessException {
		List<String> twDataList = new ArrayList<>();
		String dataStr = "";

		// A one-character separator built from the single byte 0x01; it is placed between fields
		// and never after the last one.
		byte[] b = {0x01};
		String str = new String(b);
		// A null or empty input returns an empty list, never null, so the caller still exports and
		// uploads an empty file.
		if (twData != null && twData.size() > 0) {
			for (LinkedHashMap<String, String> twDatum : twData) {
				// Example: a row holding only User_Visit_Id "7" becomes "7", then 13 pairs of
				// separator and space; a value of a single space is kept as is, since only null or
				// empty counts as empty.
				dataStr = (StringUtils.isEmpty(twDatum.get("User_Visit_Id")) ? " " : twDatum.get("User_Visit_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Account")) ? " " : twDatum.get("User_Visit_Account")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Usercode")) ? " " : twDatum.get("User_Visit_Usercode")) + str
						+ (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel")) ? " " : twDatum.get("User_Visit_Product_Channel")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer")) ? " " : twDatum.get("User_Visit_Product_Developer")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Start_Time")) ? " " : twDatum.get("User_Visit_Start_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_End_Time")) ? " " : twDatum.get("User_Visit_End_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Use_Time")) ? " " : twDatum.get("User_Visit_Use_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Source")) ? " " : twDatum.get("User_Visit_Source")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Client_Edition")) ? " " : twDatum.get("User_Visit_Client_Edition")) + str
						+ (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str
						+ (StringUtils.isEmpty(twDatum.get("City_Name")) ? " " : twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}




	/**
	 * 注册表
	 * @return
	 * @throws BusinessException
	 */
	public List<String> regData(List<MusicReg> twData) throws BusinessException {
		List<String> twDataList = new ArrayList<>();
		String dataStr1 = "";
		byte[] b = {0x01};
		String str = new String(b);
		if (twData != null && twData.size() > 0) {
			for (MusicReg twDatum : twData) {
				dataStr1 = (StringUtils.isEmpty(twDatum.getUserRegistId()) ? " " : twDatum.getUserRegistId()) + str
						+ (StringUtils.isEmpty(twDatum.getUserAccount()) ? " " : twDatum.getUserAccount()) + str
						+ (StringUtils.isEmpty(twDatum.getUserUsercode()) ? " " : twDatum.getUserUsercode()) + str
						+ (StringUtils.isEmpty(twDatum.getProductInfoId()) ? " " : twDatum.getProductInfoId()) + str
						+ (StringUtils.isEmpty(twDatum.getCommodityInfoId()) ? " " : twDatum.getCommodityInfoId()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductChannel()) ? " " : twDatum.getUserVisitProductChannel()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper()) ? " " : twDatum.getUserVisitProductDeveloper()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVipStartTime()) ? " " : twDatum.getUserVipStartTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVipEndTime()) ? " " : twDatum.getUserVipEndTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserRegistTime()) ? " " : twDatum.getUserRegistTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitSource()) ? " " : twDatum.getUserVisitSource()) + str
						+ (StringUtils.isEmpty(twDatum.getUserClientEdition()) ? " " : twDatum.getUserClientEdition()) + str
						+ (StringUtils.isEmpty(twDatum.getProvName()) ? " " : twDatum.getProvName()) + str
						+ (StringUtils.isEmpty(twDatum.getCityName()) ? " " : twDatum.getCityName());
				twDataList.add(dataStr1);
			}
		}

		return twDataList;
	}

	/**
	 * 活跃表
	 * @return
	 * @throws BusinessException
	 */
	public List<String> avtiveData(List<MusicActiveBean> twData) throws BusinessException {
		List<String> twDataList = new ArrayList<>();
		String dataStr = "";
		byte[] b = {0x01};
		String str = new String(b);
		if (twData != null && twData.size() > 0) {
			for (MusicActiveBean twDatum : twData) {
				dataStr = (StringUtils.isEmpty(twDatum.getUserVisitId()) ? " " : twDatum.getUserVisitId()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitAccount()) ? " " : twDatum.getUserVisitAccount()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitUsercode()) ? " " : twDatum.getUserVisitUsercode()) + str
						+ (StringUtils.isEmpty(twDatum.getProductInfoId()) ? " " : twDatum.getProductInfoId()) + str
						+ (StringUtils.isEmpty(twDatum.getCommodityInfoId()) ? " " : twDatum.getCommodityInfoId()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductChannel()) ? " " : twDatum.getUserVisitProductChannel()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper()) ? " " : twDatum.getUserVisitProductDeveloper()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitStartTime()) ? " " : twDatum.getUserVisitStartTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitEndTime()) ? " " : twDatum.getUserVisitEndTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitUseTime()) ? " " : twDatum.getUserVisitUseTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitSource()) ? " " : twDatum.getUserVisitSource()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitClientEdition()) ? " " : twDatum.getUserVisitClientEdition()) + str
						+ (StringUtils.isEmpty(twDatum.getProvName()) ? " " : twDatum.getProvName()) + str
						+ (StringUtils.isEmpty(twDatum.getCityName()) ? " " : twDatum.getCityName());
				twDataList.add(dataStr);
			}
		}

		return twDataList;
	}



	/**
	 * 注册表
	 */
	public List regChData(List<LinkedHashMap<String, String>> twData) throws BusinessException {
		List<String> twDataList = new ArrayList<>();
		String dataStr = "";
		byte[] b = {0x01};
		String str = new String(b);
		if (twData != null && twData.size() > 0) {
			for (LinkedHashMap<String, String> twDatum : twData) {
				dataStr = (StringUtils.isEmpty(twDatum.get("User_Regist_Id")) ? " " : twDatum.get("User_Regist_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Account")) ? " " : twDatum.get("User_Account")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Usercode")) ? " " : twDatum.get("User_Usercode")) + str
						+ (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel")) ? " " : twDatum.get("User_Visit_Product_Channel")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer")) ? " " : twDatum.get("User_Visit_Product_Developer")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Vip_Start_Time")) ? " " : twDatum.get("User_Vip_Start_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Vip_End_Time")) ? " " : twDatum.get("User_Vip_End_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Regist_Time")) ? " " : twDatum.get("User_Regist_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Source")) ? " " : twDatum.get("User_Visit_Source")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Client_Edition")) ? " " : twDatum.get("User_Client_Edition")) + str
						+ (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str
						+ (StringUtils.isEmpty(twDatum.get("City_Name")) ? " " : twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}



	/**
	 * 订购表
	 */
	public List orderChData(List<LinkedHashMap<String, String>> twData) throws BusinessException {
		List<String> twDataList = new ArrayList<>();
		String dataStr = "";
		byte[] b = {0x01};
		String str = new String(b);
		if (twData != null && twData.size() > 0) {
			for (LinkedHashMap<String, String> twDatum : twData) {
				dataStr = (StringUtils.isEmpty(twDatum.get("User_Pay_Id")) ? " " : twDatum.get("User_Pay_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Account")) ? " " : twDatum.get("User_Account")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Usercode")) ? " " : twDatum.get("User_Usercode")) + str
						+ (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel")) ? " " : twDatum.get("User_Visit_Product_Channel")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer")) ? " " : twDatum.get("User_Visit_Product_Developer")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Recode")) ? " " : twDatum.get("User_Pay_Recode")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Time")) ? " " : twDatum.get("User_Pay_Time")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Fee")) ? " " : twDatum.get("User_Pay_Fee")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Code")) ? " " : twDatum.get("User_Pay_Code")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Code_Description")) ? " " : twDatum.get("User_Pay_Code_Description")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Pay_Type")) ? " " : twDatum.get("User_Pay_Type")) + str
						+ (StringUtils.isEmpty(twDatum.get("User_Client_Edition")) ? " " : twDatum.get("User_Client_Edition")) + str
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Count")) ? " " : twDatum.get("Commodity_Count")) + str
						+ (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Cost")) ? " " : twDatum.get("Settlement_Fixed_Rate_Cost")) + str
						+ (StringUtils.isEmpty(twDatum.get("Commodity_Sell_Fee")) ? " " : twDatum.get("Commodity_Sell_Fee")) + str
						+ (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str
						+ (StringUtils.isEmpty(twDatum.get("City_Name")) ? " " : twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}


	/**
	 * 订购表
	 */
	public List orderData(List<MusicOrder> twData) throws BusinessException {
		List<String> twDataList = new ArrayList<>();
		String dataStr = "";
		byte[] b = {0x01};
		String str = new String(b);
		// A null or empty list gives an empty result, so CW or CQ still gets an empty file when
		// its query returns nothing.
		if (twData != null && twData.size() > 0) {
			for (MusicOrder twDatum : twData) {
				dataStr = (StringUtils.isEmpty(twDatum.getUserPayId()) ? " " : twDatum.getUserPayId()) + str
						+ (StringUtils.isEmpty(twDatum.getUserAccount()) ? " " : twDatum.getUserAccount()) + str
						+ (StringUtils.isEmpty(twDatum.getUserUsercode()) ? " " : twDatum.getUserUsercode()) + str
						+ (StringUtils.isEmpty(twDatum.getProductInfoId()) ? " " : twDatum.getProductInfoId()) + str
						+ (StringUtils.isEmpty(twDatum.getCommodityInfoId()) ? " " : twDatum.getCommodityInfoId()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductChannel()) ? " " : twDatum.getUserVisitProductChannel()) + str
						+ (StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper()) ? " " : twDatum.getUserVisitProductDeveloper()) + str
						+ (StringUtils.isEmpty(twDatum.getUserPayRecode()) ? " " : twDatum.getUserPayRecode()) + str
						+ (StringUtils.isEmpty(twDatum.getUserPayTime()) ? " " : twDatum.getUserPayTime()) + str
						+ (StringUtils.isEmpty(twDatum.getUserPayFee()) ? " " : twDatum.getUserPayFee()) + str
						+ (StringUtils.isEmpty(twDatum.getUserPayCode()) ? " " : twDatum.getUserPayCode()) + str
						+ (StringUtils.isEmpty(twDatum.getUserPayCodeDescription()) ? " " : twDatum.getUserPayCodeDescription()) + str
						+ (StringUtils.isEmpty(twDatum.getUserPayType()) ? " " : twDatum.getUserPayType()) + str
						+ (StringUtils.isEmpty(twDatum.getUserClientEdition()) ? " " : twDatum.getUserClientEdition()) + str
						+ (StringUtils.isEmpty(twDatum.getCommodityCount()) ? " " : twDatum.getCommodityCount()) + str
						+ (StringUtils.isEmpty(twDatum.getSettlementFixedRateCost()) ? " " : twDatum.getSettlementFixedRateCost()) + str
						+ (StringUtils.isEmpty(twDatum.getCommoditySellFee()) ? " " : twDatum.getCommoditySellFee()) + str
						+ (StringUtils.isEmpty(twDatum.getProvName()) ? " " : twDatum.getProvName()) + str
						+ (StringUtils.isEmpty(twDatum.getCityName()) ? " " : twDatum.getCityName());
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

}
