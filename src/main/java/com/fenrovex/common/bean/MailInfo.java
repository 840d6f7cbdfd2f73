/*
 * Carries the recipients, subject and HTML body of one mail as plain properties.
 */
package com.fenrovex.common.bean;

/**
 * 邮件：收件人、主题、HTML 内容
 */
public class MailInfo {

	/**
	 * The array is stored and returned as given, not copied.
	 */
	private String[] addrs;

	private String subject;

	private String content;

	public String[] getAddrs() {
		return addrs;
	}

	public void setAddrs(String[] addrs) {
		this.addrs = addrs;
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
}
