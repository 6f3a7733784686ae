/*
 * Builds the daily register, order and active-user extracts, writes them as text files, compresses
 * them, and sends each archive with an MD5 sidecar to an SFTP server under CW, CQ and CH folders.
 * ftbUpload handles one type per call. It takes CW and CQ rows from FtbUploadMusicDao, or for
 * active data from lists held in FtpUploadActiveJob. It takes CH rows from a spreadsheet that
 * downloadExcelAll saves into twlocalpath, and when that file is absent the CH extract is skipped.
 * Six builders turn each row source into lines joined by a one-byte separator, and exoprtZip and
 * uploadFtp then write and send them. The uploadFailed field is shared between uploadFtp and
 * ftbUpload, and all date-based names use the day before the current date.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.MusicActiveBean;
import com.meltano.process.bean.ftpBean.MusicOrder;
import com.meltano.process.bean.ftpBean.MusicReg;
import com.meltano.process.dao.ftpDao.FtbUploadMusicDao;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.job.ftpUpload.FtpUploadActiveJob;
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
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/***
 * 
 * 功能描述：将业务数据生成文件并通过sftp方式上传
 *
 */
public class FtbUploadMusicService {
	
	/**
	 * Login settings for the SFTP server that receives the extracts; port is parsed as an int on
	 * each ftbUpload call. localPath is the local folder for plain and compressed extracts, and
	 * remotePath is the base directory handed to every upload.
	 */
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	private String localPath;
	private String remotePath;
	/**
	 * Settings for the FTP server read by downloadExcelAll and updateTwFile. twlocalpath is where
	 * downloaded spreadsheets are saved and also where ftbUpload later looks for them, so both
	 * sides depend on this one value.
	 */
	private String twip;
	private String twport;
	private String twuserName;
	private String twpwd;
	private String twlocalpath;
	/**
	 * Passed to the DAO's register and order queries to select the CQ and CW rows respectively.
	 */
	private String cqSpid;
	private String cwSpid;
	/**
	 * Set by uploadFtp when an upload throws; ftbUpload clears it before uploading and turns it
	 * into error 9001 after all targets have been tried.
	 */
	private boolean uploadFailed;

	private static Logger logger = Logger.getLogger("kafkaMusic");

