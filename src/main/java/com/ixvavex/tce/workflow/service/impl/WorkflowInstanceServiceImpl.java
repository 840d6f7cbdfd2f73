/*
 * Starts and advances workflow instances, storing each step as a state instance through the DAOs.
 * Starting picks the earliest-created transition flagged as a start node, opens a state instance
 * at that transition's source state, and stores the new workflow instance pointing at it.
 * Approving takes the newest instance and the newest open state instance for the current state,
 * and adds a state instance for the target state. It then closes the old one by linking it
 * forward, and ends the workflow when the target state has no outgoing transitions.
 */
package com.ixvavex.tce.workflow.service.impl;

import com.google.common.collect.Maps;
import com.ixvavex.tce.workflow.dao.WorkFlowInstanceDao;
import com.ixvavex.tce.workflow.dao.WorkFlowStateInstanceDao;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.dao.WorkflowStateDao;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.tce.workflow.entity.WorkFlowInstance;
import com.ixvavex.tce.workflow.entity.WorkFlowStateInstance;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.ixvavex.tce.workflow.exception.WorkflowInstanceException;
import com.ixvavex.tce.workflow.service.WorkflowInstanceService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class WorkflowInstanceServiceImpl implements WorkflowInstanceService
{
	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;

	@Resource
	private WorkflowStateDao workflowStateDao;
	
	@Resource
	private WorkflowTransitionDao workflowTransitionDao;

	@Resource
	private WorkFlowInstanceDao workFlowInstanceDao;

	@Resource
	private WorkFlowStateInstanceDao workFlowStateInstanceDao;

	/**
	 * Both ids must be non-empty or the call throws before any lookup; processId is not checked
	 * and is copied onto both new records. A missing definition or one without a start transition
	 * also throws, and in those cases nothing is written.
	 */
	@Override
	public void startAndCreateWorkFlowInstance(String workflowDefinitionId, String userId,String processId) throws WorkflowInstanceException
	{
		// 1、查询是否有流程定义,以及流程定义与开始节点相对应的节点
		if (StringUtil.isNotEmpty(workflowDefinitionId)&& StringUtil.isNotEmpty(userId)) 
		{
			Map<String, Object> attr = new HashMap<String, Object>();
			WorkflowDefinition def = workflowDefinitionDao
					.findSingleEntity(workflowDefinitionId);

			if (def != null) {
				def.checkDeploy();

				attr.put("workflowDefId", def.getId());
				attr.put("orderby", "numberOfCreateTime");
				attr.put("sortby", "asc");

				WorkflowTransition wkftran = null;

				List<WorkflowTransition> transitions = workflowTransitionDao
						.findSomeEntityByMap(attr);
				for (WorkflowTransition transition : transitions) {
					// Only a startNode value of exactly 1 marks the start transition, and the loop
					// stops at the first match in creation order.
					if (1 == transition.getStartNode().intValue()) {
						wkftran = transition;
						break;
					}
				}
				if (wkftran == null) {
					throw new WorkflowInstanceException("启动流程实例失败,找不到开始节点！请检查流程定义！");
				} else {
					// 2、创建流程实例以及流程状态实例
					WorkFlowInstance instance = createInstance(def, userId,processId);
					// The name joins definition name, user id and the current epoch milliseconds,
					// for example "Leave-u42-1234567890".
					instance.setInstanceName(def.getDefName() + "-" + userId
							+ "-" + new Date().getTime());
					WorkFlowStateInstance workflowStateinstance = createStateInstance(
							wkftran, userId,processId);
					// The instance keeps a copy of its current state instance's id, state id and
					// name; approval updates the same three fields together.
					instance.setCurrentStateInstanceId(workflowStateinstance
							.getId());
					instance.setCurrentStateId(workflowStateinstance
							.getWorkflowStateId());
					instance.setCurrentStateInstanceName(workflowStateinstance
							.getName());

					// The back-reference is set before either insert, and the workflow instance
					// row is added ahead of its state instance row.
					workflowStateinstance.setWorkflowInstanceId(instance
							.getId());

					// 3、将流程实例与流程状态实例入库
					workFlowInstanceDao.addSingleEntity(instance);
					workFlowStateInstanceDao
							.addSingleEntity(workflowStateinstance);
				}
			} else {
				throw new WorkflowInstanceException(
						"启动流程实例失败,找不到流程定义,请检查输入参数");
			}
		}
		else 
		{
			throw new WorkflowInstanceException("输入参数异常,请检查输入参数");
		}

	}

	private WorkFlowInstance createInstance(WorkflowDefinition def, String userId,String processId) {
		WorkFlowInstance instance = new WorkFlowInstance();
		instance.setId(UUIDUtil.uuid());
		instance.setProcessId(processId);
		instance.setCreateTime(new Date());
		instance.setCreateUserId(userId);
		instance.setThelastchange(new Date());

		instance.setWorkflowDefId(def.getId());

		return instance;

	}

	/**
	 * The state instance stands for the transition's source state, not its target; approval relies
	 * on this by passing a transition whose source is set to the target state.
	 */
	private WorkFlowStateInstance createStateInstance(WorkflowTransition wkftran, String userId,String processId) {
		WorkFlowStateInstance instance = new WorkFlowStateInstance();
		instance.setId(UUIDUtil.uuid());
		instance.setProcessId(processId);
		instance.setCreateTime(new Date());
		instance.setThelastchange(new Date());
		instance.setOpUserId(userId);

		instance.setWorkflowStateId(wkftran.getSourceStateId());
		instance.setName(wkftran.getSourceStateName());

		return instance;
	}

	/**
	 * Reads prceId, workflowDefId, currentId, bugState and bugStateName from the map; a missing
	 * key fails on toString. Any exception inside is printed and replaced by one generic
	 * WorkflowInstanceException, including the method's own exceptions with their specific
	 * messages.
	 */
	@Override
	public void approveWorkFlowInstance(Map<String, Object> map, String userId)throws WorkflowInstanceException 
	{
		try
		{
			//0、初始化参数
			Map<String, Object> attr=Maps.newHashMap();
			
			//1、查询是否有流程实例以及流程状态实例
			String processId=map.get("prceId").toString();
			String workflowDefId=map.get("workflowDefId").toString();
			String sourceId=map.get("currentId").toString();
			String targetId=map.get("bugState").toString();
			String targetName=map.get("bugStateName").toString();
			
			//1.1 查询流程定义
			WorkflowDefinition def = workflowDefinitionDao.findSingleEntity(workflowDefId);
			if (def == null) {
				throw new WorkflowInstanceException("找不到流程定义,请检查输入参数");
			}
						
			//1.2 查询流程定义下 搜索一个符合的节点
			WorkflowTransition wkftran =new WorkflowTransition();
			// This transition is never stored; it only carries the target state id and name into
			// createStateInstance.
			wkftran.setSourceStateId(targetId);
			wkftran.setSourceStateName(targetName);;
			
			attr.put("workflowDefId", def.getId());
			attr.put("sourceStateId", targetId);
			attr.put("orderby", "numberOfCreateTime");
			attr.put("sortby", "asc");
			List<WorkflowTransition> transitions = workflowTransitionDao.findSomeEntityByMap(attr);
			// The same map serves three queries, so it is cleared between them to keep earlier
			// keys from filtering later lookups.
			attr.clear();
			
			//1.3 获取流程实例
			attr.put("processId", processId);
			attr.put("workflowDefId", def.getId());
			attr.put("orderby", "thelastchange");
			attr.put("sortby", "desc");
			// Newest last change comes first, so index 0 below is the most recently updated
			// instance for this process and definition.
			List<WorkFlowInstance> wkflIns = workFlowInstanceDao.findSomeEntityByMap(attr);
			attr.clear();
			
			//1.4 获取流程状态实例列表
			attr.put("processId",processId);
			attr.put("workflowStateId", sourceId);
			// Status 0 selects state instances still open at the current state; closed ones get
			// status 1 below.
			attr.put("status", 0);
			attr.put("orderby", "thelastchange");
			attr.put("sortby", "desc");
			List<WorkFlowStateInstance> wkfstate = workFlowStateInstanceDao.findSomeEntityByMap(attr);
	
			//2、校验处理
			if(wkflIns!=null&&wkflIns.size()>0 && wkfstate!=null&&wkfstate.size()>0)
			{
				//获取第一个流程实例
				WorkFlowInstance  instance = wkflIns.get(0);
										
				//2.1 创建流程状态实例
				WorkFlowStateInstance wkflstinst = createStateInstance(wkftran, userId,processId);
				wkflstinst.setWorkflowInstanceId(instance.getId());
				// A non-empty list means the target state has outgoing transitions and the
				// workflow stays open. A null or empty list ends it, setting state 1 on the
				// instance and status 1 on the new state instance.
				if(transitions!=null&&transitions.size()>0)//还有下个节点
				{
				}
				else {
					instance.setState(1);//流程结束
					wkflstinst.setStatus(1);   //流程结束
				}
				
				workFlowStateInstanceDao.addSingleEntity(wkflstinst);//入库
				
				//2.2更新流程实例
				instance.setInstanceName(def.getDefName() + "-" + userId + "-" + new Date().getTime());
				instance.setCreateUserId(userId);
				instance.setCurrentStateInstanceId(wkflstinst.getId());
				instance.setCurrentStateId(wkflstinst.getWorkflowStateId());
				instance.setCurrentStateInstanceName(wkflstinst.getName());
				instance.setThelastchange(new Date());
				
				//2.3 更新原流程状态实例状态
				WorkFlowStateInstance wkfstin=wkfstate.get(0);
				// Closing the old state instance and setting nextStateId to the new row's id
				// chains the process's state instances forward.
				wkfstin.setStatus(1);
				wkfstin.setThelastchange(new Date());
				wkfstin.setNextStateId(wkflstinst.getId());
				
				workFlowStateInstanceDao.updateSingleEntity(wkfstin);//流程状态实例入库
				workFlowInstanceDao.updateSingleEntity(instance);//流程实例入库
			}
			else 
			{
				throw new WorkflowInstanceException("找不到流程节点,请检查输入参数");
			}		
		}catch(Exception e){
			e.printStackTrace();
			throw new WorkflowInstanceException("流程审批错误！");
		}
	}
}
