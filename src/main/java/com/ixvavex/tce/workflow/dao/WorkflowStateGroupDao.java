package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkflowStateGroup;
import com.fenrovex.common.base.CommonDao;

/**
 * 工作流组DAO
 */
public interface WorkflowStateGroupDao extends CommonDao<WorkflowStateGroup> {
}
