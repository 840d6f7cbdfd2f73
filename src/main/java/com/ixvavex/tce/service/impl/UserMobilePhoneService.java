/*
 * Spring service for UserMobilePhone records that hands UserMobilePhoneDao to the shared
 * AbstractCommonService base through getCommonDao, and adds a batch update that goes straight to
 * the same DAO.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.UserMobilePhoneDao;
import com.ixvavex.tce.entity.UserMobilePhone;
import com.ixvavex.tce.service.IUserMobilePhoneService;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @describ:移动端设备注册service
 */
@Service
public class UserMobilePhoneService extends AbstractCommonService<UserMobilePhone>
		implements IUserMobilePhoneService {

	@Resource
	private UserMobilePhoneDao userMobilePhoneDao;

	@Override
	protected CommonDao<UserMobilePhone> getCommonDao() {
		return userMobilePhoneDao;
	}

	/**
	 * Passes the whole list to the DAO in one call, with no per-item checks here.
	 */
	public void updateEntrityBatch(List<UserMobilePhone> listUMP) {
		userMobilePhoneDao.updateEntrityBatch(listUMP);
	}
}
