/*
 * Tests the project endpoints: listing, the creation quota, creating, editing, viewing, closing,
 * and deletion by owners and by admin. The data come from the inherited helpers, and results are
 * checked both in the JSON answers and in rows read back through the DAOs. ids and row make the
 * checks on list answers independent of row order.
 */
package com.ixvavex.tce.bugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** J16-J20 and J22: the projects of a user, creating, viewing, closing and deleting them. */
public class ProjectJobsTest extends BugsBaseTest {

	/** The ids of the rows, sorted. */
	private String ids(JSONArray rows) {
		// A TreeSet sorts the ids, so the joined string is the same whatever order the rows come
		// in.
		java.util.TreeSet<String> s = new java.util.TreeSet<String>();
		for (int i = 0; i < rows.size(); i++) {
			s.add(rows.getJSONObject(i).getString("id"));
		}
		return String.join(" ", s);
	}

	private JSONObject row(JSONArray rows, String id) {
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(rows.getJSONObject(i).getString("id"))) {
				return rows.getJSONObject(i);
			}
		}
		// Returns null when no row has the id, so a later call on the result throws
		// NullPointerException.
		return null;
	}

	@Test
	public void myProjectsAndQuota() throws Exception {
		// a owns p1 and is a tester in p2, while p3 belongs to b alone, so a's lists may show p1
		// and p2 but never p3.
		user(u + "a", 1);
		user(u + "b", 1);
		project(u + "p1", u + "a");
		project(u + "p2", u + "b");
		member(u + "p2", u + "a", "2");
		project(u + "p3", u + "b");
		MockHttpSession a = loginAs(u + "a");

		JSONObject all = call(a, "/project/getProjectlist.do", "pageIndex", "1", "pageSize", "10");
		assertEquals(u + "p1 " + u + "p2", ids(all.getJSONObject("obj").getJSONArray("data")));
		assertEquals(2L, (long) all.getJSONObject("obj").getLong("countRows"));
		JSONObject first = row(all.getJSONObject("obj").getJSONArray("data"), u + "p1");
		assertEquals("name-" + u + "a", first.getString("creUserName"));
		// p1's only member is its owner, so proUserNum is 1.
		assertEquals(1, (int) first.getInteger("proUserNum"));
		// loginUs true keeps only the projects a created and drops p2, where a is just a member;
		// getMyProjectlist also returns p1 alone.
		JSONObject mine = call(a, "/project/getProjectlist.do", "loginUs", "true");
		assertEquals(u + "p1", ids(mine.getJSONObject("obj").getJSONArray("data")));
		JSONObject search = call(a, "/project/getProjectlist.do", "searchTxt", u + "p2", "pageSize", "1");
		assertEquals(u + "p2", ids(search.getJSONObject("obj").getJSONArray("data")));

		assertEquals(u + "p1", ids(call(a, "/project/getMyProjectlist.do").getJSONArray("obj")));
		// canCreateProject 1 and one project of type 1 created: no more
		JSONObject quota = call(a, "/project/queryUserAuthority.do");
		// a's stored counter is still 0, because project() does not raise it, yet the call is
		// refused; c, who has no project, passes.
		assertFalse(quota.getBooleanValue("success"));
		assertEquals("你可创建项目数已达到最大限制数，请购买项目数后重试！", quota.getString("msg"));
		UserTest c = user(u + "c", 1);
		assertTrue(call(loginAs(c.getId()), "/project/queryUserAuthority.do").getBooleanValue("success"));

		// This endpoint answers with a bare true or false body rather than JSON, so the raw text
		// is compared. Project names are "name-" plus the id, so p3's name counts as taken even
		// though it belongs to b.
		String taken = mvc.perform(post("/project/getProjectByName.do").session(a).param("proName", "name-" + u + "p3"))
				.andReturn().getResponse().getContentAsString();
		String free = mvc.perform(post("/project/getProjectByName.do").session(a).param("proName", u + "none"))
				.andReturn().getResponse().getContentAsString();
		assertEquals("true false", taken + " " + free);
	}

	@Test
	public void createEditViewAndCloseAProject() throws Exception {
		user(u + "a", 1);
		user(u + "b", 1);
		MockHttpSession a = loginAs(u + "a");
		MockHttpSession b = loginAs(u + "b");
		assertEquals("项目名称不能为空！", call(a, "/project/saveOrUpproject.do", "proName", "").getString("msg"));
		// The name is sent with spaces around it and later found without them, so it is stored
		// trimmed.
		JSONObject made = call(a, "/project/saveOrUpproject.do", "proName", " " + u + "new ", "processId", "TCWORKFLOW",
				"proRolesId", GROUP, "proModel", "m1pr_md;m2", "remark", "r1");
		assertTrue(made.getString("msg"), made.getString("msg").startsWith("项目创建成功，项目邀请码："));
		Map<String, Object> byName = new HashMap<String, Object>();
		byName.put("proName", u + "new");
		Project p = projectDao.findSomeEntityByMap(byName).get(0);
		assertEquals("1 10 " + u + "a", p.getProType() + " " + p.getProState() + " " + p.getCreUserId());
		// Creating through the endpoint raises a's counter to 1, which the project() helper does
		// not do.
		assertEquals(1, (int) userTestDao.findSingleEntity(u + "a").getAlreadyCreateProject());
		// b cannot reuse a name that a already took.
		assertEquals("创建失败,项目名字已经存在！", call(b, "/project/saveOrUpproject.do", "proName", u + "new").getString("msg"));

		// With an id the same endpoint edits the project, and only the creator may.
		assertEquals("当前用户不是项目创建人，不能修改项目信息", call(b, "/project/saveOrUpproject.do", "id", p.getId(),
				"proName", u + "new").getString("msg"));
		assertEquals("信息修改成功", call(a, "/project/saveOrUpproject.do", "id", p.getId(), "proName", u + "new",
				"processId", "TCWORKFLOW", "remark", "r2").getString("msg"));
		assertEquals("r2", projectDao.findSingleEntity(p.getId()).getRemark());

		JSONObject view = call(a, "/project/queryprojectById.do", "id", p.getId()).getJSONObject("obj");
		assertEquals("name-" + u + "a", view.getString("creUserName"));
		// TCWORKFLOW resolves to the default workflow's name, and the project view includes the
		// workflow's transitions and states.
		assertEquals("TCE默认流程", view.getString("processName"));
		assertEquals(0, (int) view.getInteger("proBugNum"));
		assertTrue(view.getJSONArray("transitions").size() > 0);
		assertTrue(view.getJSONArray("wkflStates").size() > 0);
		// The first role listed is role 0, whose name setUpData sets.
		assertEquals("项目经理", view.getJSONArray("rolesName").getJSONObject(0).getString("name"));
		assertEquals(p.getId(), call(a, "/userApplyProject/quertProjectById.do", "id", p.getId()).getJSONObject("obj")
				.getString("id"));
		// b is not a member, so the membership view gives the no-access answer.
		assertEquals("无权限访问", call(b, "/userApplyProject/quertProjectById.do", "id", p.getId()).getString("msg"));

		assertEquals("当前用户不是项目创建人，不能结项", call(b, "/project/endProject.do", "id", p.getId()).getString("msg"));
		assertEquals("结项成功", call(a, "/project/endProject.do", "id", p.getId()).getString("msg"));
		// Closing a project sets proState to 1.
		assertEquals("1", projectDao.findSingleEntity(p.getId()).getProState());
	}

	@Test
	public void bulkDelete() throws Exception {
		user(u + "a", 1);
		project(u + "p1", u + "a");
		project(u + "p2", u + "a");
		project(u + "p3", u + "a");
		user(u + "b", 1);
		String ids = u + "p1," + u + "p2";
		// The checks run in order: login first, then that the user created every listed project;
		// the refused call leaves p1 in place.
		assertEquals("用户未登录，请登录！", call(new MockHttpSession(), "/project/deleteproject.do", "ids", ids).getString("msg"));
		assertEquals("当前用户不是项目创建人，不能删除项目", call(loginAs(u + "b"), "/project/deleteproject.do", "ids", ids).getString("msg"));
		assertEquals(u + "p1", projectDao.findSingleEntity(u + "p1").getId());
		JSONObject r = call(loginAs(u + "a"), "/project/deleteproject.do", "ids", ids);
		assertEquals("数据删除成功！", r.getString("msg"));
		// Only the listed projects are deleted; p3 of the same owner stays.
		assertNull(projectDao.findSingleEntity(u + "p1"));
		assertNull(projectDao.findSingleEntity(u + "p2"));
		assertEquals(u + "p3", projectDao.findSingleEntity(u + "p3").getId());
	}

	@Test
	public void adminBrowsesAndDeletesProjects() throws Exception {
		UserTest a = user(u + "a", 1);
		// The counter is raised to 2 to match a's two projects, so the later delete can be seen
		// lowering it.
		a.setAlreadyCreateProject(2);
		userTestDao.updateSingleEntity(a);
		user(u + "t", 1);
		project(u + "p1", u + "a");
		member(u + "p1", u + "t", "2");
		project(u + "p2", u + "a");
		bug(u + "p2", u + "b1", u + "a", u + "a", "1", "m1", "s", "新建", new Date());
		MockHttpSession admin = loginAs("admin");

		assertEquals("你没有该操作权限！", call(loginAs(u + "a"), "/projectManage/getProjectlistAdmin.do").getString("msg"));
		// The email, type and status filters keep exactly a's two projects; the partial email u +
		// "a@" matches a's address.
		JSONObject list = call(admin, "/projectManage/getProjectlistAdmin.do", "email", u + "a@", "projectType", "1",
				"projectStatus", "10", "currentPage", "1", "itemsPerPage", "5").getJSONObject("obj");
		assertEquals(2L, (long) list.getLong("countRows"));
		JSONObject p2 = row(list.getJSONArray("data"), u + "p2");
		// p2 counts its one bug, and p1 counts two members, owner a and tester t.
		assertEquals("1 2", p2.getInteger("proBugNum") + " " + row(list.getJSONArray("data"), u + "p1").getInteger("proUserNum"));
		assertEquals(u + "a@bt.test", p2.getJSONObject("user").getString("email"));

		JSONObject detail = call(admin, "/projectManage/getProjectById.do", "id", u + "p1").getJSONObject("obj");
		assertEquals(2, detail.getJSONArray("listUserApplyProject").size());

		// A project with bugs is refused; whetherHaveBug gives success false for p2 and true for
		// p1, which has no bugs.
		JSONObject refused = call(admin, "/projectManage/deleteProject.do", "id", u + "p2");
		assertEquals("该项目已有缺陷不能删除！", refused.getString("msg"));
		assertFalse(call(admin, "/projectManage/whetherHaveBug.do", "id", u + "p2").getBooleanValue("success"));
		assertTrue(call(admin, "/projectManage/whetherHaveBug.do", "id", u + "p1").getBooleanValue("success"));
		assertEquals("操作成功", call(admin, "/projectManage/deleteProject.do", "id", u + "p1").getString("msg"));
		assertNull(projectDao.findSingleEntity(u + "p1"));
		// Deleting p1 also removes t's membership row and lowers a's counter from 2 to 1.
		assertNull(uapDao.findSingleEntity(u + "p1-" + u + "t"));
		assertEquals(1, (int) userTestDao.findSingleEntity(u + "a").getAlreadyCreateProject());
	}
}
