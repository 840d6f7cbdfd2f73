/*
 * Checks kisso single sign-on through the web layer with MockMvc. It covers sign-in by token
 * cookie on /loginOk.do, the ask-and-reply sign-in through /proxylogin.do and /login.do, the error
 * branches of both, and a bug-page deep link. A token is made by letting kisso write its cookie
 * into a mock response and taking the value out. A reply is made by having kisso answer the ask
 * and signing the result with a chosen private key. Users and projects are stored directly through
 * the DAOs, with ids prefixed by the run field.
 */
package com.ixvavex.tce.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.baomidou.kisso.AuthToken;
import com.baomidou.kisso.SSOConfig;
import com.baomidou.kisso.SSOHelper;
import com.baomidou.kisso.SSOToken;
import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;

import java.io.FileInputStream;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Single sign-on through kisso (sso.properties): /loginOk.do with and without the token cookie,
 * the proxy sign-in /proxylogin.do → reply → /login.do, and the deep link /bug/toAllSaveOrUpBug.do.
 * Tokens and replies are made here with kisso's own calls and the project's keys, as the sign-in
 * stand-in (stubs/sso) makes them.
 */
public class SignOnTest extends WebTestBase {

	/**
	 * Stores the project that the deep-link test looks up by its remote id.
	 */
	@Resource
	private ProjectDao projectDao;

	/**
	 * A millisecond prefix, so that users and projects from this run do not collide with rows left
	 * by earlier runs.
	 */
	private final String run = "sso" + System.currentTimeMillis();

	/**
	 * registertype picks the landing page: 0 leads to the admin centre and 1 to index page 1.
	 */
	private String addUser(String suffix, short registertype) {
		UserTest u = new UserTest();
		u.setId(run + suffix);
		u.setEmail(run + suffix + "@localhost");
		u.setPassword("pw");
		u.setRegistertype(registertype);
		userTestDao.addSingleEntity(u);
		return u.getId();
	}

	/** The token cookie the sign-in server sets after signing a user in. */
	private Cookie tokenCookie(String uid) {
		// A one-slot array lets the anonymous response below pass the header value out.
		final String[] setCookie = new String[1];
		MockHttpServletRequest req = new MockHttpServletRequest();
		// Keeps only the value of the last header kisso adds, which must be its cookie header for
		// the parsing below to work; the header is not passed on to the mock.
		MockHttpServletResponse resp = new MockHttpServletResponse() {
			@Override
			public void addHeader(String name, String value) {
				setCookie[0] = value;
			}
		};
		SSOHelper.setSSOCookie(req, resp, new SSOToken(req, uid), false);
		// Takes the text between the first '=' and the first ';', so "name=abc; Path=/" yields
		// abc.
		String value = setCookie[0].substring(setCookie[0].indexOf('=') + 1, setCookie[0].indexOf(';'));
		return new Cookie(SSOConfig.getInstance().getCookieName(), value);
	}

	/** The sign-in server's answer to an ask, signed with the given private key. */
	private String reply(String askData, String privateKey) {
		// Turns the ask into a token, whose signature must check out against this application's
		// public key before it is signed again.
		AuthToken at = SSOHelper.replyCiphertext(new MockHttpServletRequest(), askData);
		assertNotNull(at.verify(SSOConfig.getSSOProperties().get("sso.defined.my_public_key")));
		// Signed with the sign-in server's key, the reply is accepted by /login.do; signed with
		// any other key, it gets the error URL.
		at.sign(privateKey);
		return at.encryptAuthToken();
	}

