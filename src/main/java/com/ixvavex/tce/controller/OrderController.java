/*
 * HTTP endpoints for listing, cancelling, pricing, creating, locating and exporting purchase
 * orders, each returning a Result that the framework serialises as the response body. Every
 * handler first resolves the session user with getUserInfo and stops with a login message when it
 * is null; admin status then widens or narrows what the user may see or change. Prices come from
 * dictionary rows fetched by a type key through dictService, and saveOrder copies that price into
 * a new Order before handing it to orderService for insertion. getOrderInfoById is the next step
 * after saving, returning the order id with a configured payment address.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.Dict;
import com.ixvavex.tce.entity.Order;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IDictService;
import com.ixvavex.tce.service.IOrderService;
import com.ixvavex.tce.service.UserTestService;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Routes every handler under the "order" prefix; logger and getUserInfo are inherited from
 * BaseController, since neither is declared here.
 */
@Controller
@RequestMapping("order")
public class OrderController extends BaseController{

    /**
     * Persists, looks up, pages and exports orders; each endpoint that touches orders goes through
     * it.
     */
    @Resource
    private IOrderService orderService; 
    
    /**
     * Reloads the current user by id so user type and member limit are read fresh rather than from
     * the session copy.
     */
    @Resource
    private UserTestService userTestService;
    
    /**
     * Reads price rows keyed by a "type" entry in the query map; getCompanyInfo and saveOrder
     * share the same type keys.
     */
    @Resource
    private IDictService dictService;

    /**
     * 根据条件分页查询订单数据
     * @param currentPage
     * @param itemsPerPage
     * @return
     * @throws IOException
     */
    @ResponseBody
	@RequestMapping(value={"list"})
	public Object listOrder(String currentPage, String itemsPerPage, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-----进入 OrderController.listOrder()方法-----");
		Result result = new Result();
		// Query conditions passed to the paging call; absent keys mean no filter on that column.
		Map<String, Object> map = new HashMap<String, Object>();
		UserTest userInfo = getUserInfo(request);
        if (userInfo == null) {
            result.setSuccess(false);
            result.setMsg("未登录状态，请登录!");
            return result;
        }
        //非管理员只查询自己的订单，且订单类型为1
        if (!userInfo.isAdmin()) {
            // Non-admins are pinned to their own rows and order type 1, while admins leave both
            // keys out and so see every user's orders of any type.
            map.put("userId", userInfo.getId());
            map.put("orderType", 1);
        }
		try {
		    // Defaults apply when a parameter is blank; a non-numeric value makes Integer.valueOf
		    // throw, and the catch below returns its message with success false.
		    int pageNum=1,pageSize=8;
		    
		    //分页计算
		    if (StringUtil.isNotBlank(currentPage)) {
                pageNum = Integer.valueOf(currentPage);
            }
		    if (StringUtil.isNotBlank(itemsPerPage)) {
                pageSize = Integer.valueOf(itemsPerPage);
            }
			PageInfo<Order> page = new PageInfo<Order>();
			page.setPageNo(pageNum);
			page.setPageSize(pageSize);
			//订单筛选条件
			//起始日期
			String orderST = request.getParameter("orderST");
			// An unparseable or blank start value leaves the key mapped to null rather than
			// missing, so the query receives an explicit null bound.
			Date orderSTO = StringUtil.isNotBlank(orderST) ? StringUtil.getFormatDatePlug(orderST) : null;
            if (orderSTO != null) {
                // Formatting with sdfLong4 and appending 00:00:00 rebuilds the parsed value at the
                // start of its day, so orders from the whole first day are included.
                orderSTO = StringUtil.getFormatDate(StringUtil.sdfLong4.format(orderSTO) + " 00:00:00");
            }
            map.put("orderST", orderSTO);
            //结束日期
            String orderET = request.getParameter("orderET");
            Date orderETO = StringUtil.isNotBlank(orderET) ? StringUtil.getFormatDatePlug(orderET) : null;
            if (orderETO != null) {
                // The end bound is moved to 23:59:59 of its day so the range is inclusive of the
                // last day, mirroring the start bound above.
                orderETO = StringUtil.getFormatDate(StringUtil.sdfLong4.format(orderETO) + " 23:59:59");
            }
            map.put("orderET", orderETO);
            //邮箱
            String email = request.getParameter("email");
            if (StringUtil.isNotBlank(email)) {
                // Wrapping in % on both sides is the shape of a SQL LIKE contains-pattern, so a
                // fragment of an address can match.
                map.put("email", "%" + email + "%");
            }
            //订单支付状态
            String orderStatus = request.getParameter("orderStatus");
            if (StringUtil.isNotBlank(orderStatus)) {
                map.put("orderStatus", orderStatus);
            }
            // The service fills the PageInfo built above with rows and returns it; that object
            // becomes the response payload.
            page = orderService.queryOrderByPageInfo(map, page);
			result.setSuccess(true);
			result.setObj(page);
		} catch (Exception e) {
			// Any failure during parsing or querying turns into success false with the exception
			// text as the message.
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg(e.getMessage());
		}
		return result;
	}
    
