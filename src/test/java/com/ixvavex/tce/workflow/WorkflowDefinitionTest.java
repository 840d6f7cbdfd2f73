package com.ixvavex.tce.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ixvavex.tce.dao.ProcessContributionDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.entity.ProcessContribution;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.workflow.dao.WorkFlowInstanceDao;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.entity.WorkFlowInstance;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.service.WorkflowDefService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * J56 workflow definitions (list, save, copy, delete) and J57 assigning them to users, with the
 * rules they rest on: one start node, no change or delete of a definition in use, no assigning to
 * oneself.
 */
public class WorkflowDefinitionTest extends AbstractWorkflowTest {

	@Resource
	private WorkflowDefinitionDao definitionDao;
	@Resource
	private ProcessContributionDao contributionDao;
	@Resource
	private WorkFlowInstanceDao instanceDao;
	@Resource
	private ProjectDao projectDao;
	@Resource
	private IProcessService processService;
	@Resource
	private WorkflowDefService defService;

	/**
	 * Inserts a bare definition straight through the DAO rather than the save endpoint, with its
	 * name equal to its id, so a listing search on that text can find it; the id is returned so
	 * calls can be chained.
	 */
	private String definition(String id, String createUserId) {
		WorkflowDefinition d = new WorkflowDefinition();
		d.setId(id);
		d.setDefName(id);
		d.setCreateUserId(createUserId);
		definitionDao.addSingleEntity(d);
		return id;
	}

	/**
	 * Searches the listing by name with a page size of 10, asserts exactly one match and returns
	 * that row's id; it fails the test on zero or several matches, so it also serves as an
	 * existence check.
	 */
	private String find(MockHttpSession session, String name) throws Exception {
		return read(call(session, "/process/listProcessDefs.do", "serachName", name, "itemsPerPage", "10")
				.andExpect(jsonPath("$.obj.countRows").value(1)), "$.obj.data[0].id");
	}

	@Test
	public void saveListCopyAndDeleteDefinitions() throws Exception {
		String a = S + "a";
		MockHttpSession admin = login(a, 0, 0);
		state(a + "1", a, true);
		state(a + "2", a, false);
		state(a + "3", a, false);
		// The four names are read as source and target pairs, giving the path a1 to a2 to a3, and
		// only a1 was created as a start state.
		call(admin, "/process/saveAllProcessDefinition.do", "defName", a + "流程", "roleGroupId", "tc",
				"list", transitions(a + "1", a + "2", a + "2", a + "3")).andExpect(jsonPath("$.success").value(true));
		String d = find(admin, a + "流程");
		// startNode comes back as [1, 0] because only the first transition leaves a1, the start
		// state.
		call(admin, "/process/getProcessInfoById.do", "processDefId", d).andExpect(jsonPath("$.obj.defName").value(a + "流程"))
				.andExpect(jsonPath("$.obj.list[*].startNode").value(new ArrayList<Object>(Arrays.asList(1, 0))));
		assertEquals("[" + a + "1, " + a + "2, " + a + "3]", names(stateDao.listWorkflowStateByProcessDefinitionId(d)));

		// The copy keeps the name, so the same search now counts 2 rows while a page size of 1
		// returns only one of them.
		call(admin, "/process/copyProcessDef.do", "defId", d).andExpect(jsonPath("$.msg").value("复制成功！"));
		call(admin, "/process/listProcessDefs.do", "serachName", a + "流程", "itemsPerPage", "1")
				.andExpect(jsonPath("$.obj.countRows").value(2)).andExpect(jsonPath("$.obj.data.length()").value(1));
		// A JSONPath filter yields a list even for one match, so brackets and quotes are stripped
		// from its text to leave the bare id of the copy.
		String copy = read(call(admin, "/process/listProcessDefs.do", "serachName", a + "流程"), "$.obj.data[?(@.id != '" + d + "')].id")
				.replaceAll("[\\[\\]\"]", "");
		call(admin, "/process/getMyTransitionByprocessDefId.do", "processDefId", copy).andExpect(jsonPath("$.obj.length()").value(2));
		call(admin, "/process/deleteProcessDef.do", "defId", copy).andExpect(jsonPath("$.success").value(true));
		// With the copy deleted, the name matches exactly one row again: the original.
		find(admin, a + "流程");

		// one start node (1) and one end node (3, which no transition leaves): it deploys
		defService.deployWorkflowDefinition(d, a);
		// The definition is read again through the DAO, so the check sees the stored row after the
		// deploy.
		assertTrue(definitionDao.findSingleEntity(d).checkDeploy());
	}

	/**
	 * Joins the state names in list order, as in [x1, x2, x3], so a whole ordering is checked with
	 * one assertEquals.
	 */
	private String names(List<WorkflowState> states) {
		List<String> names = new ArrayList<String>();
		for (WorkflowState s : states) {
			names.add(s.getName());
		}
		return names.toString();
	}

