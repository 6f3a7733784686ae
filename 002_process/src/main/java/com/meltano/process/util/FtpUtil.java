/*
 * Wraps an Apache Commons Net FTPClient to log in to a server, upload from a path, File or stream,
 * download to a local file, delete, list and change directory. The connect overloads store host,
 * port, credentials and mode in fields and call doConnect, which builds a new client only when
 * none is connected. Most operations run check() first, which reconnects with those stored fields
 * if the link dropped, so connect must have been called before them. getFileList skips check() and
 * uses the client as it is. disconnect nulls the client, so the next check builds a fresh one.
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

public class FtpUtil {
	private static Logger logger = Logger.getLogger(FtpUtil.class);
	private FTPClient ftpClient;
	private String host;
	/**
	 * The three-argument connect keeps whatever port is here, 21 unless an earlier overload
	 * changed it, and reconnects reuse it too.
	 */
	private int port = 21;
	private String username;
	private String password;
	private boolean isPassive;

	{
		isPassive = false;
	}

	public void connect(String host, String username, String password) throws Exception {
		this.host = host;
		this.username = username;
		this.password = password;

		this.isPassive = false;
		doConnect();
	}

	public void connect(String host, int port, String username, String password) throws Exception {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;

		this.isPassive = false;
		doConnect();
	}

	public void connect(String host, int port, String username, String password, boolean isPassive) throws Exception {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;

		this.isPassive = isPassive;
		doConnect();
	}

	/**
	 * 连接FTP服务器
	 * 
	 * @throws Exception
	 */
	private void doConnect() throws Exception {
		// If a client is already connected, nothing happens: fields updated by a second connect
		// call are used only after a later reconnect.
		if (ftpClient == null || !ftpClient.isConnected()) {
			ftpClient = new FTPClient();
			// 1000 * 120 gives a 120000 ms (two minute) data timeout.
			ftpClient.setDataTimeout(1000 * 120);
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.enterLocalPassiveMode();
			logger.info("连接FTP服务器=>" + host + ":" + port + "...");

			try {
				ftpClient.connect(host, port); // 连接ftp服务器
				logger.info("连接成功");
				logger.info("登录FTP服务器...");
				ftpClient.login(username, password); // 登录ftp服务器
				logger.info(ftpClient.getReplyString());
				// isPositiveCompletion accepts only 2xx replies, so a rejected login closes the
				// socket and throws instead of leaving a half-open session.
				if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
					try {
						ftpClient.disconnect();
					} catch (Exception e) {
						logger.error(host + " Connection failed");
					}
					throw new Exception("连接服务器失败");
				}
				// The 70000 ms socket timeout is applied only after a successful login.
				ftpClient.setSoTimeout(70000);

			} catch (SocketException e) { // 处理Connection timed out异常
				e.printStackTrace();
				logger.info("连接FTP服务器=>" + host + ":" + port + "...Connection timed out出现异常 " + e.getMessage());
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				logger.info("连接FTP服务器=>" + host + ":" + port + "...出现异常 " + e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * 状态检查
	 * 
	 * @throws Exception
	 */
	private void check() throws Exception {
		if (ftpClient == null || !ftpClient.isConnected()) {
			logger.warn("服务器已断开");
			logger.debug("尝试重新连接服务器");
			doConnect();
		}
		if (!isPassive) {
			ftpClient.enterLocalPassiveMode();
		}
	}

	/**
	 * @param localFile
	 *            本地文件
	 * @param remoteFilePath
	 *            远程目录
	 * @param remoteFileName
	 *            远程文件名称
	 */
	public void upload(String localFile, String remoteFilePath, String remoteFileName) throws Exception {
		upload(new File(localFile), remoteFilePath, remoteFileName);
	}

	/**
	 * @param file
	 *            文件对象
	 * @param remoteFilePath
	 *            远程目录
	 * @param remoteFileName
	 *            远程文件名称
	 */
	public void upload(File file, String remoteFilePath, String remoteFileName) throws Exception {
		// try-with-resources closes the file stream whether the upload succeeds or throws.
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			upload(in, remoteFilePath, remoteFileName);
		}
	}

	/**
	 * 删除远程文件 
	 * @param remoteFile
	 * @throws Exception
	 */
	public void delete(String remoteFile) throws Exception{
		logger.debug("删除文件："+remoteFile);
		check();
		ftpClient.deleteFile(remoteFile);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param in
	 *            文件流
	 * @param remoteFilePath
	 *            远程目录
	 * @param remoteFileName
	 *            远程文件名称
	 * @throws Exception
	 */
	public void upload(InputStream in, String remoteFilePath, String remoteFileName) throws Exception {
		logger.debug("开始上传文件");
		check();

		// A null or empty path uploads into the current working directory; a directory change made
		// here is not undone, so later calls start from it.
		if (remoteFilePath != null && remoteFilePath.length() > 0) {
			ftpClient.changeWorkingDirectory(remoteFilePath); // 把一个远程目录设置成当前工作目录
		}

		// 设置上传环境
		ftpClient.setBufferSize(1024 * 1);
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE); // 二进制文件类型

		ftpClient.setAutodetectUTF8(true);

		/** 使用此方法监听大文件上传 */
		ftpClient.setCopyStreamListener(new CopyStreamListener() {
			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
				logger.debug(
						"总大小：" + streamSize + "，已传输：" + totalBytesTransferred + "，当前传输：" + bytesTransferred);
			}

			public void bytesTransferred(CopyStreamEvent event) {
				bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
			}
		});

		// storeFile reports a server refusal as false, turned here into an IOException carrying
		// the server's reply text.
		if (!ftpClient.storeFile(remoteFileName, in)) { // 开始把文件写到服务器上
			throw new IOException("文件上传失败：" + ftpClient.getReplyString());
		}

		logger.debug("文件上传成功。");
	}

	/**
	 * 关闭ftp连接
	 */
	public void disconnect() throws Exception {
		if (ftpClient != null && ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		logger.debug("断开FTP连接");
		// Clearing the reference makes the next check() create and log in a brand-new client.
		ftpClient = null;
	}



	/**
	 * 获得文件列表
	 * 
	 * @param path
	 *            '/'表示ftp根目录，空表示当前目录
	 * @return
	 * @throws Exception
	 */
	public FTPFile[] list(String path) throws Exception {
		logger.debug("开始获取文件列表");

		check();
		FTPFile[] ftpFiles = null;
		
		// isEmpty is true for both null and "", which both list the current directory.
		if (StringUtils.isEmpty(path)) {
			ftpFiles = ftpClient.listFiles("", new FileFtpFilter());
		}else{
			ftpFiles = ftpClient.listFiles(path, new FileFtpFilter());
		}
		
		logger.debug("总共有" + ftpFiles.length + "个文件");
		System.out.println("文件个数："+ftpFiles.length);
		return ftpFiles;
	}

	/**
	 * 改变工作目录
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void ls(String path) throws Exception {
		logger.debug("改变服务器路径：" + path);
		check();
		// Passive mode is entered here whatever the isPassive field holds.
		ftpClient.enterLocalPassiveMode();
		// With verification off, the data connection may come from a different host than the
		// control connection.
		ftpClient.setRemoteVerificationEnabled(false);
		ftpClient.changeWorkingDirectory(path);
		logger.debug(ftpClient.getReplyString());
	}

	/** 只接收文件 */
	private static class FileFtpFilter implements FTPFileFilter {
		@Override
		public boolean accept(FTPFile file) {
			return file.isFile();
		}
	}
	
	



	/**
	 * 下载文件 
	 * 
	 * @param remoteFile
	 *            待下载的远程文件
	 * @param localFile
	 *            保存到的本地文件
	 */
	public void download(String remoteFile, File localFile) throws Exception {
		logger.debug("开始下载文件：" + remoteFile + "=>" + localFile);
		check();

		ftpClient.enterLocalPassiveMode();

		// getParentFile is null for a bare file name, which then goes to the process's working
		// directory.
		if (localFile.getParentFile() != null && !localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}

		OutputStream os = null;

		try {
			// The local file is created or truncated before retrieval, so a failed download can
			// leave an empty or partial file.
			os = new FileOutputStream(localFile);
			ftpClient.setBufferSize(8 * 1024);
			if (!ftpClient.retrieveFile(remoteFile, os)) {
				throw new IOException("文件[" + remoteFile + "]下载失败：" + ftpClient.getReplyString());
			}
			logger.debug("文件[" + remoteFile + "]下载完成");
			System.out.println("文件["+remoteFile+"]下载完成");
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	/**
	 * Uses the current connection without check(); returns names of files and directories only.
	 * A failed listing throws.
	 */
	public List<String> getFileList(String path) throws ParseException {

		List<String> fileLists = new ArrayList<String>();
		
		FTPFile[] ftpFiles = null;
		try {
			// An IOException from the listing is rethrown unchecked, so callers see a
			// RuntimeException.
			ftpFiles = ftpClient.listFiles(path);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// Entries that are neither files nor directories, such as symbolic links, are left out.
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
	 * Demonstration run: connects in passive mode, moves into a directory, then prints the
	 * regular-file names it lists.
	 */
	public static void main(String[] args) throws Exception{
		FtpUtil ftp = new FtpUtil();
		
		ftp.connect("203.0.113.10", 9191, "ftp_user", "<password>",true);
		System.out.println("连接成功");
		ftp.ls("/npdb");
		
		// The "*" goes to the server as the listing argument, and the filter still keeps only
		// regular files.
		FTPFile[] ftpFiles = ftp.list("*");
	
			for (FTPFile ftpFile : ftpFiles) {
				System.out.println(ftpFile.getName());
			}
			
	}
}
