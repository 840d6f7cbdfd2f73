/*
 * Handles users' project-role application records. The inherited base methods operate through the
 * DAO that getCommonDao returns. The two extra methods pass their arguments straight to the same
 * DAO: one deletes records in bulk by a list of application ids, and the other queries records by
 * map criteria.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.service.IUserApplyProjectRoleService;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UserApplyProjectRoleService extends AbstractCommonService<UserApplyProjectRole> implements IUserApplyProjectRoleService {

	@Resource
	private UserApplyProjectRoleDao userApplyProjectRoleDao;

	@Override
	protected CommonDao<UserApplyProjectRole> getCommonDao() {
		return userApplyProjectRoleDao;
	}

	@Override
	public void deleteUAPRByListUAPId(List<String> list) {
		userApplyProjectRoleDao.deleteUAPRByListUAPId(list);
	}

	@Override
	public List<UserApplyProjectRole> findSomeEntityByMap(Map<String, Object> map) {
		return userApplyProjectRoleDao.findSomeEntityByMap(map);
	}

}