	@Test
	public void definitionsInUseOrWithTwoStartNodesAreRefused() throws Exception {
		String u = S + "u";
		MockHttpSession user = login(u, 2, 1);
		// the user's own states live in the default group that the first look creates
		call(user, "/process/getMyStates.do");
		state(u + "1", u, true);
		state(u + "2", u, false);
		// u1 and u3 are both start states, and the pairs u1 to u2 and u3 to u2 leave from both of
		// them, which the save refuses.
		state(u + "3", u, true);
		call(user, "/process/saveAllProcessDefinition.do", "defName", u + "双起点", "list", transitions(u + "1", u + "2", u + "3", u + "2"))
				.andExpect(jsonPath("$.msg").value("保存失败,只能有一个开始节点"));
		// The refused save leaves no definition behind.
		call(user, "/process/listProcessDefs.do", "serachName", u + "双起点").andExpect(jsonPath("$.obj.countRows").value(0));

		call(user, "/process/saveAllProcessDefinition.do", "defName", u + "流程", "list", transitions(u + "1", u + "2"))
				.andExpect(jsonPath("$.success").value(true));
		String d = find(user, u + "流程");
		// A project that points at the definition blocks both the delete and an edit; passing id
		// makes the save an update of d.
		Project p = new Project();
		p.setId(u + "p");
		p.setProcessId(d);
		projectDao.addSingleEntity(p);
		call(user, "/process/deleteProcessDef.do", "defId", d).andExpect(jsonPath("$.msg").value("删除失败,该流程已经被运用到项目中!!"));
		call(user, "/process/saveAllProcessDefinition.do", "id", d, "defName", u + "改", "list", transitions(u + "1", u + "2"))
				.andExpect(jsonPath("$.msg").value("保存失败！项目中使用的流程不能被修改!!"));
		// The project is removed so the next check meets only the instance.
		projectDao.deleteSingleEntityById(p.getId());

		WorkFlowInstance i = new WorkFlowInstance();
		i.setId(u + "i");
		i.setWorkflowDefId(d);
		instanceDao.addSingleEntity(i);
		call(user, "/process/deleteProcessDef.do", "defId", d).andExpect(jsonPath("$.msg").value("目标流程已经有实例被创建，不能被删除!!"));
		// With both blocking rows gone, the same delete succeeds.
		instanceDao.deleteSingleEntityById(i.getId());
		call(user, "/process/deleteProcessDef.do", "defId", d).andExpect(jsonPath("$.success").value(true));
	}

	@Test
	public void adminAssignsWorkflowsToUsers() throws Exception {
		String a = S + "a";
		MockHttpSession admin = login(a, 0, 0);
		String u = S + "u";
		// The default group also assigns TCWORKFLOW to u, which is why it shows up in assigned
		// below.
		processService.addDefaultStateGroup(user(u, 2, 1));
		// foreign is created by another user, so the admin may not assign it.
		String d1 = definition(a + "d1", a), d2 = definition(a + "d2", a), foreign = definition(S + "x", "someone");

		call(admin, "/process/processContribution.do", "processDefIds", d1, "userId", a).andExpect(jsonPath("$.msg").value("不能给自己分配流程!!"));
		call(admin, "/process/processContribution.do", "processDefIds", foreign, "userId", u)
				.andExpect(jsonPath("$.msg").value("操作失败,不能操作其他人创建的流程!"));
		// Several definition ids go in one comma-separated parameter.
		call(admin, "/process/processContribution.do", "processDefIds", d1 + "," + d2, "userId", u).andExpect(jsonPath("$.success").value(true));
		call(admin, "/process/getProcessContributionsByUserId.do", "userId", u).andExpect(jsonPath("$.obj.length()").value(2));
		// a new assignment replaces the earlier ones; the default workflow stays
		call(admin, "/process/processContribution.do", "processDefIds", d2, "userId", u).andExpect(jsonPath("$.success").value(true));
		assertEquals("[TCWORKFLOW, " + d2 + "]", assigned(u));

		// the user's list holds what was assigned; an assigned definition cannot be deleted
		find(loginAs(u), a + "d");
		// While d2 is assigned, both delete endpoints refuse it, each with its own message.
		call(admin, "/process/deleteProcessDef.do", "defId", d2).andExpect(jsonPath("$.msg").value("删除失败,已分配资源的流程不能被删除 !!"));
		call(admin, "/process/adminUserdeleteProcessDef.do", "defId", d2).andExpect(jsonPath("$.msg").value("删除失败！已经被关联流程不能被删除!!"));
	}

	/**
	 * Collects the definition ids assigned to userId by filtering contributions on recipient,
	 * sorted so the expected text does not depend on row order.
	 */
	private String assigned(String userId) {
		ProcessContribution filter = new ProcessContribution();
		filter.setRecipient(userId);
		List<String> ids = new ArrayList<String>();
		for (ProcessContribution c : contributionDao.findSomeEntity(filter)) {
			ids.add(c.getProcessDefId());
		}
		Collections.sort(ids);
		return ids.toString();
	}
}
