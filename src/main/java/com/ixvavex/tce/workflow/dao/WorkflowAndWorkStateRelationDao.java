package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkflowAndWorkStateRelation;
import com.fenrovex.common.base.CommonDao;

/**
 * 工作流组和工作流状态关联DAO
 */
public interface WorkflowAndWorkStateRelationDao extends
        CommonDao<WorkflowAndWorkStateRelation> {

}
