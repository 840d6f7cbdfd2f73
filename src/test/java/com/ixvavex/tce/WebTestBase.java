package com.ixvavex.tce;

import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.UserTest;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program's two Spring contexts over the test database, with MockMvc on the DispatcherServlet.
 * A session that has passed the licence check holds loginUser: loginAs puts a stored user there.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class WebTestBase {

	@Autowired
	protected WebApplicationContext wac;

	@Resource
	protected UserTestDao userTestDao;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	protected MockHttpSession loginAs(String userId) {
		UserTest user = userTestDao.findSingleEntity(userId);
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("loginUser", user);
		return session;
	}
}
