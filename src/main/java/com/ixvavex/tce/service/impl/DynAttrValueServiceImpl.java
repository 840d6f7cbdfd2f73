/*
 * Provides the standard base-service operations for dynamic attribute values by returning its
 * DynAttrValueDao as the common DAO.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.service.IDynAttrValueService;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DynAttrValueServiceImpl  extends AbstractCommonService<DynAttrValue> implements IDynAttrValueService {

	@Resource
	private DynAttrValueDao dynAttrValueDao;
	
	@Override
	protected CommonDao<DynAttrValue> getCommonDao() {
		return this.dynAttrValueDao;
	}

}
