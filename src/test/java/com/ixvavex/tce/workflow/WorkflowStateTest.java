package com.ixvavex.tce.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

/**
 * J55: workflow states and state groups through /process/*.do.
 */
public class WorkflowStateTest extends AbstractWorkflowTest {

	@Resource
	private WorkflowTransitionDao transitionDao;
	@Resource
	private WorkflowDefinitionDao definitionDao;

	@Test
	public void userKeepsStatesInTheDefaultGroup() throws Exception {
		call(login(S + "n", 2, 0), "/process/addState.do", "name", "x").andExpect(jsonPath("$.msg").value("你没有该操作权限"));

		MockHttpSession s = login(S + "u", 2, 1);
		// the first look creates the user's default group
		call(s, "/process/getMyStates.do").andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.obj.length()").value(0));
		// The default group that the first look created is named after the user.
		ResultActions groups = call(s, "/process/getMyStateGroup.do").andExpect(jsonPath("$.obj[0].name").value(S + "u默认状态组"));
		String groupId = read(groups, "$.obj[0].id");
		String a = read(call(s, "/process/addState.do", "name", "新建"), "$.obj.id");
		String b = read(call(s, "/process/addState.do", "name", "处理"), "$.obj.id");
		String c = read(call(s, "/process/addState.do", "name", "空闲"), "$.obj.id");

		// A transition from a to b makes both states referenced; no definition row is created for
		// its workflowDefId.
		WorkflowTransition t = new WorkflowTransition();
		t.setId(S + "t");
		t.setWorkflowDefId(S + "d");
		t.setSourceStateId(a);
		t.setTargetStateId(b);
		transitionDao.addSingleEntity(t);
		ResultActions states = call(s, "/process/getMyStatesByGroupId.do", "groupId", groupId);
		// instanceCount is 1 for a and b, which the transition uses, and 0 for c; filters yield
		// lists, which are compared as sorted text such as [1, 1].
		assertEquals("[1, 1]", sorted(states, "$.obj[?(@.name != '空闲')].instanceCount"));
		assertEquals("[0]", sorted(states, "$.obj[?(@.name == '空闲')].instanceCount"));

		// saveAllNode writes only states no transition uses
		call(s, "/process/saveAllNode.do", "list[0]", "{\"id\":\"" + c + "\",\"name\":\"关闭\",\"instanceCount\":0}",
				"list[1]", "{\"id\":\"" + a + "\",\"name\":\"改名\",\"instanceCount\":1}").andExpect(jsonPath("$.success").value(true));
		// Only the unused state c takes its new name 关闭, while a keeps 新建 because the transition
		// uses it.
		assertEquals("关闭", stateDao.findSingleEntity(c).getName());
		assertEquals("新建", stateDao.findSingleEntity(a).getName());
		// changeNodeStatus turns c into a start node.
		call(s, "/process/changeNodeStatus.do", "targetId", c).andExpect(jsonPath("$.success").value(true));
		assertTrue(stateDao.findSingleEntity(c).checkStartNode());

		// a is still referenced by the transition, so its removal is refused, while c is removed
		// and no longer found.
		call(s, "/process/removeStates.do", "romoveIds", a).andExpect(jsonPath("$.msg").value("目标已经被引用，不能被删除!!"));
		call(s, "/process/removeStates.do", "romoveIds", c).andExpect(jsonPath("$.success").value(true));
		assertNull(stateDao.findSingleEntity(c));
		// The transition is dropped so its row does not outlive the test.
		transitionDao.deleteSingleEntityById(S + "t");
	}

	@Test
	public void adminManagesStateGroups() throws Exception {
		MockHttpSession other = login(S + "o", 2, 1);
		call(other, "/process/addStateGroup.do", "name", "g").andExpect(jsonPath("$.msg").value("非管理员不能进行此操作"));

		MockHttpSession admin = login(S + "a", 0, 0);
		String g = read(call(admin, "/process/addStateGroup.do", "name", S + "组"), "$.obj.id");
		// Without groupId, adding an admin state is refused.
		call(admin, "/process/addStateForAdmin.do", "name", "待办").andExpect(jsonPath("$.msg").value("获取组Id失败!请检查!"));
		call(admin, "/process/addStateForAdmin.do", "name", "待办", "groupId", g).andExpect(jsonPath("$.success").value(true));
		call(admin, "/process/getMyStateGroups.do").andExpect(jsonPath("$.obj.length()").value(1))
				.andExpect(jsonPath("$.obj[0].name").value(S + "组"));
		call(admin, "/process/getMyStatesByGroupId.do", "groupId", g).andExpect(jsonPath("$.obj.length()").value(1))
				.andExpect(jsonPath("$.obj[0].name").value("待办"));

		// A session other than the creator's may not remove the group.
		call(other, "/process/removeStateGroups.do", "romoveIds", g)
				.andExpect(jsonPath("$.msg").value("操作失败,不能操作其他人创建的流程节点组!"));
		// A definition that uses group g blocks its removal until that definition is deleted.
		WorkflowDefinition d = new WorkflowDefinition();
		d.setId(S + "gd");
		d.setWorkflowStateGroupId(g);
		definitionDao.addSingleEntity(d);
		call(admin, "/process/removeStateGroups.do", "romoveIds", g).andExpect(jsonPath("$.msg").value("已经被引用的流程节点组不能被删除！"));
		definitionDao.deleteSingleEntityById(d.getId());
		call(admin, "/process/removeStateGroups.do", "romoveIds", g).andExpect(jsonPath("$.success").value(true));
		// Once the group is removed, no states are listed under its id.
		call(admin, "/process/getMyStatesByGroupId.do", "groupId", g).andExpect(jsonPath("$.obj.length()").value(0));
	}
}
