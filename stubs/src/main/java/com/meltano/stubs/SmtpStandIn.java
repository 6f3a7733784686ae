/*
 * Stand-in for the mail server the report jobs send through (not reachable here): GreenMail's SMTP
 * server on 127.0.0.1 and a local port, with one sender account. The launcher also writes each
 * copy it delivers (one per recipient) once, as <n>.eml, to a folder, where a person opens it and
 * its attachments.
 *
 * Run: java ... com.meltano.stubs.SmtpStandIn [folder [port [user [password]]]]
 *      (defaults ./data/mail, 3025, report@localhost, MAIL_PASSWORD)
 */
package com.meltano.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class SmtpStandIn implements AutoCloseable {

	private final GreenMail greenMail;

	/** Starts SMTP on 127.0.0.1:{@code port}; port 0 picks a free one (see {@link #getPort()}). */
	public SmtpStandIn(int port, String user, String password) {
		ServerSetup setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		greenMail = new GreenMail(port == 0 ? setup.dynamicPort() : setup);
		greenMail.setUser(user, user, password);
		greenMail.start();
	}

	public int getPort() {
		return greenMail.getSmtp().getPort();
	}

	/** The copies received since start (one per recipient), listed mailbox by mailbox. */
	public MimeMessage[] getReceivedMessages() {
		return greenMail.getReceivedMessages();
	}

	@Override
	public void close() {
		greenMail.stop();
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "./data/mail");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 3025;
		String user = args.length > 2 ? args[2] : "report@localhost";
		String password = args.length > 3 ? args[3] : "MAIL_PASSWORD";
		folder.mkdirs();
		SmtpStandIn smtp = new SmtpStandIn(port, user, password);
		System.out.println("SMTP stand-in: smtp://" + user + "@127.0.0.1:" + smtp.getPort() + ", mails saved to " + folder);
		// GreenMail lists the copies per recipient's mailbox, not by arrival: each copy is saved once
		Set<MimeMessage> saved = Collections.newSetFromMap(new IdentityHashMap<MimeMessage, Boolean>());
		while (true) {
			for (MimeMessage message : smtp.getReceivedMessages()) {
				if (saved.add(message)) {
					File file = new File(folder, saved.size() + ".eml");
					try (OutputStream out = new FileOutputStream(file)) {
						message.writeTo(out);
					}
					System.out.println("received " + file + ": " + message.getSubject());
				}
			}
			Thread.sleep(1000);
		}
	}
}
