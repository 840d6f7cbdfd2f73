/*
 * Serves the JSON endpoints under /roleGroup for listing, adding, renaming in batch and deleting
 * role groups, plus a page for the add-group modal. Every handler reads the caller through
 * BaseController.getUserInfo, and the changing ones require checkProjectRoleUser or isAdmin.
 * Groups an admin creates are stored without an owner. For non-admins the name-uniqueness query is
 * limited to the caller's own groups, while for admins it has no owner filter.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.RoleGroup;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IRoleGroupService;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 角色组操作类
 *
 */
@Controller
@RequestMapping("/roleGroup")
public class RoleGroupController extends BaseController {

	@Resource
	private IRoleGroupService roleGroupService;
	
	@ResponseBody
	@RequestMapping(value = "list")
	public Object listRoleGroup(RoleGroup roleGroup, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		logger.info("-----进入 RoleGroupController.listRoleGroup()方法-----");

		// A null user yields a generic failure; otherwise the groups are resolved for that user.
		if (super.getUserInfo(request)!=null)
			return super.renderSuccess(roleGroupService.getMyRoleGroups(super.getUserInfo(request)));
		else
			return super.renderError("操作失败");
	}
	
	
	@ResponseBody
	@RequestMapping(value = "add")
	public Object addRoleGroup(RoleGroup roleGroup, HttpServletRequest request, HttpServletResponse response) throws IOException {
	
		logger.info("-----进入 RoleGroupController.saveRoleGroup()方法-----");

		UserTest userTest = super.getUserInfo(request);
		
		if (!userTest.checkProjectRoleUser() && !userTest.isAdmin())
			return super.renderError("你没有该操作权限");
		
		// The query map holds the name, plus userId for non-admins, so an admin's name check spans
		// all groups.
		Map<String, Object> map = new HashMap<String, Object>(); 
		map.put("name", roleGroup.getName());
		
		if (!userTest.isAdmin())
			map.put("userId", userTest.getId());
		
		// A true result means the name is free; false rejects the request as a duplicate.
		boolean flag = roleGroupService.isDuplicationName(map);
		
		if (!flag){
			return super.renderError("角色组名字重复，添加失败！");
		}
		
		// The owner is set before validation; for admins it is cleared again after validation
		// passes.
		roleGroup.setUserId(userTest.getId());
		
		Result r = super.beanValidator(roleGroup);
		
		if (r.isSuccess()) {
			roleGroup.setId(UUIDUtil.uuid());
			roleGroup.setCreateDate(new Date());
			// Every new group gets type 1. The admin branch also removes the owner, so admin
			// groups are shared.
			roleGroup.setType(1);
			
			if (userTest.isAdmin()) { 
				roleGroup.setType(1);
				roleGroup.setUserId(null);
			}
				
			roleGroupService.addEntrity(roleGroup);
		}

		return r;
	}

	@ResponseBody
	@RequestMapping(value = "save")
	public Object saveRoleGroup(String[] ids,String[] names,HttpServletRequest request, HttpServletResponse response) throws IOException {
	
		logger.info("-----进入 RoleGroupController.saveRoleGroup()方法-----");
		
		try {
			UserTest userTest = super.getUserInfo(request);
			
			if (!userTest.checkProjectRoleUser() && !userTest.isAdmin())
				return super.renderError("你没有该操作权限");
			
			// ids must be non-null and non-empty, and must have the same length as names; ids and
			// names are paired by index.
			if (ids != null && ids.length > 0 && ids.length == names.length) {
				
				List<String> nameList = Arrays.asList(names);
				
				// Only duplicates within the submitted batch are caught here, e.g. ["A","B","A"]
				// is rejected at the second "A".
				Set<String> set = new HashSet<String>();
				
				for (String name :nameList){
					if(set.contains(name)){
						return super.renderError("角色组名字重复，修改失败！");
					}
					set.add(name);
				}
				
				roleGroupService.updateNames(Arrays.asList(ids),nameList, super.getUserInfo(request));
				
				return super.renderSuccess();
			} else {
				return super.renderError("参数错误");
			}
		} catch (Exception e) {
			return super.renderError(e.getMessage());
		}
	}

	@ResponseBody
	@RequestMapping("delete")
	public Object deleteRoleGroup(String id, HttpServletRequest request, HttpServletResponse response) {

		logger.info("-----进入RoleGroupController.deleteRoleGroup()方法-----");
		
		UserTest userTest = super.getUserInfo(request);
		
		if (!userTest.checkProjectRoleUser() && !userTest.isAdmin())
			return super.renderError("你没有该操作权限");
		
		try {
			if (StringUtils.isEmpty(id))
				return super.renderError("参数错误");

			// id is comma-separated, so "a,b" deletes two groups; the service receives the caller
			// in order to scope the deletion.
			List<String> ids = Arrays.asList(id.split(","));
			
			roleGroupService.deleteMyRoleGroups(ids, super.getUserInfo(request));
			
			return renderSuccess("删除成功");

		} catch (ServiceException e) {
			e.printStackTrace();
			return renderError("删除失败:" + e.getErrorCode());
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("删除失败:" + e.getMessage());
		}
	}
	
	@RequestMapping("toPage")
	public ModelAndView toPage(HttpServletRequest request, HttpServletResponse response) {

		logger.info("access into RoleGroupController.toPage");

		ModelAndView view = new ModelAndView();

		String type = request.getParameter("type");
		
		// Only type "toAdd" selects a template; any other value returns a view with no name set.
		if ("toAdd".equals(type)) {
			view.setViewName("tpls/modal/addRolegroup");
		} 

		return view;
	}
}
