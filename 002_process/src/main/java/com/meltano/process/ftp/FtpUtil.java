/*
 * Keeps one Apache Commons Net FTP connection per instance for uploading, downloading, deleting
 * and listing remote files. The connect overloads store host, port, credentials and the passive
 * flag, then doConnect opens the connection and logs in. Every operation except getFileList first
 * calls check, which reopens the connection from those stored settings when the client is null or
 * has dropped. Directory changes made by ls or upload stay on the connection and affect later
 * relative names. disconnect clears the client, so a later operation reconnects with the last
 * settings.
 */
package com.meltano.process.ftp;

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
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class FtpUtil {

	private static Logger logger = Logger.getLogger(FtpUtil.class);

	/**
	 * Created by doConnect and set to null by disconnect; each instance holds at most one live
	 * client at a time.
	 */
	private FTPClient ftpClient;
	/** 服务器地址 */
	private String host;
	/** 端口 */
	private int port = 21;
	/** 用户名 */
	private String username;
	/** 密码 */
	private String password;
	/** 是否启动被动模式 */
	private boolean isPassive = false;

	/**
	 * 连接服务器
	 * @param host
	 * @param username
	 * @param password
	 * @throws Exception
	 */
	public void connect(String host, String username, String password) throws Exception {
		// The port is not set here, so it stays 21 or whatever an earlier four- or five-argument
		// call stored; the passive flag is reset to false.
		this.host = host;
		this.username = username;
		this.password = password;
		this.isPassive = false;
		doConnect();
	}
	
	/**
	 * 连接服务器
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
	 * 连接服务器
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param isPassive
	 * @throws Exception
	 */
	public void connect(String host, int port, String username, String password, boolean isPassive) throws Exception {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.isPassive = isPassive;
		doConnect();
	}
	
	/**
	 * 连接服务器
	 * @throws Exception
	 */
	private void doConnect() throws Exception {
		// A new client is built only when none exists or the old one has dropped. While a
		// connection is still open, a connect call stores its new settings but keeps using the
		// open connection until disconnect.
		if (ftpClient == null || !ftpClient.isConnected()) {
			ftpClient = new FTPClient();
			// Data transfers time out after 120000 ms (two minutes). File names on the control
			// channel are sent and read as GBK.
			ftpClient.setDataTimeout(120000);
			ftpClient.setControlEncoding("GBK");
			ftpClient.enterLocalPassiveMode();
			logger.debug("连接FTP服务器=>" + host + ":" + port + "...");
			try {
				// Socket and I/O errors are printed and then rethrown, so the caller sees the
				// failure. The next check() then sees the client disconnected and tries again.
				ftpClient.connect(host, port);
				logger.debug("连接成功");
				logger.debug("登录FTP服务器...");
				ftpClient.login(username, password);
				logger.debug(ftpClient.getReplyString());
				// Checks the reply to the login command. On a refusal the connection is closed,
				// with close errors only logged, so isConnected is false and the next check starts
				// over.
				if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
					try {
						ftpClient.disconnect();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					logger.error(host + " Connection failed");
					throw new Exception("连接服务器失败");
				}
				// The 70000 ms read timeout applies to the open control socket, so it is set only
				// after connect and login have succeeded.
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
	 * Called at the start of each operation that uses the connection, except getFileList.
	 */
	private void check() throws Exception {
		if (ftpClient == null || !ftpClient.isConnected()) {
			logger.warn("服务器已断开");
			logger.debug("尝试重新连接服务器");
			doConnect();
		}
		// isPassive is false after every connect overload except the five-argument one. In that
		// case local passive mode is set again before each operation; when it is true, the mode
		// doConnect set is left as it is.
		if (!isPassive) {
			ftpClient.enterLocalPassiveMode();
		}
	}
	
	
	/**
	 * 上传文件
	 * @param localFile 本地文件全路径名
	 * @param remoteFilePath 远程文件路径
	 * @param remoteFileName 远程文件名
	 * @throws Exception
	 */
	public void upload(String localFile, String remoteFilePath, String remoteFileName) throws Exception {
		upload(new File(localFile), remoteFilePath, remoteFileName);
	}
	
	/**
	 * 上传文件
	 * @param remoteFilePath 远程文件路径
	 * @param remoteFileName 远程文件名
	 * @throws Exception
	 */
	public void upload(File file, String remoteFilePath, String remoteFileName) throws Exception {
		// The stream is closed in finally whether the upload succeeds or throws.
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			upload(in, remoteFilePath, remoteFileName);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Relative names resolve against the connection's current working directory.
	 */
	public void delete(String remoteFile) throws Exception {
		logger.debug("删除文件：" + remoteFile);
		check();
		ftpClient.deleteFile(remoteFile);
	}
	
	/**
	 * 上传文件
	 * @param in
	 * @param remoteFilePath 远程文件路径
	 * @param remoteFileName 远程文件名
	 * @throws Exception
	 */
	public void upload(InputStream in, String remoteFilePath, String remoteFileName) throws Exception {
		logger.debug("开始上传文件");
		check();
		// A null or empty path uploads into the current working directory. Otherwise the directory
		// change stays in effect on the connection for later calls.
		if (remoteFilePath != null && remoteFilePath.length() > 0) {
			ftpClient.changeWorkingDirectory(remoteFilePath);
		}
		ftpClient.setBufferSize(1024);
		// Binary mode sends bytes unchanged, with no line-ending conversion.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		ftpClient.setAutodetectUTF8(true);
		
		// Logs progress for each chunk copied; the event form forwards its three values to the
		// other method.
		ftpClient.setCopyStreamListener(new CopyStreamListener() {

			@Override
			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
				logger.debug("总大小：" + streamSize + "，已传输：" + totalBytesTransferred + "，当前传输：" + bytesTransferred);
			}

			@Override
			public void bytesTransferred(CopyStreamEvent event) {
				bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
			}
		});
		// storeFile returns false when the server refuses the transfer, and the server's reply
		// text goes into the exception.
		if (!ftpClient.storeFile(remoteFileName, in)) {
			throw new Exception("文件上传失败：" + ftpClient.getReplyString());
		}
		logger.debug("文件上传成功。");
	}
	
	public void disconnect() throws Exception {
		// Closes only a live connection. The client is nulled in every case, so the next
		// operation's check reconnects with the stored settings.
		if (ftpClient != null && ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		logger.debug("断开FTP连接");
		ftpClient = null;
	}
	
	/**
	 * Keeps regular files only, dropping directories and other entries from list results.
	 */
	private static class FileFtpFilter implements FTPFileFilter {

		@Override
		public boolean accept(FTPFile file) {
			return file.isFile();
		}
		
	}
	
	public FTPFile[] list(String path) throws Exception {
		logger.debug("开始获取文件列表");
		check();
		//列出指定path下的文件
		FTPFile[] ftpFiles = null;
		// A null or empty path lists the current working directory, for example the one set by ls.
		if (StringUtils.isEmpty(path)) {
			ftpFiles = ftpClient.listFiles("", new FileFtpFilter());
		} else {
			ftpFiles = ftpClient.listFiles(path, new FileFtpFilter());
		}
		logger.debug("总共有" + ftpFiles.length + "个文件");
		System.out.println("文件个数：" + ftpFiles.length);
		return ftpFiles;
	}

	/**
	 * Changes the working directory rather than listing it. Remote verification is turned off so
	 * that a data connection may come from a different address than the control connection.
	 */
	public void ls(String path) throws Exception {
		logger.debug("改变服务器路径：" + path);
		check();
		ftpClient.enterLocalPassiveMode();
		ftpClient.setRemoteVerificationEnabled(false);
		ftpClient.changeWorkingDirectory(path);
		logger.debug(ftpClient.getReplyString());
	}

	public void download(String remoteFile, File localFile) throws Exception {
		logger.debug("开始下载文件：" +remoteFile +"=>" + localFile);
		check();
		ftpClient.enterLocalPassiveMode();
		// Missing parent folders of the local target are created first.
		if (!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(localFile);
			ftpClient.setBufferSize(8192);
			// On a failed transfer the partly written local file is closed and deleted. os is then
			// cleared so the finally block does not close it a second time.
			if (!ftpClient.retrieveFile(remoteFile, os)) {
				os.close();
				os = null;
				localFile.delete();
				throw new Exception("文件[" + remoteFile + "]下载失败：" + ftpClient.getReplyString());
			}
			logger.debug("文件[" +remoteFile +"]下载完成");
			System.out.println("文件[" +remoteFile +"]下载完成");
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}
	
	/**
	 * Skips check, so it needs a connection opened earlier. An IOException from the listing is
	 * printed and an empty list is returned.
	 */
	public List<String> getFileList(String path) throws ParseException	{
		List<String> fileLists = new ArrayList<String>();
		//打开指定path目录下的总文件和目录
		FTPFile[] ftpFiles = null;
		
		try {
			ftpFiles = ftpClient.listFiles(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; ftpFiles != null && i < ftpFiles.length; i++) {
			FTPFile file = ftpFiles[i];
			
			// Names of files and directories are collected; entries of other types, such as
			// symbolic links, are left out.
			if (file.isFile()) {
				fileLists.add(file.getName());
			} else if (file.isDirectory()) {
				fileLists.add(file.getName());
			}
		}
		return fileLists;
	}
	
	/**
	 * Manual run: connect, change into a directory, then print the files listed for a name
	 * pattern.
	 */
	public static void main(String[] args) throws Exception {
		FtpUtil ftp = new FtpUtil();
		ftp.connect("10.199.69.33","ftpuser1","<password>");
		ftp.ls("91932");
		FTPFile[] ftpFiles = ftp.list("SubscribeInfo*.req");
		System.out.println(ftpFiles.length);
		for (FTPFile ftpFile:ftpFiles) {
			System.out.println(ftpFile.getName());
		}
	}
}
