/*
 * Manages workflow states, state groups, process definitions with their transitions, and
 * ProcessContribution rows that give a definition from one user to another, wrapping each outcome
 * in a Result with a success flag, message and payload. Write paths first look for references:
 * projects matched on processId, contributions on processDefId, and definitions on
 * workflowStateGroupId. When a reference exists, most of them return a failed Result, but
 * removeStateGroups, processContribution and the start-node check in saveAllProcessDefinition
 * throw CustomServcieException instead. A user's own state group is created on demand:
 * getWorkflowStateGroupByUser calls addDefaultStateGroup when the user owns none, which also
 * resets that user's states and default TCWORKFLOW assignment. registerTcProcess and
 * registerALLTESTProcess seed two built-in definitions with fixed ids and skip when the definition
 * id already exists.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.ProcessContributionDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.entity.ProcessContribution;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.dao.WorkflowStateDao;
import com.ixvavex.tce.workflow.dao.WorkflowStateGroupDao;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowStateGroup;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.ixvavex.tce.workflow.exception.PermissionDenyException;
import com.ixvavex.tce.workflow.exception.TargetHasMoreThanOneInstanceException;
import com.ixvavex.tce.workflow.exception.WorkflowException;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.CustomServcieException;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service
public class ProcessService implements IProcessService {
	
	/**
	 * Handles the state, definition and transition writes that take the acting user's id; the DAOs
	 * below serve map-based queries, bulk deletes and the direct inserts in the seeding and copy
	 * methods.
	 */
	@Resource
	private WorkflowDefService workflowDefService;
	/**
	 * Queried with a userId key to find the groups a user owns.
	 */
	@Resource
	private WorkflowStateGroupDao workflowStateGroupDao;
	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;
	/**
	 * Used directly only for the bulk delete by workflowDefId before a definition's transitions
	 * are rewritten, and for the seeding inserts.
	 */
	@Resource
	private WorkflowTransitionDao workflowTransitionDao;

	@Resource
	private WorkflowStateDao workflowStateDao;

	/**
	 * Contribution rows link a definition (processDefId) from a giver (contributionUserId) to a
	 * recipient; whether any exist decides whether definitions may be edited or deleted.
	 */
	@Resource
	private ProcessContributionDao processContributionDao;
	
	/**
	 * Projects are matched on processId; any match blocks editing or deleting that definition.
	 */
	@Resource
	private ProjectDao projectDao;
	
	
	@Override
	public Result getMyStates(UserTest userInfo) {
		// The caller's own group is resolved first, and created if missing, so this read can also
		// write default rows for a new user.
		Result result = new Result();
		
		WorkflowStateGroup workflowStateGroup = getWorkflowStateGroupByUser(userInfo);
		
		List<WorkflowState> states=workflowStateDao.listWorkflowStateByUserAndGroupId(workflowStateGroup.getId(), userInfo
				.getId());
		result.setSuccess(true);
		result.setObj(states);
		result.setMsg("加载成功!!");
		return result;
	}

	@Override
	public Result addState(UserTest userInfo, WorkflowState state) throws WorkflowException {
		Result result = new Result();

		// The caller's own group replaces any groupId the client sent, so states added here always
		// land in the caller's group; the saved state object is returned as the payload.
		WorkflowStateGroup workflowStateGroup = getWorkflowStateGroupByUser(userInfo);
		
		state.setGroupId(workflowStateGroup.getId());
		workflowDefService.addOrUpdateWorkflowState(state, userInfo.getId());
		result.setSuccess(true);
		result.setMsg("添加成功！");
		result.setObj(state);
		return result;
	}

	/**
	 * Returns the first group whose userId matches the caller; when a user owns several, which one
	 * comes first depends on the DAO's result order.
	 */
	private WorkflowStateGroup getWorkflowStateGroupByUser(UserTest userInfo) {
		Map<String,Object> attr=new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		List<WorkflowStateGroup> groups=workflowStateGroupDao.findSomeEntityByMap(attr);
		
		WorkflowStateGroup workflowStateGroup =null;
		if(groups.size()>0){
			workflowStateGroup=groups.get(0);
		}else{
			// With no group, addDefaultStateGroup deletes the user's states and groups and inserts
			// a fresh default group; the query is re-run and get(0) takes that new group.
			addDefaultStateGroup(userInfo);
			groups=workflowStateGroupDao.findSomeEntityByMap(attr);
			workflowStateGroup=groups.get(0);
		}
		return workflowStateGroup;
	}
	
	@Override
	public Result removeStates(UserTest userInfo, String romoveIds) throws Exception {
		// Ids are handled one at a time, and the method stops at the first id a definition
		// references through workflowStateGroupId. For "a,b,c" with b referenced, a has already
		// gone to deleteWorkflowState, b returns the failure, and c is never examined.
		Result result = new Result();

		// String.split drops trailing empty strings, so "a,b," yields two ids, while ",a" yields
		// an empty first id.
		String[] stateIds = romoveIds.split(",");
		
		Map<String,Object> attr=new HashMap<String,Object>();
		
		List<WorkflowDefinition> list=null;
		
		for (String id : stateIds) {
			// One map is reused across iterations, so it is cleared each pass to hold only the
			// current id as the filter.
			attr.clear();
			attr.put("workflowStateGroupId", id);
			
			list=workflowDefinitionDao.findSomeEntityByMap(attr);
			
			if(list.size()>0){
				result.setSuccess(false);
				result.setMsg("已经被引用的流程节点不能被删除！");	
				return result;
			}else{
				workflowDefService.deleteWorkflowState(id, userInfo.getId());	
			}}
		
		result.setSuccess(true);
		result.setMsg("删除成功！");	
		return result;
	}

	@Override
	public Result saveAllNode(UserTest userInfo, List<String> strings) throws Exception {
		// Each string is one JSON-encoded state. Empty objects are skipped, and only states whose
		// instanceCount is below 1 are saved. States with a count of one or more are passed over
		// without notice, and the method still reports success.
		Result result = new Result();
		
		WorkflowState tempObj=null;
		JSONObject jsonobject=null;
		for (String s: strings) {
				jsonobject=JSONObject.fromObject(s);
				if(jsonobject.isEmpty()){
					continue;
				}
				// json-lib builds a new WorkflowState and copies the JSON values onto it by bean
				// property name.
				tempObj=(WorkflowState)JSONObject.toBean(jsonobject, WorkflowState.class);
				
				if(tempObj.getInstanceCount()<1){
					workflowDefService.addOrUpdateWorkflowState(tempObj, userInfo.getId());	
				}
			}
		result.setSuccess(true);
		result.setMsg("保存成功！");	
		return result;
	}

	@Override
	public Result changeNodeStatus(UserTest userInfo, String targetId) throws Exception {
		// Flips one state's start flag and saves it: a state checkStartNode reports as start gets
		// STATUS_NO, any other state gets STATUS_YES. Other states in the group are not touched,
		// so a group can hold several start states. A single start source per definition is
		// enforced only in saveAllProcessDefinition.
		Result result = new Result();
		
		WorkflowState state=workflowDefService.findWorkflowStateById(targetId);
		
		// An unknown id gives a failed Result rather than an exception.
		if(state==null){
			result.setSuccess(false);
			result.setMsg("参数获取失败，请稍后再试!");	
		}else{
			if(state.checkStartNode()){
				state.setStartNode(WorkflowState.STATUS_NO);
			}else{
				state.setStartNode(WorkflowState.STATUS_YES);
			}
			workflowDefService.addOrUpdateWorkflowState(state, userInfo.getId());
			result.setSuccess(true);
			result.setMsg("操作成功！");	
		}
		return result;
	}

	@Override
	public Result getMyTransitionByProcessDefinitionId(UserTest userInfo,
			String processDefinitionId) {
		// Returns the transitions listed for the given definition id; userInfo plays no part in
		// the lookup.
		Result result = new Result();
		
		List<WorkflowTransition> list= workflowDefService.listTransitionByProcessDefinitionId(processDefinitionId);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		result.setObj(list);
		return result;
	}

	@Override
	public Result getProcessDefinitionByprocessDefId(UserTest userInfo,
			String processDefId) {
		// Wraps the definition found for processDefId; userInfo plays no part in the lookup.
		Result result = new Result();
		
		WorkflowDefinition definition= workflowDefService.findWorkflowDefinitionById(processDefId);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		result.setObj(definition);
		return result;
	}

	@Override
	public Result saveAllProcessDefinition(UserTest userInfo, WorkflowDefinition definition, String stringList) throws Exception {
		JSONObject jsonobject=null;
		WorkflowTransition transition=null;
		// Saves a definition and replaces its whole transition list with the JSON array in
		// stringList. A definition that has any contribution row is refused, and so is an existing
		// one that a project uses. Otherwise the old transitions are bulk-deleted, the definition
		// is created or updated, and each array element is saved as a transition.
		Result result = new Result();
		// Admins keep whatever workflowStateGroupId the client sent; other users are pinned to
		// their own group, which is created if needed.
		if(!userInfo.isAdmin()){
			WorkflowStateGroup stateGroup=getWorkflowStateGroupByUser(userInfo);
			definition.setWorkflowStateGroupId(stateGroup.getId());
		}
		
		Map<String,Object> attr=new HashMap<String, Object>();
		
		// This contribution check runs before the empty-id test below, so it also runs for a
		// definition that has no id yet.
		attr.put("processDefId", definition.getId());
		List<ProcessContribution> list=processContributionDao.findSomeEntityByMap(attr);
		
		if(list.size()>0){
			result.setSuccess(false);
			result.setMsg("保存失败！分配流程和被分配流程不能被修改!!");	
			return result;
		}
		
		// Only a definition with a non-empty id is checked against projects and has its old
		// transitions removed; one without an id skips straight to the save.
		if(StringUtil.isNotEmpty(definition.getId())){
			attr.clear();
			attr.put("processId", definition.getId());
			List<Project> projectList=projectDao.findSomeEntityByMap(attr);
			
			if(projectList.size()>0){
				result.setSuccess(false);
				result.setMsg("保存失败！项目中使用的流程不能被修改!!");	
				return result;
			}
			
			attr.clear();
			attr.put("workflowDefId", definition.getId());
			// Deleting first means the stored transitions are replaced by the submitted array
			// rather than merged with it.
			workflowTransitionDao.deleteSomeEntity(attr);
		}
		// hasStartNode stays true until the first start-state transition is seen. lastNodeId then
		// records that source, and a later start-state transition with a different source throws.
		boolean hasStartNode=true;
		String lastNodeId="";
		int defTimeCount=0;
		// The loop below links each transition through definition.getId(), which it reads after
		// this save.
		workflowDefService.createOrUpdateWorkflowDefinition(definition, userInfo.getId());
		JSONArray fromObject = JSONArray.fromObject(stringList);
		for (int i=0;i<fromObject.size();i++) {
			// The offset grows by 2 per element and is added to the current time. Elements saved
			// within the same millisecond still get rising numberOfCreateTime values, e.g. t+2,
			// t+4, t+6 for three elements, so the values follow the array order.
			defTimeCount+=2;
			jsonobject=JSONObject.fromObject(fromObject.get(i));
			transition=(WorkflowTransition)JSONObject.toBean(jsonobject, WorkflowTransition.class);
			transition.setWorkflowDefId(definition.getId());
			// The source state's start flag decides the transition's startNode value: 1 when
			// checkStartNode is true, otherwise 0.
			WorkflowState state=workflowStateDao.findSingleEntity(transition.getSourceStateId());
			if(state.checkStartNode()){
				transition.setStartNode(1);
				// For sources [S, S, T] where S and T are both start states, the first S sets
				// lastNodeId to S, the second S passes, and T throws. Several transitions may
				// leave the same start state.
				if(hasStartNode){
					lastNodeId=transition.getSourceStateId();
					hasStartNode=false;
				}else if(!lastNodeId.equals(transition.getSourceStateId())){
					// Unlike the reference checks above, this failure is thrown rather than
					// returned as a Result.
					throw new CustomServcieException("保存失败,只能有一个开始节点");
				}
			} else{
				transition.setStartNode(0);
			}
			transition.setNumberOfCreateTime(new Date().getTime()+defTimeCount);
			// Any id the client sent for the transition is replaced here before the save.
			transition.setId("");
			workflowDefService.addOrUpdateWorkflowTransition(transition, userInfo.getId());
		}
		result.setSuccess(true);
		result.setMsg("操作成功！");	
		
		return result;
	}

	@Override
	public Result listProcessDefs(UserTest userInfo,
			PageInfo<WorkflowDefinition> page, Map<String, Object> attr) {
		Result result = new Result();
		
		// The list query and the count query get the same filter map and page object. Both results
		// go back into the page, which becomes the payload.
		List<WorkflowDefinition> list = workflowDefinitionDao.listForUser(attr, page);
		Long count = workflowDefinitionDao.countListForUser(attr, page);
		result.setSuccess(true);
		page.setData(list);
		page.setCountRows(count);
		
		result.setMsg("操作成功！");
		result.setObj(page);
		return result;
	}

	@Override
	public Result deleteProcessDef(UserTest userInfo, String defId) throws Exception {
		// Refuses when a project uses the definition or any contribution row names it. Projects
		// are checked first, so their message wins when both apply.
		Result result = new Result();
		
		Map<String,Object> attr=new HashMap<String, Object>();
		
		attr.put("processId", defId);
		List<Project> projects=projectDao.findSomeEntityByMap(attr);
		
		if(projects.size()>0){
			result.setSuccess(false);
			result.setMsg("删除失败,该流程已经被运用到项目中!!");	
			return result;
		}
		
		attr.clear();
		attr.put("processDefId", defId);
		List<ProcessContribution> list=processContributionDao.findSomeEntityByMap(attr);
		if(list.size()>0){
			result.setSuccess(false);
			result.setMsg("删除失败,已分配资源的流程不能被删除 !!");
			return result;
		}
		workflowDefService.deleteWorkflowDefinition(defId, userInfo.getId());
		result.setSuccess(true);
		result.setMsg("操作成功！");
		return result;
	}

	@Override
	public Result getProcessInfoById(UserTest userInfo, String processDefId) {
		Result result = new Result();
		
		WorkflowDefinition definition= workflowDefService.findWorkflowDefinitionById(processDefId);
		List<WorkflowTransition> list=workflowDefService.listTransitionByProcessDefinitionId(processDefId);
		
		// The definition is serialised to a JSON object from its bean properties, and the
		// transitions are added under the key "list", so the client gets both in one payload.
		JSONObject json= JSONObject.fromObject(definition);
		
		json.put("list", list);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		result.setObj(json);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		return result;
	}

	@Override
	public Result addStateGroup(UserTest userInfo, WorkflowStateGroup obj) {
		Result result = new Result();
		
		// Timestamps, a new UUID and the caller as owner are set here, overwriting what the client
		// sent, so a group added here is always owned by its creator.
		obj.setCreateTime(new Date());
		obj.setThelastChange(new Date());
		obj.setId(UUIDUtil.uuid());
		obj.setUserId(userInfo.getId());
		
		workflowStateGroupDao.addSingleEntity(obj);
		
		result.setSuccess(true);
		result.setMsg("添加成功！");
		result.setObj(obj);
		return result;
	}

	@Override
	public Result getMyStatesByGroupId(UserTest userInfo, String groupId) {
		
		// Unlike getMyStates, the group id comes from the client and no default group is created;
		// the caller's id is still passed to the same DAO query.
		Result result = new Result();
		
		List<WorkflowState> states=workflowStateDao.listWorkflowStateByUserAndGroupId(groupId, userInfo
				.getId());
		result.setSuccess(true);
		result.setObj(states);
		result.setMsg("加载成功!!");
		return result;
	}

	@Override
	public Result addStateForAdmin(UserTest userInfo, WorkflowState state) throws WorkflowException {
		Result result = new Result();

		// Unlike addState, the client's groupId is kept as sent; the only check is that it is not
		// empty.
		if(StringUtil.isEmpty(state.getGroupId())){
			result.setSuccess(false);
			result.setMsg("获取组Id失败!请检查!");
			return result;
		}
		
		workflowDefService.addOrUpdateWorkflowState(state, userInfo.getId());
		result.setSuccess(true);
		result.setMsg("添加成功！");
		result.setObj(state);
		return result;
	}

	@Override
	public Result getMyStateGroup(UserTest userInfo) {
		// Returns every group the caller owns and never creates one, so the list can be empty,
		// unlike getWorkflowStateGroupByUser.
		Result result = new Result();
		
		Map<String, Object> attr=new HashMap<String,Object>();
		attr.put("userId", userInfo.getId());
		List<WorkflowStateGroup> list=workflowStateGroupDao.findSomeEntityByMap(attr);
		result.setSuccess(true);
		result.setMsg("加载成功！");
		result.setObj(list);
		return result;
	}

	@Override
	public Result removeStateGroups(UserTest userInfo, String romoveIds) {
		Result result = new Result();
		
		// Unlike removeStates, failures here are thrown, which aborts the loop. Groups handled
		// before the failing id have already had their states and row deleted.
		String[] groupIds = romoveIds.split(",");
		
		Map<String,Object> attr=new HashMap<String,Object>();
		
		Set<String> ownGroupIds=null;
		// For admins the ownership set stays null, and the loop reads null as no restriction.
		if(!userInfo.isAdmin()){
			ownGroupIds=new HashSet<String>();
			attr.put("userId", userInfo.getId());
			List<WorkflowStateGroup> ownGroups=workflowStateGroupDao.findSomeEntityByMap(attr);
			for (WorkflowStateGroup group : ownGroups) {
				ownGroupIds.add(group.getId());
			}
		}
		
		List<WorkflowDefinition> list=null;
		
		for (String id : groupIds) {
			// A non-admin owning g1 and g2 who sends "g1,g3" has g1 deleted, then the exception is
			// thrown on g3.
			if(ownGroupIds!=null&&!ownGroupIds.contains(id)){
				throw new CustomServcieException("操作失败,不能操作其他人创建的流程节点组!");
			}
			attr.clear();
			attr.put("workflowStateGroupId", id);
			
			list=workflowDefinitionDao.findSomeEntityByMap(attr);
			
			if(list.size()>0){
				throw new CustomServcieException("已经被引用的流程节点组不能被删除！");	
			}else{
				// The group's states are deleted before the group row itself.
				attr.clear();
				attr.put("groupId", id);
				workflowStateDao.deleteSomeEntity(attr);
				workflowStateGroupDao.deleteSingleEntityById(id);
			}}
		
		result.setSuccess(true);
		result.setMsg("删除成功！");
		return result;
	}

	@Override
	public Result copyProcessDef(UserTest userInfo, String defId) throws WorkflowException {
		Result result = new Result();
		
		// Only the creator may copy, matched by a case-insensitive id comparison; a missing
		// definition and another user's definition get the same failure message.
		WorkflowDefinition singleEntity=workflowDefinitionDao.findSingleEntity(defId);
		
		if(singleEntity==null||!userInfo.getId().equalsIgnoreCase(singleEntity.getCreateUserId())){
			result.setSuccess(false);
			result.setMsg("没有找到可复制的流程数据！");
			return result;
		}
		
		// Transitions are read under the original id before the entity's id is replaced; read
		// afterwards, the query would use the new id.
		List<WorkflowTransition> transitions=workflowDefService.listTransitionByProcessDefinitionId(singleEntity.getId());
		// The loaded entity itself becomes the copy, so every field not reset here, such as the
		// name and state group, carries over unchanged.
		singleEntity.setId(UUIDUtil.uuid());
		singleEntity.setCreateTime(new Date());
		singleEntity.setTheLastChange(new Date());
		
		workflowDefinitionDao.addSingleEntity(singleEntity);
		
		// Uses the same +2-per-transition offset as saveAllProcessDefinition, so the copied
		// transitions keep their listed order in numberOfCreateTime.
		int defTimeCount=0;
		for (WorkflowTransition obj : transitions) {
			defTimeCount+=2;
			obj.setId("");
			obj.setCreateTime(new Date());
			obj.setNumberOfCreateTime(new Date().getTime()+defTimeCount);
			obj.setWorkflowDefId(singleEntity.getId());
			
			workflowDefService.addOrUpdateWorkflowTransition(obj, userInfo.getId());
		}
		result.setSuccess(true);
		result.setMsg("复制成功！");
		return result;
	}

	@Override
	public Result getMyProcessDefs(UserTest userInfo, Map<String, Object> attr) {
		Result result = new Result();
		
		// Filters only by the map the caller supplies; the caller's id is not added here.
		List<WorkflowDefinition> list = workflowDefinitionDao.findSomeEntityByMap(attr);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		result.setObj(list);
		return result;
	}

	@Override
	public Result processContribution(UserTest userInfo, String processDefIds, String userId) {
		// Replaces what the recipient userId has been given. The recipient's contribution rows are
		// first deleted through deleteSomeEntityByUserId, with the two built-in definition ids
		// passed as further arguments. Then one row is inserted per id in the comma list.
		Result result = new Result();
		
		WorkflowDefinition singleEntity=null;
		ProcessContribution contribution =null;
		Map<String,Object> attr=new HashMap<String,Object>();
		attr.put("recipient", userId);
		processContributionDao.deleteSomeEntityByUserId(userId,"ALLTESTWORKFLOW","TCWORKFLOW");
		
		// With an empty id list, only the delete above runs and success is reported.
		if(StringUtil.isNotEmpty(processDefIds)){
			String[] processidArray = processDefIds.split(",");
			for (String id : processidArray) {
				singleEntity=workflowDefinitionDao.findSingleEntity(id);
					// Every listed definition must have been created by the caller, compared
					// without case. The first one that was not throws, after rows for the earlier
					// ids have been added.
					if(userInfo.getId().equalsIgnoreCase(singleEntity.getCreateUserId())){
						contribution =new ProcessContribution();
						contribution.setId(UUIDUtil.uuid());
						contribution.setProcessDefId(singleEntity.getId());
						contribution.setContributionUserId(userInfo.getId());
						contribution.setCreateTime(new Date());
						contribution.setRecipient(userId);
						// The definition name is stored on the row next to its id.
						contribution.setProcessName(singleEntity.getDefName());
						processContributionDao.addSingleEntity(contribution);
					}else{
						throw new CustomServcieException("操作失败,不能操作其他人创建的流程!");
					}
			}
		}
		
		result.setSuccess(true);
		result.setMsg("操作成功！");
		return result;
	}

	@Override
	public Result getProcessContributionsByUserId(UserTest userInfo, String userId) {
		Result result = new Result();
		
		Map<String,Object> attr = new HashMap<String,Object>();
		// The contributionUserId filter limits the result to rows the caller gave to userId; rows
		// other users gave the same recipient are left out.
		attr.put("recipient", userId);
		attr.put("contributionUserId", userInfo.getId());
		List<ProcessContribution> list=processContributionDao.findSomeEntityByMap(attr);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		result.setObj(list);
		return result;
	}

	
	@Override
	public Result adminUserdeleteProcessDef(UserTest userInfo, String defId) throws Exception, PermissionDenyException, TargetHasMoreThanOneInstanceException {
		// Differs from deleteProcessDef: contributions are checked first, and only those the
		// caller gave, then projects. A contribution made by another user does not block this
		// delete.
		Result result = new Result();
		
		Map<String,Object> attr = new HashMap<String,Object>();
		attr.put("contributionUserId", userInfo.getId());
		attr.put("processDefId", defId);
		List<ProcessContribution> list=processContributionDao.findSomeEntityByMap(attr);
		
		if(list.size()>0){
			result.setSuccess(false);
			result.setMsg("删除失败！已经被关联流程不能被删除!!");	
			return result;
		}
		
		attr.clear();
		attr.put("processId", defId);
		List<Project> projectList=projectDao.findSomeEntityByMap(attr);
		
		if(projectList.size()>0){
			result.setSuccess(false);
			result.setMsg("删除失败！项目中使用的流程不能被删除!!");	
			return result;
		}
		
		workflowDefService.deleteWorkflowDefinition(defId, userInfo.getId());
		result.setSuccess(true);
		result.setMsg("操作成功！");
		return result;
	}
	
	@Override
	public void addDefaultStateGroup(UserTest userTest) {
		
		// Resets a user's setup. Every state the user created (matched on createUser) and every
		// group the user owns are deleted. A new default group named after the user is inserted,
		// and the user's TCWORKFLOW assignment from ALLTESTUSER is replaced. Calling it for a user
		// who already has groups discards them and their states.
		Map<String,Object> attr=new HashMap<String,Object>();
		
		attr.put("createUser", userTest.getId());
		// States are deleted before the groups, so none is left in a group removed on the next
		// step.
		workflowStateDao.deleteSomeEntity(attr);
		
		attr.clear();
		attr.put("userId", userTest.getId());
		workflowStateGroupDao.deleteSomeEntity(attr);
		
		//添加默认分组
		WorkflowStateGroup group= new WorkflowStateGroup();
		
		group.setId(UUIDUtil.uuid());
		group.setName(userTest.getUserName()+"默认状态组");
		group.setCreateTime(new Date());
		group.setThelastChange(new Date());
		group.setUserId(userTest.getId());
		
		workflowStateGroupDao.addSingleEntity(group);
		
		
		// attr still holds userId from the group delete, because it is not cleared here, so the
		// contribution delete gets a map with four keys.
		attr.put("contributionUserId", "ALLTESTUSER");
		attr.put("recipient", userTest.getId());
		attr.put("processDefId", "TCWORKFLOW");
		
		// Any row matched by this filter is removed before the new default row is inserted.
		processContributionDao.deleteSomeEntity(attr);
		
		//添加默认流程的分配任务
		ProcessContribution process=new ProcessContribution();
		process.setContributionUserId("ALLTESTUSER");
		process.setRecipient(userTest.getId());
		process.setCreateTime(new Date());
		process.setId(UUIDUtil.uuid());
		process.setProcessDefId("TCWORKFLOW");
		process.setProcessName("TC默认流程");
		processContributionDao.addSingleEntity(process);
	}

	/* (non-Javadoc)
	 * 功能描述：【辅助方法】进行bug测试时候的默认流程分配
	 *@see com.ixvavex.tce.service.IProcessService#testDefaulttProcess()
	 */
	@Override
	public void testDefaulttProcess() {
		// Inserts two contribution rows for one fixed recipient id, one for each built-in
		// definition. The same object is reused: only id, processDefId and name change between the
		// inserts, so both rows share the giver, recipient and createTime.
		ProcessContribution process=new ProcessContribution();
		process.setContributionUserId("ALLTESTUSER");
		process.setRecipient("eNoEAlWholHvP0g6BL9");
		process.setCreateTime(new Date());
		process.setId(UUIDUtil.uuid());
		process.setProcessDefId("TCWORKFLOW");
		process.setProcessName("TC默认流程");
		processContributionDao.addSingleEntity(process);
		
		process.setId(UUIDUtil.uuid());
		process.setProcessDefId("ALLTESTWORKFLOW");
		process.setProcessName("众测默认流程");
		
		processContributionDao.addSingleEntity(process);
	}

	@Override
	public void registerTcProcess() {
		// Seeds the built-in TCWORKFLOW definition, its group TCSTATEGROUP, seven states and ten
		// transitions, all with fixed ids and owned by ALLTESTUSER. Only the definition row is
		// checked, so if it exists the whole seed is skipped.
		WorkflowDefinition definition=workflowDefinitionDao.findSingleEntity("TCWORKFLOW");
		
		if(definition!=null){
			return ;
		}
		
		definition=new WorkflowDefinition();
		
		definition.setId("TCWORKFLOW");
		definition.setCreateTime(new Date());
		definition.setDefName("TCE默认流程");
		definition.setDeploy(WorkflowDefinition.DEPLOYSTATUSYES);
		definition.setCreateUserId("ALLTESTUSER");
		definition.setRoleGroupId("tc");
		definition.setTheLastChange(new Date());
		definition.setWorkflowStateGroupId("TCSTATEGROUP");
		definition.setProcessingRoleNames("项目经理");
		definition.setProcessingRolesId("0");
		
		workflowDefinitionDao.addSingleEntity(definition);
		//流程组
		WorkflowStateGroup group=new WorkflowStateGroup();
		
		group.setId("TCSTATEGROUP");
		group.setCreateTime(new Date());
		group.setName("TC默认状态组");
		group.setThelastChange(new Date());
		group.setUserId("ALLTESTUSER");
		workflowStateGroupDao.addSingleEntity(group);
		//流程状态
		WorkflowState state=new WorkflowState();
		state.setCreateUser("ALLTESTUSER");
		state.setCreateTime(new Date());
		state.setThelastChange(new Date());
		state.setGroupId("TCSTATEGROUP");
		
		state.setId("TCWORKFLOWSTATE_DISTRIBUTIONID");
		state.setName("分配");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("TCWORKFLOWSTATE_AGREEID");
		state.setName("确认");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("TCWORKFLOWSTATE_DONEID");
		state.setName("修改完成");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("TCWORKFLOWSTATE_CLOSEID");
		state.setName("关闭");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("TCWORKFLOWSTATE_RESTRATID");
		state.setName("重开");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("TCWORKFLOWSTATE_REFUSEID");
		state.setName("驳回");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("TCWORKFLOWSTATE_NEWSTARTID");
		state.setName("新建");
		state.setStartNode(WorkflowState.STATUS_YES);
		workflowStateDao.addSingleEntity(state);
		
		
		// 状态转变
		WorkflowTransition transition=new WorkflowTransition();
		transition.setCreateUserId("ALLTESTUSER");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setCreateTime(new Date());
		transition.setId(UUIDUtil.uuid());
		
		transition.setRoleIds("0,1");
		transition.setRoleNames("项目经理,开发工程师");
		transition.setSourceStateId("TCWORKFLOWSTATE_NEWSTARTID");
		transition.setSourceStateName("新建");
		transition.setTargetStateId("TCWORKFLOWSTATE_DISTRIBUTIONID");
		transition.setTargetStateName("分配");
		transition.setWorkflowDefId("TCWORKFLOW");
		transition.setStartNode(1);
		transition.setNumberOfCreateTime(new Date().getTime());
		
		workflowTransitionDao.addSingleEntity(transition);
		
		// Reset to 0 here; every later row reuses this value.
		transition.setStartNode(0);
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0,1");
		transition.setRoleNames("项目经理,开发工程师");
		transition.setSourceStateId("TCWORKFLOWSTATE_DISTRIBUTIONID");
		transition.setSourceStateName("分配");
		transition.setTargetStateId("TCWORKFLOWSTATE_AGREEID");
		transition.setTargetStateName("确认");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0,5");
		transition.setRoleNames("项目经理,提交者");
		transition.setSourceStateId("TCWORKFLOWSTATE_DISTRIBUTIONID");
		transition.setSourceStateName("分配");
		transition.setTargetStateId("TCWORKFLOWSTATE_REFUSEID");
		transition.setTargetStateName("驳回");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0,2");
		transition.setRoleNames("项目经理,测试工程师");
		transition.setSourceStateId("TCWORKFLOWSTATE_AGREEID");
		transition.setSourceStateName("确认");
		transition.setTargetStateId("TCWORKFLOWSTATE_DONEID");
		transition.setTargetStateName("修改完成");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0,2");
		transition.setRoleNames("项目经理,测试工程师");
		transition.setSourceStateId("TCWORKFLOWSTATE_DONEID");
		transition.setSourceStateName("修改完成");
		transition.setTargetStateId("TCWORKFLOWSTATE_CLOSEID");
		transition.setTargetStateName("关闭");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("TCWORKFLOWSTATE_DONEID");
		transition.setSourceStateName("修改完成");
		transition.setTargetStateId("TCWORKFLOWSTATE_RESTRATID");
		transition.setTargetStateName("重开");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("TCWORKFLOWSTATE_CLOSEID");
		transition.setSourceStateName("关闭");
		transition.setTargetStateId("TCWORKFLOWSTATE_RESTRATID");
		transition.setTargetStateName("重开");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0,2");
		transition.setRoleNames("项目经理,测试工程师");
		transition.setSourceStateId("TCWORKFLOWSTATE_REFUSEID");
		transition.setSourceStateName("驳回");
		transition.setTargetStateId("TCWORKFLOWSTATE_CLOSEID");
		transition.setTargetStateName("关闭");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("TCWORKFLOWSTATE_REFUSEID");
		transition.setSourceStateName("驳回");
		transition.setTargetStateId("TCWORKFLOWSTATE_RESTRATID");
		transition.setTargetStateName("重开");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0,1");
		transition.setRoleNames("项目经理,开发工程师");
		transition.setSourceStateId("TCWORKFLOWSTATE_RESTRATID");
		transition.setSourceStateName("重开");
		transition.setTargetStateId("TCWORKFLOWSTATE_DISTRIBUTIONID");
		transition.setTargetStateName("分配");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("TCWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
	}

	@Override
	public void registerALLTESTProcess() {
		// Same seeding pattern for ALLTESTWORKFLOW and group ALLTESTSTATEGROUP: ten states with
		// ids "0" to "9" and fourteen transitions, skipped entirely when the definition id already
		// exists.
		WorkflowDefinition definition=workflowDefinitionDao.findSingleEntity("ALLTESTWORKFLOW");
		
		if(definition!=null){
			return ;
		}
		
		definition=new WorkflowDefinition();
		
		definition.setId("ALLTESTWORKFLOW");
		definition.setCreateTime(new Date());
		definition.setDefName("众测默认流程");
		definition.setDeploy(WorkflowDefinition.DEPLOYSTATUSYES);
		definition.setCreateUserId("ALLTESTUSER");
		definition.setRoleGroupId("alltest");
		definition.setTheLastChange(new Date());
		definition.setWorkflowStateGroupId("ALLTESTSTATEGROUP");
		definition.setProcessingRoleNames("项目经理,开发工程师");
		definition.setProcessingRolesId("0,1");
		
		workflowDefinitionDao.addSingleEntity(definition);
		
		//流程组
		WorkflowStateGroup group=new WorkflowStateGroup();
		
		group.setId("ALLTESTSTATEGROUP");
		group.setCreateTime(new Date());
		group.setName("众测默认状态组");
		group.setThelastChange(new Date());
		group.setUserId("ALLTESTUSER");
		workflowStateGroupDao.addSingleEntity(group);
		
		//流程状态
		WorkflowState state=new WorkflowState();
		state.setCreateUser("ALLTESTUSER");
		state.setCreateTime(new Date());
		state.setThelastChange(new Date());
		state.setGroupId("ALLTESTSTATEGROUP");
		
		state.setId("1");
		state.setName("通过");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("6");
		state.setName("分配");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("7");
		state.setName("修改完成");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("8");
		state.setName("关闭");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("9");
		state.setName("重开");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("2");
		state.setName("驳回");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("3");
		state.setName("申诉中");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("4");
		state.setName("申诉成功");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("5");
		state.setName("申诉失败");
		workflowStateDao.addSingleEntity(state);
		
		state.setId("0");
		state.setName("待审");
		state.setStartNode(WorkflowState.STATUS_YES);
		workflowStateDao.addSingleEntity(state);
		
		// 状态转变
		WorkflowTransition transition=new WorkflowTransition();
		transition.setCreateUserId("ALLTESTUSER");
		transition.setCreateTime(new Date());
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("0");
		transition.setSourceStateName("待审");
		transition.setTargetStateId("1");
		transition.setTargetStateName("通过");
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		transition.setStartNode(1);
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("5");
		transition.setRoleNames("提交者");
		transition.setSourceStateId("0");
		transition.setSourceStateName("待审");
		transition.setTargetStateId("2");
		transition.setTargetStateName("驳回");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		// startNode stays 1 for the first two rows, both of which leave state "0", and is reset to
		// 0 from the third row on.
		transition.setStartNode(0);
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("2");
		transition.setSourceStateName("驳回");
		transition.setTargetStateId("0");
		transition.setTargetStateName("待审");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("1,0");
		transition.setRoleNames("开发工程师,项目经理");
		transition.setSourceStateId("1");
		transition.setSourceStateName("通过");
		transition.setTargetStateId("6");
		transition.setTargetStateName("分配");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("6");
		transition.setSourceStateName("分配");
		transition.setTargetStateId("7");
		transition.setTargetStateName("修改完成");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("7");
		transition.setSourceStateName("修改完成");
		transition.setTargetStateId("8");
		transition.setTargetStateName("关闭");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("7");
		transition.setSourceStateName("修改完成");
		transition.setTargetStateId("9");
		transition.setTargetStateName("重开");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("8");
		transition.setSourceStateName("关闭");
		transition.setTargetStateId("9");
		transition.setTargetStateName("重开");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("1,0");
		transition.setRoleNames("开发工程师,项目经理");
		transition.setSourceStateId("9");
		transition.setSourceStateName("重开");
		transition.setTargetStateId("6");
		transition.setTargetStateName("分配");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("4");
		transition.setRoleNames("众测运维");
		transition.setSourceStateId("2");
		transition.setSourceStateName("驳回");
		transition.setTargetStateId("3");
		transition.setTargetStateName("申诉中");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("0");
		transition.setRoleNames("项目经理");
		transition.setSourceStateId("3");
		transition.setSourceStateName("申诉中");
		transition.setTargetStateId("4");
		transition.setTargetStateName("申诉成功");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("5");
		transition.setRoleNames("提交者");
		transition.setSourceStateId("3");
		transition.setSourceStateName("申诉中");
		transition.setTargetStateId("5");
		transition.setTargetStateName("申诉失败");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("4");
		transition.setRoleNames("众测运维");
		transition.setSourceStateId("5");
		transition.setSourceStateName("申诉失败");
		transition.setTargetStateId("3");
		transition.setTargetStateName("申诉中");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
		
		transition.setId(UUIDUtil.uuid());
		transition.setRoleIds("1,0");
		transition.setRoleNames("开发工程师,项目经理");
		transition.setSourceStateId("4");
		transition.setSourceStateName("申诉成功");
		transition.setTargetStateId("6");
		transition.setTargetStateName("分配");
		transition.setNumberOfCreateTime(new Date().getTime());
		transition.setWorkflowDefId("ALLTESTWORKFLOW");
		
		workflowTransitionDao.addSingleEntity(transition);
	}
	
}
