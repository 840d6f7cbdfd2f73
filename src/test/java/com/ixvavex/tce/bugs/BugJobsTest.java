/*
 * Drives the bug endpoints end to end through MockMvc and checks both the JSON answers and the
 * rows left behind, read through the DAOs. JUnit runs a superclass's @Before methods first, so the
 * inherited setUpData has created the prefix u, the roles and the permission rows before
 * setUpProject builds users and project p. submit posts a bug whose default fields the caller can
 * override, and submitted reads back the single bug of p. remarks and names turn history entries
 * and list answers into sorted strings, so the assertions do not depend on row order.
 */
package com.ixvavex.tce.bugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.dao.BugCaseDao;
import com.ixvavex.tce.dao.BugHistoryDao;
import com.ixvavex.tce.dao.CountProjectBugstateDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.entity.CountProjectBugstate;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.service.impl.ProjectAnalysisService;
import com.fenrovex.common.StringUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * J28-J34, J36-J38 and J69. In project p: o the owner (project manager), t a tester, d a developer;
 * x belongs to no project of theirs.
 */
public class BugJobsTest extends BugsBaseTest {

	/**
	 * Workflow state ids stored in bugState: NEW is the state submit sends by default, and
	 * ASSIGNED is the target of the approval step.
	 */
	private static final String NEW = "TCWORKFLOWSTATE_NEWSTARTID";
	private static final String ASSIGNED = "TCWORKFLOWSTATE_DISTRIBUTIONID";

	@Resource private BugHistoryDao historyDao;
	@Resource private BugCaseDao bugCaseDao;
	@Resource private CountProjectBugstateDao countDao;
	@Resource private ProjectAnalysisService projectAnalysisService;

	/**
	 * p and the sessions are rebuilt for each test, so each test works in its own project and
	 * counts such as three listed bugs only see that test's data.
	 */
	private String p;
	private MockHttpSession o, t, d, x;

	@Before
	public void setUpProject() {
		// All four users register with type 1. o joins p as owner in role 0 through project(), t
		// as tester in role 2 and d as developer in role 1, while x stays outside.
		for (String who : new String[] { "o", "t", "d", "x" }) {
			user(u + who, 1);
		}
		p = project(u + "p", u + "o").getId();
		member(p, u + "t", "2");
		member(p, u + "d", "1");
		o = loginAs(u + "o");
		t = loginAs(u + "t");
		d = loginAs(u + "d");
		x = loginAs(u + "x");
	}

