/*
 * Manages workflow definitions, their states and the transitions between states, persisting each
 * through its own DAO and checking ownership and references before any change. The
 * create-or-update methods branch on whether the incoming entity already has an id. With an id,
 * they load the stored row, require the caller to be its creator, carry over creation fields and
 * refuse the change when dependents exist. Without one, they assign a fresh UUID and creation
 * metadata. States can change only while no transition uses them, and definitions and transitions
 * only while the definition has no instances. Deployment checks a definition's states for a start
 * and an end node before flagging it deployed.
 */
package com.ixvavex.tce.workflow.service.impl;

import com.ixvavex.tce.workflow.dao.WorkFlowInstanceDao;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.dao.WorkflowStateDao;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.tce.workflow.entity.WorkFlowInstance;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.ixvavex.tce.workflow.exception.InstanceExistsException;
import com.ixvavex.tce.workflow.exception.PermissionDenyException;
import com.ixvavex.tce.workflow.exception.TargetHasMoreThanOneInstanceException;
import com.ixvavex.tce.workflow.exception.WorkFlowDefinitionOperateException;
import com.ixvavex.tce.workflow.exception.WorkFlowStateOperateException;
import com.ixvavex.tce.workflow.exception.WorkflowDeployException;
import com.ixvavex.tce.workflow.exception.WorkflowException;
import com.ixvavex.tce.workflow.exception.WorkflowTransitionOperateException;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the four injected DAOs, so every check is read again from
 * storage on each call.
 */
@Service
public class WorkflowDefServiceImpl implements WorkflowDefService {

    @Resource
    private WorkflowDefinitionDao workflowDefinitionDao;
    @Resource
    private WorkflowStateDao workflowStateDao;
    @Resource
    private WorkflowTransitionDao workflowTransitionDao;
    @Resource
    private WorkFlowInstanceDao workFlowInstanceDao;

    /**
     * Saves a state, updating it when it carries an id and inserting it otherwise; an update is
     * refused while any transition starts or ends at the state.
     */
    @Override
    public void addOrUpdateWorkflowState(WorkflowState state, String userId) throws WorkflowException {
        Map<String, Object> attr = new HashMap<>();
        // A null state or an empty user id is rejected before any lookup is made.
        if (state == null || !StringUtil.isNotEmpty(userId)) {
            throw new WorkFlowStateOperateException("输入参数异常，请检查输入参数");
        }
        if (StringUtil.isNotEmpty(state.getId())) {

            WorkflowState singleEntity = workflowStateDao.findSingleEntity(state.getId());
            // When no stored state has this id, the ownership check and the copying of creation
            // fields are skipped, yet the reference checks and the update below still run.
            if (singleEntity != null) {

                if (!userId.equalsIgnoreCase(singleEntity.getCreateUser())) {
                    throw new PermissionDenyException("非创建人不能对该节点进行修改操作");

                }
                // Creation time and creator come from the stored row, so values on the incoming
                // object cannot overwrite them.
                state.setCreateTime(singleEntity.getCreateTime());
                state.setCreateUser(singleEntity.getCreateUser());

            }

            // The same attr map serves two lookups: first for transitions leaving this state,
            // then, after clear(), for those entering it, so the source key does not narrow the
            // second query.
            attr.put("sourceStateId", state.getId());
            List<WorkflowTransition> entityMap = workflowTransitionDao.findSomeEntityByMap(attr);
            if (entityMap != null && entityMap.size() > 0) {
                throw new TargetHasMoreThanOneInstanceException("目标已经被引用，不能被修改!!");

            }
            attr.clear();
            attr.put("targetStateId", state.getId());
            entityMap = workflowTransitionDao.findSomeEntityByMap(attr);
            if (entityMap != null && entityMap.size() > 0) {
                throw new TargetHasMoreThanOneInstanceException("目标已经被引用，不能被修改!!");

            }
            state.setThelastChange(new Date());
            this.workflowStateDao.updateSingleEntity(state);
            return;
        } else {
            // A new state gets a random UUID, the caller as creator, and creation and last-change
            // times set to the current time.
            state.setId(UUIDUtil.uuid());
            state.setCreateTime(new Date());
            state.setCreateUser(userId);
            state.setThelastChange(new Date());
            workflowStateDao.addSingleEntity(state);
        }

    }

