/*
 * Drives the test-case file endpoints through the base class helpers: attachments on one case,
 * export column settings and blank templates, export of chosen cases as a zip, and import of cases
 * from an xlsx. Each test inserts its own rows with the DAOs under the per-test prefix u. It then
 * posts requests in the session of owner o or outsider x and checks the JSON msg, the returned
 * bytes or the rows left behind. testCase builds the group tree lazily, so the first case of a
 * test creates 根 and 子 and later cases reuse 子.
 */
package com.ixvavex.tce.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.dao.DynamicFieldDao;
import com.ixvavex.tce.dao.TestCaseDao;
import com.ixvavex.tce.dao.TestCaseGroupDao;
import com.ixvavex.tce.dao.TestCaseStepDao;
import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseGroup;
import com.ixvavex.tce.entity.TestCaseStep;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.junit.Test;

/**
 * J44 case attachments, J46 column settings and template, J47 case export, J48 case import. Project p
 * has the group tree 根 > 子.
 */
public class CaseFilesTest extends FilesBaseTest {

	@Resource private TestCaseGroupDao groupDao;
	@Resource private TestCaseDao caseDao;
	@Resource private TestCaseStepDao stepDao;
	@Resource private DynamicFieldDao dynamicFieldDao;

	/**
	 * Inserts a group of p whose id is u plus the name, so a name can be added only once per test,
	 * and returns that id for use as a parentId; a root group is given parentId "0".
	 */
	private String group(String name, String parentId) {
		TestCaseGroup g = new TestCaseGroup();
		g.setId(u + name);
		g.setProjectId(p);
		g.setName(name);
		g.setParentId(parentId);
		groupDao.addSingleEntity(g);
		return g.getId();
	}

	/** A case by o in group 子 with one step. */
	private String testCase(String name) {
		// 根 and then 子 are created only while 子 is not yet stored, so a second case in the same
		// test joins the existing 子 instead of inserting a duplicate id.
		String child = groupDao.findSingleEntity(u + "子") == null ? group("子", group("根", "0")) : u + "子";
		TestCase c = new TestCase();
		c.setId(u + name);
		c.setProjectId(p);
		c.setGroupId(child);
		c.setName(name);
		// The creator is o, so o passes the creator-only checks on attachments while x, as the
		// first test shows, is refused.
		c.setCreateUserId(u + "o");
		c.setOrderCodeOfProject(1);
		c.setCreateTime(new Date());
		caseDao.addSingleEntity(c);
		TestCaseStep s = new TestCaseStep();
		// One step per case, with id case id plus "s"; the export test expects its title 打开 in the
		// sheet.
		s.setId(u + name + "s");
		s.setCaseId(c.getId());
		s.setOrderCode("1");
		s.setStepTitle("打开");
		s.setStepResult("成功");
		stepDao.addSingleEntity(s);
		return c.getId();
	}

	/**
	 * Posts the file as part f in o's session, with projectId and testcaseId as form fields added
	 * by call.
	 */
	private JSONObject attach(String caseId, String name, byte[] content) throws Exception {
		return call(upload("/testCase/uploadFileForTestcase.do", file("f", name, content)), o, "projectId", p, "testcaseId", caseId);
	}

	@Test
	public void uploadListDownloadAndDeleteCaseAttachments() throws Exception {
		String c = testCase("c1");
		// A name without an extension and one with a refused extension each get their own message.
		assertEquals("文件格式错误！", attach(c, "notes", utf8("x")).getString("msg"));
		assertEquals("文件格式有误！暂时不支持上传此类文件", attach(c, "a.exe", utf8("x")).getString("msg"));
		// With the property set to 1, a body of 1024*1024+1 bytes is refused while the message
		// still names 20M; clearing it in finally keeps the lowered limit out of later uploads in
		// the same JVM.
		System.setProperty("projectfilesize", "1");
		try {
			assertEquals("文件大小不能超过20M", attach(c, "big.txt", new byte[1024 * 1024 + 1]).getString("msg"));
		} finally {
			System.clearProperty("projectfilesize");
		}
		assertEquals("文件保存失败，只有用例创建人才能执行此操作", call(upload("/testCase/uploadFileForTestcase.do",
				file("f", "a.txt", utf8("x"))), x, "projectId", p, "testcaseId", c).getString("msg"));
		assertEquals("上传成功！", attach(c, "记录.txt", utf8("用例附件")).getString("msg"));

		JSONArray list = call(o, "/testCase/listTestCaseFilesByTestcaseId.do", "testcaseId", c).getJSONArray("obj");
		assertEquals(1, list.size());
		String id = list.getJSONObject(0).getString("id");
		// The stored location is filePath joined with saveName, resolved under the upload root by
		// stored, so the deletion below can be checked on disk.
		String path = list.getJSONObject(0).getString("filePath") + list.getJSONObject(0).getString("saveName");
		assertArrayEquals(utf8("用例附件"), bytes(o, "/testCase/downloadTestCaseFile.do", "fileId", id));
		assertEquals("文件删除失败，只有用例创建人才能执行此操作", call(x, "/testCase/deleteTestCaseFile.do", "ids", id).getString("msg"));
		assertEquals("删除成功！", call(o, "/testCase/deleteTestCaseFile.do", "ids", id).getString("msg"));
		// Deleting removes the file on disk as well as the row.
		assertFalse(stored(path).exists());
		assertTrue(call(o, "/testCase/listTestCaseFilesByTestcaseId.do", "testcaseId", c).getJSONArray("obj").isEmpty());
	}

