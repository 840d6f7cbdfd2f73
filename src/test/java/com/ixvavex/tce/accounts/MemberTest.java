/*
 * Runs integration tests of project membership. The helpers insert users, projects, memberships
 * and role links directly through the DAOs. projectOfOwner gives each test its own workflow
 * definition, an owner and a type 1 project in which the owner holds role 0. The tests then call
 * the member, project and permission handlers through MockMvc with sessions from loginAs and check
 * both the JSON messages and the rows left behind. All ids carry the run suffix, because most rows
 * made here stay in the database.
 */
package com.ixvavex.tce.accounts;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Project members: list and candidate roles (J23), add or edit (J24), remove (J25), copy (J26),
 * join by code (J21), the permission catalogue and one's permissions in a project (J27), and the
 * member limit and permission check these rest on.
 */
public class MemberTest extends WebTestBase {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own suffix, and the
	 * nanoTime part keeps reruns apart. The modulo keeps the base-36 text to at most six
	 * characters.
	 */
	private final String run = Long.toString(System.nanoTime() % 1000000000L, 36);

	@Resource
	private ProjectDao projectDao;
	@Resource
	private UserApplyProjectDao userApplyProjectDao;
	@Resource
	private UserApplyProjectRoleDao userApplyProjectRoleDao;
	@Resource
	private RoleDao roleDao;
	@Resource
	private BugDao bugDao;
	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;

	/**
	 * Set by projectOfOwner before every test.
	 */
	private String owner;
	private String project;

	private String user(String id) {
		UserTest u = new UserTest();
		u.setId(id);
		u.setEmail(id + "@t.cn");
		u.setUserName(id);
		u.setRegistertype((short) 2);
		userTestDao.addSingleEntity(u);
		return id;
	}

	/**
	 * Inserts a project owned by the current owner that uses role group tc and this run's
	 * workflow, with invitation code "code-" plus its id. It then adds the owner as a role 0
	 * member, so every project starts with one accepted member.
	 */
	private String project(String id, String proType) {
		Project p = new Project();
		p.setId(id);
		p.setProName(id);
		p.setCreUserId(owner);
		p.setProType(proType);
		p.setProRolesId("tc");
		p.setProcessId("acm-wf-" + run);
		p.setProInvitationcode("code-" + id);
		p.setCreateTime(new Date());
		projectDao.addSingleEntity(p);
		member(id, owner, "0");
		return id;
	}

	/**
	 * Inserts an accepted membership, state 1, with id projectId/userId and one role link. Tests
	 * rely on that id format, for example project + "/" + owner. No user row is needed: the limit
	 * loop below adds ids that have none.
	 */
	private String member(String projectId, String userId, String roleId) {
		UserApplyProject a = new UserApplyProject();
		a.setId(projectId + "/" + userId);
		a.setProjectId(projectId);
		a.setUserId(userId);
		a.setState(1);
		a.setApplyDate(new Date());
		userApplyProjectDao.addSingleEntity(a);
		userApplyProjectRoleDao.addSingleEntity(role(a.getId(), roleId));
		return a.getId();
	}

	@Before
	public void projectOfOwner() {
		WorkflowDefinition def = new WorkflowDefinition();
		def.setId("acm-wf-" + run);
		def.setRoleGroupId("tc");
		workflowDefinitionDao.addSingleEntity(def);
		owner = user("acm-o-" + run);
		project = project("acm-p-" + run, "1");
	}