    /**
     * Follows the same create-or-update pattern as states, but an update is blocked by any
     * workflow instance that refers to this definition.
     */
    @Override
    public void createOrUpdateWorkflowDefinition(WorkflowDefinition definition, String userId) throws WorkflowException {
        Map<String, Object> attr = new HashMap<>();
        if (definition == null || !StringUtil.isNotEmpty(userId)) {
            throw new WorkFlowDefinitionOperateException("输入参数异常，请检查输入参数");
        }
        if (StringUtil.isNotEmpty(definition.getId())) {

            WorkflowDefinition entity = workflowDefinitionDao.findSingleEntity(definition.getId());
            if (entity != null) {

                // Creator ids are compared ignoring case here, while deleteWorkflowDefinition
                // compares them exactly.
                if (!userId.equalsIgnoreCase(entity.getCreateUserId())) {
                    throw new PermissionDenyException("非创建人不能对该流程定义进行修改操作");

                }
                definition.setCreateTime(entity.getCreateTime());
                definition.setCreateUserId(entity.getCreateUserId());

            }
            // This runs even when the id matched no stored definition, so an unknown id still
            // reaches updateSingleEntity if it has no instances.
            attr.put("workflowDefId", definition.getId());
            List<WorkFlowInstance> entityMap = workFlowInstanceDao.findSomeEntityByMap(attr);
            if (entityMap != null && entityMap.size() > 0) {
                throw new TargetHasMoreThanOneInstanceException("目标流程已经有实例被创建，不能被修改!!");

            }
            definition.setTheLastChange(new Date());
            this.workflowDefinitionDao.updateSingleEntity(definition);
            return;
        } else {
            definition.setId(UUIDUtil.uuid());
            definition.setCreateTime(new Date());
            definition.setTheLastChange(new Date());
            definition.setCreateUserId(userId);
            this.workflowDefinitionDao.addSingleEntity(definition);
        }

    }

    /**
     * The duplicate lookup runs before the insert/update branch and matches definition, source
     * state, target state and the caller as creator, so the same edge created by another user is
     * not found as a duplicate.
     */
    @Override
    public void addOrUpdateWorkflowTransition(WorkflowTransition transition, String userId) throws WorkflowException {
        if (transition == null || !StringUtil.isNotEmpty(userId)) {
            throw new WorkflowTransitionOperateException("输入参数异常，请检查输入参数");
        }
        Map<String, Object> attr = new HashMap<>();
        attr.put("workflowDefId", transition.getWorkflowDefId());
        attr.put("sourceStateId", transition.getSourceStateId());
        attr.put("targetStateId", transition.getTargetStateId());
        attr.put("createUserId", userId);
        List<WorkflowTransition> oldList = this.workflowTransitionDao.findSomeEntityByMap(attr);
        // Cleared so that the instance lookup below filters only by definition id.
        attr.clear();
        if (StringUtil.isNotEmpty(transition.getId())) {

            WorkflowTransition entity = workflowTransitionDao.findSingleEntity(transition.getId());
            if (entity != null) {

                if (!userId.equalsIgnoreCase(entity.getCreateUserId())) {

                    throw new PermissionDenyException("非创建人不能对该流程定义进行修改操作");

                }
                transition.setCreateTime(entity.getCreateTime());
                transition.setCreateUserId(entity.getCreateUserId());
                // numberOfCreateTime is carried over too, since
                // listTransitionByProcessDefinitionId orders transitions by it.
                transition.setNumberOfCreateTime(entity.getNumberOfCreateTime());

            }
            attr.put("workflowDefId", transition.getWorkflowDefId());
            List<WorkFlowInstance> entityMap = this.workFlowInstanceDao.findSomeEntityByMap(attr);
            if (entityMap != null && entityMap.size() > 0) {
                throw new TargetHasMoreThanOneInstanceException("目标流程已经有实例被创建，不能被修改!!");

            }
            // On update, a match counts as a duplicate only when the first match is a different
            // transition; for example, saving transition T1 with its triple unchanged finds T1
            // itself and passes.
            if (oldList.size() > 0 && !oldList.get(0).getId().equalsIgnoreCase(transition.getId())) {
                throw new InstanceExistsException("已经存在相同的节点在里面!");

            }
            this.workflowTransitionDao.updateSingleEntity(transition);
            return;
        } else {
            // On insert, any match at all is a duplicate.
            if (oldList.size() > 0) {
                throw new InstanceExistsException("已经存在相同的节点在里面!");

            }
            transition.setId(UUIDUtil.uuid());
            transition.setCreateTime(new Date());
            transition.setCreateUserId(userId);
            this.workflowTransitionDao.addSingleEntity(transition);
        }



    }

