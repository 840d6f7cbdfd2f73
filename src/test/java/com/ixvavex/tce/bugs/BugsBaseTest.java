/*
 * Creates the shared data for the bug and project tests and gives them helpers that write users,
 * projects, memberships and bugs straight through the DAOs. setUpData runs before any subclass's
 * @Before method: it makes a fresh prefix u, registers the built-in workflow and makes sure the
 * roles and their permission rows exist. The call methods send name and value pairs in a session
 * through the inherited MockMvc and parse the answer as JSON.
 */
package com.ixvavex.tce.bugs;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProcessService;

import java.math.BigInteger;
import java.util.Date;

import javax.annotation.Resource;

import org.junit.Before;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Data for the project and bug jobs: users, projects on the built-in workflow whose role group
 * grants the project manager (role 0) everything, the tester (role 2) the bug list, submit, edit
 * and append-description rights, and the developer (role 1) the bug list only.
 */
public abstract class BugsBaseTest extends WebTestBase {

	/**
	 * Role-group id that project() gives every project; each permission row's id is GROUP followed
	 * by the role id.
	 */
	protected static final String GROUP = "bt-group";

	@Resource protected ProjectDao projectDao;
	@Resource protected BugDao bugDao;
	@Resource protected UserApplyProjectDao uapDao;
	@Resource private UserApplyProjectRoleDao uaprDao;
	@Resource private RoleDao roleDao;
	@Resource private RelationGroupRoleDao rgrDao;
	@Resource private IProcessService processService;

	/** Unique per test, so that reruns on the same database do not collide. */
	protected String u;

	@Before
	public void setUpData() {
		// nanoTime in base 36 after "bt" keeps ids short and distinct between tests and between
		// runs.
		u = "bt" + Long.toString(System.nanoTime(), 36);
		processService.registerTcProcess();
		role("0", "项目经理", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
		role("1", "开发工程师", 3);
		role("2", "测试工程师", 3, 4, 5, 6);
		role("5", "提交者");
	}

	private void role(String id, String name, int... bits) {
		// Rows are written only when missing, so reruns add nothing; an existing permission row
		// keeps its earlier bits.
		if (roleDao.findSingleEntity(id) == null) {
			Role r = new Role();
			r.setId(id);
			r.setName(name);
			roleDao.addSingleEntity(r);
		}
		// Role 5 has no bits and so gets no permission row.
		if (rgrDao.findSingleEntity(GROUP + id) == null && bits.length > 0) {
			// Each listed bit is set in one number, stored as decimal text. Role 1 with bit 3
			// gives 8, and role 2 with bits 3 to 6 gives 8 + 16 + 32 + 64 = 120.
			BigInteger code = BigInteger.ZERO;
			for (int b : bits) {
				code = code.setBit(b);
			}
			RelationGroupRole g = new RelationGroupRole();
			g.setId(GROUP + id);
			g.setGroupId(GROUP);
			g.setRoleId(id);
			g.setPermissionCode(code.toString());
			rgrDao.addSingleEntity(g);
		}
	}

	protected UserTest user(String id, int registertype) {
		UserTest t = new UserTest();
		t.setId(id);
		t.setEmail(id + "@bt.test");
		// The display name is "name-" plus the id, which is what the tests expect in creUserName
		// and similar fields.
		t.setUserName("name-" + id);
		t.setRegistertype((short) registertype);
		// The user may create one project, and none are counted as created yet.
		t.setCanCreateProject(1);
		t.setAlreadyCreateProject(0);
		t.setJoinProjectMaxPeople(0);
		t.setUserState(0);
		userTestDao.addSingleEntity(t);
		return t;
	}

	/** A project (proType 1, valid) with its owner as member in role 0. */
	protected Project project(String id, String owner) {
		Project p = new Project();
		p.setId(id);
		p.setProName("name-" + id);
		p.setCreUserId(owner);
		p.setProType("1");
		p.setProState("10");
		p.setProcessId("TCWORKFLOW");
		p.setProRolesId(GROUP);
		p.setProModel("m1pr_md;m2");
		p.setCreateTime(new Date());
		projectDao.addSingleEntity(p);
		member(id, owner, "0");
		return p;
	}

	protected void member(String projectId, String userId, String roleId) {
		UserApplyProject a = new UserApplyProject();
		// The membership id is projectId-userId, so the same user cannot be added twice to one
		// project; the role row reuses that id.
		a.setId(projectId + "-" + userId);
		a.setProjectId(projectId);
		a.setUserId(userId);
		a.setState(1);
		a.setApproveDate(new Date());
		uapDao.addSingleEntity(a);
		UserApplyProjectRole r = new UserApplyProjectRole();
		r.setId(a.getId());
		r.setUserApplyProjectId(a.getId());
		r.setRoleId(roleId);
		uaprDao.addSingleEntity(r);
	}

	protected Bug bug(String projectId, String name, String creator, String handler, String level, String model,
			String stateId, String stateName, Date created) {
		Bug b = new Bug();
		b.setBugProId(projectId);
		b.setBugName(name);
		b.setBugCreUsId(creator);
		b.setBugAppUsId(handler);
		b.setBugLevel(level);
		b.setBugModel(model);
		b.setBugState(stateId);
		b.setBugStateName(stateName);
		b.setBugCreateTime(created);
		// The name doubles as processId so that the new row can be found again and returned with
		// its generated id. Names must therefore be unique, because get(0) takes the first match.
		b.setProcessId(name);
		bugDao.addSingleEntity(b);
		Bug byProcess = new Bug();
		byProcess.setProcessId(name);
		return bugDao.findSomeEntity(byProcess).get(0);
	}

	/** Posts name/value pairs in the given session and reads the JSON answer. */
	protected JSONObject call(MockHttpSession session, String url, String... params) throws Exception {
		return call(post(url), session, params);
	}

	protected JSONObject call(MockHttpServletRequestBuilder request, MockHttpSession session, String... params)
			throws Exception {
		request.session(session);
		for (int i = 0; i < params.length; i += 2) {
			// Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException.
			request.param(params[i], params[i + 1]);
		}
		// The body is decoded as UTF-8 whatever the response declares, so Chinese messages compare
		// equal to the expected literals.
		String body = mvc.perform(request).andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		return JSON.parseObject(body);
	}
}