	@Test
	public void membersCandidateRolesAndPermissions() throws Exception {
		MockHttpSession session = loginAs(owner);
		// The owner is the only member so far. Each member's user comes back without its password
		// and with its roles attached; role 0 is named 项目经理.
		mvc.perform(post("/userApplyProject/list.do").session(session).param("projectId", project))
				.andExpect(jsonPath("$.obj.countRows").value(1))
				.andExpect(jsonPath("$.obj.data[0].user.email").value(owner + "@t.cn"))
				.andExpect(jsonPath("$.obj.data[0].user.password").doesNotExist())
				.andExpect(jsonPath("$.obj.data[0].listAllRole[0].name").value("项目经理"));
		// The address need not belong to a registered user. Roles 0, 1 and 2 are offered as
		// candidates, and 5 is not.
		mvc.perform(post("/userApplyProject/getUserTest.do").session(session).param("email", "new-" + run + "@t.cn").param("projectId", project))
				.andExpect(jsonPath("$.obj.user.email").value("new-" + run + "@t.cn"))
				.andExpect(jsonPath("$.obj.listAllRole[*].id").value(hasItems("0", "1", "2")))
				.andExpect(jsonPath("$.obj.listAllRole[*].id").value(not(hasItem("5"))));
		mvc.perform(post("/userApplyProject/getUserTest.do").session(session).param("email", "bad").param("projectId", project))
				.andExpect(jsonPath("$.msg").value("邮箱格式错误"));
		// getUserTest treats a missing session as not logged in, while list.do below answers the
		// same absence with no access.
		mvc.perform(post("/userApplyProject/getUserTest.do").param("email", owner + "@t.cn").param("projectId", project))
				.andExpect(jsonPath("$.msg").value("处于未登陆状态,请登陆"));
		mvc.perform(post("/userApplyProject/list.do").param("projectId", project)).andExpect(jsonPath("$.msg").value("无权限访问"));

		// The catalogue is a tree; the member-management codes sit under its fourth top-level
		// entry.
		mvc.perform(post("/tce/resourcePremission/list.do").session(session))
				.andExpect(jsonPath("$.obj[*].permissionCode").value(hasItems("bug", "case", "document", "team")))
				.andExpect(jsonPath("$.obj[3].children[*].permissionCode").value(hasItems("team_add_member", "team_del_member")));
		mvc.perform(post("/tce/resourcePremission/listPermissionInProject.do").session(session).param("projectId", project))
				.andExpect(jsonPath("$.obj").value(hasItems("bug_manage", "case_add", "team_add_member", "team_del_member")));
		String dev = user("acm-d-" + run);
		// dev joins with role 1, which grants bug and document permissions but not team
		// management, so dev is also refused the member list.
		member(project, dev, "1");
		mvc.perform(post("/tce/resourcePremission/listPermissionInProject.do").session(loginAs(dev)).param("projectId", project))
				.andExpect(jsonPath("$.obj").value(hasItems("bug_manage", "bug_add_desc", "document_upload")))
				.andExpect(jsonPath("$.obj").value(not(hasItem("team_add_member"))));
		mvc.perform(post("/userApplyProject/list.do").session(loginAs(dev)).param("projectId", project)).andExpect(jsonPath("$.msg").value("无权限访问"));
		// The creator's own permission set for the group is what the project grants
		mvc.perform(post("/role/saveRGR.do").session(session).param("groupId", "tc").param("roleId", "1").param("permissionCode", "15"));
		// After the owner saves one permission code for role 1 of group tc, dev's list in this
		// project holds exactly team_add_member, so the save replaced the role's set for the group
		// rather than adding to it.
		mvc.perform(post("/tce/resourcePremission/listPermissionInProject.do").session(loginAs(dev)).param("projectId", project))
				.andExpect(jsonPath("$.obj[0]").value("team_add_member")).andExpect(jsonPath("$.obj.length()").value(1));
	}

