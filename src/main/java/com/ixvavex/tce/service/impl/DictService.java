/*
 * Dictionary entry service: supplies DictDao to the shared base service and adds a map-based query
 * that passes its criteria straight to the DAO.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.DictDao;
import com.ixvavex.tce.entity.Dict;
import com.ixvavex.tce.service.IDictService;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictService extends AbstractCommonService<Dict> implements IDictService {
	
	@Autowired
	private DictDao dictDao;

	@Override
	protected CommonDao<Dict> getCommonDao() {
		return dictDao;
	}

	@Override
	public List<Dict> queryDistByMap(Map<String, Object> map) {
		return dictDao.findSomeEntityByMap(map);
	}

}