	public FtbUploadMusicService(String ip, String port ,String userName, String pwd,
			String localPath, String remotePath, String twip, String twport,
			String twuserName, String twpwd, String twlocalpath,String cqSpid,String cwSpid) {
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

	/***
	 * 
	 * <p>将查询的业务数据导出压缩后上传到sftp服务器</p>
	 * @param type 1 用户注册表；2 用户订购表；3 用户活跃表；
	 */
	public void ftbUpload(String type) throws BusinessException{
		 String cwPath = "";
		 String cqPath = "";
		 String chPath = "";
		 String fileCwName = "";
		 String fileCqName = "";
		 String fileChName = "";
		 Map<String, String> map = new LinkedHashMap<String, String>();
		 // Yesterday as yyyyMMdd names the remote folders, such as CW/ followed by that date.
		 // dateTime drops the first two digits to give the yyMMdd stamp embedded in every file
		 // name.
		 String time = new java.text.SimpleDateFormat("yyyyMMdd").format(DateUtils.addDays(new Date(), -1));
		 String dateTime = time.substring(2);
		 List dataCwList = null;
		 List dataCqList = null;
		 List dataChList = null;
		 String zipCwName = "";
		 String zipCqName = "";
		 String zipChName = "";
		 String zipCwPath = "";
		 String zipCqPath = "";
		 String zipChPath = "";
		 FileInputStream fis = null;
		 logger.info("数据文件查询上传开始执行");
		 // The three branches only set names and row lists. In each, the plain and compressed
		 // names differ only in the digit right after the date: 0 for the text file, 1 for the
		 // archive.
		 if("1".equals(type)){ //注册表
			 String twfileName =  "CDBZXDWAL02010A"+dateTime+"0000000.000.xlsx";
			 fileCwName = "CDBCWDWAL02010A"+dateTime+"0000000.000";
			 zipCwName = "CDBCWDWAL02010A"+dateTime+"1000000.000";
			 fileCqName = "CDBCQDWAL02010A"+dateTime+"0000000.000";
			 zipCqName = "CDBCQDWAL02010A"+dateTime+"1000000.000";
			 fileChName = "CDBCHDWAL02010A"+dateTime+"0000000.000";
			 zipChName = "CDBCHDWAL02010A"+dateTime+"1000000.000";
			 //查询agent注册数据
			 dataCqList = FtbUploadMusicDao.getInstance().findRegCqList(cqSpid);
			 // regData returns an empty list, not null, when the query yields nothing, so a CQ
			 // file is still exported and uploaded even with no rows.
			 dataCqList = regData(dataCqList);
			 
			 dataCwList = FtbUploadMusicDao.getInstance().findRegCwList(this.cwSpid);
			 dataCwList = regData(dataCwList);
			 //查询拓维注册数据
			 String twpath = twlocalpath + twfileName;//获取ftp下载拓维数据存的路径
			 // CH rows come only from the spreadsheet that downloadExcelAll saved under this same
			 // name. If it is missing, dataChList stays null and no CH file is produced.
			 File file = new File(twpath);
			 if(file.exists()){
				 try {
					 fis = new FileInputStream(file);
					 // The register and active branches pass 15 here, while the order branch
					 // passes 20. regChData then reads each returned map by fixed keys such as
					 // User_Regist_Id.
					 List<LinkedHashMap<String, String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
					logger.info("拓维注册信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
					dataChList = regChData( twData);
				 } catch (Exception e) {
					 // Any failure on the first parse closes the stream and parses the file once
					 // more from a fresh stream. If that also fails, the error is only logged,
					 // dataChList stays null, and the run continues with CW and CQ alone.
					 try {
						closeQuietly(fis);
						fis = new FileInputStream(file);
						List<LinkedHashMap<String, String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
						logger.info("拓维注册信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
						dataChList = regChData( twData);
					} catch (Exception e1) {
						e1.printStackTrace();
						logger.info("导入数据拓维注册信息表出现异常"+e.getMessage());
					}
				}finally{
					// Closes whichever stream was opened last. On the retry path this is the
					// second stream, because closeQuietly already closed the first.
					try {
						if(fis!=null){
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			 }else{
				 logger.info("拓维注册信息表不存在");
			 }
		 }else if("2".equals(type)){//订购表
			 String twfileName = "CDBZXDWAL02011A"+dateTime+"0000000.000.xlsx";
			 fileCwName = "CDBCWDWAL02011A"+dateTime+"0000000.000";
			 zipCwName = "CDBCWDWAL02011A"+dateTime+"1000000.000";
			 fileCqName = "CDBCQDWAL02011A"+dateTime+"0000000.000";
			 zipCqName = "CDBCQDWAL02011A"+dateTime+"1000000.000";
			 fileChName = "CDBCHDWAL02011A"+dateTime+"0000000.000";
			 zipChName = "CDBCHDWAL02011A"+dateTime+"1000000.000";
			//查询订购数据
			 dataCqList= FtbUploadMusicDao.getInstance().findOrderCqList(cqSpid);
			 // Order lines carry 19 fields instead of the 14 used for register and active data;
			 // see orderData.
			 dataCqList = orderData(dataCqList);
			 dataCwList= FtbUploadMusicDao.getInstance().findOrderCwList(cwSpid);
			 dataCwList = orderData(dataCwList);
			//查询拓维订购数据
			 String twpath = twlocalpath + twfileName;//获取ftp下载拓维数据存的路径
			 File file = new File(twpath);
			 if(file.exists()){
				 try {
					 fis = new FileInputStream(file);
					 // Same single retry and cleanup as the register branch, with 20 passed to the
					 // spreadsheet reader.
					 List<LinkedHashMap<String, String>> twData = ImportExcel.getBankListByExcel(fis,20,2,".xlsx");
					 logger.info("拓维订购信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
					 dataChList = orderChData( twData);
				} catch (Exception e) {
					 try {
						closeQuietly(fis);
						fis = new FileInputStream(file);
						List<LinkedHashMap<String, String>> twData = ImportExcel.getBankListByExcel(fis,20,2,".xlsx");
						logger.info("拓维订购信息表数据量:"+twData.size()+"查询出的数据量:"+(dataCwList.size()+dataCqList.size()));
						dataChList = orderChData( twData);
					} catch (Exception e1) {
						e1.printStackTrace();
						logger.info("导入数据拓维活跃用户表出现异常"+e.getMessage());
					}
				} finally{
					try {
						if(fis!=null){
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			 }else{
				 logger.info("拓维活动订购信息表不存在");
			 }
		 }else if("3".equals(type)){//活跃表
			 String twfileName = "CDBZXDWAL02009A"+dateTime+"0000000.000.xlsx";
			 fileCwName = "CDBCWDWAL02009A"+dateTime+"0000000.000";
			 zipCwName = "CDBCWDWAL02009A"+dateTime+"1000000.000";
			 fileCqName = "CDBCQDWAL02009A"+dateTime+"0000000.000";
			 zipCqName = "CDBCQDWAL02009A"+dateTime+"1000000.000";
			 fileChName = "CDBCHDWAL02009A"+dateTime+"0000000.000";
			 zipChName = "CDBCHDWAL02009A"+dateTime+"1000000.000";
			//查询活跃数据
			 if(FtpUploadActiveJob.activeList!=null&&FtpUploadActiveJob.activeList.size()!=0){
				 dataCwList= avtiveData(FtpUploadActiveJob.activeList);
			 }else {
				 throw new BusinessException("9001","活跃用户数据不存在");
			 }
			 // cqActiveList is not checked. A null or empty list yields an empty list, and so an
			 // empty CQ extract.
			 dataCqList= avtiveData(FtpUploadActiveJob.cqActiveList);
			//查询拓维活跃数据
			 String twpath = twlocalpath + twfileName;//获取ftp下载拓维数据存的路径
			 File file = new File(twpath);
			 if(file.exists()){
				 try {
					 fis = new FileInputStream(file);
					 List< LinkedHashMap<String, String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
					 // This log compares the spreadsheet count with the CW count only, whereas the
					 // other two branches add CW and CQ.
					 logger.info("拓维活跃信息表数据量:"+twData.size()+"查询出的数据量:"+dataCwList.size());
					 dataChList = avtiveChData( twData);
					
				} catch (Exception e) {
					try {
						closeQuietly(fis);
						fis = new FileInputStream(file);
						List< LinkedHashMap<String, String>> twData = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
						logger.info("拓维活跃信息表数据量:"+twData.size()+"查询出的数据量:"+dataCwList.size());
						dataChList = avtiveChData( twData);
					} catch (Exception e1) {
						e1.printStackTrace();
						logger.info("导入数据拓维活跃用户表出现异常"+e.getMessage());
					}
				} finally{
					try {
						if(fis!=null){
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			 }else{
				 logger.info("拓维活动用户信息表不存在");
			 }
			 
		 }
		 // For a type other than 1, 2 or 3, all names are empty and all lists null, so the code
		 // below only logs in and out.
		 cwPath = localPath + fileCwName;
		 zipCwPath = localPath + zipCwName;
	     cqPath = localPath + fileCqName;
	     zipCqPath = localPath + zipCqName;
	     chPath = localPath + fileChName;
	     zipChPath = localPath + zipChName;
		 SftpUtil sftp = null;
		 FileWriter fileWriter = null;
		 try {
			 // Cleared before any upload so that a failure from an earlier call on this instance
			 // does not trip the check at the end.
			 uploadFailed = false;
			 // A port value that is not an integer throws NumberFormatException here and is
			 // reported as 8001. The finally block then skips logout, because sftp is still null.
			 sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(this.port));
			 sftp.login();
			 // For each target the steps run in this order: write and compress the rows, hash the
			 // archive, and write the hash to the archive path plus .MD5. The .MD5 file is then
			 // uploaded before the archive, both into the target folder named by the yyyyMMdd
			 // date.
			 if(dataCwList!=null){
				 String md5Hex;
				try {
					exoprtZip(cwPath,zipCwPath,dataCwList);//导出zip并生成md5文件
					// md5Of reads the whole archive, so it must follow exoprtZip. The hex text is
					// written with no trailing newline.
					md5Hex = md5Of(zipCwPath);
					logger.info("文件MD5的值"+md5Hex);
					fileWriter = new FileWriter(new File(zipCwPath+".MD5"));
					fileWriter.write(md5Hex);
				} catch (IOException e) {
					logger.info("生成MD5文件失败"+e.getMessage());
					e.printStackTrace();
				}finally{
					try {
						if(fileWriter!=null){
							fileWriter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Both uploads are attempted even if hashing failed. A missing local file makes
				// uploadFtp set uploadFailed instead of throwing.
				uploadFtp(sftp, zipCwPath+ ".MD5",  "CW/"+time,zipCwName + ".MD5");
				uploadFtp(sftp, zipCwPath, "CW/"+time,zipCwName);
			 }
			 // Same steps for CQ. The fileWriter variable from the CW block is reused here, and
			 // each block closes it in its own finally.
			 if(dataCqList!=null){
				 String md5Hex;
				try {
					exoprtZip(cqPath,zipCqPath,dataCqList);
					md5Hex = md5Of(zipCqPath);
					logger.info("文件MD5的值"+md5Hex);
					fileWriter = new FileWriter(new File(zipCqPath+".MD5"));
					fileWriter.write(md5Hex);
				} catch (IOException e) {
					logger.info("生成MD5文件失败"+e.getMessage());
					e.printStackTrace();
				}finally{
					try {
						if(fileWriter!=null){
							fileWriter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				 uploadFtp(sftp, zipCqPath + ".MD5",  "CQ/"+time,zipCqName + ".MD5");
				 uploadFtp(sftp, zipCqPath, "CQ/"+time,zipCqName);
			 }
			 if(dataChList!=null){
				 String md5Hex;
				// Unlike the CW and CQ blocks, this catch takes any Exception. A BusinessException
				// from exoprtZip for CH is therefore logged, and the uploads below are still
				// tried.
				try {
					exoprtZip(chPath,zipChPath,dataChList);
					md5Hex = md5Of(zipChPath);
					logger.info("文件MD5的值"+md5Hex);
					fileWriter = new FileWriter(new File(zipChPath+".MD5"));
					fileWriter.write(md5Hex);
				} catch (Exception e) {
					logger.info("生成MD5文件失败"+e.getMessage());
					e.printStackTrace();
				}finally{
					try {
						if(fileWriter!=null){
							fileWriter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				 uploadFtp(sftp, zipChPath + ".MD5",  "CH/"+time,zipChName + ".MD5");
				 uploadFtp(sftp, zipChPath, "CH/"+time,zipChName);
			 }
			 // All three targets are attempted before an upload error is raised, so one failed
			 // upload does not stop the others.
			 if(uploadFailed){
				 throw new BusinessException("9001","上传到ftp服务器发生错误");
			 }
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new BusinessException("8001","sftp服务器连接失败");
		} finally{
			// Logout runs on every exit once the SftpUtil object exists, including when a
			// BusinessException leaves the method.
			if(sftp!=null){
				sftp.logout();
			}
			logger.info("断开sftp服务器");
		}
	}
	
	/***
	 * 
	 * <p>上传ftp服务器</p>
	 */
	public void uploadFtp(SftpUtil sftp,String zipPath, String dir,String fileName){
		// Upload errors, including a missing local file, are logged and the remaining uploads
		// still run; ftbUpload then reports them as 9001.
		try (InputStream is = new FileInputStream(zipPath)) {
			// remotePath, dir and fileName are passed to SftpUtil.upload unchanged. The local
			// stream is closed by try-with-resources whether the upload returns or throws.
			sftp.upload(remotePath,dir, fileName, is);
		} catch (Exception e) {
			logger.info("上传到ftp服务器发生错误========type:"+fileName+"============"+e.getMessage());
			e.printStackTrace();
			uploadFailed = true;
		}
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the file's contents. The stream is closed even
	 * when reading fails, and an IOException reaches the caller.
	 */
	private String md5Of(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return DigestUtils.md5Hex(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Lets a failed first parse release its stream before the retry opens a fresh one. A null
	 * stream is accepted, and a close error is only printed.
	 */
	private void closeQuietly(InputStream in) {
		try {
			if(in!=null){
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 
	 * <p>导出到本地路径并进行压缩</p>
	 */
	public void exoprtZip(String filePath,String zipPath,List dataList) throws BusinessException{
		// Missing parent folders of the plain file are created first so the FileWriter below can
		// create the file.
		File file = new File(filePath);
		if(!file.getParentFile().exists()){
			 file.getParentFile().mkdirs();
		}
		String line = System.getProperty("line.separator");
		FileWriter writer = null;
		try {
			 writer = new FileWriter(file);
			// Each element must be a String, as every builder returns. Every line, including the
			// last, ends with the platform line separator, and an empty list still yields an empty
			// file that is then compressed.
			for(Object str : dataList){
				writer.write((String)str);
				writer.write(line);
			}
			writer.flush();
		} catch (IOException e) {
			// A write error is logged and reported as 8000, and nothing is compressed.
			logger.info("导出到本地发生错误======================="+e.getMessage());
			e.printStackTrace();
			throw new BusinessException("8000","导出到本地发生错误");
		}finally{
			try {
				if(writer!=null){
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 // Reached only after the writer has been closed, so the compressor below sees the
		 // complete file.
		 logger.info("数据量:"+dataList.size() +"文件路径"+filePath);
		 try {
			// A compression failure also reaches the caller, as 8000.
			BZipUtils.compress(file, zipPath, true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("8000","文件压缩失败");
		}
	}
	
	/***
	 * 
	 * <p>从拓维ftp下载注册、订购、活跃信息表</p>
	 * @throws Exception
	 */
	public void downloadExcelAll() throws Exception{
		logger.info("拓维文件下载开始");
		 String fileName = "";
		 String time = new java.text.SimpleDateFormat("yyyyMMdd").format(DateUtils.addDays(new Date(), -1));
		 // Uses the same yyMMdd stamp as ftbUpload, so the saved names match what ftbUpload reads
		 // only when both run on the same calendar day.
		 String dateTime = time.substring(2);
		 String twpath = "";
		 FTPFile[] list = null;
		 FtpZtUtil  tftp = null;
		 // Connects with one retry. If the second attempt also fails, the method logs and returns
		 // without downloading anything.
		 try {
			tftp = new FtpZtUtil();
			tftp.connect(twip, Integer.parseInt(twport), twuserName, twpwd);
		} catch (Exception e) {
			try {
				tftp = new FtpZtUtil();
				tftp.connect(twip, Integer.parseInt(twport), twuserName, twpwd);
			} catch (Exception e1) {
				logger.info("连接拓维ftp发生错误");
				e1.printStackTrace();
				return;
			}
		}
		 try{
			 // The file is saved under twlocalpath with its remote name, which is exactly the path
			 // that ftbUpload type 1 reads.
			 fileName = "CDBZXDWAL02010A"+dateTime+"0000000.000.xlsx";
			 twpath = twlocalpath + fileName;
			 // A listing with no entries means the file is absent. The BusinessException thrown
			 // for that case is caught just below and only logged, with no retry.
			 list = tftp.list(fileName);
			 if(list!=null&&list.length!=0){
				 tftp.download(fileName, new File(twpath));
				 logger.info("下载注册表成功============"+fileName);
			 }else{
				 throw new BusinessException("8001","ftp上不存在"+fileName+"拓维注册表");
			 }
		 }catch(Exception e){
			 // Only errors thrown by list or download get one more download attempt. A second
			 // failure is logged with the first error's message.
			 if(!(e instanceof BusinessException)){
				 try {
					 tftp.download(fileName, new File(twpath));
					logger.info("下载注册表成功============"+fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("下载拓维注册表信息报错:"+e.getMessage());
				}
			 }else{
				 e.printStackTrace();
				 logger.error("下载拓维注册表信息报错:"+e.getMessage());
			 }
		 }
		
		 try{
			 // Order file, handled exactly like the register file. Each of the three blocks
			 // catches its own errors, so a missing or failed file does not stop the next one.
			 fileName = "CDBZXDWAL02011A"+dateTime+"0000000.000.xlsx";
			 twpath = twlocalpath + fileName;
			 list = tftp.list(fileName);
			 if(list!=null&&list.length!=0){
				 tftp.download(fileName, new File(twpath));
				 logger.info("下载订购表成功============"+fileName);
			 }else{
				 throw new BusinessException("8001","ftp上不存在"+fileName+"拓维订购表");
			 }
		 }catch(Exception e){
			 if(!(e instanceof BusinessException)){
				 try {
					 tftp.download(fileName, new File(twpath));
					logger.info("下载订购表成功============"+fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("下载拓维订购表信息报错:"+e.getMessage());
				}
			 }else{
				 e.printStackTrace();
				 logger.error("下载拓维订购表信息报错:"+e.getMessage());
			 }
		 }
		
		 try{
			 // Active file, handled the same way; it is the file ftbUpload type 3 reads.
			 fileName = "CDBZXDWAL02009A"+dateTime+"0000000.000.xlsx";
			 twpath = twlocalpath + fileName;
			 list = tftp.list(fileName);
			 if(list!=null&&list.length!=0){
				 tftp.download(fileName, new File(twpath));
				 logger.info("下载活跃表成功============"+fileName);
			 }else{
				 throw new BusinessException("8001","ftp上不存在"+fileName+"拓维活跃表");
			 }
		 }catch(Exception e){
			 if(!(e instanceof BusinessException)){
				 try {
					 tftp.download(fileName, new File(twpath));
					logger.info("下载活跃表成功============"+fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("下载拓维活跃表信息报错:"+e.getMessage());
				}
			 }else{
				 e.printStackTrace();
				 logger.error("下载拓维活跃表信息报错:"+e.getMessage());
			 }
		 }
		// Reached after all three attempts, because every block catches its own exceptions.
		tftp.disconnect();
	}
	
	/**
	 * 查询活跃用户数据的线程任务
	 */
	class ActiveData implements Runnable {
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
			// The rows are added before countDown, so a thread waiting on the latch sees them once
			// the count reaches zero. The log shows totalSize and the count still remaining after
			// this task.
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
		// Yesterday as yyyyMMdd is used only for the CH remote folder. fileName is used unchanged
		// both on the server and under twlocalpath.
		String time = new SimpleDateFormat("yyyyMMdd")
				.format(DateUtils.addDays(new Date(), -1));
		String twpath = twlocalpath + fileName;
		// An absent remote file throws 8001, and download errors also reach the caller. Upload
		// failures are only recorded in uploadFailed by uploadFtp, so the success line is logged
		// either way.
		FTPFile[] list = tftp.list(fileName);
		if (list != null && list.length != 0) {
			tftp.download(fileName, new File(twpath));
			this.uploadFtp(sftp, twpath, "CH/" + time, fileName);
			logger.info("上传拓维数据成功============" + fileName);
		} else {
			throw new BusinessException("8001", "ftp上不存在"
					+ fileName + "拓维注册表");
		}
	}

	/***
	 * 
	 * <p>处理拓维的活跃数据</p>
	 * @param twData
	 * @return
	 * @throws BusinessException
	 */
	public List avtiveChData(List<LinkedHashMap<String, String>> twData) throws BusinessException{
		// Builds one line per spreadsheet row from 14 fixed keys, in the same order as avtiveData,
		// so the CH and CW active files share one layout.
		List<String> twDataList = new ArrayList<String>();
		byte[] bytes  = new byte[1]; //1转成byte[]
		bytes[0] = 1;
		// The separator is the one-character string made from byte value 1 with the default
		// charset; every builder makes it the same way.
		String senNum = new String(bytes);
		if(twData!=null&&twData.size()>0){
			 String dataStr = "";;
			 for(LinkedHashMap<String, String> twDatum:twData){
				// A missing key or an empty value becomes a single space, so every line has
				// exactly 14 fields and 13 separators. For example, a row with only City_Name set
				// to x gives thirteen space-plus-separator pairs followed by x.
				dataStr = (StringUtils.isEmpty(twDatum.get("User_Visit_Id"))?" ":twDatum.get("User_Visit_Id")) + senNum +  
						(StringUtils.isEmpty(twDatum.get("User_Visit_Account"))?" ":twDatum.get("User_Visit_Account")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Usercode"))?" ":twDatum.get("User_Visit_Usercode")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel"))?" ":twDatum.get("User_Visit_Product_Channel")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer"))?" ":twDatum.get("User_Visit_Product_Developer")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Start_Time"))?" ":twDatum.get("User_Visit_Start_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_End_Time"))?" ":twDatum.get("User_Visit_End_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Use_Time"))?" ":twDatum.get("User_Visit_Use_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Source"))?" ":twDatum.get("User_Visit_Source")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Client_Edition"))?" ":twDatum.get("User_Visit_Client_Edition")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("City_Name"))?" ":twDatum.get("City_Name"));
				twDataList.add(dataStr);				
			}
		}
		// Returns an empty list for null or empty input, never null, so ftbUpload still writes a
		// CH file when the sheet has no data rows.
		return twDataList;
	}
	
	/***
	 * 
	 * <p>处理agent注册信息表查询的数据</p>
	 * @param twData
	 * @return
	 * @throws BusinessException
	 */
	public List<String> regData(List<MusicReg> twData) throws BusinessException{
		// Same line format as regChData, built from MusicReg getters in the same field order, so
		// agent and spreadsheet register lines share one layout.
		List<String> twDataList = new ArrayList<String>();
		byte[] bytes  = new byte[1]; //1转成byte[]
		bytes[0] = 1;
		String senNum = new String(bytes);
		if(twData!=null&&twData.size()>0){
			 String dataStr = "";;
			 for(MusicReg   twDatum:twData){
				// Any field added or reordered here must be mirrored in regChData to keep the CW,
				// CQ and CH register files aligned.
				dataStr = (StringUtils.isEmpty(twDatum.getUserRegistId())?" ":twDatum.getUserRegistId()) + senNum +  
						(StringUtils.isEmpty(twDatum.getUserAccount())?" ":twDatum.getUserAccount()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserUsercode())?" ":twDatum.getUserUsercode()) + senNum + 
						(StringUtils.isEmpty(twDatum.getProductInfoId())?" ":twDatum.getProductInfoId()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCommodityInfoId())?" ":twDatum.getCommodityInfoId()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitProductChannel())?" ":twDatum.getUserVisitProductChannel()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper())?" ":twDatum.getUserVisitProductDeveloper()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVipStartTime())?" ":twDatum.getUserVipStartTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVipEndTime())?" ":twDatum.getUserVipEndTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserRegistTime())?" ":twDatum.getUserRegistTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitSource())?" ":twDatum.getUserVisitSource()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserClientEdition())?" ":twDatum.getUserClientEdition()) + senNum + 
						(StringUtils.isEmpty(twDatum.getProvName())?" ":twDatum.getProvName()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCityName())?" ":twDatum.getCityName());
				twDataList.add(dataStr);				
			}
		}
		return twDataList;
	}

	/***
	 * 
	 * <p>将agent查询的活跃表数据拼接成文本行</p>
	 * @param twData
	 * @return
	 * @throws BusinessException
	 */
	public List<String> avtiveData(List<MusicActiveBean> twData) throws BusinessException{
		// Converts MusicActiveBean rows from FtpUploadActiveJob's lists into the same 14-field
		// layout as avtiveChData. Null or empty input gives an empty list.
		List<String> twDataList = new ArrayList<String>();
		byte[] bytes  = new byte[1]; //1转成byte[] 
		
		bytes[0] = 1;
		String senNum = new String(bytes);
		if(twData!=null&&twData.size()>0){
			 String dataStr = "";;
			 for(MusicActiveBean   twDatum:twData){
				dataStr = (StringUtils.isEmpty(twDatum.getUserVisitId())?" ":twDatum.getUserVisitId()) + senNum +  
						(StringUtils.isEmpty(twDatum.getUserVisitAccount())?" ":twDatum.getUserVisitAccount()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitUsercode())?" ":twDatum.getUserVisitUsercode()) + senNum + 
						(StringUtils.isEmpty(twDatum.getProductInfoId())?" ":twDatum.getProductInfoId()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCommodityInfoId())?" ":twDatum.getCommodityInfoId()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitProductChannel())?" ":twDatum.getUserVisitProductChannel()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper())?" ":twDatum.getUserVisitProductDeveloper()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitStartTime())?" ":twDatum.getUserVisitStartTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitEndTime())?" ":twDatum.getUserVisitEndTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitUseTime())?" ":twDatum.getUserVisitUseTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitSource())?" ":twDatum.getUserVisitSource()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitClientEdition())?" ":twDatum.getUserVisitClientEdition()) + senNum + 
						(StringUtils.isEmpty(twDatum.getProvName())?" ":twDatum.getProvName()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCityName())?" ":twDatum.getCityName());;
				twDataList.add(dataStr);				
			}
		}
		return twDataList;
	}
	
	
	/***
	 * 
	 * <p>将拓维的注册数据转义</p>
	 * @param twData
	 * @return
	 * @throws BusinessException
	 */
	public List regChData(List<LinkedHashMap<String, String>> twData) throws BusinessException{
		// Reads the register keys in the same order as regData's getters. A key absent from a
		// row's map turns that field into a space on that line.
		List<String> twDataList = new ArrayList<String>();
		byte[] bytes  = new byte[1]; //1转成byte[]
		bytes[0] = 1;
		String senNum = new String(bytes);
		if(twData!=null&&twData.size()>0){
			 String dataStr = "";;
			 for(LinkedHashMap<String, String> twDatum:twData){
				dataStr = (StringUtils.isEmpty(twDatum.get("User_Regist_Id"))?" ":twDatum.get("User_Regist_Id")) + senNum +  
						(StringUtils.isEmpty(twDatum.get("User_Account"))?" ":twDatum.get("User_Account")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Usercode"))?" ":twDatum.get("User_Usercode")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel"))?" ":twDatum.get("User_Visit_Product_Channel")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer"))?" ":twDatum.get("User_Visit_Product_Developer")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Vip_Start_Time"))?" ":twDatum.get("User_Vip_Start_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Vip_End_Time"))?" ":twDatum.get("User_Vip_End_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Regist_Time"))?" ":twDatum.get("User_Regist_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Source"))?" ":twDatum.get("User_Visit_Source")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Client_Edition"))?" ":twDatum.get("User_Client_Edition")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("City_Name"))?" ":twDatum.get("City_Name"));
				twDataList.add(dataStr);				
			}
		}
		return twDataList;
	}
	
	/***
	 * 
	 * <p>处理拓维的订购数据</p>
	 * @param twData
	 * @return
	 * @throws BusinessException
	 */
	public List orderChData(List<LinkedHashMap<String, String>> twData) throws BusinessException{
		// Order lines have 19 fields and 18 separators, in the same order as orderData.
		List<String> twDataList = new ArrayList<String>();
		byte[] bytes  = new byte[1]; //1转成byte[]
		bytes[0] = 1;
		String senNum = new String(bytes);
		if(twData!=null&&twData.size()>0){
			 String dataStr = "";;
			 for(LinkedHashMap<String, String> twDatum:twData){
				// The payment, count and price values are copied as text, with no numeric parsing,
				// so they appear in the file exactly as the spreadsheet reader returned them.
				dataStr = (StringUtils.isEmpty(twDatum.get("User_Pay_Id"))?" ":twDatum.get("User_Pay_Id")) + senNum +  
						(StringUtils.isEmpty(twDatum.get("User_Account"))?" ":twDatum.get("User_Account")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Usercode"))?" ":twDatum.get("User_Usercode")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel"))?" ":twDatum.get("User_Visit_Product_Channel")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer"))?" ":twDatum.get("User_Visit_Product_Developer")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Pay_Recode"))?" ":twDatum.get("User_Pay_Recode")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Pay_Time"))?" ":twDatum.get("User_Pay_Time")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Pay_Fee"))?" ":twDatum.get("User_Pay_Fee")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Pay_Code"))?" ":twDatum.get("User_Pay_Code")) + senNum +
						(StringUtils.isEmpty(twDatum.get("User_Pay_Code_Description"))?" ":twDatum.get("User_Pay_Code_Description")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Pay_Type"))?" ":twDatum.get("User_Pay_Type")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("User_Client_Edition"))?" ":twDatum.get("User_Client_Edition")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Commodity_Count"))?" ":twDatum.get("Commodity_Count")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Cost"))?" ":twDatum.get("Settlement_Fixed_Rate_Cost")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Commodity_Sell_Fee"))?" ":twDatum.get("Commodity_Sell_Fee")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name")) + senNum + 
						(StringUtils.isEmpty(twDatum.get("City_Name"))?" ":twDatum.get("City_Name"));
				twDataList.add(dataStr);				
			}
		}
		return twDataList;
	}
	
	/***
	 * 
	 * <p>处理agent订购数据</p>
	 * @param twData
	 * @return
	 * @throws BusinessException
	 */
	public List orderData(List<MusicOrder> twData) throws BusinessException{
		// Builds order lines from MusicOrder getters. The field order here and in orderChData must
		// stay identical.
		List<String> twDataList = new ArrayList<String>();
		byte[] bytes  = new byte[1]; //1转成byte[]
		bytes[0] = 1;
		String senNum = new String(bytes);
		if(twData!=null&&twData.size()>0){
			 String dataStr = "";;
			 for(MusicOrder  twDatum:twData){
				dataStr = (StringUtils.isEmpty(twDatum.getUserPayId())?" ":twDatum.getUserPayId()) + senNum +  
						(StringUtils.isEmpty(twDatum.getUserAccount())?" ":twDatum.getUserAccount()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserUsercode())?" ":twDatum.getUserUsercode()) + senNum + 
						(StringUtils.isEmpty(twDatum.getProductInfoId())?" ":twDatum.getProductInfoId()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCommodityInfoId())?" ":twDatum.getCommodityInfoId()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitProductChannel())?" ":twDatum.getUserVisitProductChannel()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserVisitProductDeveloper())?" ":twDatum.getUserVisitProductDeveloper()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserPayRecode())?" ":twDatum.getUserPayRecode()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserPayTime())?" ":twDatum.getUserPayTime()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserPayFee())?" ":twDatum.getUserPayFee()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserPayCode())?" ":twDatum.getUserPayCode())+ senNum + 
						(StringUtils.isEmpty(twDatum.getUserPayCodeDescription())?" ":twDatum.getUserPayCodeDescription()) + senNum+ 
						(StringUtils.isEmpty(twDatum.getUserPayType())?" ":twDatum.getUserPayType()) + senNum + 
						(StringUtils.isEmpty(twDatum.getUserClientEdition())?" ":twDatum.getUserClientEdition()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCommodityCount())?" ":twDatum.getCommodityCount()) + senNum + 
						(StringUtils.isEmpty(twDatum.getSettlementFixedRateCost())?" ":twDatum.getSettlementFixedRateCost()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCommoditySellFee())?" ":twDatum.getCommoditySellFee()) + senNum + 
						(StringUtils.isEmpty(twDatum.getProvName())?" ":twDatum.getProvName()) + senNum + 
						(StringUtils.isEmpty(twDatum.getCityName())?" ":twDatum.getCityName());
				twDataList.add(dataStr);				
			}
		}
		// Returns a new list even for null input, so ftbUpload always writes the CW and CQ order
		// extracts.
		return twDataList;
	}
}
