package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkFlowFieldInstance;
import com.fenrovex.common.base.CommonDao;

/**
 * 工作流实例字段DAO
 */
public interface WorkFlowFieldInstanceDao extends
        CommonDao<WorkFlowFieldInstance> {

}
