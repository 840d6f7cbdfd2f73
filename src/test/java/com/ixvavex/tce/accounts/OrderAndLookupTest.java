/*
 * Drives the order, dictionary, test-device and custom-field endpoints through MockMvc, seeding
 * rows straight through the DAOs and then checking both the JSON replies and the stored rows. Each
 * test makes its own users with user(), which inserts a UserTest row and returns a logged-in
 * session, so later requests act as that user. Ids are built from the per-instance run suffix, so
 * rows from different test instances do not share ids. Steps within a test run in order: later
 * requests read the rows, sessions and state changes made by earlier ones.
 */
package com.ixvavex.tce.accounts;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.dao.OrderDao;
import com.ixvavex.tce.dao.UserMobilePhoneDao;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.Order;
import com.ixvavex.tce.entity.UserMobilePhone;
import com.ixvavex.tce.entity.UserTest;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Orders: list and cancel (J58), price and place (J59), export (J61); the dictionary (J62), test
 * devices (J63), custom fields (J52).
 */
public class OrderAndLookupTest extends WebTestBase {

	/**
	 * Suffix for ids and names: nanoTime modulo 10^9, written in base 36, so it stays short (36^6
	 * is already above 10^9). JUnit 4 builds a new instance for each test method, so each test
	 * gets its own value.
	 */
	private final String run = Long.toString(System.nanoTime() % 1000000000L, 36);

	@Resource
	private OrderDao orderDao;
	@Resource
	private UserMobilePhoneDao userMobilePhoneDao;
	@Resource
	private DynAttrValueDao dynAttrValueDao;

	private MockHttpSession user(String id, int canModelManage) {
		UserTest u = new UserTest();
		u.setId(id);
		u.setEmail(id + "@t.cn");
		u.setRegistertype((short) 2);
		u.setCanModelManage(canModelManage);
		userTestDao.addSingleEntity(u);
		return loginAs(id);
	}

	/**
	 * One user goes through price lookups and order placement; the last two requests are the same
	 * model order, and the test expects the second to be answered with the already-submitted
	 * message rather than a second success.
	 */
	@Test
	public void priceAndPlaceOrders() throws Exception {
		MockHttpSession session = user("aco-p-" + run, 0);
		mvc.perform(post("/order/getCompanyInfo.do").session(session).param("type", "upgradCompany").param("accountType", "1"))
				.andExpect(jsonPath("$.obj.value").value("659"));
		mvc.perform(post("/order/getCompanyInfo.do").session(session).param("type", "projectPerson").param("accountType", "0"))
				.andExpect(jsonPath("$.obj[*].label").value(hasItems("1", "2", "3")));
		mvc.perform(post("/order/saveOrder.do").session(session).param("type", "projectNumber").param("accountType", "0").param("projectNumberSpec", "3"))
				.andExpect(jsonPath("$.obj.orderPrice").value(240.0));
		mvc.perform(post("/order/saveOrder.do").session(session).param("type", "projectPerson").param("accountType", "0").param("projectPeopleSpec", "2"))
				.andExpect(jsonPath("$.obj.orderContent").value("购买项目成员数0-50 300*1"));
		mvc.perform(post("/order/saveOrder.do").session(session).param("type", "model").param("accountType", "0"))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(post("/order/saveOrder.do").session(session).param("type", "model").param("accountType", "0"))
				.andExpect(jsonPath("$.msg").value("你已提交订单！请去我的订单完成支付！"));
	}

