package com.ixvavex.tce.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.BugCaseDao;
import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.dao.DynamicFieldDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.TestCaseDao;
import com.ixvavex.tce.dao.TestCaseGroupDao;
import com.ixvavex.tce.dao.TestCaseStepDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseGroup;
import com.ixvavex.tce.entity.TestCaseStep;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.ITestCaseService;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Test cases (J41 group tree, J42 list/view, J43 create/edit/delete/copy/move, J45 statistics) through
 * TestCaseController, on a project whose owner holds case_group and case_add and whose member holds nothing;
 * and the export query (groupName path, steps, custom fields) that the Excel export rests on.
 */
public class TestCasesTest extends WebTestBase {

	private static final ObjectMapper JSON = new ObjectMapper();

	@Resource private ITestCaseService testCaseService;
	@Resource private ProjectDao projectDao;
	@Resource private RoleDao roleDao;
	@Resource private RelationGroupRoleDao relationGroupRoleDao;
	@Resource private UserApplyProjectDao userApplyProjectDao;
	@Resource private UserApplyProjectRoleDao userApplyProjectRoleDao;
	@Resource private TestCaseGroupDao testCaseGroupDao;
	@Resource private TestCaseDao testCaseDao;
	@Resource private TestCaseStepDao testCaseStepDao;
	@Resource private BugCaseDao bugCaseDao;
	@Resource private DynamicFieldDao dynamicFieldDao;
	@Resource private DynAttrValueDao dynAttrValueDao;

	/**
	 * Prefix for every id this test writes, so rows made by one test never share ids with
	 * another's.
	 */
	private String n;
	private String projectId;
	/**
	 * Id of the default root group that project() creates; most groups and cases hang under it.
	 */
	private String root;
	private MockHttpSession owner;
	private MockHttpSession member;

	@Before
	public void project() {
		// Base 36 keeps the nanoTime stamp short, so the ids built from it stay short too.
		n = "cs" + Long.toString(System.nanoTime(), 36);
		projectId = n + "-p";
		Project p = new Project();
		p.setId(projectId);
		p.setProName(n);
		// The creator id matches the owner user that member() adds just below.
		p.setCreUserId(n + "-o");
		// The role group that both roles from member() join; permissions come from it.
		p.setProRolesId(n + "-rg");
		p.setCreateTime(new Date());
		projectDao.addSingleEntity(p);
		// role "f" may manage groups (bit 8) and add cases (bit 9); role "z" may do nothing
		member(n + "-o", "f", String.valueOf((1 << 8) | (1 << 9)));
		member(n + "-m", "z", "0");
		// Runs after member(), because it looks up the owner's user row.
		testCaseService.createDefaultRootTestCaseGroup(p, userTestDao.findSingleEntity(n + "-o"));
		// groups() orders by createTime, and the root is the project's only group at this point,
		// so index 0 is it.
		root = groups().get(0).getId();
		owner = loginAs(n + "-o");
		member = loginAs(n + "-m");
	}

	/**
	 * Writes one user, a role in the project's role group with the given permission code, a
	 * membership with state 1 in the project, and the link from that membership to the role. The
	 * role letter keeps the ids of the two calls apart.
	 */
	private void member(String userId, String role, String permissionCode) {
		UserTest u = new UserTest();
		u.setId(userId);
		u.setEmail(userId + "@localhost");
		u.setUserName(userId);
		u.setCreateTime(new Date());
		userTestDao.addSingleEntity(u);
		Role r = new Role();
		r.setId(n + "-r" + role);
		r.setName(role);
		r.setGroupId(n + "-rg");
		roleDao.addSingleEntity(r);
		RelationGroupRole rgr = new RelationGroupRole();
		rgr.setId(n + "-rgr" + role);
		rgr.setGroupId(n + "-rg");
		rgr.setRoleId(r.getId());
		rgr.setPermissionCode(permissionCode);
		relationGroupRoleDao.addSingleEntity(rgr);
		UserApplyProject uap = new UserApplyProject();
		uap.setId(n + "-uap" + role);
		uap.setUserId(userId);
		uap.setProjectId(projectId);
		uap.setState(1);
		uap.setApplyDate(new Date());
		userApplyProjectDao.addSingleEntity(uap);
		UserApplyProjectRole uapr = new UserApplyProjectRole();
		uapr.setId(n + "-uapr" + role);
		uapr.setUserApplyProjectId(uap.getId());
		uapr.setRoleId(r.getId());
		userApplyProjectRoleDao.addSingleEntity(uapr);
	}

