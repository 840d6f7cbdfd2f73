/*
 * Covers role-group and role endpoints through MockMvc for users made by manager(), whose
 * canProjectRoleManage flag decides whether management requests are allowed. The add and save
 * endpoints do not return the new ids, so the tests look them up through the DAOs by name with
 * groupIdByName and roleIdByName. Both tests rely on the shared groups "tc" and "alltest" and the
 * shared roles with fixed ids already being present. Each request builds on rows made by earlier
 * ones, so the steps inside a test must keep their order.
 */
package com.ixvavex.tce.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.RoleGroupDao;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.RoleGroup;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Role groups (J53), roles and their permission sets (J54).
 */
public class RoleTest extends WebTestBase {

	/**
	 * Per-instance suffix that keeps user ids and group and role names distinct between test
	 * instances.
	 */
	private final String run = Long.toString(System.nanoTime() % 1000000000L, 36);

	@Resource
	private RoleGroupDao roleGroupDao;

	@Resource
	private RelationGroupRoleDao relationGroupRoleDao;

	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;

	@Resource
	private RoleDao roleDao;

	private MockHttpSession manager(String id, int canProjectRoleManage) {
		UserTest u = new UserTest();
		u.setId(id);
		u.setEmail(id + "@t.cn");
		u.setRegistertype((short) 2);
		u.setCanProjectRoleManage(canProjectRoleManage);
		userTestDao.addSingleEntity(u);
		return loginAs(id);
	}

	/**
	 * Scans the user's own groups and returns the id of the first one with that exact name, or
	 * null if none has it. The add endpoint refuses duplicate names, so at most one group of a
	 * user can match.
	 */
	private String groupIdByName(String userId, String name) {
		for (RoleGroup g : roleGroupDao.getMyRoleGroups(userId)) {
			if (name.equals(g.getName())) {
				return g.getId();
			}
		}
		return null;
	}

	/**
	 * The test runs through a group's full life: create, check the copied permissions, reject
	 * duplicates, list, rename, keep while a workflow uses it, then delete.
	 */
	@Test
	public void roleGroupsOfAUser() throws Exception {
		String uid = "acr-g-" + run;
		MockHttpSession session = manager(uid, 1);
		mvc.perform(post("/roleGroup/add.do").session(session).param("name", "组" + run)).andExpect(jsonPath("$.success").value(true));
		String groupId = groupIdByName(uid, "组" + run);
		// The new group starts with the default permission sets of the TC group, as the user's own
		List<RelationGroupRole> copied = relationGroupRoleDao.getGroupPermission(groupId, "2", uid);
		assertEquals(1, copied.size());
		assertEquals("8188", copied.get(0).getPermissionCode());
		assertEquals(uid, copied.get(0).getUserId());

		// Names must differ from the user's own and the shared groups
		mvc.perform(post("/roleGroup/add.do").session(session).param("name", "组" + run))
				.andExpect(jsonPath("$.msg").value("角色组名字重复，添加失败！"));
		mvc.perform(post("/roleGroup/add.do").session(session).param("name", "默认角色组"))
				.andExpect(jsonPath("$.msg").value("角色组名字重复，添加失败！"));
		// Same request from a user without the role-management flag, using a fresh name so only
		// the permission check can fail.
		mvc.perform(post("/roleGroup/add.do").session(manager("acr-o-" + run, 0)).param("name", "x" + run))
				.andExpect(jsonPath("$.msg").value("你没有该操作权限"));

		// The user sees the own and the default TC group, not the crowd-testing one; the admin the shared ones
		mvc.perform(post("/roleGroup/list.do").session(session))
				.andExpect(jsonPath("$.obj[*].id").value(hasItems("tc", groupId)))
				.andExpect(jsonPath("$.obj[*].id").value(not(hasItem("alltest"))));
		// The admin's list shows both shared default groups but not groups that belong to
		// individual users.
		mvc.perform(post("/roleGroup/list.do").session(loginAs("admin")))
				.andExpect(jsonPath("$.obj[*].name").value(hasItems("TC项目默认角色组", "众测默认角色组")))
				.andExpect(jsonPath("$.obj[*].id").value(not(hasItem(groupId))));

		// Renaming to the shared group's name is refused just as adding it is.
		mvc.perform(post("/roleGroup/save.do").session(session).param("ids", groupId).param("names", "默认角色组"))
				.andExpect(jsonPath("$.msg").value("角色组名字重复，修改失败！"));
		mvc.perform(post("/roleGroup/save.do").session(session).param("ids", groupId).param("names", "新" + run))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals("新" + run, roleGroupDao.findSingleEntity(groupId).getName());

		// A group that a workflow names stays; a free one goes with its permission sets
		WorkflowDefinition def = new WorkflowDefinition();
		def.setId("acr-wf-" + run);
		def.setRoleGroupId(groupId);
		def.setCreateTime(new Date());
		workflowDefinitionDao.addSingleEntity(def);
		mvc.perform(post("/roleGroup/delete.do").session(session).param("id", groupId))
				.andExpect(jsonPath("$.msg").value("删除失败:角色组已经被使用，不能删除!"));
		workflowDefinitionDao.deleteSingleEntityById(def.getId());
		mvc.perform(post("/roleGroup/delete.do").session(session).param("id", groupId)).andExpect(jsonPath("$.msg").value("删除成功"));
		// Deleting the group also removes the permission rows that were copied for it.
		assertTrue(relationGroupRoleDao.getGroupPermission(groupId, "2", uid).isEmpty());
		assertTrue(roleGroupDao.BatchFindEntity(Collections.singletonList(groupId)).isEmpty());
	}

