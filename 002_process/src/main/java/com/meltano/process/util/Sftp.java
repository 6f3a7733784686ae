/*
 * Wraps one JSch SFTP session and channel with reconnect on demand and bounded retries. A connect
 * overload that takes credentials must run first: it stores host, port, user and password in
 * fields, so later check() calls can reopen the channel whenever it is null or closed. ls and the
 * download methods retry themselves by recursion, each kind with its own counter field, while cd,
 * delete and the uploads do not retry. No method is synchronized, and all of them share the
 * channel, session and counter fields.
 */
package com.meltano.process.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Sftp {
	private static Logger logger = Logger.getLogger(Sftp.class);
	private ChannelSftp sftp = null;
	private Session sshSession = null;
	private String host;
	private int port;
	private String user;
	private String password;
	private int currentConnectCount = 0;  //当前已连接次数
	private int currentDownloadCount = 0;  //当前已下载的次数
	/**
	 * Retry counter for ls; like the other counters, it is reset to 0 on success.
	 */
	private int currentLSCount = 0;
	/**
	 * A counter starts at 0 and throws only once it exceeds 8, so an operation gets its first try
	 * plus nine retries, ten attempts in all, with no delay between them.
	 */
	private static final int MAX_COUNT = 8; //最大尝试连接次数
	
	/**
	 * The credentials are stored before connecting so that check() can reconnect with them later.
	 */
	public void connect(String host, int port, String user, String password) throws Exception {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		connect();
	}
	
	public void connect() throws Exception {
		try {
			// A new session is opened only when no channel exists or the channel has closed, so
			// calling connect on a live instance does nothing.
			if (sftp == null || sftp.isClosed()) {
				JSch jsch = new JSch();
				// Host keys come only from the known_hosts file. With strict checking set to yes, a
				// host missing from that file fails to connect.
				// The file is the setting sftp.known_hosts (a system property); by default the user's
				// ~/.ssh/known_hosts.
				jsch.setKnownHosts(System.getProperty("sftp.known_hosts",
						System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts"));
				sshSession = jsch.getSession(user, host, port);
				sshSession.setPassword(password);
				Properties sshConfig = new Properties();
				sshConfig.put("StrictHostKeyChecking", "yes");
				sshSession.setConfig(sshConfig);
				sshSession.setServerAliveInterval(3000);  //心跳间隔，毫秒
				sshSession.connect();
				Channel channel = sshSession.openChannel("sftp");
				// Opening the channel has a 1000 ms timeout; no connect timeout is set on the
				// session above.
				channel.connect(1000);
				sftp = (ChannelSftp) channel;
				currentConnectCount = 0;
			}
		} catch (Exception e) {
			// A half-open session is closed before retrying, so each attempt starts from a new
			// session.
			if (sshSession != null && sshSession.isConnected()) {
				sshSession.disconnect();
			}
			if(currentConnectCount>MAX_COUNT){
				throw new Exception("连接服务器[" + sshSession.getHost() + "]失败", e);
			}else{
				currentConnectCount++;
				logger.debug("连接失败，尝试第"+currentConnectCount+"次连接");
				// Each retry recurses into connect and builds a new JSch session from the stored
				// fields.
				connect();
			}
		}
	}

	/**
	 * Uses the default SSH port, 22.
	 */
	public void connect(String host, String user, String password) throws Exception {
		connect(host, 22, user, password);
	}

	/**
	 * Reconnects with the stored credentials when the channel is missing or closed; every remote
	 * operation calls this first.
	 */
	private void check() throws Exception {
		if (sftp == null || sftp.isClosed()) {
			connect();
		}
	}
	
	public void cd(String dir) throws Exception {
		check();
		sftp.pwd();
		sftp.cd(dir);
	}

	public void cd(String dir, Logger logger) throws Exception {
		check();
		logger.info("sftp.pwd=>" + sftp.pwd());
		sftp.cd(dir);
	}

	/**
	 * 扫描给定路径下所有文件
	 * @param name 给定路径
	 * @return 该路径下所有文件名称列表
	 * @throws Exception 不能连接服务器
	 */
	@SuppressWarnings("unchecked")
	public List<String> ls(String name) throws Exception {
		check();
		try {
			Vector<ChannelSftp.LsEntry> vector;
			vector = sftp.ls(name);
			List<String> list = new ArrayList<String>();
			for (ChannelSftp.LsEntry entry : vector) {
				list.add(entry.getFilename());
			}
			// The list is sorted by String natural order, so uppercase names come before lowercase
			// ones and file10 comes before file2.
			Collections.sort(list);
			currentLSCount = 0;  //连接成功，重置为0
			return list;
		} catch (Exception e) {
			// A missing path is recognized by the exception message and yields an empty list
			// without any retry.
			if("No such file".equals(e.getMessage())){
				return new ArrayList<String>();
			}
			if(currentLSCount>MAX_COUNT){
				throw new Exception("连接服务器[" + sshSession.getHost() + "]失败", e);
			}else{
				currentLSCount+=1;
				logger.debug("加载文件列表失败，尝试第"+currentLSCount+"次加载");
				// The retry re-enters ls, so it also runs check() and reconnects if the channel
				// has closed.
				return ls(name);
			}
		}
			
	}

	public void download(String RemotePath, String remoteFileName, File localFile) throws Exception {
		check();
		try {
			sftp.cd(RemotePath);
			// Each attempt reopens the local file and truncates it, so a retry replaces partial
			// data rather than appending to it.
			FileOutputStream out = new FileOutputStream(localFile);
			try {
				sftp.get(remoteFileName, out);
			} finally {
				out.close();
			}
			currentDownloadCount = 0;  //连接成功，重置为0
		} catch (Exception e) {
			if(currentDownloadCount>MAX_COUNT){
				// The counter is reset before throwing, so the next download on this instance gets
				// a full set of retries.
				currentDownloadCount = 0;
				throw new Exception("文件[" + sshSession.getHost() + ":" + remoteFileName + "]下载失败", e);
			}else{
				currentDownloadCount+=1;
				logger.debug("下载失败，尝试第"+currentDownloadCount+"次下载");
				download(RemotePath, remoteFileName, localFile);
			}
		}
		
	}

	public void download(String remoteFileName, File localFile) throws Exception {
		check();
		try {
			FileOutputStream out = new FileOutputStream(localFile);
			try {
				sftp.get(remoteFileName, out);
			} finally {
				out.close();
			}
			currentDownloadCount = 0;  //连接成功，重置为0
		} catch (Exception e) {
			if(currentDownloadCount>MAX_COUNT){
				currentDownloadCount = 0;
				throw new Exception("文件[" + sshSession.getHost() + ":" + remoteFileName + "]下载失败", e);
			}else{
				currentDownloadCount+=1;
				logger.debug("下载失败，尝试第"+currentDownloadCount+"次下载");
				download(remoteFileName, localFile);
			}
		}
		
	}
	
	public void download(String remoteFileName, File localFile, Logger logger) throws Exception {
		check();
		try {
			FileOutputStream out = new FileOutputStream(localFile);
			try {
				sftp.get(remoteFileName, out);
			} finally {
				out.close();
			}
			currentDownloadCount = 0;  //连接成功，重置为0
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(remoteFileName + "，下载文件出现异常，" + e.getMessage(), e);
			if(currentDownloadCount>MAX_COUNT){
				currentDownloadCount = 0;
				throw new Exception("文件[" + sshSession.getHost() + ":" + remoteFileName + "]下载失败", e);
			}else{
				currentDownloadCount+=1;
				logger.debug("下载失败，尝试第"+currentDownloadCount+"次下载");
				// Retries go through the two-argument form, so only this first failure is logged
				// with the logger passed in.
				download(remoteFileName, localFile);
			}
		}
		
	}

	/**
	 * There is no retry here: an SftpException from rm goes straight to the caller.
	 */
	public void delete(String remoteFileName) throws Exception {
		check();
		sftp.rm(remoteFileName);
	}

	/**
	 * Failures are printed and rethrown, so the caller can tell that the upload did not happen.
	 */
	public void upLoadFile(String loaclfilename, String RemotePath) throws Exception {
		File file = new File(loaclfilename);
		try {
			check();
			sftp.cd(RemotePath);
			copyFile(sftp, file, sftp.pwd());
		} catch (Exception e) {
			System.out.println("loaclfilename=>" + loaclfilename + "RemotePath=>" + RemotePath + "，上传文件出现异常，" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Unlike the overload above, a failure here is printed and logged but not rethrown.
	 */
	public void upLoadFile(String loaclfilename, String RemotePath, Logger logger){
		File file = new File(loaclfilename);
		try {
			check();
			sftp.cd(RemotePath);
			copyFile(sftp, file, sftp.pwd());
			logger.info("上传文件成功，loaclfilename=>" + loaclfilename + "，RemotePath=>" + RemotePath);
		} catch (Exception e) {
			System.out.println("loaclfilename=>" + loaclfilename + "，RemotePath=>" + RemotePath + "，上传文件出现异常，" + e.getMessage());
			logger.error("loaclfilename=>" + loaclfilename + "，RemotePath=>" + RemotePath + "，上传文件出现异常，" + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Streams the local file, 1024 bytes at a time, to a remote file with the same base name in
	 * the channel's current directory; JSch put opens that file in overwrite mode.
	 */
	public void copyFile(ChannelSftp sftp, File file, String pwd) throws SftpException, IOException {
		OutputStream outstream = null;
		InputStream instream = null;
		try {
			outstream = sftp.put(file.getName());
			instream = new FileInputStream(file);
			byte b[] = new byte[1024];
			int n;
			try {
				while ((n = instream.read(b)) != -1) {
					outstream.write(b, 0, n);
				}
				// Waits for the server's answers to the writes, so a failed write throws here.
				outstream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} catch (SftpException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Each close sits in its own try, so a failing output close still lets the input
			// stream close.
			try {
				outstream.flush();
				outstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				instream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * The fields are set to null only when their connection was still up; either way, a later
	 * check() opens a new session with the stored credentials.
	 */
	public void disconnect() {
		if (sftp != null) {
			if (sftp.isConnected()) {
				sftp.disconnect();
				sftp = null;
			}
		}
		if (sshSession != null) {
			if (sshSession.isConnected()) {
				sshSession.disconnect();
				sshSession = null;
			}
		}
	}

	public boolean isConnect() {
		if (sftp != null) {
			if (sftp.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Connects to a sample host on port 22 and leaves the session open.
	 */
	public static void main(String[] args) throws Exception {	
		Sftp sftp = new Sftp();		
		sftp.connect("203.0.113.10","root", "YOUR_PASSWORD");
	}
}