	/**
	 * Parameters come in name/value pairs, so an odd count throws at params[i + 1]. A repeated
	 * name adds another value, which is how several "steps" reach one request. A null session
	 * sends the request with no login. The body is read as UTF-8 because the replies carry Chinese
	 * messages.
	 */
	private JsonNode call(MockHttpSession session, String path, String... params) throws Exception {
		MockHttpServletRequestBuilder req = post("/testCase/" + path + ".do");
		if (session != null) {
			req.session(session);
		}
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		return JSON.readTree(mvc.perform(req).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	/**
	 * The whole reply is the failure message, so a broken assertion shows what the controller
	 * sent.
	 */
	private void ok(JsonNode r) {
		assertTrue(r.toString(), r.get("success").asBoolean());
	}

	/**
	 * Checks both the failure flag and the exact message text, because several refusals share
	 * success=false.
	 */
	private void refused(String msg, JsonNode r) {
		assertFalse(r.toString(), r.get("success").asBoolean());
		assertEquals(msg, r.get("msg").asText());
	}

	/**
	 * All of the project's groups, oldest first.
	 */
	private List<TestCaseGroup> groups() {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("projectId", projectId);
		attr.put("orderby", "createTime");
		return testCaseGroupDao.findSomeEntityByMap(attr);
	}

	/**
	 * No id is sent, so the controller adds a group rather than renaming one; the new id is read
	 * from obj.id.
	 */
	private String addGroup(String parentId, String name) throws Exception {
		JsonNode r = call(owner, "addOrUpdateTestCaseGroup", "name", name, "parentId", parentId, "projectId", projectId);
		ok(r);
		return r.get("obj").get("id").asText();
	}

	/**
	 * Cases matching one column, ordered by their number within the project.
	 */
	private List<TestCase> cases(String key, Object value) {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put(key, value);
		attr.put("orderby", "orderCodeOfProject");
		return testCaseDao.findSomeEntityByMap(attr);
	}

	/**
	 * Relies on each new case getting the next higher orderCodeOfProject, so the last row is the
	 * one just added.
	 */
	private TestCase addCase(String groupId, String name) throws Exception {
		ok(call(owner, "addTestCase", "projectId", projectId, "groupId", groupId, "name", name));
		List<TestCase> list = cases("projectId", projectId);
		return list.get(list.size() - 1);
	}

	/**
	 * Writes the case-to-bug link row directly; the id includes bugId, so two bugs on one case do
	 * not collide.
	 */
	private void linkBug(TestCase c, String bugId) {
		BugCase bc = new BugCase();
		bc.setId(n + "-bc" + bugId);
		bc.setBugId(bugId);
		bc.setCaseId(c.getId());
		bc.setCaseName(c.getName());
		bc.setProjectId(projectId);
		bc.setCreateTime(new Date());
		bugCaseDao.addSingleEntity(bc);
	}

	/**
	 * Adds a text custom field for test cases and returns its id. Callers send that id as a
	 * request parameter name, with the field's value as the parameter value. isRequired takes "是"
	 * or "否".
	 */
	private String field(String name, String isRequired) {
		DynamicField f = new DynamicField();
		f.setId(n + "-f" + name);
		f.setProjectId(projectId);
		f.setModule(DynamicField.MODULE_TESTCASE);
		f.setName(name);
		f.setDisplayType("Text");
		f.setShowable("是");
		f.setIsRequired(isRequired);
		dynamicFieldDao.addSingleEntity(f);
		return f.getId();
	}

	/**
	 * Custom-field values stored for one case id.
	 */
	private List<DynAttrValue> values(String caseId) {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("instanceId", caseId);
		return dynAttrValueDao.findSomeEntityByMap(attr);
	}

	/**
	 * Steps of one case, sorted by orderCode.
	 */
	private List<TestCaseStep> steps(String caseId) {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("caseId", caseId);
		attr.put("orderby", "orderCode");
		return testCaseStepDao.findSomeEntityByMap(attr);
	}

	/** J41: add, rename, copy, move and delete groups; both trees. */
	@Test
	public void groupTreeJob() throws Exception {
		// a new group gets the count of its siblings appended to its name
		String login = addGroup(root, "模块");
		// No siblings exist yet, so the suffix is 0.
		assertEquals("模块0", testCaseGroupDao.findSingleEntity(login).getName());
		// An update by id keeps the new name exactly as sent, with no suffix; the tree below finds
		// it as "登录".
		ok(call(owner, "addOrUpdateTestCaseGroup", "id", login, "name", "登录", "projectId", projectId));
		// Gets the name "其它1" because the root already has one child.
		String other = addGroup(root, "其它");
		// The copy stays under the root, and its name begins with "其它1".
		ok(call(owner, "copyTestCaseGroup", "groupId", other));
		// Moves the original under 登录, so the root keeps two children: 登录 and the copy.
		ok(call(owner, "updateTestCaseGroupParentId", "targetId", other, "parentId", login));
		TestCase c = addCase(login, "正确密码登录");

		JsonNode tree = call(owner, "loadAllGroupsInTree", "projectId", projectId).get("obj");
		assertEquals(1, tree.size());
		assertEquals("根用例组", tree.get(0).get("name").asText());
		Map<String, JsonNode> children = byName(tree.get(0).get("nodes"));
		assertEquals(2, children.size());
		String copy = null;
		// Since the original has moved, the only root child whose name starts with "其它1" is the
		// copy.
		for (String name : children.keySet()) {
			copy = name.startsWith("其它1") ? children.get(name).get("id").asText() : copy;
		}
		assertTrue(copy != null && !copy.equals(other));
		assertEquals(other, children.get("登录").get("nodes").get(0).get("id").asText());

		// The case tree has the same shape but also adds a "cases" array to each node.
		Map<String, JsonNode> withCases = byName(call(owner, "loadAllGroupsCaseTree", "projectId", projectId)
				.get("obj").get(0).get("nodes"));
		assertEquals(c.getId(), withCases.get("登录").get("cases").get(0).get("id").asText());
		assertEquals(0, withCases.get("登录").get("nodes").get(0).get("cases").size());

		ok(call(owner, "deleteTestcaseGroup", "groupId", copy));
		// Root, 登录 and 其它 remain after the empty copy is deleted.
		assertEquals(3, groups().size());
	}

	private static Map<String, JsonNode> byName(JsonNode nodes) {
		Map<String, JsonNode> map = new HashMap<String, JsonNode>();
		for (JsonNode node : nodes) {
			map.put(node.get("name").asText(), node);
		}
		return map;
	}

	/** J41 rules: login, empty name, permission, same name under one parent, delete/copy refusals. */
	@Test
	public void groupRules() throws Exception {
		// With no session, the timeout refusal comes before any name or permission check.
		refused("链接超时，请重新登陆系统!!", call(null, "addOrUpdateTestCaseGroup", "name", "x", "parentId", root,
				"projectId", projectId));
		refused("操作失败,用例组名称不能为空！", call(owner, "addOrUpdateTestCaseGroup", "name", "", "parentId", root,
				"projectId", projectId));
		// The member's role has no bit 8, so it may not manage groups.
		refused("无权限访问", call(member, "addOrUpdateTestCaseGroup", "name", "x", "parentId", root,
				"projectId", projectId));

		// These are named "a0" and "b1".
		String a = addGroup(root, "a");
		String b = addGroup(root, "b");
		ok(call(owner, "addOrUpdateTestCaseGroup", "id", a, "name", "A", "projectId", projectId));
		// Fails because the renamed group a is already called "A" under the root.
		refused("添加失败,不能有相同的名词节点在同一父节点下!", call(owner, "addOrUpdateTestCaseGroup", "name", "A",
				"parentId", root, "projectId", projectId));
		// The rename of b is refused, and b keeps its name "b1".
		refused("更新失败,不能有相同的名词节点在同一父节点下!", call(owner, "addOrUpdateTestCaseGroup", "id", b,
				"name", "A", "parentId", root, "projectId", projectId));
		assertEquals("b1", testCaseGroupDao.findSingleEntity(b).getName());

		addGroup(a, "sub");
		// A group with a subgroup can be neither deleted nor copied.
		refused("删除失败,此测试用例组里面有子用例组!", call(owner, "deleteTestcaseGroup", "groupId", a));
		refused("拷贝失败,此测试用例组里面有子用例组!无法级联拷贝", call(owner, "copyTestCaseGroup", "groupId", a));
		addCase(b, "c");
		// A group that holds a case cannot be deleted.
		refused("删除失败,此测试用例组里面有测试用例!", call(owner, "deleteTestcaseGroup", "groupId", b));
		// Root, a, b and sub.
		assertEquals(4, groups().size());
	}

	/** J42: page through a group's cases, search by name; a case's detail with linked bugs, its steps. */
	@Test
	public void listAndViewCases() throws Exception {
		// g is the root's first child, so it is named "g0"; that name shows up as groupName below.
		String g = addGroup(root, "g");
		TestCase first = addCase(g, "登录成功");
		addCase(g, "登录失败");
		addCase(g, "注销");
		// This case is in the root, so the listing of g leaves it out.
		addCase(root, "其它");
		linkBug(first, n + "b1");
		linkBug(first, n + "b2");

		// Three cases in g, two per page: page 1 has two rows and page 2 has the third.
		JsonNode page = call(owner, "listTestCasesOfProject", "projectId", projectId, "currentGroupId", g,
				"currentPage", "1", "itemsPerPage", "2").get("obj");
		assertEquals(3, page.get("countRows").asInt());
		assertEquals(2, page.get("data").size());
		JsonNode row = page.get("data").get(0);
		assertEquals("登录成功", row.get("name").asText());
		assertEquals("g0", row.get("groupName").asText());
		// bugIds is a comma list in no fixed order, so it is sorted before comparing.
		assertEquals(Arrays.asList(n + "b1", n + "b2"), sorted(row.get("bugIds").asText()));
		// Numbering within the project starts at 1, so the second case has 2.
		assertEquals(2, page.get("data").get(1).get("orderCodeOfProject").asInt());
		page = call(owner, "listTestCasesOfProject", "projectId", projectId, "currentGroupId", g,
				"currentPage", "2", "itemsPerPage", "2").get("obj");
		assertEquals("注销", page.get("data").get(0).get("name").asText());
		// Without currentGroupId the search covers the whole project; two case names contain "登录".
		// The parameter name is spelled "serachName" here.
		page = call(owner, "listTestCasesOfProject", "projectId", projectId, "serachName", "登录").get("obj");
		assertEquals(2, page.get("countRows").asInt());

		JsonNode detail = call(owner, "loadTestCaseDetail", "testCaseId", first.getId()).get("obj");
		assertEquals(Arrays.asList(n + "b1", n + "b2"), sorted(detail.get("bugIds").asText()));
		refused("查询失败！找不到数据！", call(owner, "loadTestCaseDetail", "testCaseId", n + "none"));

		// The steps are sent in reverse order; loading them returns them sorted by orderCode.
		ok(call(owner, "saveTestCase", "id", first.getId(), "projectId", projectId, "name", "登录成功",
				"steps", "{\"orderCode\":\"2\",\"stepTitle\":\"提交\"}",
				"steps", "{\"orderCode\":\"1\",\"stepTitle\":\"输入密码\"}"));
		JsonNode steps = call(owner, "loadTestCaseSteps", "testCaseId", first.getId()).get("obj");
		assertEquals("输入密码", steps.get(0).get("stepTitle").asText());
		assertEquals("提交", steps.get(1).get("stepTitle").asText());
	}

	/**
	 * Splits on commas and sorts, so two lists compare equal whatever order they arrive in.
	 */
	private static List<String> sorted(String commaList) {
		List<String> l = new ArrayList<String>(Arrays.asList(commaList.split(",")));
		Collections.sort(l);
		return l;
	}

	/** J43: add, edit with steps and custom fields, copy and move to another group, delete. */
	@Test
	public void editCopyMoveDeleteCases() throws Exception {
		String g = addGroup(root, "g");
		String target = addGroup(root, "t");
		String note = field("备注", "否");
		TestCase c = addCase(g, "新用例");
		// The creator is taken from the session, which here is the owner.
		assertEquals(n + "-o", c.getCreateUserId());

		// a single step arrives whole (not cut at its commas); no steps at all is a valid save too
		ok(call(owner, "saveTestCase", "id", c.getId(), "projectId", projectId, "name", "一步",
				"steps", "{\"orderCode\":\"1\",\"stepTitle\":\"打开\",\"stepResult\":\"可见\"}"));
		assertEquals("可见", steps(c.getId()).get(0).getStepResult());
		// A save with no steps parameter removes the steps the case already had.
		ok(call(owner, "saveTestCase", "id", c.getId(), "projectId", projectId, "name", "无步骤"));
		assertTrue(steps(c.getId()).isEmpty());
		// The field id note is the parameter name for that field's value.
		ok(call(owner, "saveTestCase", "id", c.getId(), "projectId", projectId, "name", "改名", "remark", "r",
				"excuteCondition", "已注册", "steps", "{\"orderCode\":\"1\",\"stepTitle\":\"打开\",\"stepResult\":\"可见\"}",
				"steps", "{\"orderCode\":\"2\",\"stepTitle\":\"关闭\"}", note, "一些说明"));
		TestCase saved = testCaseDao.findSingleEntity(c.getId());
		assertEquals("改名", saved.getName());
		assertEquals("已注册", saved.getExcuteCondition());
		assertEquals(2, steps(c.getId()).size());
		assertEquals("一些说明", values(c.getId()).get(0).getStrValue());

		// optype 0 copies the case into target.
		ok(call(owner, "copyOrshearTestcases", "ids", c.getId(), "optype", "0", "projectId", projectId,
				"currentGroupId", target));
		TestCase copy = cases("groupId", target).get(0);
		assertEquals("改名", copy.getName());
		// The original c holds 1, so the copy takes the next number in the project, 2.
		assertEquals(Integer.valueOf(2), copy.getOrderCodeOfProject());
		assertEquals("可见", steps(copy.getId()).get(0).getStepResult());
		assertEquals("一些说明", values(copy.getId()).get(0).getStrValue());

		// optype 1 moves the original itself into target.
		ok(call(owner, "copyOrshearTestcases", "ids", c.getId(), "optype", "1", "projectId", projectId,
				"currentGroupId", target));
		assertEquals(target, testCaseDao.findSingleEntity(c.getId()).getGroupId());

		// Several ids are joined with commas.
		ok(call(owner, "deleteTestCaseByIds", "ids", c.getId() + "," + copy.getId()));
		assertTrue(cases("projectId", projectId).isEmpty());
		// Deleting a case also removes its steps and custom-field values.
		assertTrue(steps(copy.getId()).isEmpty());
		assertTrue(values(c.getId()).isEmpty());
	}

	/** J43 rules: permission to add, owner-only edit and delete, no delete of a case with linked bugs. */
	@Test
	public void caseRules() throws Exception {
		TestCase c = addCase(root, "有缺陷");
		// The member's role has no bit 9, so it may not add cases.
		refused("无权限访问", call(member, "addTestCase", "projectId", projectId, "groupId", root, "name", "x"));
		refused("链接超时，请重新登陆系统!!", call(null, "addTestCase", "projectId", projectId, "name", "x"));
		// Only the case's creator may save it; the member is not the creator.
		refused("保存失败，只有用例创建人才能执行此操作", call(member, "saveTestCase", "id", c.getId(),
				"projectId", projectId, "name", "x", "steps", "{}"));
		refused("删除失败！用例【有缺陷】没有操作权限！", call(member, "deleteTestCaseByIds", "ids", c.getId()));
		linkBug(c, n + "b");
		// Even the creator cannot delete a case that has a linked bug.
		refused("删除失败！用例【有缺陷】已经有关联缺陷！", call(owner, "deleteTestCaseByIds", "ids", c.getId()));
		refused("粘贴失败！找不到此数据！", call(owner, "copyOrshearTestcases", "ids", n + "none", "optype", "0",
				"projectId", projectId, "currentGroupId", root));

		// an emptied required custom field rolls the whole save back
		String must = field("必填", "是");
		// The required field arrives empty, so the save fails as a whole.
		refused("操作失败，请稍后再试!", call(owner, "saveTestCase", "id", c.getId(), "projectId", projectId,
				"name", "改名", "steps", "{\"stepTitle\":\"s\"}", must, ""));
		// Neither the new name nor the step was written.
		assertEquals("有缺陷", testCaseDao.findSingleEntity(c.getId()).getName());
		assertTrue(steps(c.getId()).isEmpty());
	}

	/** J45: the project's users, and cases submitted per user and day, by submitter and start date. */
	@Test
	public void commitStatistics() throws Exception {
		addCase(root, "a");
		addCase(root, "b");
		// Both the owner and the member belong to the project; ids are sorted so their order does
		// not matter.
		JsonNode users = call(owner, "findUsersOfProject", "projectId", projectId).get("obj");
		List<String> ids = new ArrayList<String>();
		for (JsonNode u : users) {
			ids.add(u.get("id").asText());
		}
		Collections.sort(ids);
		assertEquals(Arrays.asList(n + "-m", n + "-o"), ids);

		// Same pattern as commitDate in the rows, so today's row compares as text.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonNode rows = call(owner, "findTestcaseCommitCountOfProject", "projectId", projectId, "submitUser",
				n + "-o", "startTimeStr", today).get("obj");
		// One row per user and day: the owner's two cases from today give a count of "2", returned
		// as text.
		assertEquals(1, rows.size());
		assertEquals(n + "-o", rows.get(0).get("userId").asText());
		assertEquals(today, rows.get(0).get("commitDate").asText());
		assertEquals("2", rows.get(0).get("commitCount").asText());
		// The member submitted nothing, so the result is empty.
		assertEquals(0, call(owner, "findTestcaseCommitCountOfProject", "projectId", projectId,
				"submitUser", n + "-m").get("obj").size());
		// A start date after today leaves no rows.
		assertEquals(0, call(owner, "findTestcaseCommitCountOfProject", "projectId", projectId,
				"startTimeStr", "2999-01-01").get("obj").size());
		// An empty projectId is refused.
		refused("获取参数失败！", call(owner, "findTestcaseCommitCountOfProject", "projectId", ""));
	}

	/**
	 * The export query: groupName is the path from the root group joined by ";" (what the import walks back),
	 * steps come in step order, and each of the project's case fields carries this case's value or none.
	 */
	@Test
	public void exportQueryFillsPathStepsAndFields() throws Exception {
		// Named "A0" and "B0", each the first child of its parent.
		String a = addGroup(root, "A");
		String b = addGroup(a, "B");
		String note = field("备注", "否");
		// A second field that no case has a value for.
		field("空", "否");
		TestCase c = addCase(b, "深层");
		TestCase bare = addCase(root, "根下");
		// Orders are strings inserted as 10, 9, 1. Expecting 1, 9, 10 shows the steps are sorted
		// by number, since text order would put "10" before "9".
		for (String order : new String[] { "10", "9", "1" }) {
			TestCaseStep s = new TestCaseStep();
			s.setId(n + "-s" + order);
			s.setCaseId(c.getId());
			s.setOrderCode(order);
			s.setStepTitle("第" + order + "步");
			testCaseStepDao.addSingleEntity(s);
		}
		DynAttrValue v = new DynAttrValue();
		v.setId(n + "-v");
		v.setFormId(note);
		v.setInstanceId(c.getId());
		v.setStrValue("说明");
		dynAttrValueDao.addSingleEntity(v);

		// c is given first and is expected as the first row.
		List<TestCase> list = testCaseDao.findTestCasesForExport(projectId, Arrays.asList(c.getId(), bare.getId()));
		assertEquals(2, list.size());
		TestCase deep = list.get(0);
		assertEquals("根用例组;A0;B0", deep.getGroupName());
		assertEquals(Arrays.asList("第1步", "第9步", "第10步"), Arrays.asList(deep.getStepList().get(0).getStepTitle(),
				deep.getStepList().get(1).getStepTitle(), deep.getStepList().get(2).getStepTitle()));
		// Both fields of the project are listed, even the one with no value.
		assertEquals(2, deep.getFields().size());
		for (DynamicField f : deep.getFields()) {
			assertEquals(note.equals(f.getId()) ? "说明" : null,
					f.getDynAttrValue() == null ? null : f.getDynAttrValue().getStrValue());
		}
		assertEquals("根用例组", list.get(1).getGroupName());
		assertTrue(list.get(1).getStepList().isEmpty());
		// bare has no stored values, so its first field carries no value.
		assertNull(list.get(1).getFields().get(0).getDynAttrValue());
	}
}