    /**
     * Deletes a definition together with the transitions recorded under it, refusing when the
     * caller is not its creator or when instances exist.
     */
    @Override
    public void deleteWorkflowDefinition(String workflowDefinitionId, String userId) throws WorkFlowDefinitionOperateException, PermissionDenyException, TargetHasMoreThanOneInstanceException {
        Map<String, Object> attr = new HashMap<>();
        if (!StringUtil.isNotEmpty(workflowDefinitionId) || !StringUtil.isNotEmpty(userId)) {

            throw new WorkFlowDefinitionOperateException("输入参数异常，请检查输入参数");
        }
        WorkflowDefinition entity = workflowDefinitionDao.findSingleEntity(workflowDefinitionId);
        if (entity == null) {
            throw new WorkFlowDefinitionOperateException("查询无此数据");
        }
        // Compared with equals, so the creator id must match in case as well.
        if (!entity.getCreateUserId().equals(userId)) {
            throw new PermissionDenyException("非创建人不能对该流程定义进行删除操作");
        }
        attr.put("workflowDefId", workflowDefinitionId);
        List<WorkFlowInstance> entityMap = this.workFlowInstanceDao.findSomeEntityByMap(attr);
        if (entityMap != null && entityMap.size() > 0) {
            throw new TargetHasMoreThanOneInstanceException("目标流程已经有实例被创建，不能被删除!!");

        }
        // Transitions matched by the definition id are deleted first, then the definition row;
        // states are not deleted by this method.
        attr.clear();
        attr.put("workflowDefId", workflowDefinitionId);
        this.workflowTransitionDao.deleteSomeEntity(attr);
        this.workflowDefinitionDao.deleteSingleEntityById(workflowDefinitionId);

    }

    /**
     * Deletes a state only when the caller created it and no transition uses it as source or
     * target, the same reference rule that blocks updates in addOrUpdateWorkflowState.
     */
    @Override
    public void deleteWorkflowState(String workStateId, String userId) throws WorkFlowStateOperateException, PermissionDenyException, TargetHasMoreThanOneInstanceException {
        if (!StringUtil.isNotEmpty(workStateId) || !StringUtil.isNotEmpty(userId)) {
            throw new WorkFlowStateOperateException("输入参数异常，请检查输入参数");

        }
        Map<String, Object> attr = new HashMap<>();
        WorkflowState singleEntity = this.workflowStateDao.findSingleEntity(workStateId);
        if (singleEntity == null) {
            throw new WorkFlowStateOperateException("查询无此数据");

        }
        if (!singleEntity.getCreateUser().equals(userId)) {
            throw new PermissionDenyException("非创建人不能对该流程定义进行删除操作");
        }

        attr.put("sourceStateId", workStateId);
        List<WorkflowTransition> entityMap = workflowTransitionDao.findSomeEntityByMap(attr);
        if (entityMap != null && entityMap.size() > 0) {
            throw new TargetHasMoreThanOneInstanceException("目标已经被引用，不能被删除!!");

        }
        attr.clear();
        attr.put("targetStateId", workStateId);
        entityMap = workflowTransitionDao.findSomeEntityByMap(attr);
        if (entityMap != null && entityMap.size() > 0) {
            throw new TargetHasMoreThanOneInstanceException("目标已经被引用，不能被删除!!");

        }


        this.workflowStateDao.deleteSingleEntityById(workStateId);

    }

