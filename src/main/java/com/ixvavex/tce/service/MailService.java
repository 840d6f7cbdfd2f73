/*
 * Declares mail sending, with an overload taking a sync flag; failures surface as
 * MessagingException.
 */
package com.ixvavex.tce.service;

import com.fenrovex.common.bean.MailInfo;

import javax.mail.MessagingException;

/**
 * 邮箱服务
 *
 */
public interface MailService {
    public void send(MailInfo mail) throws MessagingException;

    public void send(MailInfo mail, boolean sync) throws MessagingException;
}