	@Test
	public void addEditAndRemoveMembers() throws Exception {
		MockHttpSession session = loginAs(owner);
		String dev = user("acm-m-" + run);
		// A member without team rights cannot add anyone, not even the owner.
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(loginAs(dev)).param("projectId", project)
				.param("user.id", owner).param("listAllRole[0].id", "1").param("roleIds", "1")).andExpect(jsonPath("$.msg").value("无权限访问"));
		// An add by user.id with role 1 creates an accepted record at once, as the state check
		// below shows.
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(session).param("projectId", project)
				.param("user.id", dev).param("user.email", dev + "@t.cn").param("listAllRole[0].id", "1").param("roleIds", "1"))
				.andExpect(jsonPath("$.msg").value("添加成功！"));
		UserApplyProject added = userApplyProjectDao.queryUserApplyProjectByMap(map("email", dev + "@t.cn", "projectId", project)).get(0);
		assertEquals(Integer.valueOf(1), added.getState());
		// The id parameter makes this an edit rather than an add. roleIds is a comma list, here
		// giving the member roles 1 and 2.
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(session).param("id", added.getId())
				.param("projectId", project).param("roleIds", "1,2")).andExpect(jsonPath("$.msg").value("修改成功!"));
		mvc.perform(post("/userApplyProject/getUserApplyProject.do").session(session).param("userApplyProjectId", added.getId()).param("projectId", project))
				.andExpect(jsonPath("$.obj.listUserApplyProject[0].listAllRole[*].name").value(hasItems("开发工程师", "测试工程师")))
				.andExpect(jsonPath("$.obj.listUserApplyProject[0].user.id").value(dev));
		mvc.perform(post("/userApplyProject/getUserApplyProject.do").session(loginAs(dev)).param("userApplyProjectId", added.getId()).param("projectId", project))
				.andExpect(jsonPath("$.msg").value("无权限访问"));
		// A member record of another project is neither shown, changed nor removed through this one
		String foreign = member(project("acm-e-" + run, "1"), user("acm-k-" + run), "1");
		// foreign belongs to another project. Passed with this project's id, it is refused as
		// invalid data for show, edit and delete alike.
		mvc.perform(post("/userApplyProject/getUserApplyProject.do").session(session).param("userApplyProjectId", foreign).param("projectId", project))
				.andExpect(jsonPath("$.msg").value("数据无效"));
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(session).param("id", foreign)
				.param("projectId", project).param("roleIds", "2")).andExpect(jsonPath("$.msg").value("数据无效"));
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").session(session).param("ids", foreign).param("projectId", project))
				.andExpect(jsonPath("$.msg").value("数据无效"));
		// The foreign record is untouched: still state 1, with its single role 1, 开发工程师.
		assertEquals("1 开发工程师", userApplyProjectDao.findSingleEntity(foreign).getState() + " " + roleDao.queryRoleByUserApplyProjectId(foreign).get(0).getName());

		// An invitation is kept only if its mail went out
		String invited = "inv-" + run + "@t.cn";
		// The invited address has no user row.
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(session).param("projectId", project)
				.param("user.email", invited).param("listAllRole[0].id", "2").param("roleIds", "2"));
		List<UserApplyProject> invitation = userApplyProjectDao.queryUserApplyProjectByMap(map("email", invited, "projectId", project));
		// && binds tighter than ||, so this reads: no record, or a record in state 0 whose user
		// has the invited address.
		assertTrue(invitation.isEmpty() || invitation.get(0).getState() == 0 && invited.equals(invitation.get(0).getUser().getEmail()));

		// Members who created bugs stay; the creator stays; others leave, their roles with them
		Bug bug = new Bug();
		bug.setBugName("b");
		bug.setBugProId(project);
		bug.setBugCreUsId(dev);
		// A bug created by dev in this project blocks dev's removal.
		bugDao.addSingleEntity(bug);
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").session(session).param("ids", added.getId()).param("projectId", project))
				.andExpect(jsonPath("$.msg").value("该用户已创建缺陷不能删除！"));
		// Removes this project's bugs so that the later removal attempts reach their own checks.
		bugDao.deleteSomeEntity(map("bugProId", project));
		// The owner's record id follows member()'s projectId/userId format, and the creator is
		// refused.
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").session(session).param("ids", project + "/" + owner).param("projectId", project))
				.andExpect(jsonPath("$.msg").value("项目创建人不能删除!"));
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").session(session).param("ids", added.getId()).param("projectId", project))
				.andExpect(jsonPath("$.msg").value("删除成功"));
		// Removal keeps the record with state 3 but deletes its role links.
		assertEquals(Integer.valueOf(3), userApplyProjectDao.findSingleEntity(added.getId()).getState());
		assertTrue(roleDao.queryRoleByUserApplyProjectId(added.getId()).isEmpty());
	}

	@Test
	public void joinByCodeCopyAndMemberLimit() throws Exception {
		String joiner = user("acm-j-" + run);
		MockHttpSession session = loginAs(joiner);
		// An unknown invitation code is refused.
		mvc.perform(post("/project/saveUserApplyProjectByCode.do").session(session).param("code", "none-" + run))
				.andExpect(jsonPath("$.msg").value("项目邀请码不存在！"));
		mvc.perform(post("/project/saveUserApplyProjectByCode.do").session(session).param("code", "code-" + project))
				.andExpect(jsonPath("$.msg").value("用户加入项目成功！"));
		// A second join with the same code finds the existing membership.
		mvc.perform(post("/project/saveUserApplyProjectByCode.do").session(session).param("code", "code-" + project))
				.andExpect(jsonPath("$.msg").value("用户已加入项目！"));
		// The email value here is the bare id, not the address user() stored, and the query still
		// finds the record.
		String joined = userApplyProjectDao.queryUserApplyProjectByMap(map("email", joiner, "projectId", project)).get(0).getId();
		// Joining by code gives the single role 测试工程师.
		assertEquals("测试工程师", roleDao.queryRoleByUserApplyProjectId(joined).get(0).getName());

		// Copy a member of the owner's other project
		String other = project("acm-q-" + run, "1");
		String copied = user("acm-c-" + run);
		member(other, copied, "1");
		MockHttpSession ownerSession = loginAs(owner);
		// The owner's other project is offered first, together with its members, for copying.
		mvc.perform(post("/userApplyProject/quertProjectByUserId.do").session(ownerSession).param("projectId", project))
				.andExpect(jsonPath("$.obj[0].id").value(other))
				.andExpect(jsonPath("$.obj[0].listUserApplyProject[*].userId").value(hasItem(copied)));
		// Copies the listed user into the project named by id with roles 1 and 2. Owner, joiner
		// and copied then make three accepted members.
		mvc.perform(post("/userApplyProject/leadingInProjectPeople.do").session(ownerSession).param("id", project)
				.param("listUserApplyProject[0].userId", copied).param("listUserApplyProject[0].roleIds", "1,2"))
				.andExpect(jsonPath("$.msg").value("操作成功"));
		assertEquals(3L, (long) userApplyProjectDao.countAllUserApplyProjectByMap(map("projectId", project, "state", 1)));

		// The free spec allows 10 members besides the creator
		for (int i = 0; i < 7; i++) {
			// Seven more members bring the accepted count to ten including the owner. These ids
			// have no user rows.
			member(project, "acm-f" + i + "-" + run, "1");
		}
		// At this count the join by code is refused, while the owner's add of the same user just
		// below is still accepted.
		mvc.perform(post("/project/saveUserApplyProjectByCode.do").session(loginAs(user("acm-l-" + run))).param("code", "code-" + project))
				.andExpect(jsonPath("$.msg").value("你加入的项目可加入成员数已达上限，请联系项目创建人提升项目规格后重试！"));
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(ownerSession).param("projectId", project)
				.param("user.id", "acm-l-" + run).param("listAllRole[0].id", "1").param("roleIds", "1"))
				.andExpect(jsonPath("$.success").value(true));
		// Once that add has succeeded, a further add by the owner gets the owner-side limit
		// message.
		mvc.perform(post("/userApplyProject/saveOrUpdateUserApplyProject.do").session(ownerSession).param("projectId", project)
				.param("user.id", joiner).param("listAllRole[0].id", "1").param("roleIds", "1"))
				.andExpect(jsonPath("$.msg").value("你的项目可加入成员数已达上限，请提升项目成员规格后重试！"));

		// In a crowd-testing project the testers do not count
		String crowd = project("acm-t-" + run, "0");
		// Together with the owner's role 0, this type 0 project has three accepted members, and
		// joiner holds role 2.
		member(crowd, joiner, "2");
		member(crowd, copied, "1");
		Map<String, Object> counted = map("projectId", crowd, "state", 1);
		assertEquals(3L, (long) userApplyProjectDao.countAllUserApplyProjectByMapTest(counted));
		// The notest key leaves out the role 2 member, so the count drops from 3 to 2.
		counted.put("notest", true);
		assertEquals(2L, (long) userApplyProjectDao.countAllUserApplyProjectByMapTest(counted));
	}

	@Test
	public void membershipQueriesOfOtherJobs() {
		String dev = user("acm-i-" + run);
		String uap = member(project, dev, "1");
		userApplyProjectRoleDao.addSingleEntity(role(uap, "2"));
		// Bug import: registered members with all their roles
		List<UserApplyProject> members = userApplyProjectDao.queryUserOfProjectForImpAndExp(map("projectId", project));
		assertEquals(2, members.size());
		// The query returns owner and dev in no fixed order, so dev's record is chosen by user id.
		UserApplyProject withRoles = members.get(dev.equals(members.get(0).getUserId()) ? 0 : 1);
		assertEquals(dev, withRoles.getUser().getUserName());
		// Both of dev's role links come back, the one from member() and the one added above.
		assertEquals(2, withRoles.getListAllRole().size());
		assertEquals(2, userTestDao.findProjectUsers(project).size());

		// Batch update by id; a null property keeps its column
		UserApplyProject change = new UserApplyProject();
		change.setId(uap);
		change.setState(3);
		change.setRemark("r");
		// Only state and remark are set. The next asserts show that the stored userId survives its
		// null on change.
		userApplyProjectDao.updateEntrityByList(Collections.singletonList(change));
		UserApplyProject stored = userApplyProjectDao.queryUserApplyProjectInfoById(uap);
		assertEquals(Integer.valueOf(3), stored.getState());
		assertEquals(dev, stored.getUserId());
		// Deletes the role links of each listed membership id.
		userApplyProjectRoleDao.deleteUAPRByListUAPId(Collections.singletonList(uap));
		assertTrue(roleDao.queryRoleByUserApplyProjectId(uap).isEmpty());
	}

	/**
	 * Builds a role link with id uap/roleId, so one membership can hold several different roles.
	 */
	private UserApplyProjectRole role(String uap, String roleId) {
		UserApplyProjectRole r = new UserApplyProjectRole();
		r.setId(uap + "/" + roleId);
		r.setUserApplyProjectId(uap);
		r.setRoleId(roleId);
		return r;
	}

	/**
	 * Arguments alternate key and value, and keys must be Strings. An odd count throws
	 * ArrayIndexOutOfBoundsException when the last key is read with no value after it.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
