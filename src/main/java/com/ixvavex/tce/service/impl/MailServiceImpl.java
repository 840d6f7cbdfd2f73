/*
 * Sends platform emails through Spring's JavaMailSenderImpl. The one-argument send delegates to
 * the two-argument form with HTML enabled, which builds a multipart MIME message from the MailInfo
 * recipients and content and sends it right away.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.service.MailService;
import com.fenrovex.common.bean.MailInfo;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class MailServiceImpl implements MailService {
	@Resource
	private JavaMailSenderImpl mailSender;
	
	
	/**
	 * @see com.ixvavex.tce.service.MailService#send(com.fenrovex.common.bean.MailInfo)
	 */
	@Override
	public void send(MailInfo mailInfo) throws MessagingException {
		// Content is treated as HTML unless the caller uses the two-argument form.
		send(mailInfo, true);
	}

	/**
	 * @see com.ixvavex.tce.service.MailService#send(com.fenrovex.common.bean.MailInfo, boolean)
	 */
	@Override
	public void send(MailInfo mailInfo, boolean parseHtml) throws MessagingException {
		MimeMessage mailMessage = mailSender.createMimeMessage();
		MimeMessageHelper messageHelper = null;
		// Multipart mode is enabled and the sender's default encoding is applied so non-ASCII
		// subjects and bodies are encoded consistently.
		messageHelper = new MimeMessageHelper(mailMessage, true, 
				mailSender.getDefaultEncoding());
		// 设置收件人，寄件人
		messageHelper.setTo(mailInfo.getAddrs());
		// The sender is "TCE" at the address of mail.from; the subject is fixed. Only recipients
		// and body come from mailInfo.
		messageHelper.setFrom("TCE <" + mailSender.getJavaMailProperties().getProperty("mail.smtp.from") + ">");
		messageHelper.setSubject("示例TCE平台");
		// With parseHtml false the content is sent as plain text.
		messageHelper.setText(mailInfo.getContent(), parseHtml);
		mailSender.send(mailMessage);
	}

}
