package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkFlowStateInstance;
import com.fenrovex.common.base.CommonDao;

/**
 * 工作流实例状态DAO
 */
public interface WorkFlowStateInstanceDao extends
        CommonDao<WorkFlowStateInstance> {
}
