package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkflowForm;
import com.fenrovex.common.base.CommonDao;

/**
 * 工作流表单记录DAO
 */
public interface WorkflowFormDao extends CommonDao<WorkflowForm> {

}
