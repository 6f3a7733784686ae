/*
 * Wraps one Apache Commons Net FTPClient per instance for connecting, listing, changing directory,
 * uploading, downloading and deleting. The connect overloads store the host, port, credentials and
 * passive flag, then call doConnect. Each operation except getFileList first calls check(), which
 * reconnects with the stored settings when the client is null or disconnected. disconnect() drops
 * the client, so the next operation opens a fresh session. The upload overloads all end in the
 * stream version, and the working directory changed by upload or ls carries over to later relative
 * names.
 */
package com.meltano.process.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.log4j.Logger;

/**
 * FTP文件上传工具类
 * 
 */
public class UTF8FtpUtil {
	
	/**
	 * A single logger is shared by all instances.
	 */
	private static Logger logger = Logger.getLogger(UTF8FtpUtil.class); 
	
	private FTPClient ftpClient;
	
	private String host;
	
	/**
	 * The three-argument connect never sets the port, so it uses 21 or whatever port an earlier
	 * connect stored.
	 */
	private int port = 21;
	
	private String username;
	
	private String password;

	/**
	 * Kept for check(); doConnect puts every new client into local passive mode whatever this
	 * holds.
	 */
	private boolean isPassive = false;

	/**
	 * 使用默认端口连接到FTP服务器
	 * 
	 * @param host
	 * @param username
	 * @param password
	 * @throws Exception 
	 */
	public void connect(String host, String username, String password) throws Exception {
		this.host = host;
		this.username = username;
		this.password = password;
		this.isPassive = false;
		doConnect();
	}
	/**
	 * 连接到FTP服务器指定端口
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @throws Exception 
	 */
	public void connect(String host, int port, String username, String password) throws Exception {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.isPassive = false;
		doConnect();
	}
	/**
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param isPassive
	 * @throws Exception 
	 */
	public void connect(String host, int port, String username, String password,
			boolean isPassive) throws Exception {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.isPassive = isPassive;
		doConnect();
	}
	/**
	 * 执行连接及登录
	 * @throws Exception
	 */
	private void doConnect() throws Exception {
		// A client that is still connected is reused untouched, so calling connect again with
		// another host while connected does not switch servers.
		if(ftpClient == null || (ftpClient != null && !ftpClient.isConnected())) {
			ftpClient = new FTPClient();
			/* 设置连接超时时间 */
			ftpClient.setConnectTimeout(60000);
			/* 设置数据传输超时时间 */
			ftpClient.setDataTimeout(120000);
			/* 设置编码 */
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.enterLocalPassiveMode(); //被动模式
			logger.debug("连接FTP服务器=>" + host + ":" + port + "...");
			try {
				/* 连接ftp服务器 */
				ftpClient.connect(host, port);
				logger.debug("连接成功");
				logger.debug("登录FTP服务器...");
				// The login result is kept here because setFileType sends its own command before
				// the check below.
				boolean loggedIn = ftpClient.login(username, password);
				/* 设置传输文件方式为二进制 */
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				// getReplyString and getReplyCode now reflect the TYPE command sent by
				// setFileType, not the login reply.
				logger.debug(ftpClient.getReplyString());
				/* 判断状态码，如果不是预期码则断开fpt服务 */
				if (!loggedIn || !FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
					// A failed login or non-positive reply closes the socket before throwing, so
					// check() will build a new client next time.
					try {
						ftpClient.disconnect();
					} catch (Exception e) {
						logger.error(host + " Connection failed");
					}
					throw new Exception("连接服务器失败");
				}
				// The socket read timeout is applied only after a successful login.
				ftpClient.setSoTimeout(70000);
			} catch (SocketException e) {
				e.printStackTrace();
				logger.debug(host + " Connection timed out");
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	/**
	 * 检查是否已连接，未连接则重连
	 * @throws Exception
	 */
	private void check() throws Exception {
		if(ftpClient == null || (ftpClient != null && !ftpClient.isConnected())) {
			logger.warn("服务器已断开");
			logger.debug("尝试重新连接服务器");
			doConnect();
		}
		if(!isPassive) ftpClient.enterLocalPassiveMode();
	}
	/**
	 * 将本地文件上传至FTP服务器指定目录
	 * @param localFile
	 * @param remoteFilePath
	 * @param remoteFileName
	 */
	public void upload(String localFile, String remoteFilePath, String remoteFileName) throws Exception {
		// Delegates to the File overload, which opens and closes the stream.
		upload(new File(localFile), remoteFilePath, remoteFileName);
	}
	public void upload(File file, String remoteFilePath, String remoteFileName) throws Exception {
		// The stream is opened here and closed in finally even if the upload throws.
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			upload(in, remoteFilePath, remoteFileName);
		} finally {
			in.close();
		}
	}
	/**
	 * Accepts a path relative to the current working directory or an absolute one.
	 */
	public void delete(String remoteFile) throws Exception {
		logger.debug("删除文件：" + remoteFile);
		check();
		ftpClient.deleteFile(remoteFile);
	}
	/**
	 * 将输入流上传至FTP服务器指定目录
	 * @param in
	 * @param remoteFilePath
	 * @param remoteFileName
	 */
	public void upload(InputStream in, String remoteFilePath, String remoteFileName) throws Exception {
		logger.debug("开始上传文件");
		check();
		if(remoteFilePath != null && remoteFilePath.length() > 0) {
			if (!ftpClient.changeWorkingDirectory(remoteFilePath)) {
				throw new Exception("切换目录失败：" + remoteFilePath);
			}
		}
		ftpClient.setBufferSize(1024);
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		// The listener only writes progress to the debug log for each chunk copied.
		ftpClient.setAutodetectUTF8(true);
		/* 开启 上传大文件 监听 */
		ftpClient.setCopyStreamListener(new CopyStreamListener(){
			@Override
			public void bytesTransferred(CopyStreamEvent event) {
				bytesTransferred(event.getTotalBytesTransferred(),
						event.getBytesTransferred(), event.getStreamSize());
			}
			@Override
			public void bytesTransferred(long totalBytesTransferred,
					int bytesTransferred, long streamSize) {
				logger.debug("总大小：" + streamSize + "，已传输：" + totalBytesTransferred + "，当前传输：" + bytesTransferred);
			}
		});
		
		// A false result is turned into an exception that carries the server's last reply text.
		if (!ftpClient.storeFile(remoteFileName, in)) {
			throw new Exception("文件上传失败：" + ftpClient.getReplyString());
		}
		logger.debug("文件上传成功。");
	}
	/**
	 * 断开ftp连接
	 * @throws Exception
	 */
	public void disconnect() throws Exception {
		// Safe to call when never connected; the client is nulled in every case.
		if (ftpClient != null && ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		logger.debug("断开FTP连接");
		this.ftpClient = null;
	}
	/**
	 * 获取FTP服务器指定路径下的文件列表
	 * @throws Exception
	 */
	public FTPFile[] list(String path) throws Exception {
		logger.debug("开始获取文件列表");
		check();
		FTPFile[] ftpFiles = null;
		// An empty or null path lists the current working directory.
		if(StringUtils.isEmpty(path)){
			ftpFiles=ftpClient.listFiles("", new FileFtpFilter());
		}else{
			ftpFiles=ftpClient.listFiles(path, new FileFtpFilter());
		}
		logger.debug("总共有" + ftpFiles.length + "个文件");
		System.out.println("文件个数：" + ftpFiles.length);
		return ftpFiles;
	}
	/**
	 * 改变服务器路径
	 * @param remoteDirPath
	 * @throws Exception
	 */
	public void ls(String remoteDirPath) throws Exception {
		logger.debug("改变服务器路径：" + remoteDirPath);
		check();
		ftpClient.enterLocalPassiveMode();
		// Turning off remote verification lets data connections come from a host other than the
		// control connection's host.
		ftpClient.setRemoteVerificationEnabled(false);
		ftpClient.changeWorkingDirectory(remoteDirPath);
		logger.debug(ftpClient.getReplyString());
	}
	/**
	 * 下载FTP服务器文件并保存在本地指定目录
	 * @param remoteFile
	 * @param localFile
	 * @throws Exception
	 */
	public void download(String remoteFile, File localFile) throws Exception {
		logger.debug("开始下载文件：" + remoteFile + "=>" + localFile);
		check();
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		// Missing parent directories are created; a bare file name has none.
		if(localFile.getParentFile() != null && !localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(localFile);
			ftpClient.setBufferSize(8192);
			// On a false result the stream is closed and nulled so finally does not close it
			// twice, and the partial local file is deleted.
			if (!ftpClient.retrieveFile(remoteFile, os)) {
				os.close();
				os = null;
				localFile.delete();
				throw new Exception("文件下载失败：" + remoteFile);
			}
			
			logger.debug("文件["+remoteFile+"]下载完成");
			System.out.println("文件["+remoteFile+"]下载完成");
		} finally {
			if(os != null) {
				os.flush();
				os.close();
			}
		}
	}
	
	/** 
	 * FTPFileFilter定义了一个单方法的接口，用于过滤指定的FTPFile。 
	 *  
	 */ 
	private static class FileFtpFilter implements FTPFileFilter{
		public boolean accept(FTPFile file) {
			return file.isFile();
		}
	}

	/**
	 * 查询获取目录下文件
	 * @param path
	 * @return
	 * @throws ParseException
	 */
	public List<String> getFileList(String path) throws ParseException {
		List<String> fileLists = new ArrayList<String>();
		FTPFile[] ftpFiles = null;
		try {
			ftpFiles = ftpClient.listFiles(path);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// 循环获取文件名
		for (int i = 0; ftpFiles != null && i < ftpFiles.length; i++) {
			FTPFile file = ftpFiles[i];
			if (file.isFile()) {
				fileLists.add(file.getName());
			} else if (file.isDirectory()) {
				fileLists.add(file.getName());
			}
		}
		return fileLists;
	}

	/**
	 * Manual demo that connects in passive mode, changes directory, lists files, then downloads
	 * one matching entry and decompresses it with GzUtil.
	 */
	public static void main(String[] args) throws Exception {
		UTF8FtpUtil ftp = new UTF8FtpUtil();
		GzUtil  gzUtil = new GzUtil();
		ftp.connect("203.0.113.20", 9191, "ftpuser", "YOUR_PASSWORD",true);
		System.out.println("连接成功");
		ftp.ls("/npdb");
		FTPFile[] ftpFiles=ftp.list("*");
		System.out.println(ftpFiles.length);
		for (FTPFile ftpFile : ftpFiles) {
			if(ftpFile.getName().equals("C_I_99_BSDM_NPI_09_2019060600_0001_A_1.XML.gz")){
				
				File localFile = new File("F:/home/kc/ftprocess/data/transfer/npdb/" + ftpFile.getName());
				
				ftp.download(ftpFile.getName(), localFile);
				
				String fileName = "F:/home/kc/ftprocess/data/transfer/npdb/" + localFile.getName();
				//解压
				gzUtil = new GzUtil();
				try {
					 fileName=gzUtil.doUncompressFile(fileName);
					System.out.println(fileName);
				} catch (Exception e) {
					System.out.println(fileName + "201文件异常解压失败" + e);
				}
			}
		}

	}
}