	@Test
	public void columnSettingsAndTemplate() throws Exception {
		// A case-module dynamic field; settings name its column df_ followed by the field id.
		DynamicField f = new DynamicField();
		f.setId(u + "df");
		f.setProjectId(p);
		f.setModule("case");
		f.setName("优先级");
		dynamicFieldDao.addSingleEntity(f);
		// With no saved setting of type 0, the titles hold only 用例组 and 用例名称, while sourceTitle
		// already offers the new field.
		JSONObject setting = call(o, "/impAndExp/getMyExportSetting.do", "projectId", p, "settingType", "0").getJSONObject("obj");
		assertEquals("[用例组, 用例名称]", JSONArray.parseArray(setting.getString("title")).stream()
				.map(t -> ((JSONObject) t).getString("title")).collect(java.util.stream.Collectors.toList()).toString());
		assertTrue(setting.getString("sourceTitle").contains("\"df_" + u + "df\""));

		// Each column is a JSON object with id, title and an optional orderCode; the third is
		// marked onlyExp, and the template below shows such a column is left out of the download.
		String[] titles = { "{\"id\":\"t_name\",\"title\":\"用例名称\",\"orderCode\":\"1\"}",
				"{\"id\":\"df_" + u + "df\",\"title\":\"优先级\",\"orderCode\":\"2\"}",
				"{\"id\":\"t_createUserName\",\"title\":\"创建人\",\"onlyExp\":true}" };
		// Repeated names post several values: two sourceTitle entries and three title entries.
		assertEquals("操作成功！", call(o, "/impAndExp/saveImpAndExpSetting.do", "projectId", p, "settingType", "0", "sourceTitle", titles[0],
				"sourceTitle", titles[1], "title", titles[0], "title", titles[1], "title", titles[2]).getString("msg"));
		setting = call(o, "/impAndExp/getMyExportSetting.do", "projectId", p, "settingType", "0").getJSONObject("obj");
		assertEquals(3, JSONArray.parseArray(setting.getString("title")).size());
		// Saving over o's setting id in x's session is refused as if the setting did not exist.
		assertEquals("操作失败，设置不存在！", call(x, "/impAndExp/saveImpAndExpSetting.do", "id", setting.getString("id"), "projectId", p,
				"settingType", "0", "sourceTitle", titles[0], "title", titles[0]).getString("msg"));

		// Type 0 gives the case template from the saved titles minus the onlyExp column; type 1
		// gives bug headings that do not come from the case setting saved here.
		assertEquals("用例名称\t优先级\n", sheet(bytes(o, "/impAndExp/downLoadExcelTempLate.do", "projectId", p, "settingType", "0")));
		assertEquals("缺陷名称\t处理人\t项目模块\t缺陷类别\t缺陷等级\t出现频率\t缺陷描述\n",
				sheet(bytes(o, "/impAndExp/downLoadExcelTempLate.do", "projectId", p, "settingType", "1")));
	}

	@Test
	public void exportCasesWithAttachmentsAsZip() throws Exception {
		String c1 = testCase("登录");
		testCase("注销");
		attach(c1, "附件.txt", utf8("内容"));
		// expOthersFile 1 puts attachments in the zip and catalogFlag / joins group levels, which
		// is why the sheet shows 根/子; both sourceTitle values are empty objects.
		call(o, "/impAndExp/saveImpAndExpSetting.do", "projectId", p, "settingType", "0", "expOthersFile", "1", "catalogFlag", "/",
				"sourceTitle", "{}", "sourceTitle", "{}", "title", "{\"id\":\"t_groupName\",\"title\":\"用例组\",\"orderCode\":\"1\"}",
				"title", "{\"id\":\"t_name\",\"title\":\"用例名称\",\"orderCode\":\"2\"}",
				"title", "{\"id\":\"tb_stepTitle\",\"title\":\"用例步骤\",\"orderCode\":\"3\"}");
		// Export takes two calls: beforeExpTestCases keeps the chosen case ids and returns a
		// token, and expTestCases receives only that token, so an unknown token is refused.
		String token = call(o, "/impAndExp/beforeExpTestCases.do", "projectId", p, "caseIds", c1).getString("obj");
		assertEquals("操作失败，参数获取失败!", call(o, "/impAndExp/expTestCases.do", "projectId", p, "token", "wrong").getString("msg"));

		// another export's workbook in the same folder is left alone
		File other = stored("/testcaseFile/用例导出.xlsx");
		Files.write(other.toPath(), utf8("x"));
		Map<String, byte[]> zip = unzip(bytes(o, "/impAndExp/expTestCases.do", "projectId", p, "token", token));
		assertTrue(other.delete());
		// Only c1 was chosen, so the zip holds the workbook and c1's one attachment; 注销 appears
		// nowhere.
		assertEquals(2, zip.size());
		Map<String, String> names = new TreeMap<String, String>();
		for (String name : zip.keySet()) {
			// Attachment entries look like 登录/<digits>-附件.txt; masking the digits after the slash
			// with # makes the names comparable, and the TreeMap maps each masked name back to the
			// real one.
			names.put(name.replaceAll("/\\d+-", "/#-"), name);
		}
		assertEquals("[用例导出导出.xlsx, 登录/#-附件.txt]", names.keySet().toString());
		assertArrayEquals(utf8("内容"), zip.get(names.get("登录/#-附件.txt")));
		// A 附件 column follows the saved titles and holds the case's attachment folder, here 登录/.
		assertEquals("用例组\t用例名称\t用例步骤\t附件\n根/子\t登录\t打开\t登录/\n", sheet(zip.get("用例导出导出.xlsx")));
	}