    /**
     * 将订单状态置为2
     * @param id
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping(value={"cleanOrder"})
    public Object cleanOrder(String id, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入OrderController.cleanOrder()方法-----");
        Result result = new Result();
        UserTest userInfo = getUserInfo(request);
        if (userInfo == null) {
            result.setSuccess(false);
            result.setMsg("未登录状态，请登录!");
            return result;
        }
        if (StringUtil.isNull(id)) {
            result.setSuccess(false);
            result.setMsg("参数无效！");
            return result;
        }
        try {
            // Status 2 is written onto the loaded entity and saved back, so other fields stay as
            // stored.
            Order order = orderService.queryById(id);
            // Non-admins may only change orders whose userId equals theirs; Objects.equals keeps a
            // null userId from throwing and simply denies.
            if (order != null) {
                //非管理员只能操作自己的订单
                if (!userInfo.isAdmin() && !Objects.equals(order.getUserId(), userInfo.getId())) {
                    result.setSuccess(false);
                    result.setMsg("你没有该操作权限!");
                    return result;
                }
                //订单状态置为2
                order.setOrderStatus(2);
                // A missing order and an exception give different messages, the latter hiding the
                // exception text behind a generic server error.
                orderService.updateEntrity(order);
                result.setSuccess(true);
                result.setMsg("操作成功！");
            } else {
                result.setSuccess(false);
                result.setMsg("数据不存在！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg("服务器错误！");
        }
        return result;
    }
    
    /**
     * 根据类型获取购买价格信息
     * @param order
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("getCompanyInfo")
    public Object getCompanyInfo(Order order, String type, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        logger.info("-----进入 OrderController.getCompanyInfo()方法-----");
        Result result = new Result();
        UserTest userInfo = getUserInfo(request);
        if (userInfo == null) {
            result.setSuccess(false);
            result.setMsg("未登录状态，请登录!");
            return result;
        }
        try {
            UserTest user = userTestService.queryById(userInfo.getId());
            // Each branch puts a single "type" key into this map before querying dictionaries, so
            // the branches never mix filters.
            Map<String, Object> map = new HashMap<String, Object>();
            // 账户类型为1且升级为企业账号
            if (order.getAccountType() == 1 && "upgradCompany".equals(type)) {
                // 判断是否已经是企业用户
                if (user.getUserType() == 1) {
                    // Upgrading is refused when the stored user already has user type 1; the check
                    // uses the fresh database record, not the session copy.
                    result.setSuccess(false);
                    result.setMsg("你已是企业用户！不需要再次购买！");
                    return result;
                }
                //获取企业账号购买价格
                map.put("type", "upgrad_company");
                // The first dictionary row is the price; when none exists a Dict carrying only a
                // fixed value is returned so the client still gets a price.
                List<Dict> listDict = dictService.queryDistByMap(map);
                if (listDict.size() > 0) {
                    result.setSuccess(true);
                    result.setObj(listDict.get(0));
                } else {
                    Dict dict = new Dict();
                    dict.setValue("659");
                    result.setSuccess(true);
                    result.setObj(dict);
                }
            }else if("projectNumber".equals(type)){
                //购买项目数
                map.put("type", "project_price");
                List<Dict> listDict = dictService.queryDistByMap(map);
                if (listDict.size() > 0) {
                    result.setSuccess(true);
                    result.setObj(listDict.get(0));
                }else{
                    Dict dict = new Dict();
                    dict.setValue("80");
                    result.setSuccess(true);
                    result.setObj(dict);
                }
            }else if("projectPerson".equals(type)){
                //购买成员数
                map.put("type", "project_people");
                // Unlike the other branches this returns the whole list, one row per member tier,
                // and has no fallback: with no rows the Result is returned without success being
                // set.
                List<Dict> listDict = dictService.queryDistByMap(map);
                if (listDict.size() > 0) {
                    result.setSuccess(true);
                    result.setObj(listDict);
                }
            }else if("processBug".equals(type)){
                //解锁缺陷流程
                map.put("type", "made_process_bug");
                List<Dict> listDict = dictService.queryDistByMap(map);
                if (listDict.size() > 0) {
                    result.setSuccess(true);
                    result.setObj(listDict.get(0));
                }else{
                    Dict dict = new Dict();
                    dict.setValue("200");
                    result.setSuccess(true);
                    result.setObj(dict);
                }
            }else if("model".equals(type)){
                //解锁自定义
                map.put("type", "custom_model");
                List<Dict> listDict = dictService.queryDistByMap(map);
                if (listDict.size() > 0) {
                    result.setSuccess(true);
                    result.setObj(listDict.get(0));
                }else{
                    Dict dict = new Dict();
                    dict.setValue("200");
                    result.setSuccess(true);
                    result.setObj(dict);
                }
            }else{
                // Any other type, or upgradCompany with an account type other than 1, falls
                // through to this parameter error.
                result.setSuccess(false);
                result.setMsg("参数获取失败！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * 订单的保存
     * @param order
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("saveOrder")
    public Object saveOrder(Order order, String type, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        logger.info("-----进入 OrderController.saverder()方法-----");
        Result result = new Result();
        UserTest userInfo = getUserInfo(request);
        if (userInfo == null) {
            result.setSuccess(false);
            result.setMsg("未登录状态，请登录!");
            return result;
        }
        try {
            // The upgrade, unlock-bug-process and unlock-model branches each refuse when the same
            // user already has an order with status 0 matching the branch flag, so at most one
            // unpaid order per kind is created here.
            UserTest user = userTestService.queryById(userInfo.getId());
            Map<String, Object> map = new HashMap<String, Object>();
            //账户类型为1且升级为企业账号
            if (order.getAccountType()==1&&"upgradCompany".equals(type)) {
                //判断是否已经是企业用户
                if (user.getUserType()==1) {
                    result.setSuccess(false);
                    result.setMsg("你已是企业用户！不需要再次购买！");
                    return result;
                }
                // Status 0 orders of account type 1 for this user count as a pending upgrade
                // purchase.
                map.put("orderStatus", 0);
                map.put("accountType", 1);
                map.put("userId", user.getId());
                //查询当前订单提交状态
                List<Order> listOrder = orderService.queryOrderByMap(map);
                if (listOrder.size()>0) {
                    result.setSuccess(false);
                    result.setMsg("你已提交订单！请去我的订单完成支付！");
                    return result;
                }
                String companyName = request.getParameter("companyName");
                String phoneNumber = request.getParameter("phoneNumber");
                // The map is reused, so it is cleared before the dictionary query; otherwise the
                // order keys would be sent as dictionary filters too.
                map.clear();
                //查询企业账号购买价格
                map.put("type", "upgrad_company");
                List<Dict> listDict = dictService.queryDistByMap(map);
                // The incoming order is reused as the entity: id, owner, order number, price,
                // time, content and type are overwritten server-side, while request-bound fields
                // such as accountType remain as sent.
                order.setId(UUIDUtil.uuid());
                order.setUserId(userInfo.getId());
                order.setOrderNumber(UUIDUtil.getOrderNo());
                // Only the first dictionary row is used; when there is none, get(0) throws and the
                // catch returns the exception message.
                order.setOrderPrice(new BigDecimal(Double.parseDouble(listDict.get(0).getValue())));
                order.setCreateTime(new Date());
                order.setOrderContent("购买企业基础版"+listDict.get(0).getValue()+"*1");
                order.setOrderType(1);
                order.setRemark("企业名称："+companyName+";联系方式："+phoneNumber);
                orderService.addEntrity(order);
                result.setSuccess(true);
                result.setObj(order);
                result.setMsg("保存订单成功！");
                return result;
            }else if("projectNumber".equals(type)&&order.getProjectNumberSpec()>0){
                //查询购买项目数
                map.put("type", "project_price");
                List<Dict> listDict = dictService.queryDistByMap(map);
                order.setId(UUIDUtil.uuid());
                order.setUserId(userInfo.getId());
                order.setOrderNumber(UUIDUtil.getOrderNo());
                // Price is the unit price times the requested count, computed as a double; for
                // example a value of "80" with a spec of 3 gives 240.
                order.setOrderPrice(new BigDecimal(Double.parseDouble(listDict.get(0).getValue())*order.getProjectNumberSpec()));
                order.setCreateTime(new Date());
                order.setOrderContent("购买项目数"+listDict.get(0).getValue()+"*"+order.getProjectNumberSpec());
                order.setOrderType(1);
                orderService.addEntrity(order);
                result.setSuccess(true);
                result.setObj(order);
                result.setMsg("保存订单成功！");
                return result;
            }else if("projectPerson".equals(type)&&order.getProjectPeopleSpec()>0){
                //查询购买成员数
                map.put("type", "project_people");
                List<Dict> listDict = dictService.queryDistByMap(map);
                // Each row's label is parsed as the member count of a tier and compared with the
                // requested spec; a non-numeric label throws into the catch.
                for(Dict dict : listDict){
                    // The row whose label equals the spec supplies the price and description; if
                    // no row matches, nothing is saved and the Result is returned as constructed.
                    if (Integer.parseInt(dict.getLabel())==order.getProjectPeopleSpec()) {
                        order.setId(UUIDUtil.uuid());
                        order.setUserId(userInfo.getId());
                        order.setOrderNumber(UUIDUtil.getOrderNo());
                        order.setOrderPrice(new BigDecimal(Double.parseDouble(dict.getValue())));
                        order.setCreateTime(new Date());
                        order.setOrderContent("购买项目成员数"+dict.getDescription()+" "+dict.getValue()+"*1");
                        order.setOrderType(1);
                        orderService.addEntrity(order);
                        result.setSuccess(true);
                        result.setObj(order);
                        result.setMsg("保存订单成功！");
                    }
                }
                // Reached after the loop whether or not a matching tier was found.
                return result;
            }else if("processBug".equals(type)){
                // The pending-order check here keys on canProcessManage 1, the same flag set on
                // the new order below.
                map.put("orderStatus", 0);
                map.put("canProcessManage", 1);
                map.put("userId", user.getId());
                //查询当前订单是否已经提交
                List<Order> listOrder = orderService.queryOrderByMap(map);
                if (listOrder.size()>0) {
                    result.setSuccess(false);
                    result.setMsg("你已提交订单！请去我的订单完成支付！");
                    return result;
                }
                map.clear();
                //查询解锁缺陷流程金额
                map.put("type", "made_process_bug");
                List<Dict> listDict = dictService.queryDistByMap(map);
                // canProcessManage 1 marks this order as the bug-process unlock, which the
                // duplicate check above relies on.
                order.setId(UUIDUtil.uuid());
                order.setCanProcessManage(1);
                order.setUserId(userInfo.getId());
                order.setOrderNumber(UUIDUtil.getOrderNo());
                order.setOrderPrice(new BigDecimal(Double.parseDouble(listDict.get(0).getValue())));
                order.setCreateTime(new Date());
                order.setOrderContent("解锁定制缺陷流程"+listDict.get(0).getValue()+"*1");
                order.setOrderType(1);
                orderService.addEntrity(order);
                result.setSuccess(true);
                result.setObj(order);
                result.setMsg("保存订单成功！");
                return result;
            }else if ("model".equals(type)){
                // Same flow as the bug-process branch, with canModelManage as the flag in both the
                // duplicate check and the new order.
                map.put("orderStatus", 0);
                map.put("canModelManage", 1);
                map.put("userId", user.getId());
                //查询当前订单是否已经提交
                List<Order> listOrder = orderService.queryOrderByMap(map);
                if (listOrder.size()>0) {
                    result.setSuccess(false);
                    result.setMsg("你已提交订单！请去我的订单完成支付！");
                    return result;
                }
                map.clear();
                //查询解锁自定义属性金额
                map.put("type", "custom_model");
                List<Dict> listDict = dictService.queryDistByMap(map);
                order.setId(UUIDUtil.uuid());
                order.setCanModelManage(1);
                order.setUserId(userInfo.getId());
                order.setOrderNumber(UUIDUtil.getOrderNo());
                order.setOrderPrice(new BigDecimal(Double.parseDouble(listDict.get(0).getValue())));
                order.setCreateTime(new Date());
                order.setOrderContent("解锁自定义属性"+listDict.get(0).getValue()+"*1");
                order.setOrderType(1);
                orderService.addEntrity(order);
                result.setSuccess(true);
                result.setObj(order);
                result.setMsg("保存订单成功！");
                return result;
            }else{
                // Also reached for projectNumber or projectPerson when the requested spec is not
                // greater than zero.
                result.setSuccess(false);
                result.setMsg("参数获取失败！");
                return result;
            }
        } catch (Exception e) {
            // Every branch returns from inside the try, so this catch is the only other exit.
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
            return result;
        }
    }
    
    /**
     * 获得订单详细信息
     * @param id
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping(value={"getOrderInfoById"})
    public Object getOrderInfoById(String id, String type, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 OrderController.getOrderById()方法-----");
        Result result = new Result();
        UserTest userInfo = getUserInfo(request);
        if (userInfo == null) {
            result.setSuccess(false);
            result.setMsg("未登录状态，请登录!");
            return result;
        }
        //判断id 是否有效
        if (StringUtil.isNull(id)) {
            result.setMsg("获取参数失败");
            result.setSuccess(false);
            return result;
        }
        // This lookup sits outside any try, so a service exception here is not turned into a
        // Result.
        Order order = orderService.queryById(id);
        if (order != null) {
            //购买成员数时，已有规格不小于购买规格则无需购买
            if (order.getProjectPeopleSpec()!=0) {
                // A non-zero people spec marks a member-tier order; it is refused when the user's
                // current maximum already meets or exceeds it, for example a limit of 20 against a
                // spec of 10.
                UserTest user = userTestService.queryById(userInfo.getId());
                if (user.getJoinProjectMaxPeople()>=order.getProjectPeopleSpec()) {
                    result.setMsg("你的项目成员数规格已大于或等于当前购买规格，不需要重新购买。");
                    result.setSuccess(false);
                    return result;
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // Only the id and a payment address read from configuration are returned, not the
            // order itself.
            map.put("id", order.getId());
            //支付地址
            map.put("atUrl", ConfigUtil.getValue("allTestZFBURL"));
            result.setSuccess(true);
            result.setObj(map);
        } else {
            result.setMsg("订单不存在");
            result.setSuccess(false);
        }
        return result;
    }
    
    /**
     * 导出订单数据
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping(value = "downOrderExcel")
    public Object downOrderExcel(HttpServletRequest request, HttpServletResponse response)throws IOException {
        logger.info("-----进入 OrderController.downOrderExcel()方法-----");
        Result result = new Result();
        Map<String, Object> map = new HashMap<String, Object>();
        UserTest userInfo = getUserInfo(request);
        if (userInfo == null) {
            result.setSuccess(false);
            result.setMsg("未登录状态，请登录!");
            return result;
        }
        //仅管理员可导出
        if (!userInfo.isAdmin()) {
            result.setSuccess(false);
            result.setMsg("你没有该操作权限!");
            return result;
        }
        // Filters are built the same way as in listOrder, except dates are parsed with
        // getFormatShortDate and there is no user or type restriction because only admins reach
        // this point.
        try {
            //起始日期
            String orderST = request.getParameter("orderST");
            Date orderSTO = StringUtil.isNotBlank(orderST) ? StringUtil.getFormatShortDate(orderST) : null;
            if (orderSTO != null) {
                orderSTO = StringUtil.getFormatDate(StringUtil.sdfLong4.format(orderSTO) + " 00:00:00");
            }
            map.put("orderST", orderSTO);
            //结束日期
            String orderET = request.getParameter("orderET");
            Date orderETO = StringUtil.isNotBlank(orderET) ? StringUtil.getFormatShortDate(orderET) : null;
            if (orderETO != null) {
                orderETO = StringUtil.getFormatDate(StringUtil.sdfLong4.format(orderETO) + " 23:59:59");
            }
            map.put("orderET", orderETO);
            //邮箱
            String email = request.getParameter("email");
            if (StringUtil.isNotBlank(email)) {
                map.put("email", "%" + email + "%");
            }
            //订单支付状态
            String orderStatus = request.getParameter("orderStatus");
            if (StringUtil.isNotBlank(orderStatus)) {
                map.put("orderStatus", orderStatus);
            }
            // The service writes the export straight into the servlet response, so returning null
            // stops the framework from writing a body after it; on failure a Result is returned
            // instead.
            orderService.downOrderExcel(response,map);
            return null;//文件已写入响应
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
    }
}
