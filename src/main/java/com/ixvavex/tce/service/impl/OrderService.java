/*
 * Serves order data by passing each query to the injected OrderDao, which the base class also
 * receives through getCommonDao for its inherited operations. A paged listing runs a bounded fetch
 * and a separate count with the same filter map, then writes both into the caller's PageInfo. The
 * Excel export fetches every matching order, lays the rows out with a fixed column descriptor
 * array and streams the workbook straight into the HTTP response.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.OrderDao;
import com.ixvavex.tce.entity.Order;
import com.ixvavex.tce.service.IOrderService;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.ExcelUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;

@Service
public class OrderService extends AbstractCommonService<Order> implements
		IOrderService {
	@Resource
	private OrderDao orderDao;

	@Override
	protected CommonDao<Order> getCommonDao() {
		// Hands AbstractCommonService this DAO, so the inherited generic operations and the
		// methods below share one data source.
		return orderDao;
	}

	@Override
	public PageInfo<Order> queryOrderByPageInfo(Map<String, Object> map,
			PageInfo<Order> page) {
		// Start and page size from the PageInfo bound the fetch. The count below gets only the
		// map, so countRows is the total across all pages.
		List<Order> orders = orderDao.findOrderByMap(map, page.getStart(),
				page.getPageSize());
		Long count = orderDao.countAllOrderByMap(map);
		// The caller's PageInfo is filled in place and the same object is returned.
		page.setData(orders);
		page.setCountRows(count);
		return page;
	}

	@Override
	public List<Order> queryOrderByMap(Map<String, Object> map) {
		return orderDao.findSomeEntityByMap(map);
	}

	@Override
	public com.ixvavex.webservice.model.Order getWebServiceOrderById(String id) {
		return orderDao.getWebServiceOrderById(id);
	}
	
	@Override
	public Result downOrderExcel(HttpServletResponse response, Map<String,Object> map) throws Exception {
		Result result=new Result();
		result.setSuccess(true);
		// The full filtered list is loaded without paging, so the sheet holds every match.
		List<Order> orders=orderDao.queryOrderByMap(map);
    	Workbook wb=ExcelUtil.expOrder(this.getOrderExcelTitle(), "订单", orders);
    	// The workbook is written into the response under the given file name. The Result is
    	// success whenever no exception escapes, because nothing here sets it to false.
    	FileUtil.downloadExcel(wb, response, "订单.xlsx");
		return result;
	}

	/**
	 * Builds eight column descriptors, each pairing a field key prefixed o_ or u_ with a column
	 * title.
	 */
	private JSONArray getOrderExcelTitle() {
		JSONObject obj = null;
		JSONArray array = new JSONArray();
		obj = new JSONObject();
		obj.put("id", "o_orderNumber");
		obj.put("title", "订单号");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "o_orderContent");
		obj.put("title", "订单内容");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "o_orderPrice");
		obj.put("title", "订单金额");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "o_createTime");
		obj.put("title", "订单时间");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "u_email");
		obj.put("title", "下单账号");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "u_alipayAccount");
		obj.put("title", "支付宝账号");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "o_orderStatus");
		obj.put("title", "订单状态");
		obj.put("onlyExp", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "o_remark");
		obj.put("title", "备注");
		// Unlike the seven entries above, the remark column carries selected and defselected flags
		// instead of onlyExp.
		obj.put("selected", true);
		obj.put("defselected", true);
		array.add(obj);

		return array;
	}
}
