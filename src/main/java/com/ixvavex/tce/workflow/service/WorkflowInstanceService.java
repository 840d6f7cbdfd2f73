package com.ixvavex.tce.workflow.service;

import com.ixvavex.tce.workflow.exception.WorkflowInstanceException;

import java.util.Map;

/**
 * 工作流实例Service
 */
public interface WorkflowInstanceService {

    /**
     * 启动工作流实例
     *
     * @param processDefinitionId
     * @param userId
     * @param processId
     */
    void startAndCreateWorkFlowInstance(String processDefinitionId, String userId, String processId) throws WorkflowInstanceException;

    /**
     * 审批工作流实例
     *
     * @param map
     * @param userId
     */
    void approveWorkFlowInstance(Map<String, Object> map, String userId) throws WorkflowInstanceException;

}
