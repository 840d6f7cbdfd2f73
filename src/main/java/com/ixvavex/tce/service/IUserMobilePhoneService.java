package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.UserMobilePhone;
import com.fenrovex.common.base.CommonService;

//TODO 暂时没有使用，可作为APP联系
/**
 * 
 * 移动端用户手机Id,手机型号相关服务
 *
 */
public interface IUserMobilePhoneService extends CommonService<UserMobilePhone>{
	
}
