package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.Order;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Title: IOrderService
 * Description: 提供订单模块实体类相关操作方法
 */
public interface IOrderService extends CommonService<Order> {

	/**
	 * 分页查询所有订单
	 * 
	 * @param map 通过orderId查询订单
	 * @param pageInfo 分页实体类
	 * @return PageInfo
	 */
	PageInfo<Order> queryOrderByPageInfo(Map<String, Object> map,PageInfo<Order> pageInfo);
	
	/**
	 * 查询所有订单
	 * 
	 * @param map
	 * @return
	 */
	public List<Order> queryOrderByMap(Map<String, Object> map);
	
	/**
	 * 根据订单id查询订单
	 * @param id
	 * @return
	 */
	public com.ixvavex.webservice.model.Order getWebServiceOrderById(String id);

	/**
	 * 订单导出
	 * @param response
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	Result downOrderExcel(HttpServletResponse response, Map<String, Object> params) throws Exception;
}