	/** Submits a bug (or edits one, given its id); the given pairs replace the defaults. */
	private JSONObject submit(MockHttpSession s, String... pairs) throws Exception {
		// A LinkedHashMap lets a later pair overwrite a default in place while new keys go to the
		// end; submit(t, "id", id, "bugLevel", "2") sends level 2 and puts id last.
		Map<String, String> params = new LinkedHashMap<String, String>();
		String[] base = { "bugProId", p, "bugName", u + "bug", "bugLevel", "1", "bugModel", "m1", "bugState", NEW,
				"bugStateName", "新建", "bugRole", "0", "bugAppUsId", u + "o" };
		// Defaults go in first and the caller's pairs second, so the caller wins; an odd number of
		// pairs throws ArrayIndexOutOfBoundsException.
		for (String[] kv : new String[][] { base, pairs }) {
			for (int i = 0; i < kv.length; i += 2) {
				params.put(kv[i], kv[i + 1]);
			}
		}
		// Flattened back to name, value order, the shape the base call reads two at a time.
		List<String> all = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			all.add(e.getKey());
			all.add(e.getValue());
		}
		return call(multipart("/bug/saveOrUpBug.do"), s, all.toArray(new String[0]));
	}

	/**
	 * Matches on the project alone and takes the first row, so it only makes sense once one bug
	 * sits in p; with none it throws IndexOutOfBoundsException.
	 */
	private Bug submitted() {
		Bug f = new Bug();
		f.setBugProId(p);
		return bugDao.findSomeEntity(f).get(0);
	}

	private List<BugHistory> history(Object bugId) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("bugId", bugId);
		return historyDao.getBugHistoryByMap(m);
	}

	/** The remarks of the bug's history entries with this operation, sorted. */
	private String remarks(Object bugId, String opertype) {
		// A TreeSet sorts the lines and merges equal ones, so the joined text does not depend on
		// the order the history rows come back in.
		TreeSet<String> found = new TreeSet<String>();
		for (BugHistory h : history(bugId)) {
			if (opertype.equals(h.getOpertype())) {
				// The creator's name is appended as " by ..." only when the entry has one.
				found.add(h.getRemark() + (h.getCreUserName() == null ? "" : " by " + h.getCreUserName()));
			}
		}
		return String.join(" | ", found);
	}

	private String names(JSONObject listAnswer) {
		JSONArray rows = listAnswer.getJSONObject("obj").getJSONArray("data");
		TreeSet<String> s = new TreeSet<String>();
		for (int i = 0; i < rows.size(); i++) {
			// Strips the test prefix, so a row named u + "b2" reads as "b2" in the sorted,
			// space-joined result.
			s.add(rows.getJSONObject(i).getString("bugName").replace(u, ""));
		}
		return String.join(" ", s);
	}

	@Test
	public void submitViewEditAndDeleteABug() throws Exception {
		// x belongs to no project of the user and is refused before any right is checked. d is a
		// member, but role 1 holds only the list right, so d gets the no-access answer.
		assertEquals("该用户没有加入该项目，不能提交缺陷。", submit(x).getString("msg"));
		assertEquals("无权限访问", submit(d).getString("msg"));
		// bugCaseIdStr is a JSON array of case id and name pairs, and the view returns them under
		// bugCase.
		JSONObject made = submit(t, "bugCaseIdStr", "[{\"id\":\"" + u + "c1\",\"name\":\"case one\"}]");
		assertEquals("缺陷提交成功！", made.getString("msg"));
		Bug b = submitted();
		assertEquals(u + "t " + NEW, b.getBugCreUsId() + " " + b.getBugState());

		JSONObject view = call(t, "/bug/getBugById.do", "id", b.getId().toString()).getJSONObject("obj");
		// Display names come from the "name-" prefix set by user(), and bugRole 0 resolves to the
		// name of role 0.
		assertEquals("name-" + u + "t name-" + u + "o name-" + u + "p 项目经理", view.getString("creUserName") + " "
				+ view.getString("appUserName") + " " + view.getString("projectName") + " " + view.getString("bugRoleName"));
		assertEquals("case one", view.getJSONArray("bugCase").getJSONObject(0).getString("caseName"));
		// The first history entry is the creation: its remark names the next handler, o, and its
		// creator is t.
		JSONObject created = view.getJSONArray("histories").getJSONObject(0);
		assertEquals("新建 下一个处理人是 : name-" + u + "o name-" + u + "t", created.getString("opertype") + " "
				+ created.getString("remark") + " " + created.getString("creUserName"));
		assertTrue(view.getBooleanValue("usFlag"));

		String id = b.getId().toString();
		// Editing goes through the same save endpoint with an id. The owner o is refused because
		// only the creator may edit, even though role 0 holds every right.
		assertEquals("当前用户不是缺陷创建人，不能修改！", submit(o, "id", id, "bugLevel", "2").getString("msg"));
		assertEquals("缺陷修改成功！", submit(t, "id", id, "bugLevel", "2").getString("msg"));
		assertEquals("2", bugDao.findSingleEntity(id).getBugLevel());
		// The level change from 1 to 2 is written to history as an edit remark that names both
		// level labels.
		assertEquals("缺陷等级：高 —> 加急 by name-" + u + "t", remarks(b.getId(), "编辑"));
		// update: only the creator, and only a bug of the project whose right was checked
		Bug other = bug(project(u + "q", u + "x").getId(), u + "q1", u + "x", u + "x", "1", "m1", NEW, "新建", new Date());
		// t has rights in p, the bugProId sent, but the id belongs to a bug in x's project q, so
		// the update is refused and the reload below shows the name unchanged.
		assertEquals("无权限访问", call(t, "/bug/update.do", "id", other.getId().toString(), "bugProId", p, "bugName", "x").getString("msg"));
		assertEquals(u + "q1", bugDao.findSingleEntity(other.getId().toString()).getBugName());
		assertEquals("当前用户不是缺陷创建人，不能修改！", call(o, "/bug/update.do", "id", id, "bugProId", p, "bugName", "x").getString("msg"));
		assertTrue(call(t, "/bug/update.do", "id", id, "bugProId", p, "bugName", u + "bug2").getBooleanValue("success"));
		assertEquals(u + "bug2", bugDao.findSingleEntity(id).getBugName());

		// Deletion checks the right first, which d lacks, and then the creator, which o is not, so
		// only t succeeds and findSingleEntity then returns null.
		assertEquals("无权限访问", call(d, "/bug/delete.do", "id", id).getString("msg"));
		assertEquals("当前用户不是缺陷创建人，不能删除", call(o, "/bug/delete.do", "id", id).getString("msg"));
		assertEquals("删除成功", call(t, "/bug/delete.do", "id", id).getString("msg"));
		assertNull(bugDao.findSingleEntity(id));
	}

	@Test
	public void listAndFilterBugs() throws Exception {
		// Each filter picks a different subset: b1 is created by t and handled by o, b2 created by
		// o and handled by t, b3 created and handled by o at a fixed past time. Their levels are
		// 1, 2 and 5.
		bug(p, u + "b1", u + "t", u + "o", "1", "m1", NEW, "新建", new Date());
		bug(p, u + "b2", u + "o", u + "t", "2", "m2", ASSIGNED, "分配", new Date());
		Bug b3 = bug(p, u + "b3", u + "o", u + "o", "5", "m1", ASSIGNED, "分配", Timestamp.valueOf("2020-01-02 10:00:00"));
		String list = "/bug/listBug.do";

		assertEquals("无权限访问", call(x, list, "projectId", p).getString("msg"));
		JSONObject all = call(t, list, "projectId", p);
		assertEquals("b1 b2 b3", names(all));
		assertEquals(3L, (long) all.getJSONObject("obj").getLong("countRows"));
		JSONObject row = all.getJSONObject("obj").getJSONArray("data").getJSONObject(0);
		// In the default order the first row is b3, the bug inserted last, and the row carries the
		// creator's display name.
		assertEquals(u + "b3 name-" + u + "o", row.getString("bugName") + " " + row.getString("creUserName"));
		// allLogUs 1 keeps the bugs t created (b1), 2 the bugs t handles (b2), and 3 either (b1
		// b2); b3 is o's on both counts.
		assertEquals("b1", names(call(t, list, "projectId", p, "allLogUs", "1")));
		assertEquals("b2", names(call(t, list, "projectId", p, "allLogUs", "2")));
		assertEquals("b1 b2", names(call(t, list, "projectId", p, "allLogUs", "3")));
		// Level and state take comma-separated lists, and the unknown state id x adds nothing;
		// bugName also matches a bug's numeric id, as the b3 lookup shows.
		assertEquals("b1 b2", names(call(t, list, "projectId", p, "bugLevel", "1,2")));
		assertEquals("b1 b3", names(call(t, list, "projectId", p, "bugModel", "m1")));
		assertEquals("b2 b3", names(call(t, list, "projectId", p, "bugState", ASSIGNED + ",x")));
		assertEquals("b2", names(call(t, list, "projectId", p, "bugName", "b2")));
		assertEquals("b3", names(call(t, list, "projectId", p, "bugName", b3.getId().toString())));
		// A one-day range holding only b3's fixed creation time leaves out b1 and b2, which were
		// created now.
		assertEquals("b3", names(call(t, list, "projectId", p, "startTime", "2020-01-02", "endTime", "2020-01-02")));
		// By level descending the order is b3 (5), b2 (2), b1 (1), so page 2 of size 1 is b2,
		// while countRows still reports all three matches.
		JSONObject page = call(t, list, "projectId", p, "orderColumn", "bugLevel", "orderType", "desc", "pageIndex", "2",
				"pageSize", "1");
		assertEquals("b2", names(page));
		assertEquals(3L, (long) page.getJSONObject("obj").getLong("countRows"));

		// A crowd-test project that keeps testers' bugs apart: outside the managers, "mine" is what I created
		Project crowd = projectDao.findSingleEntity(p);
		// proType 0 with istestckBug set makes p the crowd-test kind. Afterwards allLogUs 3 for t
		// drops b2, which t only handles, while o still sees all three.
		crowd.setProType("0");
		crowd.setIstestckBug(true);
		projectDao.updateSingleEntity(crowd);
		assertEquals("b1", names(call(t, list, "projectId", p, "allLogUs", "3")));
		assertEquals("b1 b2 b3", names(call(o, list, "projectId", p, "allLogUs", "3")));
	}

	@Test
	public void moveABugThroughItsWorkflow() throws Exception {
		// The submitted bug starts in NEW with o as handler, and its processId is read back for
		// the approval step.
		submit(t);
		Bug b = submitted();
		String id = b.getId().toString();
		// roId 2 lists the project's testers, roId 5 with creUsId lists that creator, and the roId
		// 4 list includes admin.
		JSONObject testers = call(o, "/bug/getUserTestByroIdOrProId.do", "projectId", p, "roId", "2");
		assertEquals(u + "t", testers.getJSONArray("obj").getJSONObject(0).getString("id"));
		assertEquals(u + "t", call(o, "/bug/getUserTestByroIdOrProId.do", "projectId", p, "roId", "5", "creUsId", u + "t")
				.getJSONArray("obj").getJSONObject(0).getString("id"));
		assertTrue(call(o, "/bug/getUserTestByroIdOrProId.do", "projectId", p, "roId", "4").getJSONArray("obj").toJSONString()
				.contains("\"id\":\"admin\""));

		// The step moves the bug from NEW to ASSIGNED with d as the next handler. t is refused
		// because the current handler is o.
		String[] step = { "processId", b.getProcessId(), "workflowDefId", "TCWORKFLOW", "bugId", id, "projectId", p,
				"currentId", NEW, "targetId", ASSIGNED, "targetName", "分配", "bugRole", "1", "bugAppUsId", u + "d" };
		assertEquals("当前用户不是缺陷指定处理人！", call(t, "/bug/getApproveBug.do", step).getString("msg"));
		// Cloned so that step keeps its values. Index 13 holds the value of targetName, so the
		// copy asks for a reject transition with no reject type or reason.
		String[] reject = step.clone();
		reject[13] = "驳回";
		assertEquals("驳回类型或理由不能为空！", call(o, "/bug/getApproveBug.do", reject).getString("msg"));
		// After approval the bug carries the target state's id and name and the new handler d, and
		// history records the move under the target state's name.
		assertEquals("审批成功！", call(o, "/bug/getApproveBug.do", step).getString("msg"));
		Bug moved = bugDao.findSingleEntity(id);
		assertEquals(ASSIGNED + " 分配 " + u + "d", moved.getBugState() + " " + moved.getBugStateName() + " " + moved.getBugAppUsId());
		assertEquals("下一个处理人是 : name-" + u + "d by name-" + u + "o", remarks(id, "分配"));

		List<BugHistory> all = history(id);
		// The history list reports its entry count in obj1, which must equal the DAO's row count.
		assertEquals(all.size(), call(t, "/bugHistory/list.do", "bugId", id).getIntValue("obj1"));
		String h = all.get(0).getId();
		// Deleting a history entry first needs a login and then that the user created the entry;
		// logging in as the entry's own userId passes both checks.
		assertEquals("用户未登录，请登录！", call(new MockHttpSession(), "/bugHistory/delete.do", "id", h).getString("msg"));
		assertEquals("不是创建用户，不能删除该记录！", call(x, "/bugHistory/delete.do", "id", h).getString("msg"));
		assertEquals("删除成功", call(loginAs(all.get(0).getUserId()), "/bugHistory/delete.do", "id", h).getString("msg"));
		assertEquals(all.size() - 1, history(id).size());
	}

	@Test
	public void handOverAppendDescriptionAndLinkCases() throws Exception {
		// b1 is handled by t and b2 by o, so t may hand over only b1, while o as manager may hand
		// over both.
		Bug b1 = bug(p, u + "b1", u + "o", u + "t", "1", "m1", NEW, "新建", new Date());
		Bug b2 = bug(p, u + "b2", u + "o", u + "o", "1", "m1", NEW, "新建", new Date());
		String both = b1.getId() + "," + b2.getId();
		String check = "/bug/getUsProjectApplyRoId.do";
		// The check accepts a bug list only if the user is manager or handler for it; d is
		// neither.
		assertEquals("你不是项目经理或该缺陷处理人，不能移交缺陷!", call(d, check, "bugIds", both, "projectId", p).getString("msg"));
		assertEquals("有权限移交缺陷!", call(t, check, "bugIds", b1.getId().toString(), "projectId", p).getString("msg"));
		assertEquals("有权限移交缺陷!", call(o, check, "bugIds", both, "projectId", p).getString("msg"));
		// the tester hands over only what is his; the manager hands over anything
		call(t, "/bug/upBugAppUser.do", "bugIds", both, "projectId", p, "appUsId", u + "d", "usName", "dev");
		// t's call names both bugs, yet only b1 moves to d and b2 keeps o.
		assertEquals(u + "d " + u + "o", bugDao.findSingleEntity(b1.getId().toString()).getBugAppUsId() + " "
				+ bugDao.findSingleEntity(b2.getId().toString()).getBugAppUsId());
		JSONObject moved = call(o, "/bug/upBugAppUser.do", "bugIds", b2.getId().toString(), "projectId", p, "appUsId",
				u + "d", "usName", "dev");
		// The answer and the history remark use the usName sent, dev, not the stored user name.
		assertEquals("缺陷已成功移交给 dev 用户!", moved.getString("msg"));
		assertEquals(u + "d", bugDao.findSingleEntity(b2.getId().toString()).getBugAppUsId());
		assertEquals("已移交给用户：dev by name-" + u + "o", remarks(b2.getId(), "修改处理人"));
		Bug foreign = bug(project(u + "q", u + "x").getId(), u + "q1", u + "x", u + "x", "1", "m1", NEW, "新建", new Date());
		// Even p's manager is refused for a bug of project q, and that bug's handler stays x.
		assertEquals("你不是项目经理或该缺陷处理人，不能移交缺陷!", call(o, "/bug/upBugAppUser.do", "bugIds", foreign.getId().toString(),
				"projectId", p, "appUsId", u + "d", "usName", "dev").getString("msg"));
		assertEquals(u + "x", bugDao.findSingleEntity(foreign.getId().toString()).getBugAppUsId());

		String desc = "/bug/saveBugDesc.do";
		// Appending a description checks membership first (x fails) and then the right (d fails);
		// the answer's obj1 names the author.
		assertEquals("当前登录用户没有加入该项目，不能追加描述！", call(x, desc, "id", b1.getId().toString(), "desc", "more").getString("msg"));
		assertEquals("无权限访问", call(d, desc, "id", b1.getId().toString(), "desc", "more").getString("msg"));
		JSONObject added = call(t, desc, "id", b1.getId().toString(), "desc", "more");
		assertEquals("name-" + u + "t", added.getJSONObject("obj1").getString("creUserName"));
		assertEquals("more by name-" + u + "t", remarks(b1.getId(), "追加描述"));

		String link = "/bugCase/allSaveBugCase.do";
		// Linking two bugs to two cases writes one row per pair, 2 × 2 = 4 rows in p.
		assertEquals("缺陷用例关联成功!", call(t, link, "projectId", p, "bugIds", both, "caseIds",
				"[{\"id\":\"c1\",\"name\":\"one\"},{\"id\":\"c2\",\"name\":\"two\"}]").getString("msg"));
		BugCase f = new BugCase();
		f.setProjectId(p);
		assertEquals(4, bugCaseDao.findSomeEntity(f).size());
		// An empty case list for b1 removes its two links and leaves b2's two, and b1's history
		// logs the unlink beside the earlier link.
		call(t, link, "projectId", p, "bugIds", b1.getId().toString(), "caseIds", "[]");
		assertEquals(2, bugCaseDao.findSomeEntity(f).size());
		assertEquals("关联用例：one, two by name-" + u + "t", remarks(b2.getId(), "关联用例"));
		assertEquals("关联用例：one, two by name-" + u + "t | 取消关联用例 by name-" + u + "t", remarks(b1.getId(), "关联用例"));
	}

	@Test
	public void statisticsAndTheHourlyCount() throws Exception {
		// p now has two bugs: the submitted one in NEW with model m1, and b2 in ASSIGNED with
		// model m2.
		submit(t);
		bug(p, u + "b2", u + "o", u + "o", "2", "m2", ASSIGNED, "分配", new Date());
		String stats = "/bug/analysisBug.do";
		assertEquals("开始日期不能大于结束日期！", call(o, stats, "projectId", p, "type", "line", "series", "bugState",
				"startTime", "2020-01-02 10:00", "lastTime", "2020-01-01 10:00").getString("msg"));

		// For a column chart by state, category holds the state names and the first series' data
		// holds counts at the same indexes, so each count is read at its name's position.
		JSONObject column = call(o, stats, "projectId", p, "type", "column", "series", "bugState").getJSONObject("obj");
		JSONArray states = column.getJSONArray("category");
		JSONArray counts = column.getJSONArray("data").getJSONObject(0).getJSONArray("data");
		assertEquals(1, counts.getIntValue(states.indexOf("新建")));
		assertEquals(1, counts.getIntValue(states.indexOf("分配")));
		JSONObject byModel = call(o, stats, "projectId", p, "type", "column", "series", "bugModel", "subSeries", "bugState")
				.getJSONObject("obj");
		// Grouping by model gives the models that have bugs plus a trailing all-modules category.
		assertEquals("[\"m1\",\"m2\",\"全部模块\"]", byModel.getJSONArray("category").toJSONString());
		JSONArray pie = call(o, stats, "projectId", p, "type", "pie", "series", "bugModel").getJSONObject("obj")
				.getJSONArray("data");
		// m1 holds one of the two bugs, so its slice is 1 / 2 = 50.0 percent.
		assertEquals("m1 50.0", pie.getJSONObject(0).getString("key") + " " + pie.getJSONObject(0).getDouble("percent"));
		JSONObject table = call(o, stats, "projectId", p, "type", "table", "series", "bugState", "subSeries", "bugModel")
				.getJSONObject("obj");
		// Each table row starts with the model name, so a state's count sits one column to the
		// right of that state's index in xThs; row 1 is m2.
		JSONArray m2 = table.getJSONArray("listXtds").getJSONArray(1);
		assertEquals("m2", m2.getString(0));
		assertEquals(1, m2.getIntValue(1 + table.getJSONArray("xThs").indexOf("分配")));

		// J69: the hourly job stores the counts per state of every open project for the previous hour
		projectAnalysisService.record();
		// The previous hour, formatted and extended with ":00:00", must equal the dataTime that
		// record() stores.
		String hour = StringUtil.sdfLong3.format(StringUtil.getNowDataPreviousHour());
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("projectId", p);
		m.put("dataTime", StringUtil.getFormatDate(hour + ":00:00"));
		List<CountProjectBugstate> rows = countDao.findSomeEntityByMap(m);
		assertEquals(1, rows.size());
		// The stored content is JSON keyed by state name; a state without bugs is stored as 0, as
		// 关闭 shows.
		JSONObject stored = JSONObject.parseObject(rows.get(0).getContentData());
		assertEquals("1 0", stored.getInteger("新建") + " " + stored.getInteger("关闭"));
		// The line chart over the first half of that hour reads the stored row, so the NEW series
		// starts at 1; the loop asserts only that series.
		JSONObject line = call(o, stats, "projectId", p, "type", "line", "series", "bugState", "startTime", hour + ":00",
				"lastTime", hour + ":30").getJSONObject("obj");
		JSONArray lines = line.getJSONArray("data");
		for (int i = 0; i < lines.size(); i++) {
			if ("新建".equals(lines.getJSONObject(i).getString("key"))) {
				assertEquals(1, lines.getJSONObject(i).getJSONArray("data").getIntValue(0));
			}
		}
	}

	@Test
	public void adminArbitrationList() throws Exception {
		// b1 to b3 are in state 3. b1 and b2 are handled by admin and b3 by o, while b4 is handled
		// by admin but sits in NEW.
		bug(p, u + "b1", u + "t", "admin", "1", "m1", "3", "仲裁", new Date());
		bug(p, u + "b2", u + "t", "admin", "2", "m1", "3", "仲裁", new Date());
		bug(p, u + "b3", u + "t", u + "o", "1", "m1", "3", "仲裁", new Date());
		Bug b = bug(p, u + "b4", u + "t", "admin", "1", "m1", NEW, "新建", new Date());
		// bug() sets no role, so b4's bugRole is written with a separate update.
		b.setBugRole("0");
		bugDao.updateSingleEntity(b);
		String list = "/bug/listAdminAppBug.do";
		assertEquals("当前用户不是管理员，不能访问！", call(o, list).getString("msg"));
		// With the project name and level 1 only b1 remains: b2 differs in level, b3 in handler
		// and b4 in state. Without the level filter b1 and b2 remain.
		JSONObject mine = call(loginAs("admin"), list, "projectName", u + "p", "bugLevel", "1");
		assertEquals("b1", names(mine));
		assertEquals(1L, (long) mine.getJSONObject("obj").getLong("countRows"));
		assertEquals("name-" + u + "p", mine.getJSONObject("obj").getJSONArray("data").getJSONObject(0).getString("projectName"));
		assertEquals("b1 b2", names(call(loginAs("admin"), list, "projectName", u + "p")));
	}
}
