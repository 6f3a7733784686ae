/*
 * Stand-in for the partners' SFTP servers (not reachable here): Apache MINA SSHD serving one local
 * folder over SFTP on a local port, for one user and password. Its host key (EC, kept in
 * <folder>/../sftp-hostkey.ser so it stays the same across starts) is written as a known_hosts
 * line for [127.0.0.1]:port and [localhost]:port to the file knownHostsFile(), because
 * com.meltano.process.util.Sftp checks host keys strictly; point the program's setting
 * -Dsftp.known_hosts at that file. An empty path (JSch 0.1.55 asks REALPATH "" for the home folder,
 * which MINA SSHD rejects as an invalid file name) is read as ".".
 *
 * Run: java ... com.meltano.stubs.SftpStandIn [folder [port [user [password]]]]
 *      (defaults ./data/sftp, 2222, logs, logs)
 */
package com.meltano.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.InvalidPathException;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpStandIn implements AutoCloseable {

	static {
		// Programs that carry an old Bouncy Castle (itext 2.1.7 brings bcprov-jdk14 1.38) would make
		// SSHD pick Bouncy Castle classes that jar lacks; the JDK's own providers are enough here.
		if (System.getProperty("org.apache.sshd.security.provider.BC.enabled") == null) {
			System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		}
	}

	private final SshServer server;
	private final Path root;
	private final Path knownHosts;

	/**
	 * Starts serving {@code folder} (created if missing) on 127.0.0.1:{@code port}; port 0 picks
	 * a free one (see {@link #getPort()}).
	 */
	public SftpStandIn(File folder, int port, final String user, final String password) throws IOException {
		root = folder.getAbsoluteFile().toPath().normalize();
		Files.createDirectories(root);
		Path parent = root.getParent();
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(parent.resolve("sftp-hostkey.ser"));
		keys.setAlgorithm("EC");
		keys.setKeySize(256);

		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(keys);
		server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.setSubsystemFactories(Collections.singletonList(new EmptyPathAsDotFactory()));
		server.start();

		KeyPair pair = keys.loadKeys(null).iterator().next();
		String key = PublicKeyEntry.toString(pair.getPublic());
		int actual = server.getPort();
		knownHosts = parent.resolve("sftp-known_hosts");
		Files.write(knownHosts, ("[127.0.0.1]:" + actual + " " + key + "\n" + "[localhost]:" + actual + " " + key + "\n")
				.getBytes(StandardCharsets.US_ASCII));
	}

	/** SFTP subsystem that reads an empty path as the current folder. */
	private static class EmptyPathAsDotFactory extends SftpSubsystemFactory {
		@Override
		public Command createSubsystem(ChannelSession channel) throws IOException {
			return new SftpSubsystem(channel, this) {
				@Override
				protected Path resolveFile(String remotePath) throws IOException, InvalidPathException {
					return super.resolveFile(remotePath == null || remotePath.isEmpty() ? "." : remotePath);
				}

				@Override
				protected Path resolveNormalizedLocation(String remotePath) throws IOException, InvalidPathException {
					return super.resolveNormalizedLocation(remotePath == null || remotePath.isEmpty() ? "." : remotePath);
				}
			};
		}
	}

	public int getPort() {
		return server.getPort();
	}

	public Path getRoot() {
		return root;
	}

	/** known_hosts file holding this server's host key. */
	public Path knownHostsFile() {
		return knownHosts;
	}

	@Override
	public void close() throws IOException {
		server.stop(true);
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "./data/sftp");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 2222;
		String user = args.length > 2 ? args[2] : "logs";
		String password = args.length > 3 ? args[3] : "logs";
		SftpStandIn sftp = new SftpStandIn(folder, port, user, password);
		System.out.println("SFTP stand-in: sftp://" + user + "@127.0.0.1:" + sftp.getPort() + " serving "
				+ sftp.getRoot() + "; known_hosts file " + sftp.knownHostsFile().toAbsolutePath());
		Thread.currentThread().join();
	}
}
