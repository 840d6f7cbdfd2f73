/*
 * Spring MVC controller under the "ustest" path that lets administrators list, inspect, create,
 * enable or disable test-user accounts, set their project quota and reset their passwords, and
 * lets any logged-in user read their own record and change their own password. Every handler first
 * calls getUserInfo from BaseController, then most also require isAdmin before doing anything
 * else. Work is passed to UserTestService for account records and to IProjectService for project
 * lookups and counts. Results go back as a Result object written to the response body, built
 * either by hand or through renderError and renderSuccess. Passwords are hashed and checked with
 * Shiro's DefaultPasswordService, both when an account is created and when a user changes their
 * password.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.service.UserTestService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("ustest")
public class UserTestController extends BaseController {
	
	/**
	 * 测试人员service
	 */
	@Resource
	private UserTestService ustestService;
	

	/**
	 * 项目信息service
	 */
	@Resource
	private IProjectService projectService;
	
		
	
	/**
	 * Admin-only paged search of test users. Paging defaults to page 1 with 8 rows when the
	 * parameters are blank, and optional filters cover first and last login date ranges, email and
	 * user type. A non-numeric page value makes Integer.valueOf throw inside the try block, so the
	 * caller gets success=false with the exception message.
	 */
	@ResponseBody
	@RequestMapping("list")
	public Object listUserTest(String currentPage,String itemsPerPage,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		logger.info("-----进入 UserTestController.listUserTest()方法-----");
		Result result = new Result();
		UserTest user = getUserInfo(request);
		if(user == null){
			result.setSuccess(false);
			result.setMsg("未登录状态，请先登录！");
			return result;
		}else{
			if ( !user.isAdmin() ) {
				result.setSuccess(false);
				result.setMsg("你没有操作权限！");
				return result;
			}
		}
		try {
			Map<String,Object> map = new HashMap<String,Object>();//参数
			//空值处理给定义当前页
			int pageNum = 1;
			int pageSize = 8;
			if(StringUtil.isNotBlank(currentPage)){
				pageNum = Integer.valueOf(currentPage);
			}
			if(StringUtil.isNotBlank(itemsPerPage)){
				pageSize = Integer.valueOf(itemsPerPage);
			}
			PageInfo<UserTest> page = new PageInfo<UserTest>();
			page.setPageNo(pageNum);
			page.setPageSize(pageSize);
			Date firstLDSO = null;//首次登录时间（开始）
			String firstLDS = request.getParameter("firstLDS");
			if(StringUtil.isNotBlank(firstLDS)){
				firstLDSO = StringUtil.getFormatDatePlug(firstLDS);
			}
			// The parsed date is re-rendered through sdfLong4 and reparsed with a time appended.
			// Start bounds get 00:00:00 and end bounds get 23:59:59, so if sdfLong4 yields only
			// the day, giving the same day as both start and end covers that whole day.
			if(firstLDSO != null){
				String dString = StringUtil.sdfLong4.format(firstLDSO)+" 00:00:00";
				firstLDSO = StringUtil.getFormatDate(dString);
			}
			// Each of the four date keys is always put into the map, holding null when its
			// parameter is blank, whereas email and userType are only added when present.
			map.put("firstLDS", firstLDSO);
			Date firstLDEO=null;//首次登录时间（结束）
			String firstLDE = request.getParameter("firstLDE");
			if(StringUtil.isNotBlank(firstLDE)){
				firstLDEO = StringUtil.getFormatDatePlug(firstLDE);
			}
			if(firstLDEO != null){
				String dString = StringUtil.sdfLong4.format(firstLDEO)+" 23:59:59";
				firstLDEO = StringUtil.getFormatDate(dString);
			}
			map.put("firstLDE", firstLDEO);
			Date lastLDSO = null;//最后登录时间（开始）
			String lastLDS = request.getParameter("lastLDS");
			if(StringUtil.isNotBlank(lastLDS)){
				lastLDSO = StringUtil.getFormatDatePlug(lastLDS);
			}
			if(lastLDSO != null){
				String dString = StringUtil.sdfLong4.format(lastLDSO)+" 00:00:00";
				lastLDSO = StringUtil.getFormatDate(dString);
			}
			map.put("lastLDS", lastLDSO);
			Date lastLDEO=null;//最后登录时间（结束）
			String lastLDE = request.getParameter("lastLDE");
			if(StringUtil.isNotBlank(lastLDE)){
				lastLDEO = StringUtil.getFormatDatePlug(lastLDE);
			}
			if(lastLDEO != null){
				String dString = StringUtil.sdfLong4.format(lastLDEO)+" 23:59:59";
				lastLDEO = StringUtil.getFormatDate(dString);
			}
			map.put("lastLDE", lastLDEO);
			String email = request.getParameter("email");//email
			if(StringUtil.isNotBlank(email)){
				// The email is wrapped for a substring match, so "abc" becomes "%abc%".
				map.put("email","%"+email+"%");
			}
			String userType = request.getParameter("userType");//用户类型
			if(StringUtil.isNotBlank(userType)){
				map.put("userType", userType);
			}
			// The service is handed the filter map and the page holding pageNo and pageSize, and
			// the page it returns is what the client receives.
			page = ustestService.queryUserTestByPageInfo(map, page);//查询用户测试人员信息
			result.setSuccess(true);
			result.setObj(page);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Admin-only lookup of one test user by id. The projects created by that user, found through
	 * the creUserId key, are attached to the returned object. A blank id is rejected with "参数无效"
	 * before any service call.
	 */
	@ResponseBody
	@RequestMapping("getUserTestById")
	public Object getUserTestById(String id,HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserTestController.getUserTestById()方法-----");
		Result result = new Result();
		UserTest user = getUserInfo(request);
		if(user == null){
			result.setSuccess(false);
			result.setMsg("未登录状态，请先登录！");
			return result;
		}else{
			if ( !user.isAdmin() ) {
				result.setSuccess(false);
				result.setMsg("你没有操作权限！");
				return result;
			}
		}
		if(StringUtil.isNotBlank(id)){
			try {
				UserTest userTest = ustestService.queryById(id);//查询用户测试人员信息
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("creUserId", id);
				List<Project> listProject = projectService.getProjectByMapAdmin(map);//根据用户id查询项目列表
				userTest.setListProject(listProject);
				result.setSuccess(true);
				result.setObj(userTest);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(false);
				result.setMsg(e.getMessage());
			}
		}else{
			result.setSuccess(false);
			result.setMsg("参数无效");
		}
		return result;
	}
	
	/**
	 * Admin-only creation of an account from the email, userName, type and password request
	 * parameters. The new user is marked as a member, with user type 0 unless a type is supplied.
	 * An email that already exists is rejected instead of inserted.
	 */
	@ResponseBody
	@RequestMapping("addUser")
	public Object addUser(HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserTestController.getUserTestById()方法-----");
		String email = request.getParameter("email");
		String userName = request.getParameter("userName");
		String type = request.getParameter("type");
		String password = request.getParameter("password");
		Result result = new Result();
		UserTest userInfo = getUserInfo(request);
		if(userInfo == null){
			result.setSuccess(false);
			result.setMsg("未登录状态，请先登录！");
			return result;
		}else{
			if ( !userInfo.isAdmin() ) {
				result.setSuccess(false);
				result.setMsg("你没有操作权限！");
				return result;
			}
		}
		UserTest user = new UserTest();
		user.setEmail(email);
		user.setUserName(userName);
		user.setIsmember("1");//默认为会员用户
		// Only the hash from encryptPassword is stored, and passwordsMatch in userEditPassword
		// later checks the plain text against it.
		user.setPassword(new DefaultPasswordService().encryptPassword(password));
		//默认用户类型为0
		user.setUserType(0);
		try {
			// Only an empty type is skipped, so a value such as "x" or " " reaches parseInt. The
			// resulting NumberFormatException is caught below and returned as a failure.
			if(StringUtil.isNotEmpty(type)){
				user.setUserType(Integer.parseInt(type));
			}
			// When the entity carries an id, the stored record's userState is toggled the same way
			// editState does it, and the other submitted fields are not saved.
			if(StringUtil.isNotBlank(user.getId())){//修改
				UserTest userTest = ustestService.queryById(user.getId());
				if(userTest != null){
					if(userTest.getUserState() == 0){
						userTest.setUserState(1);
					}else{
						userTest.setUserState(0);
					}
					ustestService.updateEntrity(userTest);
					result.setSuccess(true);
					result.setMsg("操作成功");
					return result;
				}else{
					result.setSuccess(false);
					result.setMsg("数据不存在");
					return result;
				}
			}else{//添加
				// Email uniqueness is checked here: the insert only happens when no existing
				// account has this email.
				UserTest userTest = ustestService.queryUserTestByEmail(email);
				if(userTest == null){
					ustestService.addEntrity(user);
					result.setSuccess(true);
					result.setMsg("操作成功");
					return result;
				}else{
					result.setSuccess(false);
					result.setMsg("email 帐号已经存在");
					return result;
				}	
			}	
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg(e.getMessage());
			return result;
		}
	}
	
	/**
	 * Admin-only switch of an account's userState. A state of 0 becomes 1, and any other value (1,
	 * 2, …) becomes 0, after which the whole entity is written back through updateEntrity.
	 */
	@ResponseBody
	@RequestMapping("editState")
	public Object editState(String id,HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserTestController.getUserTestById()方法-----");
		Result result = new Result();
		UserTest userInfo = getUserInfo(request);
		if(userInfo == null){
			result.setSuccess(false);
			result.setMsg("未登录状态，请先登录！");
			return result;
		}else{
			if ( !userInfo.isAdmin() ) {
				result.setSuccess(false);
				result.setMsg("你没有操作权限！");
				return result;
			}
		}
		if(StringUtil.isNotBlank(id)){
			try {
				UserTest userTest = ustestService.queryById(id);
				if(userTest != null){
					if(userTest.getUserState() == 0){
						userTest.setUserState(1);
					}else{
						userTest.setUserState(0);
					}
					ustestService.updateEntrity(userTest);
					result.setSuccess(true);
					result.setMsg("操作成功");
				}else{
					result.setSuccess(false);
					result.setMsg("数据不存在");
				}				
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(false);
				result.setMsg(e.getMessage());
			}
		}else{
			result.setSuccess(false);
			result.setMsg("参数无效");
		}
		return result;
	}
	
	/**
	 * 编辑会员用户的可创建项目数
	 * 
	 * @param userTest
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping("editUserTestType")
	public Object editUserTestType(UserTest userTest,HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserTestController.editUserTestType()方法-----");
		Result result = new Result();
		UserTest userInfo = getUserInfo(request);
		if(userInfo == null){
			result.setSuccess(false);
			result.setMsg("未登录状态,请登录!");
			return result;
		}else{
			if ( !userInfo.isAdmin() ) {
				result.setSuccess(false);
				result.setMsg("你没有该操作权限！");
				return result;
			}
		}
		// The quota must be non-null and between 5 and 100 inclusive. For example, 4 and 101 are
		// rejected and 5 is accepted.
		if(userTest.getCanCreateProject() != null && 5 <= userTest.getCanCreateProject()  && userTest.getCanCreateProject() <=100){
			try {
				if(StringUtil.isNotBlank(userTest.getId())){
					//校验是否可以修改
					Map<String,Object> newmap = new HashMap<String, Object>();
					// Counts the target user's projects created with proType 1 and loginUs set,
					// which the new quota cannot go below.
					newmap.put("creUserId", userTest.getId());//用户id
					newmap.put("loginUs", true);
					newmap.put("proType", 1);
					long projectCount = projectService.queryUserProjectCountByMap(newmap);
					// With 12 counted projects, a quota of 10 is rejected and 12 is accepted. On
					// acceptance the service's own Result replaces the local one, so its message
					// and success flag are what the client sees.
					if(userTest.getCanCreateProject() >= projectCount ){
						result = ustestService.editUserTestType(userTest);
					}else{
						result.setSuccess(false);
						result.setMsg("用户可创建项目不能小于已创建项目数！");
					}
				}else{
					result.setSuccess(false);
					result.setMsg("获取参数失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(false);
				result.setMsg(e.getMessage());
			}
		}else{
			result.setSuccess(false);
			result.setMsg("可创建项目数输入错误！");
		}
		return result;
	}
	
	/**
	 * 获取用户的信息
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping("getUserTestInfo")
	public Object getUserTestInfo(HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserTestController.getUserTestInfo()方法-----");
		Result result = new Result();
		UserTest userInfo = getUserInfo(request);
		if ( userInfo == null ) {
			result.setSuccess(false);
			result.setMsg("未登录状态，请先登录！");
			return result;
		}
		try {
			UserTest userTest = ustestService.queryById(userInfo.getId());
			result.setObj(userTest);
			result.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg(e.getMessage());
		}
		return result;
	}
	
	/**
	 * 重置密码
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping("resettingPassword")
	public Object resettingPassword(HttpServletRequest request,HttpServletResponse response) throws IOException {
		// Admin-only. The service both resets the password of the account named by the id
		// parameter and returns the new password, which is sent back in plain text inside the
		// success message. Any exception collapses to the generic "重置失败！" without detail.
		try {
			UserTest userInfo = getUserInfo(request);
			if ( userInfo == null ) {
				return renderError("未登录状态，请先登录！");
			}
			if ( !userInfo.isAdmin() ) {
				return renderError("你没有该操作权限！");
			}
			String id = request.getParameter("id");//用户id
			// A missing id gets the same permission-denied message as a non-admin caller.
			if(StringUtil.isNull(id)){
				return renderError("你没有该操作权限！");
			}
			
			String password = ustestService.resettingPassword(id);
			
			return renderSuccess("重置成功！密码为:" + password);
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("重置失败！");
		}
		
	}
	

	/**
	 * 修改 会员用户的密码
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping("userEditPassword")
	public Object userEditPassword(HttpServletRequest request,HttpServletResponse response) throws IOException {
		// Lets the logged-in user change their own password. They must supply the current password
		// and the new one twice, and the stored hash is replaced only after the current password
		// verifies.
		try {
			UserTest userInfo = getUserInfo(request);
			if ( userInfo == null ) {
				return renderError("未登录状态，请先登录！");
			}
			String password = request.getParameter("password");//原始密码
			String newPassword = request.getParameter("newPassword");//新密码
			String oPassword = request.getParameter("oPassword");//第二次输入密码
			// All three values are required before any comparison or lookup is done.
			if(StringUtil.isNull(password) || StringUtil.isNull(newPassword) || StringUtil.isNull(oPassword)){
				return renderError("获取参数出错！");
			}
			//新密码和第二次输入密码 不相等
			if(!newPassword.equals(oPassword)){
				return renderError("两次输入密码不一样!");
			}
			
			UserTest user = ustestService.queryById(userInfo.getId());
			// passwordsMatch checks the submitted plain text against the stored hash. On mismatch
			// the fixed token passwordError is returned instead of a readable sentence.
			if(!new DefaultPasswordService().passwordsMatch(password, user.getPassword())){
				//原始密码错误
				return renderError("passwordError");
			}
			
			// The new password is hashed the same way as in addUser, and the whole reloaded entity
			// is saved with it.
			user.setPassword(new DefaultPasswordService().encryptPassword(newPassword));
			
			ustestService.updateEntrity(user);
			
			return renderSuccess("修改密码成功!");
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("修改密码失败！ error："+e.getMessage());
		}
		
	}
		
	
}