	/**
	 * The test makes its own group, then covers role listing, per-user permission sets, and the
	 * ownership checks on role update and delete.
	 */
	@Test
	public void rolesAndPermissionSets() throws Exception {
		String uid = "acr-r-" + run;
		MockHttpSession session = manager(uid, 1);
		// The reply is not checked here; the group id is looked up by name on the next line.
		mvc.perform(post("/roleGroup/add.do").session(session).param("name", "角" + run));
		String groupId = groupIdByName(uid, "角" + run);
		mvc.perform(post("/role/save.do").session(session).param("groupId", groupId).param("name", "产品" + run))
				.andExpect(jsonPath("$.success").value(true));

		// Member roles of the group; the special ones (submitter 5) only in listSpec
		mvc.perform(post("/role/list.do").session(session).param("groupId", groupId))
				.andExpect(jsonPath("$.obj[*].name").value(hasItems("项目经理", "开发工程师", "测试工程师", "产品" + run)))
				.andExpect(jsonPath("$.obj[*].id").value(not(hasItem("5"))));
		// listSpec returns exactly five roles, including the special role 5 but not role 4.
		mvc.perform(post("/role/listSpec.do").session(session).param("groupId", groupId))
				.andExpect(jsonPath("$.obj[*].id").value(hasItem("5")))
				.andExpect(jsonPath("$.obj[*].id").value(not(hasItem("4"))))
				.andExpect(jsonPath("$.obj.length()").value(5));
		mvc.perform(post("/role/listSpec.do").session(loginAs("admin")).param("groupId", "alltest"))
				.andExpect(jsonPath("$.obj[*].name").value(hasItems("众测测试者", "众测运维", "提交者")));

		// A user's own permission set overrides the default; ids 3 and 4 are stored as 2^3 + 2^4
		mvc.perform(post("/role/saveRGR.do").session(session).param("groupId", "tc").param("roleId", "1").param("permissionCode", "3,4"))
				.andExpect(jsonPath("$.success").value(true));
		// listRGR returns them as two rows, one per id, in the order sent.
		mvc.perform(post("/role/listRGR.do").session(session).param("groupId", "tc").param("roleId", "1"))
				.andExpect(jsonPath("$.obj.length()").value(2)).andExpect(jsonPath("$.obj[0].permissionCode").value("3"))
				.andExpect(jsonPath("$.obj[1].permissionCode").value("4"));
		assertEquals(2, relationGroupRoleDao.getGroupPermission("tc", "1", uid).size());
		// For roles 0 and 1 together, the test expects the third returned row to hold the combined
		// code: 2^3 + 2^4 = 8 + 16 = 24.
		assertEquals("24", relationGroupRoleDao.getGroupPermissionInRoles("tc", "0,1", uid).get(2).getPermissionCode());
		// The admin, who has no set of their own, sees six rows for the same group and role.
		mvc.perform(post("/role/listRGR.do").session(loginAs("admin")).param("groupId", "tc").param("roleId", "1"))
				.andExpect(jsonPath("$.obj.length()").value(6));

		String roleId = roleIdByName(uid, groupId, "产品" + run);
		// Only one's own custom roles change
		mvc.perform(post("/role/update.do").session(manager("acr-y-" + run, 1)).param("id", roleId).param("name", "改"))
				.andExpect(jsonPath("$.msg").value("只能修改自己的数据"));
		mvc.perform(post("/role/update.do").session(session).param("id", "1").param("name", "改"))
				.andExpect(jsonPath("$.msg").value("只能修改自己的数据"));
		assertEquals("产品" + run + " 开发工程师", roleDao.findSingleEntity(roleId).getName() + " " + roleDao.findSingleEntity("1").getName());
		// The owner's update of their own role succeeds, here with the name it already has.
		mvc.perform(post("/role/update.do").session(session).param("id", roleId).param("name", "产品" + run))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(post("/role/delete.do").session(manager("acr-x-" + run, 1)).param("id", roleId))
				.andExpect(jsonPath("$.msg").value("只能删除自己的数据"));
		mvc.perform(post("/role/delete.do").session(session).param("id", roleId)).andExpect(jsonPath("$.msg").value("删除成功"));
	}

	/**
	 * Returns the id of the first role named exactly so among the user's roles in that group, or
	 * null if none matches.
	 */
	private String roleIdByName(String userId, String groupId, String name) {
		for (Role r : roleDao.getMyRoles(userId, groupId)) {
			if (name.equals(r.getName())) {
				return r.getId();
			}
		}
		return null;
	}
}