	@Test
	public void importCasesFromExcel() throws Exception {
		group("子", group("根", "0"));
		DynamicField f = new DynamicField();
		f.setId(u + "date");
		f.setProjectId(p);
		f.setModule("case");
		f.setName("日期");
		f.setDisplayType("Date");
		dynamicFieldDao.addSingleEntity(f);
		String[] head = { "用例组", "用例名称", "用例步骤", "预期结果", "日期" };
		String[] ids = { "t_groupName", "t_name", "tb_stepTitle", "tb_stepResult", "df_" + u + "date" };
		// A flat name/value list, grown below by one title pair per column so the saved titles
		// match the header row in order.
		List<String> setting = new ArrayList<String>(Arrays.asList("projectId", p, "settingType", "0", "sourceTitle", "{}", "sourceTitle", "{}"));
		for (int i = 0; i < head.length; i++) { // saved without a catalogFlag: ";" applies
			setting.addAll(Arrays.asList("title", "{\"id\":\"" + ids[i] + "\",\"title\":\"" + head[i] + "\"}"));
		}
		call(o, "/impAndExp/saveImpAndExpSetting.do", setting.toArray(new String[0]));
		String url = "/impAndExp/uploadFileForTestcase.do";
		// c1 in 根;子 with a date, then a row with blank group and name that adds a second step to
		// c1, then c2 in 根 with no steps.
		byte[] ok = xlsx(head, new String[] { "根;子", "c1", "s1", "r1", "2017-12-23" }, new String[] { null, null, "s2", "r2" },
				new String[] { "根", "c2" });
		// Extension checks run as for attachments; the size refusal has its own text.
		assertEquals("文件格式错误！", call(upload(url, file("file", "cases", ok)), o, "projectId", p).getString("msg"));
		assertEquals("文件格式有误！暂时不支持上传此类文件", call(upload(url, file("file", "c.sql", ok)), o, "projectId", p).getString("msg"));
		System.setProperty("projectfilesize", "1");
		try {
			assertEquals("文件太大！", call(upload(url, file("file", "c.xlsx", new byte[1024 * 1024 + 1])), o, "projectId", p).getString("msg"));
		} finally {
			System.clearProperty("projectfilesize");
		}
		// Each entry is a header plus one row: a blank group, a path whose second level does not
		// exist, and a date not in the form the message names; each is refused with the message at
		// the same index.
		String[][][] bad = { { head, { null, "c" } }, { head, { "根;无", "c" } }, { head, { "根", "c", null, null, "12/23" } } };
		String[] refusals = { "用例组不能为空！！", "找不到用例组，请检查用例组是否正确！！", "自定义属性日期类型错误，格式为2017-12-23" };
		for (int i = 0; i < bad.length; i++) {
			assertEquals(refusals[i], call(upload(url, file("file", "c.xlsx", xlsx(bad[i]))), o, "projectId", p).getString("msg"));
		}

		// The read-back finds only c1 and c2, so none of the refused uploads left a case behind.
		assertEquals("操作成功！", call(upload(url, file("file", "c.xlsx", ok)), o, "projectId", p).getString("msg"));
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("projectId", p);
		Map<String, String> got = new TreeMap<String, String>();
		for (TestCase c : caseDao.findSomeEntityByMap(m)) {
			Map<String, Object> s = new HashMap<String, Object>();
			s.put("caseId", c.getId());
			s.put("orderby", "orderCode");
			StringBuilder steps = new StringBuilder();
			for (TestCaseStep step : stepDao.findSomeEntityByMap(s)) {
				steps.append(" ").append(step.getStepTitle()).append(">").append(step.getStepResult());
			}
			// Each case maps to its group id without the prefix plus its steps in orderCode order,
			// e.g. c1 gives 子 s1>r1 s2>r2 and c2, stepless, gives 根.
			got.put(c.getName(), c.getGroupId().replace(u, "") + steps);
		}
		assertEquals("{c1=子 s1>r1 s2>r2, c2=根}", got.toString());
	}
}
