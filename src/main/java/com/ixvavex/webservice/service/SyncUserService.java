/*
 * Declares the SOAP contract for pushing user data into this system: syncing user lists, partial
 * updates, registration, order lookup and payment updates, and adding, updating or deleting user
 * mobile phone records.
 */
package com.ixvavex.webservice.service;

import com.ixvavex.webservice.model.Order;
import com.ixvavex.webservice.model.USMobilePhone;
import com.ixvavex.webservice.model.User;

import java.util.List;
import java.util.Map;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface SyncUserService {

	String syncListUser(List<User> listUser);

	String syncUpdateUser(Map<String, Object> qeMap);
	
	String syncRegisterUser(User user);
	
	/**
	 * The WebParam annotation names the SOAP element "id", so callers must send the argument under
	 * that name.
	 */
	Order getTCEOrderById(@WebParam(name="id")String id); 
	
	void updateOrderWebService(Order order);

	public String syncUserMobulePhone(USMobilePhone mobilePhone);
	
	/**
	 * 
	 * <b>概要：</b> 同步手机资料 <br>
	 * @return 
	 * String
	 */
	String syncUserMobulePhoneByMap(Map<String, Object> qeMap);
	
	/**
     * 
     * <b>概要：</b> 删除手机资料 <br>
     * @return 
     * String
     */
	String syncDeleteUserMobulePhone(String id);

}
