/*
 * Applies a session timeout read from the web application's SessionTime init parameter.
 * contextInitialized parses it into the shared static sessionTime, and sessionCreated sets it as
 * each new session's inactivity limit in seconds and records the context's real path.
 */
package com.ixvavex.tce.filter;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConfigListener implements HttpSessionListener,ServletContextListener{
	
	private static final transient Logger log = LoggerFactory.getLogger(SessionConfigListener.class);
	
	public static String realPath = null;
	public static String contextRealPath=null;
	private static final String SESSION_TIME = "SessionTime";
 
	/**
	 * Shared by all sessions; it stays 0 until contextInitialized runs, and the Servlet API treats
	 * zero or less as never timing out.
	 */
	public static Integer sessionTime = 0;
	
	@Override
	public void sessionCreated(HttpSessionEvent sessionEvent) {
		HttpSession session = sessionEvent.getSession();
		//获取项目的路径(本地)
		session.getServletContext().getRealPath("/"); 
		//根据配置修改session失效时间
		session.setMaxInactiveInterval(sessionTime);
		
		// Overwritten on every session creation; it can be null when the container cannot map the
		// context to a real path.
		contextRealPath = sessionEvent.getSession().getServletContext().getRealPath("");   
	}

	
	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
	}

	@Override
	public void contextDestroyed(ServletContextEvent e) {
	}

	@Override
	public void contextInitialized(ServletContextEvent e) {
		//读取session过期时间配置
		Object st = e.getServletContext().getInitParameter(SESSION_TIME);
		// A missing parameter makes st null so toString throws, and non-numeric text throws
		// NumberFormatException, both out of contextInitialized.
		sessionTime = Integer.parseInt(st.toString());
	}

}
