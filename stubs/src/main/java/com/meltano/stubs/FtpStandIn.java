/*
 * Stand-in for the partners' FTP servers (not reachable here): Apache FtpServer serving one local
 * folder on a local port for one user and password, with write permission.
 *
 * Run: java ... com.meltano.stubs.FtpStandIn [folder [port [user [password]]]]
 *      (defaults ./data/ftp, 2121, FTP_USER, FTP_PASSWORD)
 */
package com.meltano.stubs;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn implements AutoCloseable {

	private final FtpServer server;
	private final Listener listener;
	private final File root;

	/**
	 * Starts serving {@code folder} (created if missing) on 127.0.0.1:{@code port}; port 0 picks
	 * a free one (see {@link #getPort()}).
	 */
	public FtpStandIn(File folder, int port, String user, String password) throws FtpException {
		root = folder.getAbsoluteFile().toPath().normalize().toFile();
		root.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		listener = listenerFactory.createListener();
		factory.addListener("default", listener);

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(root.getPath());
		account.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(account);
		factory.setUserManager(users);

		server = factory.createServer();
		server.start();
	}

	public int getPort() {
		return listener.getPort();
	}

	public File getRoot() {
		return root;
	}

	/** Number of successful logins since start (for tests). */
	public int getLoginCount() {
		FtpServerContext context = ((DefaultFtpServer) server).getServerContext();
		return context.getFtpStatistics().getTotalLoginNumber();
	}

	@Override
	public void close() {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "./data/ftp");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 2121;
		String user = args.length > 2 ? args[2] : "FTP_USER";
		String password = args.length > 3 ? args[3] : "FTP_PASSWORD";
		FtpStandIn ftp = new FtpStandIn(folder, port, user, password);
		System.out.println("FTP stand-in: ftp://" + user + "@127.0.0.1:" + ftp.getPort() + " serving " + ftp.getRoot());
		Thread.currentThread().join();
	}
}
