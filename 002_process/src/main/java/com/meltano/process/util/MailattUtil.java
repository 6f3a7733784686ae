/*
 * doSendHtmlEmail wraps doSendHtmlEmailForResult and logs any result other than "success", while
 * callers that need the outcome use the latter. The settings file is read again on each send.
 * Subclasses choose another file through the protected constructor.
 */
package com.meltano.process.util;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * Sends an HTML mail with file attachments over SMTP. The server and sender are the settings
 * mail.smtp.host, mail.smtp.port, mail.sender and mail.password of /config/mailInfo.properties;
 * a system property of the same key overrides each. Recipients are separated by ";" or ",".
 */
public class MailattUtil {

	private static Logger logger = Logger.getLogger(MailattUtil.class);

	/**
	 * Passed to Session.setDebug, which makes JavaMail print its protocol exchange.
	 */
	private boolean debug;
	private String config;

	public MailattUtil(boolean debug) {
		this(debug, "/config/mailInfo.properties");
	}

	protected MailattUtil(boolean debug, String config) {
		this.debug = debug;
		this.config = config;
	}

	public void doSendHtmlEmail(String subject, String sendHtml, String recipient, String recipientAtt, File[] affix) {
		String result = doSendHtmlEmailForResult(subject, sendHtml, recipient, recipientAtt, affix);
		if (!"success".equals(result)) {
			logger.error("邮件发送失败：" + result);
		}
	}

	/** Returns "success", or the reason the mail was not sent. */
	public String doSendHtmlEmailForResult(String subject, String sendHtml, String recipient, String recipientAtt,
			File[] affix) {
		try {
			final Properties props = new Properties();
			// A missing resource yields null, so load throws; the catch turns that into a returned
			// failure message.
			InputStream in = MailattUtil.class.getResourceAsStream(config);
			props.load(in);
			in.close();
			for (String key : new String[] { "mail.smtp.host", "mail.smtp.port", "mail.sender", "mail.password" }) {
				// Precedence is system property, then the file's value, then "".
				props.setProperty(key, System.getProperty(key, props.getProperty(key, "")));
			}
			// Forced on so the Authenticator below is used whatever the file says.
			props.setProperty("mail.smtp.auth", "true");
			Session session = Session.getInstance(props, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(props.getProperty("mail.sender"), props.getProperty("mail.password"));
				}
			});
			session.setDebug(debug);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(props.getProperty("mail.sender")));
			message.setRecipients(Message.RecipientType.TO, addresses(recipient));
			// CC is set only when the list is non-blank.
			if (recipientAtt != null && !recipientAtt.trim().isEmpty()) {
				message.setRecipients(Message.RecipientType.CC, addresses(recipientAtt));
			}
			message.setSubject(subject, "UTF-8");
			message.setSentDate(new Date());
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setContent(sendHtml, "text/html;charset=UTF-8");
			multipart.addBodyPart(body);
			if (affix != null) {
				for (File file : affix) {
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(new FileDataSource(file)));
					// B-encoding in UTF-8 lets non-ASCII attachment names, such as Chinese ones,
					// reach the recipient intact.
					part.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", "B"));
					multipart.addBodyPart(part);
				}
			}
			message.setContent(multipart);
			Transport.send(message);
			logger.info("邮件已发送：" + subject + " -> " + recipient);
			return "success";
		} catch (Exception e) {
			logger.error("邮件发送失败：" + subject, e);
			// valueOf turns a null message into the string "null", so callers never get null back.
			return String.valueOf(e.getMessage());
		}
	}

	private static InternetAddress[] addresses(String list) throws Exception {
		return InternetAddress.parse(list.replace(';', ','));
	}
}
