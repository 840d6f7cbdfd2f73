/*
 * Checks that each page handler resolves to a real JSP. opens() issues a GET for each parameter
 * value, requires status 200, takes the forwarded URL and checks that it names a file under
 * src/main/webapp. range() supplies numeric selector values plus a leading empty one. The last two
 * tests also check that pages guarded by project permission or administrator rights forward to
 * error pages for a user who lacks them.
 */
package com.ixvavex.tce;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;

import java.io.File;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Every page handler, and each of its bnm/view/flg/type values, opens a JSP of the web root
 * through the view resolver.
 */
public class ViewsTest extends WebTestBase {

	@Resource
	private ProjectDao projectDao;

	/** Opens url with param set to each value ("" leaves it out) and checks that its page exists. */
	private void opens(MockHttpSession session, String url, String param, String... values) throws Exception {
		// With no values given, the loop runs once with an empty value. Callers pass a dummy
		// parameter name such as x for pages that take no selector.
		for (String value : values.length == 0 ? new String[] { "" } : values) {
			// MockMvc does not render JSPs, so the forwarded URL is the page the handler chose.
			// For example, /tpls/login/login.jsp is checked as
			// src/main/webapp/tpls/login/login.jsp, a path relative to the directory the tests run
			// from.
			String page = mvc.perform(get(url).session(session).param(param, value)).andExpect(status().isOk())
					.andReturn().getResponse().getForwardedUrl();
			assertTrue(url + " " + param + "=" + value + " -> " + page, new File("src/main/webapp" + page).isFile());
		}
	}

	/** "" (parameter left out) and from..to */
	private static String[] range(int from, int to) {
		// One slot for each number from 'from' to 'to', plus the leading empty slot. For example,
		// range(1, 6) has 7 entries: the empty one, then 1 to 6.
		String[] values = new String[to - from + 2];
		values[0] = "";
		for (int i = from; i <= to; i++) {
			values[i - from + 1] = String.valueOf(i);
		}
		return values;
	}

	@Test
	public void loginAndLicencePagesOpen() throws Exception {
		MockHttpSession anonymous = new MockHttpSession();
		opens(anonymous, "/loginVW.do", "x");
		opens(anonymous, "/loginPage.do", "x");
		opens(anonymous, "/registerPage.do", "x");
		opens(anonymous, "/licPage.do", "x");
		// A logged-in session that asks for the login page is redirected to the admin centre
		// instead.
		mvc.perform(get("/loginVW.do").session(loginAs("admin"))).andExpect(redirectedUrl("/toIndex.do#/adminCenter"));
	}

	@Test
	public void shellProjectAndSettingsPagesOpen() throws Exception {
		MockHttpSession admin = loginAs("admin");
		opens(admin, "/toIndex.do", "bnm", range(1, 6));
		opens(admin, "/toAtProject.do", "x");
		opens(admin, "/toTcProject.do", "x");
		opens(admin, "/toBothChoicesModel.do", "x");
		opens(admin, "/toAddGroupMemberModel.do", "bnm", range(0, 2));
		// Values are listed by hand here because these selectors take words, not numbers.
		opens(admin, "/project/toAtOrTCProlistPG.do", "flg", "", "tc");
		opens(admin, "/project/toProjectPG.do", "x");
		opens(admin, "/project/toProjectMdView.do", "view", "", "spbug", "injectPro", "addMember1", "addMember2");
		opens(admin, "/toRoleManage.do", "x");
		opens(admin, "/toCustomDefectProcess.do", "x");
		opens(admin, "/toCustomModelProperties.do", "x");
		opens(admin, "/process/toIndex.do", "bnm", range(0, 8));
		opens(admin, "/role/toPage.do", "x");
		opens(admin, "/roleGroup/toPage.do", "type", "toAdd");
		opens(admin, "/dynamicField/toPage.do", "id", "none");
		opens(admin, "/toUpgrade.do", "bnm", range(0, 4));
		opens(admin, "/toMyOrder.do", "x");
		opens(admin, "/helpCenter.do", "bnm", range(0, 18));
		// Each of these controllers exposes toPage.do under its own prefix, so one loop covers
		// them all.
		for (String prefix : new String[] { "/bugCase", "/bugHistory", "/bugFile", "/tce/dynAttrValue", "/projectFile", "/tce/userMobilePhone" }) {
			opens(admin, prefix + "/toPage.do", "x");
		}
	}

	@Test
	public void projectInnerPagesNeedThePermission() throws Exception {
		MockHttpSession admin = loginAs("admin");
		// The admin opens every inner page without a projectId.
		opens(admin, "/toProjectInner.do", "bnm", range(1, 10));
		opens(admin, "/bug/toBugMdView.do", "view", "dfext", "dfexSet", "custCol", "chooseHandler", "connectUsecase");
		opens(admin, "/testCase/toIndex.do", "bnm", range(0, 4));

		Project project = new Project();
		project.setId("vw-p1");
		project.setProName("vw-p1");
		project.setCreUserId("someone");
		// Deleting first lets the insert succeed on reruns where an earlier run left the row.
		projectDao.deleteSingleEntityById("vw-p1");
		projectDao.addSingleEntity(project);
		// The project's creator is someone else and no memberships are added, so asking for
		// bug_manage forwards to the no-authority page. The doubled slash is part of the expected
		// forward.
		mvc.perform(get("/toProjectInner.do").session(admin).param("projectId", "vw-p1").param("permissionCode", "bug_manage"))
				.andExpect(forwardedUrl("//tpls/error/noauthority.jsp"));
	}

	@Test
	public void adminCentreIsForAdministratorsOnly() throws Exception {
		// copyOfRange drops the empty entry at index 0, so bnm takes only 1 to 13, each passed
		// explicitly.
		opens(loginAs("admin"), "/toAdminCenter.do", "bnm", java.util.Arrays.copyOfRange(range(1, 13), 1, 14));
		UserTest tester = new UserTest();
		tester.setId("vw-u1");
		tester.setEmail("vw-u1@example.com");
		// A stored user with registertype 1 is forwarded to the error page where the admin was let
		// in.
		tester.setRegistertype((short) 1);
		// Deleting first keeps a row left by an earlier run from blocking the insert.
		userTestDao.deleteSingleEntityById("vw-u1");
		userTestDao.addSingleEntity(tester);
		mvc.perform(get("/toAdminCenter.do").session(loginAs("vw-u1")).param("bnm", "1"))
				.andExpect(forwardedUrl("/tpls/error/error.jsp"));
	}
}
