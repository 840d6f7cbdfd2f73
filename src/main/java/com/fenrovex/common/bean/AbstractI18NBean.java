/*
 * Chooses a bean's display name from the Locale stored under "locale" in the current Shiro
 * session, picking among the names that subclasses supply.
 */
package com.fenrovex.common.bean;

import java.util.Locale;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

/**
 * 实现国际化显示的基类
 * 
 */
public abstract class AbstractI18NBean {
	
	/**
	 * 原名称
	 * @return
	 */
	public abstract String getDisplayNameEn();
	/**
	 * 中文名称
	 * @return
	 */
	public abstract String getDisplayNameCn();
	/**
	 * 其他语言的名称
	 * @return
	 */
	public abstract String getDisplayNameOther();
	
	@SuppressWarnings("unused")
	public String getDisplayName(){
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession(false);
		Locale locale =(Locale) session.getAttribute("locale");

		// Only Locale.US yields the English name; Locale.CHINA, any other locale and a missing
		// attribute all return the Chinese name.
		if(null !=locale &&  locale.equals(Locale.US)){
			return this.getDisplayNameEn();
		}else if(null != locale && locale.equals(Locale.CHINA)){
			return this.getDisplayNameCn();
		}else{
			return this.getDisplayNameCn();
		}
	}
}
