/*
 * Keeps the process-wide list of logged-in users as {address, sessionId, userName} arrays in a
 * public static field that CheckControl reads to count seats. Logins are appended, and any entry
 * with the same session id is replaced. Users are removed by address or by session id. Only
 * removeUser and the single-id removeUserBySessionId are synchronized.
 */
package com.ixvavex.lic.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ManageUser {

	public static List<Object[]> list = new ArrayList<Object[]>();
	
	/**
	 * 将登录成功的用户添加进数组list
	 * @param address
	 * @param sessionId
	 * @param userName
	 */
	public static void addUser(String address, String sessionId, String userName){
		Object[] ob = {address, sessionId, userName};
		if(list == null){
			list = new ArrayList<Object[]>();
		}
		for(int i=0;i<list.size();i++)
		{
		  Object[] item=(Object[])list.get(i);
		// Objects.equals lets a null session id match an entry whose session id is also null.
		if(Objects.equals(item[1], sessionId)){
		list.remove(i);
		    }
		}
		// New entries always go to the end, so the newest login has the highest index, which
		// CheckControl uses to decide which over-limit user to refuse.
		list.add(ob);
		System.out.println("欢迎" + address + "登录！");
		System.out.println("系统中存在的人数为：" + list.size());
		
		
	}
	
	/**
	 * 将用户从list中删除
	 * @param address
	 */
	public synchronized static void removeUser(String address){
		boolean bool = false;
		int k = -1;
		if(list == null){
			return;
		}
		// Only the last entry with this address is removed; earlier entries with the same address
		// stay.
		for(int i = 0; i<list.size(); i++){
			if(address.equals(list.get(i)[0].toString())){
				bool = true;
				k = i;
			}
		}
		if(bool){
			list.remove(k);
			System.out.println(address + "已退出系统！");
			System.out.println("系统中存在的人数为：" + list.size());
		}
	}
	
	/**
	 * 根据sessionId将用户从list中删除
	 * @param sessionId 用户session信息
	 * @return ip 将要删除用户的ip
	 */
	public synchronized static String removeUserBySessionId(String sessionId){
		// Returns the empty string when no entry has this session id; only the first match is
		// removed.
		String ip = "";
		for(int i = 0; i<list.size(); i++){
			if(sessionId.equals(list.get(i)[1].toString())){
				ip = list.get(i)[0].toString();
				list.remove(i);
				break;
			}
		}
		return ip;
	}
	
	/**
	 * 根据sessionId将用户从list中删除
	 * @param sessionIds 用户session信息列表
	 * @return List<String> 将要删除用户的ip列表
	 */
	public static List<String> removeUserBySessionId(List<String> sessionIds){
		// The result keeps input order and has one entry per id, with the empty string for each id
		// not found.
		if(sessionIds == null) return null;
		List<String> ips = new ArrayList<String>(sessionIds.size());
		for(int i = 0; i<sessionIds.size(); i++){
			ips.add(removeUserBySessionId(sessionIds.get(i)));
		}
		return ips;
	}
}
