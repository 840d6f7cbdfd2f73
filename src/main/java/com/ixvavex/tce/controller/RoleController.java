/*
 * Serves the JSON endpoints under /role for listing, creating, updating and deleting roles, and
 * for reading and saving group-role-permission relations, plus a page for the add-role modal. Each
 * handler gets the caller from BaseController.getUserInfo and passes the work to IRoleService. It
 * wraps the outcome with renderSuccess or renderError. Handlers that change roles first require
 * checkProjectRoleUser or isAdmin. Update and delete also require the stored role to belong to the
 * caller and to have type 2, which is the type save gives every new role.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.RoleGroup;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IRoleGroupService;
import com.ixvavex.tce.service.IRoleService;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 角色操作类
 *
 */
@Controller
@RequestMapping("/role")
public class RoleController extends BaseController {

	@Resource
	private IRoleService roleService;
	
	@Resource
	private IRoleGroupService roleGroupService;
	
	@ResponseBody
	@RequestMapping(value = "listRGR")
	public Object listRelationGroupRole(HttpServletRequest request, HttpServletResponse response) throws IOException {

		logger.info("-----进入 RoleController.listRole()方法-----");
		
		// Both ids are raw request parameters and are null when absent; they go to the service
		// unchanged, scoped by the current user.
		String groupId = request.getParameter("groupId");
		String roleId = request.getParameter("roleId");
		
		return super.renderSuccess(roleService.getRelationGroupRoleInRG(groupId, roleId, super.getUserInfo(request)));
	}
	
	
	@ResponseBody
	@RequestMapping(value = "saveRGR")
	public Object saveRelationGroupRole(Role role, HttpServletRequest request, HttpServletResponse response) throws IOException {
	
		logger.info("-----进入 RoleController.saveRole()方法-----");
		
		String groupId = request.getParameter("groupId");
		String roleId = request.getParameter("roleId");
		String permissionCode = request.getParameter("permissionCode");
		
		// permissionCode is comma-separated, so "a,b" becomes ["a","b"]; a missing parameter
		// yields a null list rather than an empty one.
		List<String> listPermission = permissionCode == null ? null : Arrays.asList(permissionCode.split(","));
		
		try {

			// A ServiceException is reported by its error code, and any other exception by its
			// message.
			roleService.saveGRPRelation(groupId, roleId, listPermission, super.getUserInfo(request));

		} catch (ServiceException e) {
			e.printStackTrace();
			return super.renderError(e.getErrorCode());
		} catch (Exception e) {
			e.printStackTrace();
			return super.renderError(e.getMessage());
		}

		return renderSuccess("删除成功");

	}
	
	@ResponseBody
	@RequestMapping(value = "list")
	public Object listRole(Role role, HttpServletRequest request, HttpServletResponse response) throws IOException {

		logger.info("-----进入 RoleController.listRole()方法-----");
		
		
		UserTest user = super.getUserInfo(request);
		
		// The group comes from the groupId bound onto the Role parameter, so the listed roles are
		// the caller's roles within that group.
		List<Role> roles = roleService.getMyRoles(user.getId(),role.getGroupId());
		
		if (user.isAdmin()) {
			
			RoleGroup roleGroup = roleGroupService.queryById(role.getGroupId());
			
			// For admins, when the group is type 2 and has no owner, the role with id "2" is given
			// a fixed display name. Only the returned objects are renamed; no save call follows.
			if (roleGroup.getType()==2 && roleGroup.getUserId() == null) {
				
				for(Role r : roles)
					if (r.getId().equals("2"))
						r.setName("众测测试者");
				
			}
			
		}
		
		return super.renderSuccess(roles);

	}
	
