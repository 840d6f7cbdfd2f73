/*
 * Provides the standard create, read, update and delete operations for bug history records by
 * handing the shared base service its BugHistoryDao.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.BugHistoryDao;
import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.service.IBugHistoryService;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BugHistoryServiceImpl extends AbstractCommonService<BugHistory> implements IBugHistoryService {
	
	@Resource
	private BugHistoryDao bugHistoryDao;

	@Override
	protected CommonDao<BugHistory> getCommonDao() {
		return this.bugHistoryDao;
	}
	
}