	@Test
	public void j03SignInWithTokenStampsDatesAndOpensTheHomePage() throws Exception {
		String admin = addUser("a", (short) 0);
		MockHttpSession session = new MockHttpSession();
		// With a valid token, the session holds the user and both log dates are set.
		mvc.perform(get("/loginOk.do").session(session).cookie(tokenCookie(admin)))
				.andExpect(redirectedUrl("/toIndex.do#/adminCenter"));
		assertEquals(admin, ((UserTest) session.getAttribute("loginUser")).getId());
		assertNotNull(userTestDao.findSingleEntity(admin).getFirstLogDate());
		assertNotNull(userTestDao.findSingleEntity(admin).getLastLogDate());

		String tester = addUser("t", (short) 1);
		// A tester account, registertype 1, lands on index page 1 instead.
		mvc.perform(get("/loginOk.do").cookie(tokenCookie(tester))).andExpect(redirectedUrl("/toIndex.do#/index/1"));
	}

	@Test
	public void j03ProxySignInAsksAndAcceptsTheServersReply() throws Exception {
		MvcResult ask = mvc.perform(get("/proxylogin.do")).andExpect(view().name("tpls/proxylogin"))
				.andExpect(model().attribute("askurl", "http://localhost:8092/ask"))
				.andExpect(model().attribute("okurl", "http://localhost:8080/login.do"))
				.andExpect(model().attribute("returnUrl", "http://localhost:8092/login?ReturnURL=http://localhost:8080/loginOk.do"))
				.andReturn();
		String askData = (String) ask.getModelAndView().getModel().get("askData");
		// The reply must be posted together with the cookie this ask set.
		Cookie pid = ask.getResponse().getCookie(SSOConfig.getInstance().getAuthCookieName());

		// The sign-in server's private key is read from a properties file, so the reply verifies
		// as coming from the server.
		String replyTxt = reply(askData, new Properties() {{ load(new FileInputStream("stubs/sso/stand-in.properties")); }}
				.getProperty("sso_private_key"));
		mvc.perform(post("/login.do").param("replyTxt", replyTxt).cookie(pid))
				.andExpect(content().string("{\"returl\":\"/loginOk.do\"}"));
	}

	@Test
	public void signInErrorBranches() throws Exception {
		// no token: to the sign-in server, back to /loginOk.do
		mvc.perform(get("/loginOk.do"))
				.andExpect(redirectedUrl("http://localhost:8092/login?ReturnURL=http://localhost:8080/loginOk.do"));
		// a token for nobody in the database: the error page
		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/loginOk.do").session(session).cookie(tokenCookie(run + "-nobody")))
				.andExpect(view().name("/tpls/error/error"));
		// A token for an unknown user must not put anyone into the session.
		assertNull(session.getAttribute("loginUser"));
		// a reply not signed by the sign-in server: the error page's URL
		MvcResult ask = mvc.perform(get("/proxylogin.do")).andReturn();
		// Signed with this application's own private key instead of the server's, so /login.do
		// answers with the error page's URL.
		String forged = reply((String) ask.getModelAndView().getModel().get("askData"), SSOConfig.getSSOProperties().get("sso.defined.my_private_key"));
		mvc.perform(post("/login.do").param("replyTxt", forged).cookie(ask.getResponse().getCookie("pid")))
				.andExpect(content().string("{\"returl\":\"/tpls/error/error.jsp\"}"));
	}

	@Test
	public void j39DeepLinkSignsInWithTheToken() throws Exception {
		String tester = addUser("d", (short) 1);
		Project p = new Project();
		p.setId(run + "p");
		p.setProName(run);
		// The link carries the remote id, and the redirect must use the local id run+p.
		p.setProOldId(run + "old");
		projectDao.addSingleEntity(p);

		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/bug/toAllSaveOrUpBug.do").param("projectId", run + "old").session(session).cookie(tokenCookie(tester)))
				.andExpect(redirectedUrl("/#/projectInner/" + run + "p/createBug/"));
		// Following the link with a token also signs the tester in and stamps the last log date.
		assertEquals(tester, ((UserTest) session.getAttribute("loginUser")).getId());
		assertNotNull(userTestDao.findSingleEntity(tester).getLastLogDate());
	}
}
