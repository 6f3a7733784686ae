/*
 * Carries one queued mail's id, subject, content and recipient as plain properties with no checks,
 * so each starts null and holds whatever is set.
 */
package com.meltano.process.bean.cdnEmail;

/**
 * A mail waiting in TD_CDN_SEND_EMAIL (net3g152).
 */
public class CdnSendEmailBean {
	private String id;
	private String subject;
	private String content;
	/**
	 * recipient is one string, and this bean neither splits nor checks addresses.
	 */
	private String recipient;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
}
