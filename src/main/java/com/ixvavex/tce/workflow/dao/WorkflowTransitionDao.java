package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.fenrovex.common.base.CommonDao;

/**
 * 工作流状态转换DAO
 */
public interface WorkflowTransitionDao extends CommonDao<WorkflowTransition> {

}
