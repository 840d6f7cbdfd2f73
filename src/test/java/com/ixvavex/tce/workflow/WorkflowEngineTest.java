/*
 * Drives the workflow engine through its services and DAOs without HTTP: it registers the built-in
 * definitions, starts an instance for a bug's process, steps it between states, and reads
 * instances, state instances and per-state counts back. Registration runs twice in a row, and the
 * counts still match a single run. The helpers build the map parameters that the services and
 * finders take: by for one key, approve for one step from a current state to a target, and
 * stateFilter for the state instance of a process at one state.
 */
package com.ixvavex.tce.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fenrovex.common.bean.KeyValue;
import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.ProcessContributionDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.ProcessContribution;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.workflow.dao.WorkFlowInstanceDao;
import com.ixvavex.tce.workflow.dao.WorkFlowStateInstanceDao;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.dao.WorkflowStateGroupDao;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.tce.workflow.entity.WorkFlowInstance;
import com.ixvavex.tce.workflow.entity.WorkFlowStateInstance;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowStateGroup;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.ixvavex.tce.workflow.exception.WorkflowInstanceException;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.ixvavex.tce.workflow.service.WorkflowInstanceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.junit.Test;

/**
 * J68 the built-in workflows that a passed licence check registers (tests stand behind the check and
 * register them themselves), and the engine that bugs run on (J30 WFSTART, J32 WFAPPROVE), with the per-state bug counts of J69.
 */
public class WorkflowEngineTest extends AbstractWorkflowTest {

	@Resource
	private IProcessService processService;
	@Resource
	private WorkflowDefService defService;
	@Resource
	private WorkflowInstanceService instanceService;
	@Resource
	private WorkflowDefinitionDao definitionDao;
	@Resource
	private WorkflowTransitionDao transitionDao;
	@Resource
	private WorkflowStateGroupDao groupDao;
	@Resource
	private WorkFlowInstanceDao instanceDao;
	@Resource
	private WorkFlowStateInstanceDao stateInstanceDao;
	@Resource
	private ProcessContributionDao contributionDao;
	@Resource
	private BugDao bugDao;

