/*
 * Wraps one Apache Commons Net FTPClient for a single server: each connect overload stores host,
 * port, credentials and the passive flag in fields, then doConnect builds a client and logs in,
 * but only when no connected client exists. The upload, delete, list, ls and download methods call
 * check() first, which rebuilds the connection from those stored fields if it has dropped, so
 * connect must have been called once beforehand. The File and path upload overloads both funnel
 * into the stream version, and list keeps only regular files through FileFtpFilter. getFileList
 * skips check(), and disconnect nulls the client so the next checked call reconnects.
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

public class FtpZtUtil {
	
	private static Logger logger = Logger.getLogger(FtpZtUtil.class);
	private FTPClient ftpClient;
	private String host;
	/**
	 * Default control port. The three-argument connect never resets it, so a port set by an
	 * earlier four- or five-argument call stays in use.
	 */
	private int port = 21;
	private String username;
	private String password;
	/**
	 * Recorded by connect and read only by check().
	 */
	private boolean isPassive = false;
	
	/**
	 * 连接ftp服务器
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
	 * 连接ftp服务器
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
	 * 连接ftp服务器
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param isPassive 是否被动模式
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
	 * 执行ftp连接
	 * @throws Exception
	 */
	private void doConnect() throws Exception {
		// An already connected client is kept, so calling connect again with a new host has no
		// effect until disconnect() has nulled the client.
		if(ftpClient == null || !ftpClient.isConnected()) {
			ftpClient = new FTPClient();
			// 120000 ms means a data transfer waits up to two minutes for data before timing out.
			ftpClient.setDataTimeout(120000); // 数据超时时间
			// GBK is the encoding used for file and directory names sent on the control
			// connection.
			ftpClient.setControlEncoding("GBK");
			// 设置被动模式
			ftpClient.enterLocalPassiveMode();
			logger.debug("连接FTP服务器=>"+host+":"+port+"...");
			// 连接ftp服务器
			try {
				ftpClient.connect(host, port);
				logger.debug("连接成功");
				logger.debug("登录FTP服务器...");
				// 登录ftp服务器
				ftpClient.login(username, password);
				// 验证是否登陆成功
				logger.debug(ftpClient.getReplyString());
				// Only a 2xx reply counts as a successful login; a reply such as 530 takes the
				// branch below.
				int replayCode = ftpClient.getReplyCode();
				if (!FTPReply.isPositiveCompletion(replayCode)) {
					// 如果没有登录成功，则尝试断开链接，并返回异常
					try {
						ftpClient.disconnect();
					} catch (Exception e) {
						logger.error(host+" Connection failed");
						throw new Exception("连接服务器失败");
					}
					logger.error(host+" Login failed");
					throw new Exception("连接服务器失败");
				}
				// Applied after connect because it sets the timeout on the socket that is now
				// open, 70 seconds.
				ftpClient.setSoTimeout(70000);
			} catch (SocketException e) {
				e.printStackTrace();
				logger.debug(host+" Connection timed out");
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * 检查是否连接成功，断开时重新连接
	 * @throws Exception
	 */
	private void check() throws Exception {
		if(ftpClient == null || !ftpClient.isConnected()) {
			logger.warn("服务器已断开");
			logger.debug("尝试重新连接服务器");
			doConnect();
		}
		
		if(!this.isPassive) {
			// 未指定被动模式时仍设置被动模式
			ftpClient.enterLocalPassiveMode();
		}
	}
	
	/**
	 * 上传文件
	 * @param localFile 本地文件绝对路径
	 * @param remoteFilePath 上传至服务器目录
	 * @param remoteFileName 上传至服务器文件名称
	 */
	public void upload(String localFile, String remoteFilePath, String remoteFileName) throws Exception {
		upload(new File(localFile), remoteFilePath, remoteFileName);
	}
	
	/**
	 * 上传文件
	 * @param localFile 本地文件
	 * @param remoteFilePath 上传至服务器目录
	 * @param remoteFileName 上传至服务器文件名称
	 */
	public void upload(File localFile, String remoteFilePath, String remoteFileName) throws Exception {
		// Closed here because the stream overload does not close the stream it is given.
		InputStream in = new BufferedInputStream(new FileInputStream(localFile));
		try {
			upload(in, remoteFilePath, remoteFileName);
		} finally {
			in.close();
		}
	}
	
	/**
	 * 删除FTP服务器上的文件
	 * @param remoteFile
	 */
	public void delete(String remoteFile) throws Exception {
		logger.debug("删除文件："+remoteFile);
		check();
		ftpClient.deleteFile(remoteFile);
	}
	
	/**
	 * 上传文件
	 * @param in 本地文件输入流
	 * @param remoteFilePath 上传至服务器目录
	 * @param remoteFileName 上传至服务器文件名称
	 */
	public void upload(InputStream in, String remoteFilePath, String remoteFileName) throws Exception {
		logger.debug("开始上传文件");
		check();
		
		// A null or empty path uploads into the current working directory, for example one set
		// earlier by ls.
		if(remoteFilePath != null && remoteFilePath.length() > 0) {
			ftpClient.changeWorkingDirectory(remoteFilePath);
		}
		ftpClient.setBufferSize(1024);
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		ftpClient.setAutodetectUTF8(true);
		
		// Logs progress for each copied chunk; the event overload forwards to the three-value
		// overload.
		ftpClient.setCopyStreamListener(new CopyStreamListener() {
			
			@Override
			public void bytesTransferred(long totalBytesTransferred,
					int bytesTransferred, long streamSize) {
				logger.debug("总大小："+streamSize+"，已传输："+totalBytesTransferred+"，当前传输："+bytesTransferred);
			}
			
			@Override
			public void bytesTransferred(CopyStreamEvent event) {
				bytesTransferred(event.getTotalBytesTransferred(),
						event.getBytesTransferred(), event.getStreamSize());
			}
		});
		
		// storeFile returns false when the server does not report success, and the server's reply
		// text goes into the exception.
		if (!ftpClient.storeFile(remoteFileName,	in)) {
			throw new Exception("文件上传失败："+ftpClient.getReplyString());
		}
		logger.debug("文件上传成功。");
	}
	
	/**
	 * 关闭ftp连接
	 * @throws Exception
	 */
	public void disconnect() throws Exception {
		if(ftpClient != null && ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		logger.debug("断开FTP连接");
		// Nulling the client makes a later check() build and log in a fresh client from the stored
		// fields.
		ftpClient = null;
	}
	
	/**
	 * 获取文件列表
	 * @param path FTP目录绝对路径
	 * @return
	 * @throws Exception
	 */
	public FTPFile[] list(String path) throws Exception {
		logger.debug("开始获取文件列表");
		check(); 
		FTPFile[] ftpFiles = null;
		// An empty or null path lists the current working directory.
		if(StringUtils.isEmpty(path)) {
			ftpFiles = ftpClient.listFiles("", new FileFtpFilter());
		} else {
			ftpFiles = ftpClient.listFiles(path, new FileFtpFilter());
		}

		logger.debug("总共有"+ftpFiles.length+"个文件");
		System.out.println("文件个数："+ftpFiles.length);
		return ftpFiles;
	}
	
	/**
	 * 改变服务器目录
	 * @param path
	 * @throws Exception
	 */
	public void ls(String path) throws Exception {
		logger.debug("改变服务器路径："+path);
		check(); 
		ftpClient.enterLocalPassiveMode();
		// Turns off the check that the data connection comes from the same host as the control
		// connection.
		ftpClient.setRemoteVerificationEnabled(false);
		ftpClient.changeWorkingDirectory(path);
		logger.debug(ftpClient.getReplyString());
	}
	
	/**
	 * 下载文件
	 * @param remoteFile ftp服务器文件绝对路径，包括文件名称<b>/xxx/xxx.txt</b>
	 * @param localFile 本地文件<b>F:/xxx/xxx.txt</b>
	 * @throws Exception
	 */
	public void download(String remoteFile, File localFile) throws Exception {
		logger.debug("开始下载文件："+remoteFile+"=>"+localFile);
		check();
		ftpClient.enterLocalPassiveMode();
		// Missing parent directories are created first; a bare file name has none.
		if(localFile.getParentFile() != null && !localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		// 创建获取文件输出流
		OutputStream os = null;
		try {
			// The local file is created or truncated before the transfer, so a failed download
			// leaves an empty or partial file behind.
			os = new FileOutputStream(localFile);
			// 设置缓存
			ftpClient.setBufferSize(8192);
			//设置以二进制流的方式传输
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			if (!ftpClient.retrieveFile(remoteFile, os)) {
				throw new Exception("文件["+remoteFile+"]下载失败："+ftpClient.getReplyString());
			}
			
			logger.debug("文件["+remoteFile+"]下载完成");
			System.out.println("文件["+remoteFile+"]下载完成");
		} finally {
			// Flushed and closed in finally so the file handle is released even when the download
			// throws.
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}
	
	/**
	 * Keeps only entries that are regular files, so directories and links are left out of list().
	 */
	private static class FileFtpFilter implements FTPFileFilter {

		@Override
		public boolean accept(FTPFile file) {
			return file.isFile();
		}
		
	}
	
	/** 获取目录下的文件及文件夹名称列表
     * @return
     */
    public  List<String> getFileList(String path) throws ParseException{
        // Does not call check(), so it needs a connection already open. A listing error is printed
        // and thrown. Only files and directories are returned, and other entry types are dropped.
        List<String> fileLists = new ArrayList<String>();
        FTPFile[]  ftpFiles = null;
        try {
            ftpFiles  = ftpClient.listFiles(path);
            
       } catch (IOException e) {
           e.printStackTrace();               
           throw new RuntimeException(e);
       }
        
        // The null test in the loop condition makes a null listing return an empty list.
        for (int i = 0; ftpFiles != null  && i < ftpFiles.length; i++) {
            FTPFile file = ftpFiles[i];
            if (file.isFile()) {
                fileLists.add(file.getName());
            }else if(file.isDirectory()){
                fileLists.add(file.getName());
            }
        }                
        return fileLists;
    }
	
	/**
	 * Demonstration run: connects in passive mode, changes to a directory, then prints the names
	 * returned for the "*" listing pattern.
	 */
	public static void main(String[] args) throws Exception {
		FtpZtUtil ftp = new FtpZtUtil();
		ftp.connect("203.0.113.10", 9191, "ftpuser", "PASSWORD_PLACEHOLDER", true);
		System.out.println("连接成功");
		ftp.ls("/npdb");
		FTPFile[] ftpFiles = ftp.list("*");
		System.out.println(ftpFiles.length);
		for (FTPFile ftpFile : ftpFiles) {
			System.out.println(ftpFile.getName());
		}
	}
}
