/*
 * Tests registration, self-service profile and password changes, and the admin's user management
 * through MockMvc, then checks stored rows through userTestDao. Passwords are hashed with the same
 * Shiro DefaultPasswordService the tests use to check them, so a hash written by the server must
 * be readable by passwordsMatch. The injected SecurityManager authenticates directly, without
 * HTTP, to prove which password the realm accepts after a change. Each test makes its own accounts
 * from the run suffix.
 */
package com.ixvavex.tce.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.entity.UserTest;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.mgt.SecurityManager;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Accounts: registration (J05, without the mail), own profile and password (J07), the admin's user
 * management (J08).
 */
public class UserAccountTest extends WebTestBase {

	private final String run = Long.toString(System.nanoTime() % 1000000000L, 36);

	/**
	 * Used both to write the stored hash for users made here and to check hashes the server wrote.
	 * encryptPassword adds a random salt, so the same password hashes differently each time and
	 * only passwordsMatch can compare.
	 */
	private final DefaultPasswordService passwords = new DefaultPasswordService();

	@Resource
	private SecurityManager securityManager;

	/**
	 * Inserts a user whose password is the hash of "pw"; the e-mail is taken as given.
	 */
	private UserTest user(String id, String email) {
		UserTest u = new UserTest();
		u.setId(id);
		u.setEmail(email);
		u.setPassword(passwords.encryptPassword("pw"));
		u.setUserName(id);
		u.setRegistertype((short) 2);
		u.setCreateTime(new Date());
		userTestDao.addSingleEntity(u);
		return u;
	}

	@Test
	public void registerWithTheMailedCode() throws Exception {
		String email = "r" + run + "@t.cn";
		MockHttpSession session = new MockHttpSession();
		// Registration expects the session's escode attribute to be the e-mail followed by the
		// code sent as ecode, here email + "1234".
		session.setAttribute("escode", email + "1234");
		mvc.perform(post("/registerUser.do").session(session).param("email", email).param("password", "p1").param("ecode", "1234"))
				.andExpect(jsonPath("$.success").value(true));
		UserTest stored = userTestDao.queryUserTestByEmail(email);
		// The stored value must verify against "p1" and must not be "p1" itself, so only a hash is
		// kept.
		assertTrue(passwords.passwordsMatch("p1", stored.getPassword()));
		assertFalse("p1".equals(stored.getPassword()));
		assertEquals(stored.getId(), userTestDao.queryUserTestById(stored.getId()).getId());
		assertNull(userTestDao.queryUserTestByEmail("none" + email));

		// A fresh, matching code is set so that the existing e-mail is the only reason the second
		// registration can fail.
		session.setAttribute("escode", email + "5678");
		mvc.perform(post("/registerUser.do").session(session).param("email", email).param("password", "p2").param("ecode", "5678"))
				.andExpect(jsonPath("$.msg").value("email 帐号已经存在"));
	}

	@Test
	public void profileAndPassword() throws Exception {
		user("acu-p-" + run, "acu-p-" + run + "@t.cn");
		MockHttpSession session = loginAs("acu-p-" + run);
		mvc.perform(post("/ustest/getUserTestInfo.do").session(session)).andExpect(jsonPath("$.obj.email").value("acu-p-" + run + "@t.cn"));
		// newPassword and oPassword differ, so the request fails before the current password is
		// checked; the next request sends a wrong current password with matching new ones.
		mvc.perform(post("/ustest/userEditPassword.do").session(session).param("password", "pw").param("newPassword", "a").param("oPassword", "b"))
				.andExpect(jsonPath("$.msg").value("两次输入密码不一样!"));
		mvc.perform(post("/ustest/userEditPassword.do").session(session).param("password", "bad").param("newPassword", "a").param("oPassword", "a"))
				.andExpect(jsonPath("$.msg").value("passwordError"));
		mvc.perform(post("/ustest/userEditPassword.do").session(session).param("password", "pw").param("newPassword", "a").param("oPassword", "a"))
				.andExpect(jsonPath("$.success").value(true));
		assertTrue(passwords.passwordsMatch("a", userTestDao.findSingleEntity("acu-p-" + run).getPassword()));

		// The realm checks a submitted password against the stored hash
		securityManager.authenticate(new UsernamePasswordToken("acu-p-" + run + "@t.cn", "a"));
		try {
			// The old password must now be rejected; if authenticate returns instead of throwing,
			// the assertTrue(false) fails the test.
			securityManager.authenticate(new UsernamePasswordToken("acu-p-" + run + "@t.cn", "pw"));
			assertTrue("old password accepted", false);
		} catch (AuthenticationException expected) {
		}
	}