    /**
     * Deletes a transition when the caller is its creator and its definition has no instances yet.
     */
    @Override
    public void deleteWorkflowTransition(String WorkflowTransitionId, String userId) throws PermissionDenyException, TargetHasMoreThanOneInstanceException, WorkflowTransitionOperateException {
        if (!StringUtil.isNotEmpty(WorkflowTransitionId) || !StringUtil.isNotEmpty(userId)) {
            throw new WorkflowTransitionOperateException("输入参数异常，请检查输入参数");
        }
        Map<String, Object> attr = new HashMap<>();
        WorkflowTransition entity = this.workflowTransitionDao.findSingleEntity(WorkflowTransitionId);
        if (entity != null) {
            if (!userId.equalsIgnoreCase(entity.getCreateUserId())) {
                throw new PermissionDenyException("非创建人不能对该流程定义进行删除操作");
            }
        } else {
            throw new WorkflowTransitionOperateException("查询无此数据");
        }
        WorkflowDefinition def = this.workflowDefinitionDao.findSingleEntity(entity.getWorkflowDefId());
        // The instance check uses the definition id read from the stored transition, not from
        // caller input.
        attr.put("workflowDefId", entity.getWorkflowDefId());
        List<WorkFlowInstance> entityMap = this.workFlowInstanceDao.findSomeEntityByMap(attr);
        if (entityMap != null && entityMap.size() > 0) {
            throw new TargetHasMoreThanOneInstanceException("目标流程已经有实例被创建，不能被删除!!");
        }
        this.workflowTransitionDao.deleteSingleEntityById(WorkflowTransitionId);
    }

    /**
     * Looks up the definition and hands it to the object overload; an unknown id yields null
     * there, which is rejected as a WorkflowDeployException.
     */
    @Override
    public void deployWorkflowDefinition(String workflowDefinitionId, String userId) throws PermissionDenyException, WorkflowDeployException {
        if (!StringUtil.isNotEmpty(workflowDefinitionId) || !StringUtil.isNotEmpty(userId)) {

            throw new WorkflowDeployException("输入参数异常，请检查输入参数");
        }

        WorkflowDefinition def = workflowDefinitionDao.findSingleEntity(workflowDefinitionId);
        this.deployWorkflowDefinition(def, userId);

    }

