/*
 * Administrator-only endpoints for managing projects: a filtered, paged project list, fetching one
 * project, asking whether a project has bugs, and deleting a project. Every method starts with the
 * same gate, which fails when no user is signed in or the user is not an administrator. Each then
 * validates its parameters before calling the project or bug service. Deletion reuses the bug
 * check, so a project is removed only when whetherHaveBugByProjectId reports success. Service
 * exceptions are caught and returned inside a failed Result.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugService;
import com.ixvavex.tce.service.IProjectService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("projectManage")
public class ProjectManageController extends BaseController {
	
	/**
     * 项目服务类
     */
	@Resource
	private IProjectService projectService;
	
    /**
     * 缺陷服务类
     */	
	@Resource
	private IBugService bugService;	
	
    @ResponseBody
    @RequestMapping(value = "getProjectlistAdmin")
	public Object getProjectlistAdmin(String currentPage,String itemsPerPage,HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException{
		logger.info("--------进入Controller getProjectlistAdmin-------");
		Result result=new Result();
		//验证管理员
		UserTest userTest = getUserInfo(request);
	    // Not signed in and not an administrator give distinct messages, both as failed Results
	    // rather than HTTP errors.
	    if (userTest == null) {
	        result.setSuccess(false);
	        result.setMsg("未登录状态,请登录！");
	        return result;
	    }else if(!userTest.isAdmin()){
	    	result.setSuccess(false);
	        result.setMsg("你没有该操作权限！");
	        return result;
	    }
	    try {
	    	Map<String,Object> map = new HashMap<String,Object>();
			
			// Paging defaults to page 1 of 8 rows; non-numeric paging values throw and end in the
			// catch with the exception message.
			int pageNum = 1;
			int pageSize = 8;
			if(StringUtil.isNotBlank(currentPage)){
				pageNum = Integer.valueOf(currentPage);
			}
			if(StringUtil.isNotBlank(itemsPerPage)){
				pageSize = Integer.valueOf(itemsPerPage);
			}
			PageInfo<Project> page = new PageInfo<Project>();
			page.setPageNo(pageNum);
			page.setPageSize(pageSize);
			String createST=request.getParameter("createST");//创建时间起始
			Date createSTO=null;
			// The start date is parsed, formatted back with sdfLong4, and re-parsed with 00:00:00
			// appended, so the filter begins at the start of that day whatever time was sent.
			if(StringUtil.isNotBlank(createST)){
				createSTO =StringUtil.getFormatDatePlug(createST);
			}
			if(null != createSTO){
				createSTO=StringUtil.getFormatDate(StringUtil.sdfLong4.format(createSTO)+" 00:00:00");//最少时分秒
			}
			// createST and createET are always put in the map, null when absent, whereas the other
			// filters are added only when given.
			map.put("createST", createSTO);
			String createET=request.getParameter("createET");//创建时间截至
			Date createETO=null;
			if(StringUtil.isNotBlank(createET)){
				createETO =StringUtil.getFormatDatePlug(createET);
			}
			if(null != createETO){
				// The end date is pushed to 23:59:59, so projects created at any time on the end
				// day are included.
				createETO=StringUtil.getFormatDate(StringUtil.sdfLong4.format(createETO)+" 23:59:59");//最多时分秒
			}
			map.put("createET", createETO);
			String email=request.getParameter("email");//用户邮箱
			if(StringUtil.isNotBlank(email)){
				// The email is wrapped in % on both sides, the usual SQL LIKE wildcard form for a
				// substring match.
				email="%"+email+"%";
				map.put("email",email);
			}
			String projectStatus=request.getParameter("projectStatus");//项目状态
			if(StringUtil.isNotBlank(projectStatus)){
				// Request names differ from map keys: projectStatus is stored as proState and
				// projectType as proType.
				map.put("proState",projectStatus);
			}
			String projectType=request.getParameter("projectType");//项目类型
			if(StringUtil.isNotBlank(projectType)){
				map.put("proType",projectType);
			}
			page=projectService.getProjectlistAdminByMap(map, page);
	    	result.setSuccess(true);
	    	result.setObj(page);
	    } catch (Exception e) {
	        e.printStackTrace();
	        result.setSuccess(false);
	        result.setMsg(e.getMessage());
	    }
	    return result;
	}
    

    @ResponseBody
    @RequestMapping(value = "getProjectById")
	public Object getProjectById(String id,HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException{
		logger.info("--------进入Controller getProjectById-------");
		Result result=new Result();
		//验证管理员
		UserTest userTest = getUserInfo(request);
	    if (userTest == null) {
	        result.setSuccess(false);
	        result.setMsg("未登录状态,请登录！");
	        return result;
	    }else if(!userTest.isAdmin()){
	    	result.setSuccess(false);
	        result.setMsg("你没有该操作权限！");
	        return result;
	    } 
    	// The id check comes after the admin gate, so an anonymous call with no id reports the
    	// login message.
    	if(StringUtil.isNull(id)){
			result.setSuccess(false);
	        result.setMsg("参数无效！");
	        return result;
    	}
	    try {
	    	Project project=projectService.queryProjectByIdAdmin(id);
	    	result.setSuccess(true);
	    	result.setObj(project);
	    } catch (Exception e) {
	        e.printStackTrace();
	        result.setSuccess(false);
	        result.setMsg(e.getMessage());
	    }
	    return result;
	}
    
    @ResponseBody
    @RequestMapping(value = "whetherHaveBug")
	public Object whetherHaveBug(String id,HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException{
		logger.info("--------进入Controller whetherHaveBug-------");
		Result result=new Result();
		//验证管理员
		UserTest userTest = getUserInfo(request);
	    if (userTest == null) {
	        result.setSuccess(false);
	        result.setMsg("未登录状态,请登录！");
	        return result;
	    }else if(!userTest.isAdmin()){
	    	result.setSuccess(false);
	        result.setMsg("你没有该操作权限！");
	        return result;
	    } 
    	if(StringUtil.isNull(id)){
			result.setSuccess(false);
	        result.setMsg("参数无效！");
	        return result;
    	}
	    try {
	    	// The bug service's Result is returned directly, so its success flag and message are
	    	// the whole answer.
	    	result=bugService.whetherHaveBugByProjectId(id);
	    } catch (Exception e) {
	        e.printStackTrace();
	        result.setSuccess(false);
	        result.setMsg(e.getMessage());
	    }
	    return result;
	}
    
    
    @ResponseBody
    @RequestMapping(value = "deleteProject")
	public Object deleteProject(String id,HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException{
		logger.info("--------进入Controller deleteProject-------");
		Result result=new Result();
		result.setSuccess(true);
		//验证管理员
		UserTest userTest = getUserInfo(request);
	    if (userTest == null) {
	        result.setSuccess(false);
	        result.setMsg("未登录状态,请登录！");
	        return result;
	    }else if(!userTest.isAdmin()){
	    	result.setSuccess(false);
	        result.setMsg("你没有该操作权限！");
	        return result;
	    } 
    	if(StringUtil.isNull(id)){
			result.setSuccess(false);
	        result.setMsg("参数无效！");
	        return result;
    	}
	    try {
	    	// Deletion proceeds only when the bug check reports success; otherwise that Result,
	    	// with its own message, is returned and the project stays.
	    	result=bugService.whetherHaveBugByProjectId(id);
	    	if(result.isSuccess()){
	    		projectService.deleteProjectById(id);
	    		// Success and message are set again because the Result object now comes from the
	    		// bug check.
	    		result.setSuccess(true);
	    		result.setMsg("操作成功");
	    	}
	    	
	    } catch (Exception e) {
	        e.printStackTrace();
	        result.setSuccess(false);
	        result.setMsg(e.getMessage());
	    }
	    return result;
	}

}
