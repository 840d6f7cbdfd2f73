package com.ixvavex.tce.workflow.dao;

import com.fenrovex.common.base.CommonDao;

/**
 * 工作流字段DAO
 */
public interface WorkFlowFieldDao extends CommonDao<WorkFlowFieldDao> {

}
