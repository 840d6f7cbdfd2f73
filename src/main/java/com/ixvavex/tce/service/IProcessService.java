package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowStateGroup;
import com.ixvavex.tce.workflow.exception.PermissionDenyException;
import com.ixvavex.tce.workflow.exception.TargetHasMoreThanOneInstanceException;
import com.ixvavex.tce.workflow.exception.WorkflowException;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.List;
import java.util.Map;

/**
 * 提供流程定义相关操作方法 
 * 
 *
 */
public interface IProcessService {
	/**
	 * 根据条件获取用户相关流程定义
	 * 
	 * 
	 *
	 *
	 */
	Result getMyProcessDefs(UserTest currentUser, Map<String, Object> params);

	/**
	 * 根据userId和projectId获取流程定义列表
	 * 
	 * @param currentUser
	 * @return 我的流程，我参与的，我贡献的 { "process":[] }	 
	 */
	Result getMyStates(UserTest currentUser);

	/**
	 * 添加状态
	 * 
	 * @param currentUser
	 * @param state
	 *            状态
	 * @return
	 * @throws WorkflowException
	 */
	Result addState(UserTest currentUser, WorkflowState state)
			throws WorkflowException;

	/**
	 * 根据状态Id集合，批量删除状态 ns[] [ask:nds[id]]
	 * @param ids
	 */
	Result removeStates(UserTest currentUser,String ids) throws Exception;

	/**
	 * 字符串参数[ack:s[name]]
	 * @param nsString
	 * @return
	 */
	Result saveAllNode(UserTest currentUser, List<String> nsString) throws Exception;

	/**
	 * Both arguments are plain strings, so nothing here checks node. The throws clause is
	 * Exception, so callers must catch or pass on any checked exception.
	 */
	Result changeNodeStatus(UserTest userTest, String node) throws Exception;

	/**
	 * 
	 *TODO 通过流程定义ID获取转移相关信息
	 */
	Result getMyTransitionByProcessDefinitionId(UserTest currentUser, String processDefinitionId);

	/**
	 * activiti流程定义图片预览,根据流程定义id获取流程定义节点和连线
	 * 
	 * 
	 * @param processDefinitionId
	 */
	Result getProcessDefinitionByprocessDefId(UserTest currentUser, String processDefinitionId);

	/**
	 * 保存流程定义
	 * @param proc
	 * @param subProcess
	 * @throws Exception
	 */
	Result saveAllProcessDefinition(UserTest currentUser, WorkflowDefinition proc, String subProcess) throws Exception;

	/**
	 * 通过 pageInfo 获取所有参与的流程 
	 * @param pageInfo pageInfo
	 * @return
	 */
	Result listProcessDefs(UserTest currentUser, PageInfo<WorkflowDefinition> pageInfo, Map<String, Object> params);

	/**
	 * 删除流程
	 * @param ids
	 * @return
	 * @throws Exception
	 */
	Result deleteProcessDef(UserTest currentUser, String ids) throws Exception;

	/**
	 * 根据`流程定义ID`获取流程信息
	 * @param currentUser 当前登录用户
	 * @return 流程信息
	 */
	Result getProcessInfoById(UserTest currentUser, String processDefinitionId);

	/**
	 * 
	 * 添加自定义状态组
	 * @param currentUser 
	 * @param wfsg
	 */
	Result addStateGroup(UserTest currentUser,WorkflowStateGroup wfsg);

	/**
	 * TODO 获取状态组中的状态 
	 * @param currentUser
	 * @param groupId 组Id[title扩建组状态(管理员状态)]
	 * @return
	 */
	Result getMyStatesByGroupId(UserTest currentUser,String groupId);
	
	/**
	 * TODO 添加状态至组中 
	 * @param currentUser
	 * @param state 状态
	 * @return
	 */
	Result addStateForAdmin(UserTest currentUser, WorkflowState state) throws WorkflowException;

	/**
	 * TODO 获取当前用户组 及参与的 及其子状态
	 * @param currentUser
	 * @return
	 */
	Result getMyStateGroup(UserTest currentUser);

	/**
	 * 根据状态组Id集合，批量删除状态组
	 * @param ids
	 */
	Result removeStateGroups(UserTest currentUser, String ids);

	/**
	 * The copy is keyed by processDefinitionId for currentUser. Failures can arrive as
	 * WorkflowException as well as through the returned Result, so callers must handle both.
	 */
	Result copyProcessDef(UserTest currentUser, String processDefinitionId)
			throws WorkflowException;

	/**
	 * This takes processDefIds (comma-separated definition ids) and the recipient userId. Unlike the copy and
	 * delete methods, it declares no checked exception.
	 */
	Result processContribution(UserTest userInfo, String processDefIds,
			String userId);

	/**
	 * userId is separate from currentUser, so it may name a user other than the caller.
	 */
	Result getProcessContributionsByUserId(UserTest currentUser, String userId);

	/**
	 * Exception already covers the two named types. They are listed so callers can catch them by
	 * type; those catch blocks must come before any catch of Exception.
	 */
	Result adminUserdeleteProcessDef(UserTest currentUser,
			String processDefinitionId) throws Exception,
			PermissionDenyException, TargetHasMoreThanOneInstanceException;
	
	/**
	 * 添加默认状态组
	 * @param currentUser
	 */
	void addDefaultStateGroup(UserTest currentUser);

	/**注册系统测试时需要的流程*/
	void registerTcProcess();
	
	
	/**注册ALLtest流程*/
	void registerALLTESTProcess();
	
	/**加载默认流程*/
	void testDefaulttProcess();

}
