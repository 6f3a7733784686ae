/*
 * Moves user*.txt files from the working directory of an FTP source to an SFTP destination,
 * staging each one locally under CH/ and uploading it to remotePath/CH_NEW/<number>.
 * downloadExcelAll connects to both servers, runs updateTwFile, then disconnects. The number comes
 * from getDir applied to the file name. A source file is deleted only after its own upload
 * succeeds, and a failed file is logged and left in place.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.FtpZtUtil;
import com.meltano.process.util.SftpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public class FtbUploadZtHsService {
	/**
	 * SFTP destination settings; the port string is parsed with Integer.parseInt when connecting.
	 */
	private String ip;
	private String port;
	private String userName;
	private String pwd;
	private String remotePath;
	private String twip;
	private String twport;
	private String twuserName;
	private String twpwd;
	/**
	 * Local staging root; "CH/" is appended without a separator, so the value must end with one.
	 */
	private String twlocalpath;
	private String twremotepath;
	private static Logger logger = Logger.getLogger("uploadCs");
	
	public FtbUploadZtHsService(String ip,String port,String userName,String pwd,String remotePath,
			String twip,String twport,String twuserName,String twpwd, String twlocalpath, String twremotepath){
		this.ip = ip;
		this.port = port;
		this.userName = userName;
		this.pwd = pwd;
		this.remotePath = remotePath;
		
		this.twip = twip;
		this.twport = twport;
		this.twuserName = twuserName;
		this.twpwd = twpwd;
		this.twlocalpath = twlocalpath;
		this.twremotepath = twremotepath;
	}
	/**
	 * The try-with-resources closes the local stream even when the upload throws.
	 */
	public void uploadFtp( SftpUtil sftp, String zipPath,String dir, String fileName) throws BusinessException{
		try (InputStream is = new FileInputStream(zipPath)) {
			sftp.upload(remotePath,"CH_NEW/"+dir,fileName, is);
		} catch (Exception e) {
			logger.info("上传到ftp服务器发生错误========type:" + fileName +"============" + e.getMessage());
			e.printStackTrace();
			// The thrown BusinessException reaches updateTwFile's per-file catch, which skips the
			// delete.
			throw new BusinessException("9001","上传到ftp服务器发生错误========type:" + fileName +"============" + e.getMessage());
		}
	}
	/**
	 * Connects to the FTP source, retrying once, then logs in to SFTP, uploads all matching files
	 * and closes both sessions.
	 */
	public void downloadExcelAll() throws Exception{
		FtpZtUtil tftp = null;
		try {
			tftp = new FtpZtUtil();
			tftp.connect(twip, Integer.parseInt(twport), twuserName, twpwd);
		} catch (Exception e1) {
			try {
				tftp = new FtpZtUtil();
				tftp.connect(twip, Integer.parseInt(twport), twuserName, twpwd);
			} catch (Exception e) {
				logger.info("连接拓维ftp发生错误");
				e.printStackTrace();
				throw new BusinessException("8000",e.getMessage());
			}
		}
		
		SftpUtil sftp = null;
		try {
			logger.info(">>>华盛数据（旧）开始上传，连接数据中台："+ip+" port:"+port);
			sftp = new SftpUtil(userName,pwd,ip, Integer.parseInt(port));
			sftp.login();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			try {
				sftp = new SftpUtil(userName,pwd,ip, Integer.parseInt(port));
				sftp.login();
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				logger.info("连接sftp发生错误");
				e1.printStackTrace();
				throw new BusinessException("8000",e1.getMessage());
			}
		}
		
		// Transfer errors are swallowed here so both sessions are still closed.
		try {
			updateTwFile(tftp,sftp);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("上传华盛数据失败(旧)============");
		}
		
		tftp.disconnect();
		sftp.logout();
		logger.info(">>>华盛数据（旧）上传结束>>>");
		
	}
	
	/**
	 * Lists files matching user*.txt in the FTP working directory and returns early when there are
	 * none.
	 */
	public void updateTwFile(FtpZtUtil tftp, SftpUtil sftp) throws Exception {
		String fileName = "";
		FTPFile[] list = tftp.list("user*.txt");
		
		if(list == null || list.length == 0){
			return;
		}
		logger.info("华盛文件下载开始");
		for (FTPFile ftpFile : list) {
			try {
				fileName = ftpFile.getName();
				String twpath = this.twlocalpath + "CH/" + fileName;
				// Downloads into twlocalpath + "CH/" + name, for example ".../CH/user_a_17.txt".
				tftp.download(fileName, new File(twpath));
				//根据文件名获取目录标识
				String dir = getDir(fileName);
				uploadFtp(sftp,twpath,dir,fileName);
				// Deletes the source only after it has been uploaded.
				tftp.delete(fileName);
				logger.info("上传华盛数据成功（旧）============" + fileName);
			} catch (Exception e) {
				e.printStackTrace();
				logger.info("上传华盛数据失败（旧）============" + fileName);
			}
		}
	}
	
	/**
	 * 取文件名中最后一个"_"之后的数字作为目录标识
	 */
	public static String getDir(String value){
		// Example: "user_a_17.txt" becomes "_17.txt" from the last "_", and stripping non-digits
		// gives "17"; with no "_" at all, substring(-1) throws and that file is skipped.
		value = value.trim();
		value = value.substring(value.lastIndexOf("_"));
		String regEx="[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(value);
		return m.replaceAll("").trim();
	}

}