    /**
     * The checks run in order: already deployed, then creator, then graph shape; only when all
     * pass is the deploy flag written.
     */
    @Override
    public void deployWorkflowDefinition(WorkflowDefinition workflowDefinition, String userId) throws PermissionDenyException, WorkflowDeployException {
        if (workflowDefinition == null || !StringUtil.isNotEmpty(userId)) {

            throw new WorkflowDeployException("输入参数异常，请检查输入参数");
        }

        // workflowStatus records which node kinds have been seen: 1 means start only, 2 end only,
        // 3 both.
        Integer workflowStatus = 0;
        if (workflowDefinition.checkDeploy()) {
            throw new WorkflowDeployException("流程定义已经被部署,不能再次部署!");
        }

        if (!userId.equalsIgnoreCase(workflowDefinition.getCreateUserId())) {
            throw new PermissionDenyException("非创建人不能对该流程定义进行部署操作");
        }
        boolean singleStartNode = false;
        boolean singleEndNode = false;
        List<WorkflowState> stateList = this.workflowStateDao.findWorkflowStateByProcessDefId(workflowDefinition.getId());
        Map<String, Object> attr = new HashMap<>();
        attr.put("workflowDefId", workflowDefinition.getId());
        for (WorkflowState state : stateList) {
            if (state.checkStartNode()) {
                // Trace with states A (start, has an outgoing edge) and C (no outgoing edge): A
                // sets 1 and C turns 1 into 3; in reverse order, C sets 2 and A turns 2 into 3. A
                // further start node drops 3 to 1, and a further end node drops it to 2.
                workflowStatus = (workflowStatus == 2) ? 3 : 1;
                // These flags flip on each hit, so each ends true only for an odd number of start
                // or end nodes.
                singleStartNode = !singleStartNode;
            }
            // A state that no transition of this definition leaves is an end node.
            attr.put("sourceStateId", state.getId());
            // sourceStateId is overwritten every iteration while workflowDefId stays set, so each
            // query looks for transitions of this definition leaving the current state; a start
            // state with no outgoing transition counts as both kinds.
            if (this.workflowTransitionDao.findSomeEntityByMap(attr).isEmpty()) {
                workflowStatus = (workflowStatus == 1) ? 3 : 2;
                singleEndNode = !singleEndNode;
            }
        }
        if (3 != workflowStatus) {
            throw new WorkflowDeployException("流程必须含一个开始节点和一个结束节点!!请检查流程是否完整!");

        }
        if (!singleStartNode || !singleEndNode) {
            throw new WorkflowDeployException("流程只能有一个开始节点和结束节点，暂时不支持多个节点");
        }
        // Only the deploy flag is changed, and the whole object is written back through
        // updateSingleEntity.
        workflowDefinition.setDeploy(WorkflowDefinition.DEPLOYSTATUSYES);
        workflowDefinitionDao.updateSingleEntity(workflowDefinition);

    }

    /**
     * Returns null rather than an empty list when either id is empty; otherwise returns the states
     * in the group created by this user.
     */
    @Override
    public List<WorkflowState> listWorkflowStateByUserAndGroupId(String groupId, String userId) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(groupId)) {
            return null;
        }
        Map<String, Object> attr = new HashMap<>();
        attr.put("groupId", groupId);
        attr.put("createUser", userId);
        return this.workflowStateDao.findSomeEntityByMap(attr);
    }

    @Override
    public WorkflowState findWorkflowStateById(String targetId) {
        return this.workflowStateDao.findSingleEntity(targetId);
    }

    @Override
    public List<WorkflowTransition> listTransitionByProcessDefinitionId(String processDeftionId) {
        Map<String, Object> attr = new HashMap<>();
        attr.put("workflowDefId", processDeftionId);
        attr.put("orderby", "numberOfCreateTime");
        attr.put("sortby", "asc");
        return this.workflowTransitionDao.findSomeEntityByMap(attr);
    }

    @Override
    public WorkflowDefinition findWorkflowDefinitionById(String processDefId) {
        return this.workflowDefinitionDao.findSingleEntity(processDefId);
    }

    @Override
    public List<WorkflowDefinition> listWorkflowDefinitionByUserId(String userId) {
        Map<String, Object> attr = new HashMap<>();
        attr.put("createUserId", userId);
        return this.workflowDefinitionDao.findSomeEntityByMap(attr);
    }

    @Override
    public List<WorkflowState> listWorkflowStateByProcessDefinitionId(String processId) {
        // Uses a different DAO method from the findWorkflowStateByProcessDefId call used during
        // deployment.
        return this.workflowStateDao.listWorkflowStateByProcessDefinitionId(processId);

    }

    @Override
    public WorkflowState findTheFirstWorkflowStateByProcessDefinitionId(String processId) {
        // The list is used in DAO order, so when several states are start nodes, the one returned
        // depends on that order.
        List<WorkflowState> states = this.listWorkflowStateByProcessDefinitionId(processId);
        // first state marked as start node, or null if there is none
        for (WorkflowState state : states) {
            if (state.checkStartNode()) {
                return state;
            }
        }
        return null;
    }
}