	/**
	 * Inserts an order with a fixed price of 80 and type 1, and dates it daysAgo days back. The
	 * long literal keeps the product in long arithmetic: for 40 days it is 3,456,000,000 ms, which
	 * would overflow an int.
	 */
	private Order order(String id, String userId, int status, int daysAgo) {
		Order o = new Order();
		o.setId(id);
		o.setUserId(userId);
		o.setOrderNumber("n-" + id);
		o.setOrderContent("c");
		o.setOrderPrice(new BigDecimal("80"));
		o.setOrderStatus(status);
		o.setOrderType(1);
		o.setAlipayAccount("pay-" + id);
		o.setOrderCode("code-" + id);
		o.setCreateTime(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		orderDao.addSingleEntity(o);
		return o;
	}

	/**
	 * The owner gets two orders, so paging, status filtering, cancelling and the date-bounded
	 * export each select a different subset.
	 */
	@Test
	public void listCancelAndExportOrders() throws Exception {
		String owner = "aco-l-" + run;
		MockHttpSession session = user(owner, 0);
		// Order -1 has status 0 and is dated today; order -2 has status 1 and is dated 40 days
		// back.
		order(owner + "-1", owner, 0, 0);
		order(owner + "-2", owner, 1, 40);
		// With one item per page, countRows still counts both orders while data holds one row, and
		// the test expects that row to be the order dated today.
		mvc.perform(post("/order/list.do").session(session).param("itemsPerPage", "1"))
				.andExpect(jsonPath("$.obj.countRows").value(2)).andExpect(jsonPath("$.obj.data[0].id").value(owner + "-1"))
				.andExpect(jsonPath("$.obj.data.length()").value(1));
		// The admin filters by the owner's e-mail and status 1, so only order -2 matches, and the
		// row carries the owner's e-mail.
		MockHttpSession admin = loginAs("admin");
		mvc.perform(post("/order/list.do").session(admin).param("email", owner).param("orderStatus", "1"))
				.andExpect(jsonPath("$.obj.countRows").value(1)).andExpect(jsonPath("$.obj.data[0].email").value(owner + "@t.cn"));
		// A second user asking to cancel the owner's order is refused with the no-permission
		// message.
		mvc.perform(post("/order/cleanOrder.do").session(user("aco-x-" + run, 0)).param("id", owner + "-1"))
				.andExpect(jsonPath("$.msg").value("你没有该操作权限!"));
		mvc.perform(post("/order/cleanOrder.do").session(session).param("id", owner + "-1")).andExpect(jsonPath("$.msg").value("操作成功！"));
		// After the owner's cancel, the stored status of order -1 is 2.
		assertEquals(Integer.valueOf(2), orderDao.findSingleEntity(owner + "-1").getOrderStatus());
		assertEquals("code-" + owner + "-2", orderDao.getWebServiceOrderById(owner + "-2").getOrderCode());

		// The export: the orders of the last month of that user, with the owner's e-mail
		String since = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30 * 86400000L));
		// The export window starts 30 days back. Order -1 (today) falls inside it and order -2 (40
		// days back) falls outside, so the export should hold exactly one data row.
		byte[] xlsx = mvc.perform(post("/order/downOrderExcel.do").session(admin).param("email", owner).param("orderST", since))
				.andReturn().getResponse().getContentAsByteArray();
		// The response bytes are parsed as an .xlsx workbook, and only its first sheet is read.
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0);
		// getLastRowNum is zero-based, so 1 means a header row at index 0 plus the single data row
		// at index 1.
		assertEquals(1, sheet.getLastRowNum());
		Row row = sheet.getRow(1);
		// Column 0 holds the order number and column 4 the owner's e-mail.
		assertEquals("n-" + owner + "-1", row.getCell(0).getStringCellValue());
		assertEquals(owner + "@t.cn", row.getCell(4).getStringCellValue());
		// A non-admin session asking for the export gets the no-permission message.
		mvc.perform(post("/order/downOrderExcel.do").session(session)).andExpect(jsonPath("$.msg").value("你没有该操作权限!"));
	}

	/**
	 * The bugLevel dictionary is read without a session and must hold exactly four entries.
	 */
	@Test
	public void dictionaryAndDevices() throws Exception {
		mvc.perform(post("/dict/getDict.do").param("type", "bugLevel"))
				.andExpect(jsonPath("$.obj[*].label").value(hasItems("低", "中", "高", "加急"))).andExpect(jsonPath("$.obj.length()").value(4));
		String uid = "acd-" + run;
		MockHttpSession session = user(uid, 0);
		UserMobilePhone phone = new UserMobilePhone();
		phone.setId(uid + "-ph");
		phone.setUserId(uid);
		phone.setMobbrand("b");
		phone.setSysVersion("1");
		userMobilePhoneDao.addSingleEntity(phone);
		// The update object carries only the id and a new sysVersion. The request that follows
		// expects mobbrand to still be "b", so the batch update must leave unset fields unchanged.
		UserMobilePhone change = new UserMobilePhone();
		change.setId(phone.getId());
		change.setSysVersion("2");
		userMobilePhoneDao.updateEntrityBatch(Collections.singletonList(change));
		// The device list is taken from the session user, while list.do below takes userId as a
		// parameter and needs no session.
		mvc.perform(post("/tce/userMobilePhone/getUserMobilePhoneByUsId.do").session(session))
				.andExpect(jsonPath("$.obj[0].sysVersion").value("2")).andExpect(jsonPath("$.obj[0].mobbrand").value("b"));
		mvc.perform(post("/tce/userMobilePhone/list.do").param("userId", uid)).andExpect(jsonPath("$.obj[0].id").value(phone.getId()));

		// Only its owner changes or removes a device record
		MockHttpSession other = user("acd-o-" + run, 0);
		// Each refusal below must leave the record unchanged: another user's edit, the owner
		// moving the record to another userId, a delete with no session, and another user's
		// delete.
		mvc.perform(post("/tce/userMobilePhone/update.do").session(other).param("id", phone.getId()).param("mobbrand", "x"))
				.andExpect(jsonPath("$.msg").value("你没有该操作权限"));
		mvc.perform(post("/tce/userMobilePhone/update.do").session(session).param("id", phone.getId()).param("userId", "acd-o-" + run))
				.andExpect(jsonPath("$.msg").value("你没有该操作权限"));
		mvc.perform(post("/tce/userMobilePhone/delete.do").param("id", phone.getId())).andExpect(jsonPath("$.msg").value("用户未登录，请登录！"));
		mvc.perform(post("/tce/userMobilePhone/delete.do").session(other).param("id", phone.getId()))
				.andExpect(jsonPath("$.msg").value("你没有该操作权限"));
		// Brand and owner are read back as one string to prove none of the refused requests
		// changed the record.
		UserMobilePhone kept = userMobilePhoneDao.findSingleEntity(phone.getId());
		assertEquals("b " + uid, kept.getMobbrand() + " " + kept.getUserId());
		mvc.perform(post("/tce/userMobilePhone/update.do").session(session).param("id", phone.getId()).param("mobbrand", "c"))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(post("/tce/userMobilePhone/delete.do").session(session).param("id", phone.getId())).andExpect(jsonPath("$.msg").value("删除成功"));
	}

	/**
	 * The session user is stored with canModelManage 1, which the save request needs; the user
	 * made with 0 is refused.
	 */
	@Test
	public void customFields() throws Exception {
		String project = "acf-p-" + run;
		MockHttpSession session = user("acf-" + run, 1);
		// Field parameters as alternating key and value entries, expanded by fieldRequest; each
		// request adds its own name on top.
		String[] field = { "projectId", project, "module", "case", "displayType", "text", "showable", "是", "isRequired", "否" };
		// An 11-character name is over the 10-character limit the reply message states.
		mvc.perform(fieldRequest("/dynamicField/save.do", session, field).param("name", "12345678901"))
				.andExpect(jsonPath("$.msg").value(containsString("属性名称长度不能超过10")));
		mvc.perform(fieldRequest("/dynamicField/save.do", user("acf-n-" + run, 0), field).param("name", "版本"))
				.andExpect(jsonPath("$.msg").value("你没有该操作权限"));
		mvc.perform(fieldRequest("/dynamicField/save.do", session, field).param("name", "版本")).andExpect(jsonPath("$.msg").value("操作成功"));
		// The greedy leading .* makes the capture take the last "id" value in the JSON that starts
		// with "f". If nothing matches, replaceAll returns the whole body unchanged.
		String id = mvc.perform(post("/dynamicField/list.do").param("projectId", project).param("module", "case"))
				.andReturn().getResponse().getContentAsString().replaceAll(".*\"id\":\"(f[^\"]+)\".*", "$1");
		// Stores a value for this field on one case instance, so the later list with instanceId
		// can attach it.
		DynAttrValue value = new DynAttrValue();
		value.setId(id + "-v");
		value.setFormId(id);
		value.setInstanceId("case-" + run);
		value.setStrValue("v1");
		dynAttrValueDao.addSingleEntity(value);
		mvc.perform(post("/tce/dynAttrValue/list.do").param("formId", id)).andExpect(jsonPath("$.obj[0].strValue").value("v1"));
		mvc.perform(fieldRequest("/dynamicField/update.do", session, field).param("id", id).param("name", "版本号"))
				.andExpect(jsonPath("$.success").value(true));
		// Listing with an instanceId joins each field with its value for that instance, so the
		// renamed field shows "v1".
		mvc.perform(post("/dynamicField/list.do").param("projectId", project).param("module", "case").param("instanceId", "case-" + run))
				.andExpect(jsonPath("$.obj[0].name").value("版本号")).andExpect(jsonPath("$.obj[0].dynAttrValue.strValue").value("v1"));
		mvc.perform(post("/dynamicField/delete.do").session(session).param("id", id)).andExpect(jsonPath("$.msg").value("删除成功"));
		mvc.perform(post("/dynamicField/list.do").param("projectId", project).param("module", "case")).andExpect(jsonPath("$.obj.length()").value(0));
	}

	/**
	 * Adds kv[i] as a parameter name with kv[i + 1] as its value. An odd-length array makes the
	 * last step read past the end and throw ArrayIndexOutOfBoundsException.
	 */
	private MockHttpServletRequestBuilder fieldRequest(String url, MockHttpSession session, String[] kv) {
		MockHttpServletRequestBuilder b = post(url).session(session);
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return b;
	}
}
