/*
 * Checks two download endpoints: the admin-only order spreadsheet and the chart conversion from
 * posted SVG to PNG, JPEG or PDF bytes. Orders are inserted with the DAO under the per-test prefix
 * and read back through the sheet helper; chart output is checked only by its leading bytes.
 */
package com.ixvavex.tce.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixvavex.tce.dao.OrderDao;
import com.ixvavex.tce.entity.Order;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import javax.annotation.Resource;

import org.junit.Test;

/**
 * J61 the admin's order export and J37's chart export (SVG to PNG, JPEG or PDF).
 */
public class ExportsTest extends FilesBaseTest {

	@Resource private OrderDao orderDao;

	/**
	 * An order of user o with fixed content and price; only status and remark vary.
	 */
	private void order(String id, int status, String remark) {
		Order order = new Order();
		order.setId(u + id);
		order.setUserId(u + "o");
		order.setOrderNumber(u + id);
		order.setOrderContent("项目数");
		order.setOrderPrice(new BigDecimal("9.5"));
		order.setOrderStatus(status);
		order.setRemark(remark);
		order.setCreateTime(new Date());
		orderDao.addSingleEntity(order);
	}

	@Test
	public void adminExportsOrders() throws Exception {
		order("a", 1, "已付");
		order("b", 0, null);
		// o is refused with a JSON message; only the admin session gets the file.
		assertEquals("你没有该操作权限!", call(o, "/order/downOrderExcel.do").getString("msg"));
		// The email and status filters leave only order a, so the sheet has the header and one
		// row.
		String sheet = sheet(bytes(loginAs("admin"), "/order/downOrderExcel.do", "email", u + "o@", "orderStatus", "1"));
		String[] lines = sheet.split("\n");
		assertEquals("订单号\t订单内容\t订单金额\t订单时间\t下单账号\t支付宝账号\t订单状态\t备注", lines[0]);
		assertEquals(2, lines.length);
		// The time cell is cut out with its tab because it depends on the clock; limit -1 keeps
		// the empty 支付宝账号 cell, and status 1 is written as 已支付.
		assertEquals(Arrays.asList(u + "a", "项目数", "9.5", u + "o@ft.test", "", "已支付", "已付"),
				Arrays.asList(lines[1].replaceAll("\t\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "").split("\t", -1)));
	}

	@Test
	public void chartSvgBecomesImageOrPdf() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"#36c\"/>"
				+ "<text x=\"2\" y=\"15\">统计</text></svg>";
		// Each content type is paired with the signature its format's files begin with, written as
		// chars and turned into bytes with ISO-8859-1 so each char becomes one byte.
		String[][] types = { { "image/png", "\u0089PNG" }, { "image/jpeg", "\u00ff\u00d8\u00ff" }, { "application/pdf", "%PDF" } };
		for (String[] t : types) {
			byte[] out = bytes(o, "/getHighchart.do", "type", t[0], "svg", svg);
			byte[] head = Arrays.copyOf(out, t[1].length());
			assertArrayEquals(t[0], t[1].getBytes("ISO-8859-1"), head);
		}
		// An unsupported type gets a plain-text answer naming it instead of an image.
		assertEquals("Invalid type: image/gif", new String(bytes(o, "/getHighchart.do", "type", "image/gif", "svg", svg), "ISO-8859-1"));
	}
}
