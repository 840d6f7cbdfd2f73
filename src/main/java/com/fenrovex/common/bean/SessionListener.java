package com.fenrovex.common.bean;

import com.ixvavex.lic.service.ManageUser;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener,
		HttpSessionAttributeListener {
	/**
	 * Maps each live session to the user id stored under SESSION_LOGIN_NAME.
	 */
	public static Map<HttpSession, String> loginUser = new Hashtable<HttpSession, String>();
	public static String SESSION_LOGIN_NAME = "user_id_key";

	public void sessionCreated(HttpSessionEvent se) {
		System.out.println("==========session创建===========" + new Date());
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		// Clears the user held by ManageUser for this session id before the local map entry is
		// dropped.
		ManageUser.removeUserBySessionId(session.getId());
		System.out.println("==========session失效===========" + new Date());
		try {
			loginUser.remove(se.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void attributeAdded(HttpSessionBindingEvent se) {
		if (se.getName().equals(SESSION_LOGIN_NAME)) {
			addSession(se.getSession(), se.getValue().toString());
		}

	}

	@Override
	public void attributeRemoved(HttpSessionBindingEvent se) {
		if (se.getName().equals(SESSION_LOGIN_NAME)) {
			try {
				loginUser.remove(se.getSession());
			} catch (Exception e) {
				
			}

		}
	}

	@Override
	public void attributeReplaced(HttpSessionBindingEvent se) {
		if (se.getName().equals(SESSION_LOGIN_NAME)) {
			addSession(se.getSession(), se.getValue().toString());
		}
	}
	
	/**
	 * Keeps one session per user id. An older session with the same id is invalidated, which ends
	 * it through sessionDestroyed, and then the new session is stored. The session itself, when it
	 * sets the same id again, is kept. The key set is walked under the map's lock.
	 */
	public void addSession(HttpSession session,String userId) {
		
		// 首先判断用户列表里是否有同样ID的session，如果有就删除，没有直接加入
		Set<HttpSession> keySet = loginUser.keySet();
		HttpSession toDel = null;
		synchronized (loginUser) {
			Iterator<HttpSession> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				HttpSession seon = iterator.next();
				String uid = loginUser.get(seon);
				if (uid.equals(userId) && seon != session) {// 如果有相同的（当前 session 除外）
					toDel = seon;
					break;
				}
			}
		}
		// Invalidation runs after the loop. Invalidating inside it would let the destroy listener
		// remove entries while the key set is being iterated.
		if (toDel != null) {
			toDel.invalidate();
		}

		loginUser.put(session, userId);
	}

}
