/*
 * Base for Spring MVC controllers. It reads and writes the logged-in UserTest in the HTTP session
 * under "loginUser", builds Result replies and checks project permissions through
 * IResourcePremissionService. It validates beans with the injected Validator, writes JSON, turns
 * exceptions into JSON messages and logs method entry, exit and errors per user. Shared state
 * lives in static maps outside the class: SystemConfigUtil's sub-user map and
 * SessionListener.loginUser.
 */
package com.fenrovex.common.base;

import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IResourcePremissionService;
import com.fenrovex.common.I18NUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.SystemConfigUtil;
import com.fenrovex.common.bean.CellDataCheck;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.bean.SessionListener;
import com.fenrovex.common.exception.ErrorCode;
import com.fenrovex.common.exception.ServiceException;
import com.fenrovex.common.validator.BeanValidators;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public abstract class BaseController{
	
	 /**
	  * 系统日志记录
	  */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	 /**
     * 子类泛型参数的类型,由getTClass()填入
     */
    private static Class TClass = null;
    /**
     * 全局的一个属性样式数组.每一个数值即为导出导入的列的位置.这个数据由子类放入.
     * 
     */
    protected String[] cloums = null;

	
	@Resource
	protected IResourcePremissionService resourcePremissionService;
	/*	---------权限校验部分start	----------	*/
	protected Result checkPermissionInProject(HttpServletRequest request,String projectId, String permissionCode){
		logger.info("-----进入 ResourcePremissionController.listResourcePremission()方法-----");
		Result obj = listPermissionInProject(request,projectId);
		if(obj.isSuccess()){
			@SuppressWarnings("unchecked")
			Set<String> premissions = (Set<String>)obj.getObj();
			if(premissions!=null && premissions.contains(permissionCode))
				return renderSuccess();
		}
		return renderError("无权限访问");
	}
	protected Result listPermissionInProject(HttpServletRequest request,String projectId){
		logger.info("-----进入 ResourcePremissionController.listResourcePremission()方法-----");
		UserTest user = getLoginUser(request);
		// getLoginUser never creates a session, so a request without one fails here instead of
		// starting an empty session.
		if(!StringUtils.isEmpty(projectId) && user!=null){
			Set<String> premissions = resourcePremissionService.getPermissionInProject(projectId,user);
			return renderSuccess(premissions);
		}
		return renderError("参数校验失败!");
	}	
	
	/*	---------权限校验部分end	----------	*/
	@Autowired
	protected Validator validator;
	/**
	 * 初始化数据格式
	 */
	@InitBinder
	protected void initBinder(WebDataBinder binder)
	{
		// A new SimpleDateFormat per binder keeps this non-thread-safe format out of shared use.
		// allowEmpty true makes an empty field bind as null rather than fail.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		binder.registerCustomEditor(Date.class, new CustomDateEditor(dateFormat, true));
		
	}
	/**
	 * 服务端参数有效性验证
	 * 
	 * @param object
	 *            验证的实体对象
	 * @param groups
	 *            分组验证
	 * @return 验证成功：success为true；验证失败：错误信息放入 msg 中
	 */
	protected Result beanValidator(Object object, Class<?>... groups) {
		Result result=new Result();
		StringBuilder sb;
		try {
			BeanValidators.validateWithException(validator, object, groups);
		} catch (ConstraintViolationException ex) {
			List<String> list = BeanValidators.extractPropertyAndMessageAsList(ex, ": ");
			// The header goes in at index 0, so with any violation the list has at least two
			// entries and every entry, the last included, gets a trailing <br/>. Two violations a
			// and b give header<br/>a<br/>b<br/>. If the extracted list were empty, only the bare
			// header would remain.
			list.add(0, "数据验证失败：");
			sb = new StringBuilder();
			for (String m : list) {
				sb.append(m).append(list.size() > 1 ? "<br/>" : "");
			}
			result.setSuccess(false);
			result.setMsg(sb.toString());
			return result;
		}
		result.setSuccess(true);
		return result;
	}

    
	//---------封装返回的Result--------
	public Result renderError(String msg){
		// Only msg is set here; success is left at Result's default.
		Result result=new Result();
		result.setMsg(msg);
		return result;
	}
	public Result renderSuccess(){
		Result result=new Result();
		result.setSuccess(true);
		return result;
	}
	public Result renderSuccess(String msg){
		Result result=new Result();
		result.setSuccess(true);
		result.setMsg(msg);
		return result;
	}
	public Result renderSuccess(Object obj){
		Result result=new Result();
		result.setSuccess(true);
		result.setObj(obj);
		return result;
	}
	public Set<String> getSubUserByUser(UserTest user) {

		// Admin, in any letter case, gets null, meaning no restriction.
		if ("admin".equalsIgnoreCase(user.getUserName())) {
			return null;
		} else {
			Set<String> userIdSet = new HashSet<String>();
			Map<String, Set<String>> subUserIdMap = SystemConfigUtil
					.getSubUserIdMap();
			// Locking the synchronized map itself makes the lookup and the put one atomic step, so
			// two first requests for one user cannot store two different sets.
			synchronized (subUserIdMap) {
				if (subUserIdMap.get(user.getId()) != null) {
					userIdSet = subUserIdMap.get(user.getId());
				} else {
					// The empty set is stored and returned as the same instance, so whatever a
					// caller adds to it is seen by later calls for that user until clearSysConfig
					// empties the map.
					subUserIdMap.put(user.getId(), userIdSet);
				}
			}
			return userIdSet;
		}

	}
	public void writeResponse(HttpServletResponse response, String data) {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		try {
			// If writing the data fails, a fallback {"info":"error"} body is tried on the same
			// response, and a second failure is only printed.
			response.getWriter().print(data);
		} catch (Exception e) {
			JSONObject json = new JSONObject();
			json.put("info", "error");
			try {
				response.getWriter().print(json.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

	}

	// 获取用户
	public UserTest getUserInfo(HttpServletRequest request) {
		// Unlike getLoginUser, this creates a session when none exists; both return null when no
		// user is stored.
		HttpSession session = request.getSession();
		return (UserTest) session.getAttribute("loginUser");
	}

	public UserTest getLoginUser(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null) {
			return (UserTest) session.getAttribute("loginUser");
		} else
			return null;
	}

	public void setLoginUser(HttpServletRequest request, UserTest user) {
		HttpSession session = request.getSession(false);
		// Without an existing session, the user is silently not stored.
		if (session != null) {
			session.setAttribute("loginUser", user);
		}
	}

	public JSONObject getExceptionInfo(Throwable e, JSONObject obj,
			Logger logger) {
		if (obj == null) {
			obj = new JSONObject();
		}
		// 异常记录面向 用户
		if (e instanceof ServiceException) {
			// A ServiceException supplies its own localized text. Any other Throwable is shown as
			// the generic SYSTEM_INNER_ERROR message, which I18NUtil resolves with the session
			// locale, so this path needs a request bound to the thread. Both cases log the error
			// and set flag to false, and a passed-in obj is filled and returned.
			ServiceException exp = (ServiceException) e;
			logger.error(e.getMessage(), e);
			obj.put("info", exp.getI18NInfomation());
			obj.put("flag", false);
		} else {
			logger.error(e.getMessage(), e);
			obj.put("info", I18NUtil.getI18NInfomation(ErrorCode.SYSTEM_INNER_ERROR));
			obj.put("flag", false);
		}
		return obj;
	}

	/**
	 * 判断用户是否登录状态
	 * 
	 * @param userName 要判断的用户的登录名
	 * @return true：已登录 false: 未登录
	 */
	public boolean isLogonUser(String userName) {

		Set<HttpSession> keys = SessionListener.loginUser.keySet();
		// Scans every tracked session under the map's lock. The name must match exactly, case included.
		synchronized (SessionListener.loginUser) {
			for (HttpSession key : keys) {
				if (SessionListener.loginUser.get(key).equals(userName))
					return true;

			}
		}

		return false;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Class getTClass() {
		 Type genType = getClass().getGenericSuperclass();
	        // This works only when the direct superclass is parameterized, otherwise the cast
	        // throws. The result is also stored in a static field that all subclasses share, so the
	        // local value is returned.
	        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
	        Class tClass = (Class) params[0];
	        TClass = tClass;
		return tClass;

	}

	/**
	 * 加载显示名字及字段样式映射.
	 * 
	 * @param key
	 *            显示在界面的字段样式
	 * @param value
	 *            在导入文件字段对象,即在导入文件中对应的值
	 * @return 映射的校验结果
	 * @throws Exception
	 */
	public CellDataCheck FormatRead(String key, String value)
			throws Exception {
		// Returns null in this class; FormatRead and FormatWrite have effect only when a subclass
		// overrides them.
		return null;
	}

	/**
	 * 写入显示名字及字段样式映射
	 * 
	 * @param key
	 *            显示在界面的字段样式
	 * @param value
	 *            在导入文件字段对象,即在导入文件中对应的值
	 * @return 写入的文本
	 * @throws Exception
	 */
	public String FormatWrite(String key, Object value)
			throws Exception {
		return null;
	}
	
	protected void recordEnterMethodLog(UserTest u,String methodName) {
		
		if (u == null) {
			return;
		}
		// Writes one info line such as "the user 【u1 】 enter the method 【list】 ------" followed by
		// the time from StringUtil.sdfLong; a null user logs nothing.
		logger.info(
				new StringBuilder("the user 【").append(u.getUserName())
					.append(" 】 enter the method 【").append(methodName)
					.append("】 ------").append(StringUtil.sdfLong.format(new Date())).toString());
		}
	
	protected void recordGetOutMethodLog(UserTest u, String methodName) {
		if (u == null) {
			return;
		}
		logger.info(
				new StringBuilder("the user 【").append(u.getUserName())
					.append(" 】 get out the method 【 ").append(methodName)
					.append("】------").append(StringUtil.sdfLong.format(new Date())).toString());
	}
	
	protected void recordCallMethodErrorLog(UserTest u, Exception e, String methodName) {
		if (u == null) {
			return;
		}
		
		// Only e.getMessage() is logged, not the stack trace.
		logger.error(
				new StringBuilder("when the user 【").append(u.getUserName())
					.append(" 】 call the method 【").append(methodName)
					.append(" 】, have a problem created ! the problem message is ").append(e.getMessage())
					.append("---------").append(StringUtil.sdfLong.format(new Date())).toString());
	}

	public Object checkLoginStatus(UserTest userInfo) {
		
		// Declared as Object but always returns a Result: failure with a timeout message for a
		// null user, success otherwise.
		Result result = new Result();
	
			if(userInfo == null ){
				result.setSuccess(false);
				result.setMsg("链接超时，请重新登陆系统!!");
				return result;
			}
			result.setSuccess(true);
			return result;

	}
}