	/**
	 * Builds a mutable one-entry HashMap, so approve and stateFilter can add further keys to it.
	 */
	private static Map<String, Object> by(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	@Test
	public void registeredBuiltInWorkflowsAndTheDefaultGroupOfANewUser() {
		// Each registration runs twice, yet there are still 10 transitions and 7 states, so
		// repeating it adds no rows.
		processService.registerTcProcess();
		processService.registerALLTESTProcess();
		processService.registerTcProcess();
		processService.registerALLTESTProcess();
		assertEquals("TCE默认流程", definitionDao.findSingleEntity("TCWORKFLOW").getDefName());
		assertEquals(10, transitionDao.findSomeEntityByMap(by("workflowDefId", "TCWORKFLOW")).size());
		List<WorkflowState> tc = stateDao.listWorkflowStateByProcessDefinitionId("TCWORKFLOW");
		assertEquals(7, tc.size());
		assertEquals("新建", tc.get(0).getName());
		assertEquals(10, stateDao.findWorkflowStateByProcessDefId("ALLTESTWORKFLOW").size());
		assertEquals("0", defService.findTheFirstWorkflowStateByProcessDefinitionId("ALLTESTWORKFLOW").getId());

		UserTest u = user(S + "n", 2, 0);
		// The group is named after the user name, and the same call assigns TCWORKFLOW to the user
		// as the only contribution.
		processService.addDefaultStateGroup(u);
		List<WorkflowStateGroup> groups = groupDao.findSomeEntityByMap(by("userId", u.getId()));
		assertEquals(1, groups.size());
		assertEquals(u.getUserName() + "默认状态组", groups.get(0).getName());
		List<ProcessContribution> given = contributionDao.findSomeEntityByMap(by("recipient", u.getId()));
		assertEquals(1, given.size());
		assertEquals("TCWORKFLOW", given.get(0).getProcessDefId());
	}

	/**
	 * Packs one step into the map that approveWorkFlowInstance reads: prceId names the process,
	 * currentId the state the instance must be at, and bugState with bugStateName the target.
	 */
	private void approve(String process, String def, String from, String to, String toName, String userId) {
		Map<String, Object> map = by("prceId", process);
		map.put("workflowDefId", def);
		map.put("currentId", from);
		map.put("bugState", to);
		map.put("bugStateName", toName);
		instanceService.approveWorkFlowInstance(map, userId);
	}

	/**
	 * Returns the single instance of a process and fails the test if there is none or more than
	 * one.
	 */
	private WorkFlowInstance instanceOf(String process) {
		List<WorkFlowInstance> list = instanceDao.findSomeEntityByMap(by("processId", process));
		assertEquals(1, list.size());
		return list.get(0);
	}

	/**
	 * Copies the per-state key and value rows for a project and definition into a TreeMap, so its
	 * text is sorted by state name, such as {新建=1} right after the start.
	 */
	private String counts(String projectId, String def) {
		Map<String, Object> counts = new TreeMap<String, Object>();
		for (KeyValue kv : instanceDao.queryListKeyValue(projectId, def)) {
			counts.put(kv.getKey(), kv.getValue());
		}
		return counts.toString();
	}

	@Test
	public void bugWorkflowStartsAndMovesStepByStep() {
		processService.registerTcProcess();
		// The bug ties the project to the process: counts is asked by project, while the instance
		// is found by process.
		String u = user(S + "u", 2, 0).getId(), project = S + "p", process = S + "b";
		Bug bug = new Bug();
		bug.setBugProId(project);
		bug.setProcessId(process);
		bugDao.addSingleEntity(bug);

		instanceService.startAndCreateWorkFlowInstance("TCWORKFLOW", u, process);
		assertEquals("TCWORKFLOWSTATE_NEWSTARTID", instanceOf(process).getCurrentStateId());
		assertEquals("{新建=1}", counts(project, "TCWORKFLOW"));

		// After the step the instance is at 分配 and still running (state 0), while the state
		// instance it left has status 1 and points to the new current one.
		approve(process, "TCWORKFLOW", "TCWORKFLOWSTATE_NEWSTARTID", "TCWORKFLOWSTATE_DISTRIBUTIONID", "分配", u);
		WorkFlowInstance instance = instanceOf(process);
		assertEquals("分配", instance.getCurrentStateInstanceName());
		assertEquals(0, instance.getState());
		WorkFlowStateInstance left = stateInstanceDao
				.findSomeEntityByMap(stateFilter(process, "TCWORKFLOWSTATE_NEWSTARTID")).get(0);
		assertEquals(1, left.getStatus());
		assertEquals(instance.getCurrentStateInstanceId(), left.getNextStateId());
		// The single count moves from 新建 to 分配, so only the current state is counted.
		assertEquals("{分配=1}", counts(project, "TCWORKFLOW"));
		try {
			// The instance is no longer at 新建, so a step whose currentId names 新建 is refused.
			approve(process, "TCWORKFLOW", "TCWORKFLOWSTATE_NEWSTARTID", "TCWORKFLOWSTATE_AGREEID", "确认", u);
			fail("not at that state");
		} catch (WorkflowInstanceException e) {
			assertEquals("流程审批错误！", e.getMessage());
		}
		try {
			// A definition id with no row cannot start an instance.
			instanceService.startAndCreateWorkFlowInstance(S + "none", u, process);
			fail("no such definition");
		} catch (WorkflowInstanceException e) {
			assertEquals("启动流程实例失败,找不到流程定义,请检查输入参数", e.getMessage());
		}
	}

	/**
	 * Filters state instances by process and workflow state id; callers take the first match.
	 */
	private Map<String, Object> stateFilter(String process, String stateId) {
		Map<String, Object> map = by("processId", process);
		map.put("workflowStateId", stateId);
		return map;
	}

	@Test
	public void stepIntoAStateWithNoWayOutEndsTheInstance() {
		// A two-state definition built directly: one transition from a start state into a state
		// that no transition leaves.
		String u = user(S + "e", 2, 0).getId(), def = S + "d", process = S + "q";
		WorkflowDefinition d = new WorkflowDefinition();
		d.setId(def);
		d.setDefName(def);
		definitionDao.addSingleEntity(d);
		WorkflowTransition t = new WorkflowTransition();
		t.setId(def + "t");
		t.setWorkflowDefId(def);
		t.setSourceStateId(state(def + "1", u, true));
		t.setSourceStateName(def + "1");
		t.setTargetStateId(state(def + "2", u, false));
		t.setStartNode(1);
		transitionDao.addSingleEntity(t);

		instanceService.startAndCreateWorkFlowInstance(def, u, process);
		approve(process, def, def + "1", def + "2", def + "2", u);
		// Stepping into that end state sets the instance state to 1, and the state instance
		// created for it is stored with status 1 as well.
		assertEquals(1, instanceOf(process).getState());
		WorkFlowStateInstance last = stateInstanceDao.findSomeEntityByMap(stateFilter(process, def + "2")).get(0);
		assertNotNull(last.getId());
		assertEquals(1, last.getStatus());
	}
}