	@ResponseBody
	@RequestMapping(value = "listSpec")
	public Object listRoleSpec(Role role, HttpServletRequest request, HttpServletResponse response) throws IOException {

		logger.info("-----进入 RoleController.listRoleSpec()方法-----");
		
		UserTest user = super.getUserInfo(request);
		
		// Same flow as listRole, but the roles come from getMyRolesSpec.
		List<Role> roles = roleService.getMyRolesSpec(user.getId(),role.getGroupId());

		if (user.isAdmin()) {
			
			RoleGroup roleGroup = roleGroupService.queryById(role.getGroupId());
			
			if (roleGroup.getType()==2 && roleGroup.getUserId() == null) {
				
				for(Role r : roles)
					if (r.getId().equals("2"))
						r.setName("众测测试者");
				
			}
			
		}

		return super.renderSuccess(roles);

	}
	
	@ResponseBody
	@RequestMapping(value = "save")
	public Object saveRole(Role role, HttpServletRequest request, HttpServletResponse response) throws IOException {
	
		logger.info("-----进入 RoleController.saveRole()方法-----");
		
		UserTest userTest = super.getUserInfo(request);
		
		if (!userTest.checkProjectRoleUser() && !userTest.isAdmin())
			return super.renderError("你没有该操作权限");
		
		// The owner is set before validation, so the validator sees the caller's id on the role.
		role.setUserId(userTest.getId());
		
		// When validation fails, r is returned as-is and nothing is inserted.
		Result r = super.beanValidator(role);
		if (r.isSuccess()) {

			role.setId(UUIDUtil.uuid());
			// Type 2 marks a custom role, which updateRole and deleteRole require.
			role.setType(2);
			role.setCreateDate(new Date());
			
			try {
				roleService.addEntrity(role);
			} catch (ServiceException e) {
				e.printStackTrace();
				return super.renderError(e.getErrorCode());
			} catch (Exception e) {
				e.printStackTrace();
				return super.renderError(e.getMessage());
			}
		}
		
		// On success the validation result r is returned, not the saved role.
		return r;
	}
	
	@ResponseBody
	@RequestMapping("update")
	public Object updateRole(Role role, HttpServletRequest request, HttpServletResponse response) throws IOException {

		logger.info("-----进入RoleController.updateRole()方法-----");
		
		UserTest userTest = super.getUserInfo(request);
		
		if (!userTest.checkProjectRoleUser() && !userTest.isAdmin())
			return super.renderError("你没有该操作权限");
		
		// The stored copy is used only for the checks; the owner match ignores case.
		Role stored = roleService.queryById(role.getId());
		
		if (stored == null || !userTest.getId().equalsIgnoreCase(stored.getUserId()))
			return super.renderError("只能修改自己的数据");
		
		if (stored.getType() != 2)
			return super.renderError("只能修改自定义的数据");
		
		Result result = super.beanValidator(role);
		
		if (result.isSuccess()) {
			// Saves the role as bound from the request. Exceptions from this call are not caught
			// here.
			roleService.updateEntrity(role);
		}
		
		return result;
		
	}
	
	@ResponseBody
	@RequestMapping("delete")
	public Object deleteRole(String id, HttpServletRequest request, HttpServletResponse response) {

		logger.info("-----进入RoleController.deleteRole()方法-----");
		
		UserTest userTest = super.getUserInfo(request);
		
		if (!userTest.checkProjectRoleUser() && !userTest.isAdmin())
			return super.renderError("你没有该操作权限");
		
		// A missing id or role fails the ownership check with the same message as a foreign role.
		Role role = roleService.queryById(id);
		
		if (role == null || !userTest.getId().equalsIgnoreCase(role.getUserId()))
			return super.renderError("只能删除自己的数据");
		
		if (role.getType() != 2)
			return super.renderError("只能删除自定义的数据");
		
		try {
			roleService.deleteEntrity(id);
		} catch (ServiceException e) {
			e.printStackTrace();
			return renderError("删除失败 : " + e.getErrorCode());
		}
		
		return renderSuccess("删除成功");
	}
	
	
	@RequestMapping("toPage")
	public ModelAndView toPage(HttpServletRequest request, HttpServletResponse response) {

		logger.info("access into RoleController.toPage");

		ModelAndView view = new ModelAndView();

		// Always returns the add-role modal template; no model data is attached.
		view.setViewName("tpls/modal/addRole");
		

		return view;
	}
}
