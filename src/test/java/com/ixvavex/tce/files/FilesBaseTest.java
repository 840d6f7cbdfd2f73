/*
 * Shared setup and request helpers for the file tests. Before each test it builds fresh data under
 * a new prefix u: users o and x, project p created by o on TCWORKFLOW, o's approved membership
 * with role 0, and logged-in sessions for both. Role 0 and its permission group have fixed ids and
 * are inserted only when missing, so later tests share them. Requests go through send, which
 * attaches the session and name/value pairs; call, bytes, sheet and unzip turn the raw response
 * into JSON, bytes, sheet text or zip entries.
 */
package com.ixvavex.tce.files;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * Data for the file jobs: per test a user o who owns project p (built-in workflow, role 0 with every
 * permission) and a user x outside it; files as multipart parts; answers as JSON, bytes, xlsx or zip.
 */
public abstract class FilesBaseTest extends WebTestBase {

	/**
	 * Used both as the id of the role-permission row and as p's proRolesId, which ties p to role
	 * 0's permissions.
	 */
	private static final String GROUP = "ft-group";

	@Resource protected ProjectDao projectDao;
	@Resource private UserApplyProjectDao uapDao;
	@Resource private UserApplyProjectRoleDao uaprDao;
	@Resource private RoleDao roleDao;
	@Resource private RelationGroupRoleDao rgrDao;
	@Resource private IProcessService processService;

	/** Unique per test, so that reruns on the same database do not collide. */
	protected String u;
	protected String p;
	protected MockHttpSession o, x;

	@Before
	public void setUpData() {
		u = "ft" + Long.toString(System.nanoTime(), 36);
		// Called on every run before p is stored, since p names TCWORKFLOW as its process.
		processService.registerTcProcess();
		// Fixed ids, so the role and group rows are inserted once and reused by every later test
		// on the same database.
		if (roleDao.findSingleEntity("0") == null) {
			Role r = new Role();
			r.setId("0");
			r.setName("项目经理");
			roleDao.addSingleEntity(r);
		}
		if (rgrDao.findSingleEntity(GROUP) == null) {
			RelationGroupRole g = new RelationGroupRole();
			g.setId(GROUP);
			g.setGroupId(GROUP);
			g.setRoleId("0");
			g.setPermissionCode("131070"); // bits 1-16
			rgrDao.addSingleEntity(g);
		}
		user(u + "o");
		user(u + "x");
		p = u + "p";
		Project pr = new Project();
		pr.setId(p);
		pr.setProName("项目" + p);
		pr.setCreUserId(u + "o");
		pr.setProType("1");
		pr.setProState("10");
		pr.setProcessId("TCWORKFLOW");
		pr.setProRolesId(GROUP);
		pr.setProModel("m1;m2");
		pr.setCreateTime(new Date());
		projectDao.addSingleEntity(pr);
		// Only o joins p, with state 1 and role 0; x gets no membership, which the refusals for x
		// in the subclasses rely on.
		UserApplyProject a = new UserApplyProject();
		a.setId(p + "-o");
		a.setProjectId(p);
		a.setUserId(u + "o");
		a.setState(1);
		uapDao.addSingleEntity(a);
		UserApplyProjectRole r = new UserApplyProjectRole();
		r.setId(a.getId());
		r.setUserApplyProjectId(a.getId());
		r.setRoleId("0");
		uaprDao.addSingleEntity(r);
		// Sessions are made only after all rows exist.
		o = loginAs(u + "o");
		x = loginAs(u + "x");
	}

	private void user(String id) {
		UserTest t = new UserTest();
		t.setId(id);
		t.setEmail(id + "@ft.test");
		t.setUserName("name-" + id);
		t.setRegistertype((short) 1);
		t.setUserState(1);
		userTestDao.addSingleEntity(t);
	}

	protected static MockMultipartFile file(String part, String name, byte[] content) {
		return new MockMultipartFile(part, name, "application/octet-stream", content);
	}

	protected static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** A multipart request with these files. */
	protected static MockMultipartHttpServletRequestBuilder upload(String url, MockMultipartFile... files) {
		MockMultipartHttpServletRequestBuilder b = multipart(url);
		for (MockMultipartFile f : files) {
			b.file(f);
		}
		return b;
	}

	/** Posts name/value pairs in the given session; the raw response. */
	protected MockHttpServletResponse send(MockHttpServletRequestBuilder request, MockHttpSession session, String... params)
			throws Exception {
		request.session(session);
		// Params are taken in pairs, so an odd count fails on params[i + 1]; a name may repeat to
		// post several values.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn().getResponse();
	}

	protected JSONObject call(MockHttpServletRequestBuilder request, MockHttpSession session, String... params) throws Exception {
		return JSON.parseObject(send(request, session, params).getContentAsString(StandardCharsets.UTF_8));
	}

	protected JSONObject call(MockHttpSession session, String url, String... params) throws Exception {
		return call(post(url), session, params);
	}

	protected byte[] bytes(MockHttpSession session, String url, String... params) throws Exception {
		return send(post(url), session, params).getContentAsByteArray();
	}

	protected static File stored(String relativePath) {
		// Plain concatenation with the upload root from FileUtil; no separator is added between
		// the two.
		return new File(FileUtil.getUpLoadFilePath() + relativePath);
	}

	/** An xlsx whose first sheet holds these rows (the first is the header). */
	protected static byte[] xlsx(String[]... rows) throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("s");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// Null cells are never created, so blanks in the import rows are missing cells
				// rather than empty strings.
				if (rows[r][c] != null) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return out.toByteArray();
	}

	/** The first sheet of an xlsx as rows of tab-joined cell texts. */
	protected static String sheet(byte[] xlsx) throws Exception {
		StringBuilder s = new StringBuilder();
		try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			for (Row row : wb.getSheetAt(0)) {
				StringBuilder line = new StringBuilder();
				// getLastCellNum is one past the last cell index, so gaps print as empty texts,
				// e.g. a two-cell header gives 用例名称\t优先级\n.
				for (int c = 0; c < row.getLastCellNum(); c++) {
					line.append(c > 0 ? "\t" : "").append(row.getCell(c) == null ? "" : row.getCell(c).toString());
				}
				s.append(line).append('\n');
			}
		}
		return s.toString();
	}

	/** The entries of a zip: path -> content. */
	protected static Map<String, byte[]> unzip(byte[] zip) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// Entry names are decoded as UTF-8 so the Chinese paths of the export come through.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), StandardCharsets.UTF_8)) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// read returns -1 at the end of each entry, ending the copy; the LinkedHashMap
				// keeps zip order.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				entries.put(e.getName(), out.toByteArray());
			}
		}
		return entries;
	}
}
