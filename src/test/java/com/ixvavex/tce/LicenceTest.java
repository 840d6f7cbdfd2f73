/*
 * Runs integration tests of the licence path while the licence is refused. They start the context
 * listener against the test context, query CheckControl directly, and drive login, logout and the
 * licence file handlers through MockMvc. The static ManageUser online list is shared by all
 * callers and is emptied before it is exercised.
 */
package com.ixvavex.tce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fenrovex.common.InitServletContextListener;
import com.ixvavex.lic.service.CheckControl;
import com.ixvavex.lic.service.ManageUser;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.annotation.Resource;
import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.context.WebApplicationContext;

/**
 * The licence check against the refusing stand-in of stubs/licence: the program starts without
 * registering, login answers the code's refusal, and the licence files and the online list work.
 */
public class LicenceTest extends WebTestBase {

	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;

	@Test
	public void startRefusesTheLicenceAndRegistersNothing() {
		// Registers the test context under the standard root attribute, so code that fetches the
		// web application context from the servlet context finds this one.
		wac.getServletContext().setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
		// Counting workflow definitions beforehand lets the test show afterwards that startup
		// added none.
		int definitions = workflowDefinitionDao.findSomeEntity(null).size();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture what startup prints. The finally block
		// restores it even if the listener throws.
		System.setOut(new PrintStream(printed));
		try {
			new InitServletContextListener().contextInitialized(new ServletContextEvent(wac.getServletContext()));
		} finally {
			System.setOut(out);
		}
		// The refusal at startup is visible only through this printed line.
		assertTrue(printed.toString().contains("非法Lic 初始化失败"));
		assertEquals(definitions, workflowDefinitionDao.findSomeEntity(null).size());
	}

	@Test
	public void checksRefuseOnTheStandIn() throws Exception {
		CheckControl check = CheckControl.getInstance();
		assertFalse(check.checkLicenseAvaliable());
		// These checks report refusal as numbers, -1 and 1, rather than as booleans, so each
		// caller compares against its own value.
		assertEquals(-1, check.CheckLiscence(new MockHttpServletRequest()));
		assertEquals(1, check.checkLicenseIsAvaliable());
		assertFalse(check.checkLicenseNumAvaliable("10.0.0.1", "s", "u"));

		// With the licence refused, login fails with the licence message even for stored
		// credentials.
		mvc.perform(post("/loginTCE.do").param("email", "admin@localhost").param("password", "admin"))
				.andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.msg").value("license 非法，请联系管理员！"));
	}

	@Test
	public void onlineListReplacesASessionAndRemovesByAddressOrSession() throws Exception {
		// The list is static and shared by every test, so it is cleared first.
		ManageUser.list.clear();
		ManageUser.addUser("a1", "s1", "one");
		// A second entry with the same session id, s1, replaces the first: one entry remains, and
		// its address is a2.
		ManageUser.addUser("a2", "s1", "one again");
		assertEquals(1, ManageUser.list.size());
		assertEquals("a2", ManageUser.list.get(0)[0]);
		ManageUser.addUser("a3", "s3", "three");
		// removeUser matches on the address. removeUserBySessionId matches on the session id and
		// returns the address it removed, here a3.
		ManageUser.removeUser("a2");
		assertEquals("a3", ManageUser.removeUserBySessionId("s3"));
		assertTrue(ManageUser.list.isEmpty());

		MockHttpSession session = loginAs("admin");
		ManageUser.addUser("127.0.0.1", session.getId(), "admin");
		// Logging out removes the session's entry from the online list, drops its loginUser
		// attribute and redirects to the login page.
		mvc.perform(get("/logOut.do").session(session)).andExpect(redirectedUrl("/loginVW.do"));
		assertTrue(ManageUser.list.isEmpty());
		assertEquals(null, session.getAttribute("loginUser"));
	}

	@Test
	public void licenceFileIsStoredAndTheRequestNeedsNumbers() throws Exception {
		mvc.perform(multipart("/uploadLicFile.do").file(new MockMultipartFile("file", "a.lic", null, "LIC".getBytes())))
				.andExpect(jsonPath("$.success").value(true));
		// Whatever the client file name, the upload is stored under this fixed name in
		// WEB-INF/lisr of the web root. It is deleted afterwards so later runs find no file.
		File stored = new File(wac.getServletContext().getRealPath("") + "/WEB-INF/lisr/TestCenterEnterprise.lic");
		assertEquals("LIC", new String(Files.readAllBytes(stored.toPath())));
		stored.delete();

		// A person value that is not a number fails validation with the validation-error message.
		mvc.perform(post("/applyLicFile.do").param("person", "x").param("time", "30"))
				.andExpect(jsonPath("$.msg").value("参数校验出错"));
		// the request file comes from a Windows program that no machine here has
		mvc.perform(post("/applyLicFile.do").param("person", "5").param("time", "30"))
				.andExpect(view().name("newVersion2/404"));
	}
}
