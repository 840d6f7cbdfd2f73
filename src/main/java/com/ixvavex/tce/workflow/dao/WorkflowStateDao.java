package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 工作流状态定义DAO
 */
public interface WorkflowStateDao extends CommonDao<WorkflowState> {

    /**
     * 根据流程定义ID查询节点信息
     *
     * @param processDefId 流程定义ID
     */
    List<WorkflowState> listWorkflowStateByProcessDefinitionId(@Param("processDefId") String processDefId);

    /**
     * 根据流程定义ID查询节点信息
     *
     * @param processDefId 流程定义ID
     */
    List<WorkflowState> findWorkflowStateByProcessDefId(@Param("processDefId") String processDefId);

    /**
     * 根据用户ID和组ID查询节点信息
     *
     * @param groupId 组ID
     * @param userId  用户ID
     */
    List<WorkflowState> listWorkflowStateByUserAndGroupId(@Param("groupId") String groupId,
                                                          @Param("userId") String userId);
}
