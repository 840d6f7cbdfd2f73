/*
 * Drives the user, device and order SOAP endpoints through a client and checks the rows they leave
 * in sys_usertest, sys_user_mobile_phone, sys_user_apply_project and sys_order. Users and devices
 * are built as remote model objects. Orders are first stored locally through OrderDao, then read
 * or confirmed over SOAP. The list-user sync finishes after its reply, so that test polls the
 * database before checking. The payment test encrypts a code with AES and sets two system
 * properties around one call, clearing them afterwards.
 */
package com.ixvavex.tce.soap;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvavex.tce.dao.OrderDao;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.webservice.model.Order;
import com.ixvavex.webservice.model.USMobilePhone;
import com.ixvavex.webservice.model.User;
import com.ixvavex.webservice.service.SyncUserService;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** J66, J67: the remote server pushes users and devices, reads and confirms orders (SyncUserService). */
public class SyncUserServiceTest extends AbstractSoapTest {

	/**
	 * Stores local orders directly, so the order endpoints have rows to read and confirm.
	 */
	@Resource
	private OrderDao orderDao;

	private SyncUserService service() {
		return client(SyncUserService.class, "syncUserService");
	}

	/**
	 * A remote user whose e-mail is derived from the id, so users with different ids get different
	 * addresses.
	 */
	private static User user(String id) {
		User u = new User();
		u.setId(id);
		u.setEmail(id + "@soap.test");
		u.setUserName("remote " + id);
		u.setPassword("pw");
		u.setRegistertype((short) 1);
		u.setCreateTime(new Date());
		return u;
	}

	/**
	 * A remote device for a user; brand is the field the tests change to detect an update.
	 */
	private static USMobilePhone phone(String id, String userId, String brand) {
		USMobilePhone m = new USMobilePhone();
		m.setId(id);
		m.setUserId(userId);
		m.setMobbrand(brand);
		m.setSysVersion("12");
		m.setCreateTime(new Date());
		return m;
	}

	/**
	 * Reads one column of the row with that id as text.
	 */
	private String column(String sql, String id) {
		return jdbc.queryForObject(sql, String.class, id);
	}

	@Test // J66 syncListUser (runs after the reply): new users are added with their devices, known ones updated
	public void syncListUser() throws Exception {
		String p = uid("slu");
		UserTest known = newUser(p + "k");
		// Same id and e-mail as the stored user but a new name, so the sync must treat it as known
		// and update it.
		User changed = user(known.getId());
		changed.setEmail(known.getEmail());
		changed.setUserName("renamed");
		User added = user(p + "n");
		added.setListUSMobilePhone(Collections.singletonList(phone(p + "m", added.getId(), "brandA")));
		assertFlag(true, service().syncListUser(asList(changed, added)));
		// The sync runs after the reply, so this polls up to 100 times at 100 ms (about 10
		// seconds) until the new user appears; if it never does, the asserts below fail.
		for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM sys_usertest WHERE id = ?", added.getId()) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("renamed", column("SELECT userName FROM sys_usertest WHERE id = ?", known.getId()));
		assertEquals(added.getEmail(), column("SELECT email FROM sys_usertest WHERE id = ?", added.getId()));
		assertEquals("brandA", column("SELECT mobbrand FROM sys_user_mobile_phone WHERE id = ?", p + "m"));
	}

	@Test // J66 syncUpdateUser: the named columns of a known user
	public void syncUpdateUser() {
		String id = newUser(uid("upu")).getId();
		// Only the keys in the map are written, and other columns are left as they were.
		Map<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("tel", "010-1234");
		map.put("companyName", "ACME");
		assertFlag(true, service().syncUpdateUser(map));
		assertEquals("010-1234", column("SELECT tel FROM sys_usertest WHERE id = ?", id));
		assertEquals("ACME", column("SELECT companyName FROM sys_usertest WHERE id = ?", id));
	}

	@Test // J66 syncRegisterUser: the new user gets the memberships they were invited to by e-mail
	public void syncRegisterUser() {
		String p = uid("reg");
		String inviter = newUser(p + "i").getId();
		User user = user(p + "u");
		// An invitation stored with the e-mail as userId and state 0, as if sent before the user
		// existed.
		jdbc.update("INSERT INTO sys_user_apply_project (id, userId, projectId, state, approveUser) VALUES (?, ?, ?, 0, ?)",
				p + "a", user.getEmail(), p + "P", inviter);
		assertFlag(true, service().syncRegisterUser(user));
		assertEquals(user.getEmail(), column("SELECT email FROM sys_usertest WHERE id = ?", user.getId()));
		// After registration, the invitation's userId is the new user's id and its state is 1.
		assertEquals(user.getId(), column("SELECT userId FROM sys_user_apply_project WHERE id = ?", p + "a"));
		assertEquals(1, count("SELECT state FROM sys_user_apply_project WHERE id = ?", p + "a"));
	}

