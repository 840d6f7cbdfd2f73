package com.ixvavex.lic.service;

import javax.servlet.http.HttpServletRequest;

/**
 * lisence授权管理接口
 */
public interface ICheckControl {
	/**
	 * 验证当前用户数
	 * @param request
	 * @return int 当前登录用户数不允许大于授权用户数 1：正常，0：表示用户数已够，-1:表示无效
	 * @throws Exception
	 */
	public int CheckLiscence(HttpServletRequest request) throws Exception;
	
	/**
	 * 不校验license和授权用户数，只更新当前在线人数
	 * @param request
	 * @return int
	 * @throws Exception
	 */
	public int CheckLiscencePublic(HttpServletRequest request) throws Exception;
	
	/**
	 * 无需增加list中的用户数据
	 * @return int 1：用户数已够，0：未超出
	 * @throws Exception
	 */
	public int checkLicenseIsAvaliable() throws Exception;

	public abstract String getTypeName();

	public abstract boolean checkLicenseAvaliable();
	
	/**
	 * 验证用户数
	 * @param address
	 * @param sessionId
	 * @param userName
	 * @return boolean
	 */
	public abstract boolean checkLicenseNumAvaliable(String address, String sessionId, String userName);
}