	@Test
	public void adminManagesUsers() throws Exception {
		MockHttpSession admin = loginAs("admin");
		String email = "acu-a-" + run + "@t.cn";
		mvc.perform(post("/ustest/addUser.do").session(admin).param("email", email).param("userName", "n").param("type", "1").param("password", "x"))
				.andExpect(jsonPath("$.success").value(true));
		// Same e-mail without a type: the duplicate e-mail is refused.
		mvc.perform(post("/ustest/addUser.do").session(admin).param("email", email).param("userName", "n").param("password", "x"))
				.andExpect(jsonPath("$.msg").value("email 帐号已经存在"));
		UserTest added = userTestDao.queryUserTestByEmail(email);
		assertEquals(Integer.valueOf(1), added.getUserType());

		// The list filters by e-mail pattern and type, and counts what it filters
		mvc.perform(post("/ustest/list.do").session(admin).param("email", "acu-a-" + run).param("userType", "1"))
				.andExpect(jsonPath("$.obj.countRows").value(1)).andExpect(jsonPath("$.obj.data[0].id").value(added.getId()));
		mvc.perform(post("/ustest/list.do").session(admin).param("email", "acu-a-" + run).param("userType", "0"))
				.andExpect(jsonPath("$.obj.countRows").value(0));

		// Toggling the state leaves userState at 1 for this new account.
		mvc.perform(post("/ustest/editState.do").session(admin).param("id", added.getId())).andExpect(jsonPath("$.success").value(true));
		assertEquals(Integer.valueOf(1), userTestDao.findSingleEntity(added.getId()).getUserState());
		// The reply is read as UTF-8 because the message is not ASCII. The message prefix is
		// stripped, leaving only the generated password, which must be 8 characters long and match
		// the stored hash.
		String reset = JsonPath.read(mvc.perform(post("/ustest/resettingPassword.do").session(admin).param("id", added.getId()))
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.msg").toString().replace("重置成功！密码为:", "");
		assertEquals(8, reset.length());
		assertTrue(passwords.passwordsMatch(reset, userTestDao.findSingleEntity(added.getId()).getPassword()));
		// 3 is refused as a project count while 12 is accepted in the next request.
		mvc.perform(post("/ustest/editUserTestType.do").session(admin).param("id", added.getId()).param("canCreateProject", "3"))
				.andExpect(jsonPath("$.msg").value("可创建项目数输入错误！"));
		mvc.perform(post("/ustest/editUserTestType.do").session(admin).param("id", added.getId()).param("canCreateProject", "12")
				.param("joinProjectMaxPeople", "2").param("userType", "1")).andExpect(jsonPath("$.msg").value("操作成功"));
		assertEquals(2, userTestDao.findSingleEntity(added.getId()).getJoinProjectMaxPeople());
		// Changing the account's limits also records an order for the user, and its content
		// appears in the admin's order list.
		mvc.perform(post("/order/list.do").session(admin).param("email", "acu-a-" + run))
				.andExpect(jsonPath("$.obj.data[0].orderContent").value("增加项目数*7 修改项目成员规格为0-50"));
		mvc.perform(post("/ustest/getUserTestById.do").session(admin).param("id", added.getId()))
				.andExpect(jsonPath("$.obj.email").value(email)).andExpect(jsonPath("$.obj.listProject.length()").value(0));

		// Not for other users
		user("acu-n-" + run, "acu-n-" + run + "@t.cn");
		// A user made with no admin rights is refused the user list.
		mvc.perform(post("/ustest/list.do").session(loginAs("acu-n-" + run))).andExpect(jsonPath("$.msg").value("你没有操作权限！"));
	}
}