	@Test // J66 syncUserMobulePhone: a new device is added, a known one updated
	public void syncUserMobulePhone() {
		String p = uid("mob");
		String userId = newUser(p).getId();
		assertFlag(true, service().syncUserMobulePhone(phone(p + "m", userId, "brandA")));
		assertEquals(userId, column("SELECT userId FROM sys_user_mobile_phone WHERE id = ?", p + "m"));
		// Same device id with another brand: the user still has one device, now with brandB.
		assertFlag(true, service().syncUserMobulePhone(phone(p + "m", userId, "brandB")));
		assertEquals(1, count("SELECT COUNT(*) FROM sys_user_mobile_phone WHERE userId = ?", userId));
		assertEquals("brandB", column("SELECT mobbrand FROM sys_user_mobile_phone WHERE id = ?", p + "m"));
	}

	@Test // J66 syncUserMobulePhoneByMap: the named columns of a device
	public void syncUserMobulePhoneByMap() {
		String p = uid("mbm");
		assertFlag(true, service().syncUserMobulePhone(phone(p + "m", newUser(p).getId(), "brandA")));
		Map<String, Object> map = new HashMap<>();
		map.put("id", p + "m");
		map.put("netType", "5G");
		assertFlag(true, service().syncUserMobulePhoneByMap(map));
		assertEquals("5G", column("SELECT netType FROM sys_user_mobile_phone WHERE id = ?", p + "m"));
		// Columns not in the map, such as the brand, keep their values.
		assertEquals("brandA", column("SELECT mobbrand FROM sys_user_mobile_phone WHERE id = ?", p + "m"));
	}

	@Test // J66 syncDeleteUserMobulePhone
	public void syncDeleteUserMobulePhone() {
		String p = uid("mbd");
		assertFlag(true, service().syncUserMobulePhone(phone(p + "m", newUser(p).getId(), "brandA")));
		assertFlag(true, service().syncDeleteUserMobulePhone(p + "m"));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_user_mobile_phone WHERE id = ?", p + "m"));
	}

	/**
	 * Stores an unpaid order (status 0) whose projectNumberSpec of 5 raises the buyer's project
	 * quota by 5 once it is paid.
	 */
	private com.ixvavex.tce.entity.Order order(String id, String userId) {
		com.ixvavex.tce.entity.Order o = new com.ixvavex.tce.entity.Order();
		o.setId(id);
		o.setUserId(userId);
		o.setOrderNumber("N" + id);
		o.setOrderContent("项目数 +5");
		o.setOrderPrice(new BigDecimal("50.00"));
		o.setOrderStatus(0);
		o.setOrderType(1);
		o.setAccountType(0);
		o.setProjectNumberSpec(5);
		o.setProjectPeopleSpec(0);
		o.setCanRoleManage(0);
		o.setCanProcessManage(0);
		o.setCanModelManage(0);
		o.setCreateTime(new Date());
		orderDao.addSingleEntity(o);
		return o;
	}

	@Test // J67 getTCEOrderById
	public void getTCEOrderById() {
		String p = uid("ord");
		order(p, newUser(p).getId());
		Order order = service().getTCEOrderById(p);
		assertEquals(p, order.getId());
		// The order code stays null until payment is confirmed, and an unknown id gives null
		// rather than an error.
		assertNull(order.getOrderCode());
		assertNull(service().getTCEOrderById(p + "nope"));
	}

	/**
	 * AES with ECB mode and PKCS5 padding, using the UTF-8 bytes of the key text as the key (16
	 * characters give a 128-bit key), with the result in Base64.
	 */
	private static String encrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test // J67 updateOrderWebService: without the shipped-nowhere key the order stays unpaid; with key and matching code it is paid and the quota raised
	public void updateOrderWebService() throws Exception {
		String p = uid("pay");
		UserTest buyer = newUser(p);
		order(p, buyer.getId());
		Order callback = new Order();
		callback.setId(p);
		callback.setOrderCode("PAY" + p);
		callback.setAlipayAccount("buyer@pay.test");
		// The server has neither the key nor the expected text yet, so this first call must leave
		// the order unpaid and the quota at 5.
		callback.setEncryptCode(encrypt("0123456789abcdef", "secret"));
		service().updateOrderWebService(callback);
		assertEquals(0, count("SELECT orderStatus FROM sys_order WHERE id = ?", p));
		assertEquals(5, count("SELECT canCreateProject FROM sys_usertest WHERE id = ?", buyer.getId()));

		// The server now finds the key and text in system properties, so the encrypted code
		// matches; the finally block clears them even if the call throws.
		System.setProperty("encryptKey", "0123456789abcdef");
		System.setProperty("serviceEncrypt", "secret");
		try {
			service().updateOrderWebService(callback);
		} finally {
			System.clearProperty("encryptKey");
			System.clearProperty("serviceEncrypt");
		}
		// Paid: status 1, the callback's order code stored, and the quota raised to 5 +
		// projectNumberSpec 5 = 10.
		assertEquals(1, count("SELECT orderStatus FROM sys_order WHERE id = ?", p));
		assertEquals("PAY" + p, column("SELECT orderCode FROM sys_order WHERE id = ?", p));
		assertEquals(10, count("SELECT canCreateProject FROM sys_usertest WHERE id = ?", buyer.getId()));
	}
}
