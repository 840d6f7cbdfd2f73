package com.ixvavex.tce.workflow.service;

import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.ixvavex.tce.workflow.exception.PermissionDenyException;
import com.ixvavex.tce.workflow.exception.TargetHasMoreThanOneInstanceException;
import com.ixvavex.tce.workflow.exception.WorkFlowDefinitionOperateException;
import com.ixvavex.tce.workflow.exception.WorkFlowStateOperateException;
import com.ixvavex.tce.workflow.exception.WorkflowDeployException;
import com.ixvavex.tce.workflow.exception.WorkflowException;
import com.ixvavex.tce.workflow.exception.WorkflowTransitionOperateException;

import java.util.List;

/**
 * 工作流定义Service
 */
public interface WorkflowDefService {
    /**
     * 创建或修改工作流程定义
     *
     * @param processDefinition
     * @param userId
     * @throws WorkflowException
     */
    void createOrUpdateWorkflowDefinition(WorkflowDefinition processDefinition, String userId) throws WorkflowException;

    /**
     * 部署流程定义 1、验证数据正确性 2、部署流程定义
     *
     * @param processDefinition
     * @param userId
     * @throws PermissionDenyException
     * @throws WorkflowDeployException
     */
    void deployWorkflowDefinition(WorkflowDefinition processDefinition, String userId) throws PermissionDenyException, WorkflowDeployException;

    /**
     * 删除工作流定义
     *
     * @param processDefinitionId
     * @param userId
     * @throws WorkFlowDefinitionOperateException
     * @throws PermissionDenyException
     * @throws TargetHasMoreThanOneInstanceException
     */
    void deleteWorkflowDefinition(String processDefinitionId, String userId) throws WorkFlowDefinitionOperateException, PermissionDenyException, TargetHasMoreThanOneInstanceException;

    /**
     * 根据用户ID和组ID查询节点信息
     *
     * @param userId
     * @param groupId
     * @return 节点列表
     */
    List<WorkflowState> listWorkflowStateByUserAndGroupId(String groupId, String userId);

    /**
     * 根据节点ID查询节点
     *
     * @param id
     * @return 节点
     */
    WorkflowState findWorkflowStateById(String id);

    /**
     * 根据流程定义ID查询转换线信息
     *
     * @param processDefId
     * @return 转换线列表
     */
    List<WorkflowTransition> listTransitionByProcessDefinitionId(String processDefId);

    /**
     * 根据流程定义ID查询，流程定义信息
     *
     * @param id
     * @return 流程定义信息
     */
    WorkflowDefinition findWorkflowDefinitionById(String id);

    /**
     * 根据创建用户ID查询，流程定义信息
     *
     * @param userId
     * @return 流程定义信息
     */
    List<WorkflowDefinition> listWorkflowDefinitionByUserId(String userId);

    /**
     * 根据流程定义ID查询节点信息
     *
     * @param processDefinitionId
     * @return 流程定义节点集
     */
    List<WorkflowState> listWorkflowStateByProcessDefinitionId(String processDefinitionId);

    /**
     * 根据流程定义ID查询第一个节点信息
     *
     * @param processDefinitionId
     * @return 流程定义节点
     */
    WorkflowState findTheFirstWorkflowStateByProcessDefinitionId(String processDefinitionId);

    /**
     * 增加或修改流程状态
     *
     * @param wfs
     * @param userId
     */
    void addOrUpdateWorkflowState(WorkflowState wfs, String userId) throws WorkflowException;

    /**
     * 保存或修改流程转换线数据
     *
     * @param workflowTransition
     * @param userId
     */
    void addOrUpdateWorkflowTransition(WorkflowTransition workflowTransition, String userId) throws WorkflowException;

    /**
     * 删除转换线
     * @param transitionId
     * @param userId
     * @throws PermissionDenyException
     * @throws TargetHasMoreThanOneInstanceException
     * @throws WorkflowTransitionOperateException
     */
    void deleteWorkflowTransition(String transitionId, String userId) throws PermissionDenyException, TargetHasMoreThanOneInstanceException, WorkflowTransitionOperateException;

    /**
     * 删除节点
     * @param stateId
     * @param userId
     * @throws WorkFlowStateOperateException
     * @throws PermissionDenyException
     * @throws TargetHasMoreThanOneInstanceException
     */
    void deleteWorkflowState(String stateId, String userId) throws WorkFlowStateOperateException, PermissionDenyException, TargetHasMoreThanOneInstanceException;

    /**
     * 部署流程定义 1、验证数据正确性 2、部署流程定义
     *
     * @param processDefId
     * @param userId
     * @throws PermissionDenyException
     * @throws WorkflowDeployException
     */
    void deployWorkflowDefinition(String processDefId, String userId) throws PermissionDenyException, WorkflowDeployException;

}
