/*
 * Handles project team membership over HTTP, returning Result objects as response bodies. Each
 * handler first checks login through getUserInfo. Project-scoped changes also call
 * checkPermissionInProject with a permission key ("team", "team_add_member" or "team_del_member"),
 * and a failing Result from that check is returned unchanged. Membership records go through the
 * user-apply-project service, while role lists come from the role service, keyed by the project's
 * process id. Handlers that take a record id compare its stored projectId with the requested one,
 * so a permission checked on one project cannot be used on another project's records.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.service.IRoleService;
import com.ixvavex.tce.service.IUserApplyProjectRoleService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.service.UserTestService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("userApplyProject")
public class UserApplyProjectController extends BaseController {
	@Resource
	private IUserApplyProjectService userApplyProjectService;
	@Resource
	private UserTestService userTestService;
	@Resource
	private IRoleService roleService;
	@Resource
	private IUserApplyProjectRoleService userApplyProjectRoleService;
	@Resource
	private IProjectService projectService;

	@ResponseBody
	@RequestMapping(value = "list")
	public Object listUserApplyProject(String projectId, String currentPage, String itemsPerPage,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserApplyProjectController.listUserApplyProject()方法-----");
		Result result = new Result();
		Map<String, Object> map = new HashMap<String, Object>();
		// Without a projectId nothing is queried, and the method falls through to the "invalid
		// data" failure at the end.
		if (StringUtil.isNotBlank(projectId)) {
			// 检查权限
			result = super.checkPermissionInProject(request, projectId, "team");
			if(!result.isSuccess()){
				return result;
			}
			map.put("projectId", projectId);
			String email = request.getParameter("email");
			if (StringUtil.isNotBlank(email)) {
				// The email filter is wrapped in % on both sides, e.g. "bob" becomes "%bob%", so
				// the query receives a partial-match pattern rather than an exact address.
				map.put("email", "%" + email + "%");
			}
			// Only records with state 1 are listed, the same filter that quertProjectById and
			// quertProjectByUserId use.
			map.put("state", 1);
			try {
				// Defaults are page 1 with 8 rows. A non-numeric currentPage or itemsPerPage makes
				// Integer.valueOf throw, and the catch below turns that into the generic failure
				// message.
				int pageNum = 1;
				int pageSize = 8;
				if (StringUtil.isNotBlank(currentPage)) {
					pageNum = Integer.valueOf(currentPage);
				}
				if (StringUtil.isNotBlank(itemsPerPage)) {
					pageSize = Integer.valueOf(itemsPerPage);
				}
				PageInfo<UserApplyProject> page = new PageInfo<UserApplyProject>();
				page.setPageNo(pageNum);
				page.setPageSize(pageSize);
				// The service returns the filled PageInfo; null is passed for the role list here,
				// whereas quertProjectByUserId passes one.
				page = userApplyProjectService.queryUserApplyProjectByPageInfo(map, page, null);
				result.setSuccess(true);
				result.setObj(page);
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(false);
				result.setMsg("操作失败，请核对信息无误后重试！");
			}
			return result;
		}
		result.setSuccess(false);
		result.setMsg("数据无效");
		return result;
	}

	@ResponseBody
	@RequestMapping(value = "getUserTest")
	public Object getUserTest(String email, String projectId, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入 UserApplyProjectController.getUserTest()方法-----");
		Result result = new Result();
		// Only login is checked here, not any project permission.
		if (super.getUserInfo(request) == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		if (StringUtil.isNull(email) || !email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
			result.setSuccess(false);
			result.setMsg("邮箱格式错误");
			return result;
		}
		if (StringUtil.isNull(projectId)) {
			result.setSuccess(false);
			result.setMsg("数据无效");
			return result;
		}
		try {
			UserApplyProject userApplyProject = null;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("email", email);
			map.put("projectId", projectId);
			// An existing record for this email in this project takes precedence, and only the
			// first match is used.
			List<UserApplyProject> userApplyProjects = userApplyProjectService.queryUserApplyProjectByMap(map);
			if (userApplyProjects.size() > 0) {
				userApplyProject = userApplyProjects.get(0);
			} else {
				UserTest userTest = userTestService.queryUserTestByEmail(email);
				if (userTest != null) {
					// Accounts whose registertype is 0, 3 or 4 cannot be added and stop here,
					// before any role lookup.
					if (userTest.getRegistertype() == 0 || userTest.getRegistertype() == 3
							|| userTest.getRegistertype() == 4) {
						result.setSuccess(false);
						result.setMsg("该用户不能加入项目！");
						return result;
					}
					userApplyProject = new UserApplyProject();
					userApplyProject.setUser(userTest);
				} else {
					// An email with no account still gets a record, carrying a UserTest that holds
					// only the email.
					userApplyProject = new UserApplyProject();
					userTest = new UserTest();
					userTest.setEmail(email);
					userApplyProject.setUser(userTest);
				}
			}
			// 获取流所有角色
			Project project = projectService.queryProjectById(projectId);
			List<Role> listRole = roleService.queryRoleByProjectProcessId(project.getProcessId());
			if("0".equals(project.getProType())){//项目类型为0时过滤角色列表: 去除Id为2和0的角色
				// Removing through the Iterator lets the list shrink while it is walked without a
				// ConcurrentModificationException. The same filter is repeated in
				// getUserApplyProject, and the two should stay in step.
				Iterator<Role> it = listRole.iterator();
				while(it.hasNext()){
					Role role = it.next();
					if("2".equals(role.getId()) || "0".equals(role.getId())){
						it.remove();
					}
				}
			}
			// The filtered roles travel back on the member object itself, whether that is the
			// stored record or the one built above.
			userApplyProject.setListAllRole(listRole);
			result.setSuccess(true);
			result.setObj(userApplyProject);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
			return result;
		}
	}

	/**
	 * 加入或更新项目成员
	 */
	@ResponseBody
	@RequestMapping(value = "saveOrUpdateUserApplyProject")
	public Object saveOrUpdateUserApplyProject(UserApplyProject userApplyProject, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-----进入 UserApplyProjectController.saveOrUpdateUserApplyProject()方法-----");
		Result result = new Result();
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		// 检查权限
		result = super.checkPermissionInProject(request, userApplyProject.getProjectId(), "team_add_member");
		if(!result.isSuccess()){
			return result;
		}
		try {
			//更新项目成员
			if (StringUtil.isNotBlank(userApplyProject.getId())) {
				UserApplyProject old = userApplyProjectService.queryById(userApplyProject.getId());
				// Rejecting a missing record, or one stored under another project, keeps the
				// team_add_member check meaningful: an id from a project the caller cannot manage
				// is refused.
				if (old == null || !userApplyProject.getProjectId().equals(old.getProjectId())) {
					result.setSuccess(false);
					result.setMsg("数据无效");
					return result;
				}
				result = userApplyProjectService.updateUserApplyProject(userApplyProject,user);
				if(result.isSuccess()){
					return result;
				}
			} else {
				//项目加入成员
				result = userApplyProjectService.addUserApplyProject(userApplyProject, user);
				if(result.isSuccess()){
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
			return result;
		}
		return result;
	}
	
	/**
	 * 删除项目成员
	 */
	@ResponseBody
	@RequestMapping(value = "deleteUserApplyProject")
	public Object deleteUserApplyProject(String ids, String projectId, HttpServletRequest request,
			HttpServletResponse response) {
		logger.info("-----进入UserApplyProjectController.deleteUserApplyProject()方法-----");
		Result result = new Result();
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		if (StringUtil.isNull(ids) || StringUtil.isNull(projectId)) {
			result.setSuccess(false);
			result.setMsg("获取参数失败");
			return result;
		}
		// 检查权限
		result = super.checkPermissionInProject(request, projectId, "team_del_member");
		if(!result.isSuccess()){
			return result;
		}
		try {
			// ids is comma-separated, e.g. "a,b" checks a and b. An id with no stored record
			// passes this loop, while any id stored under a different project aborts the whole
			// request before anything is deleted.
			for (String id : ids.split(",")) {
				UserApplyProject old = userApplyProjectService.queryById(id);
				if (old != null && !projectId.equals(old.getProjectId())) {
					result.setSuccess(false);
					result.setMsg("数据无效");
					return result;
				}
			}
			// The full ids string and projectId go to the service in one call, so the service
			// decides the deletion scope.
			result = userApplyProjectService.deleteUserApplyProjectByIds(ids, projectId, user);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
		}
		return result;
	}

	/**
	 * 根据项目Id获取项目
	 * 
	 * @param id
	 *            项目Id
	 */
	@ResponseBody
	@RequestMapping(value = "quertProjectById")
	public Object quertProjectById(String id, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入UserApplyProjectController.quertProjectById()方法-----");
		Result result = new Result();
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		try {
			if (StringUtil.isNotBlank(id)) {
				// 只有项目成员可查看
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("projectId", id);
				map.put("userId", user.getId());
				map.put("state", 1);
				// Membership means at least one state-1 record linking the caller's user id to
				// this project; an empty list refuses access before the project is loaded.
				if (userApplyProjectService.queryUserApplyProjectByMap(map).isEmpty()) {
					result.setSuccess(false);
					result.setMsg("无权限访问");
					return result;
				}
				Project project = projectService.queryProjectById(id);
				result.setSuccess(true);
				result.setObj(project);
			} else {
				// A blank id also ends in failure, though with the not-logged-in message.
				result.setSuccess(false);
				result.setMsg("处于未登陆状态,请登陆");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
		}
		return result;
	}

	/**
	 * 获取当前用户创建的其他项目及其成员，用于引入项目成员
	 */
	@ResponseBody
	@RequestMapping(value = "quertProjectByUserId")
	public Object quertProjectByUserId(String projectId, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入UserApplyProjectController.quertProjectByUserId()方法-----");
		Result result = new Result();
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		try {
			Project pro = projectService.queryProjectById(projectId);
			// Roles come from the process of the project being edited. That one list is passed to
			// every member query and attached to each other project, so the other projects'
			// members are shown against the current project's roles.
			List<Role> listRole = roleService.queryRoleByProjectProcessId(pro.getProcessId());
			Map<String, Object> map = new HashMap<String, Object>();
			// Only projects whose creator is the current user are listed.
			map.put("creUserId", user.getId());
			List<Project> listProject = projectService.getProjectByMap(map);
			if (listProject.size() > 0) {
				Iterator<Project> it = listProject.iterator();
				while (it.hasNext()) {
					Project project = it.next();
					// The project being edited is removed so it is not offered as a source of
					// members. Removal goes through the Iterator for the same reason as in
					// getUserTest.
					if (project.getId().equals(projectId)) {
						it.remove();
					} else {
						// Reusing the map works because the creator query has already run. Each
						// pass replaces the filter with this project's id and state 1.
						map.clear();
						map.put("projectId", project.getId());
						map.put("state", 1);
						// A fresh PageInfo with no page number or size is passed, so paging
						// follows whatever defaults PageInfo and the service apply.
						PageInfo<UserApplyProject> page = new PageInfo<UserApplyProject>();
						page = userApplyProjectService.queryUserApplyProjectByPageInfo(map, page, listRole);
						project.setListUserApplyProject(page.getData());
						project.setListRole(listRole);
					}
				}
			}
			result.setObj(listProject);
			result.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
		}
		return result;
	}

	/**
	 * 引入项目成员
	 */
	@ResponseBody
	@RequestMapping(value = "leadingInProjectPeople")
	public Object leadingInProjectPeople(Project project, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入UserApplyProjectController.quertProjectByUserId()方法-----");
		Result result = new Result();
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		//检查权限
		result = super.checkPermissionInProject(request, project.getId(), "team_del_member");
		if(!result.isSuccess()){
			return result;
		}
		try {
			if (project != null && StringUtil.isNotBlank(project.getId())//引入项目存在，引入成员大于等于1个
					&& project.getListUserApplyProject().size() > 0) {
				//查询项目是否由当前用户创建
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", project.getId());
				map.put("creUserId", user.getId());
				// Beyond the permission key, the target project must have been created by the
				// current user. A query on both id and creUserId that finds nothing refuses the
				// request.
				List<Project> projectList = projectService.getProjectByMap(map);
				if (projectList == null || projectList.isEmpty()) {
					result.setSuccess(false);
					result.setMsg("你没有操作权限");
					return result;
				}
				//引入项目成员
				result = userApplyProjectService.leadingInProjectPeople(project, user);
				if(!result.isSuccess()){
					return result;
				}
				result.setSuccess(true);
				result.setMsg("操作成功");
			} else {
				result.setSuccess(false);
				result.setMsg("参数获取失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
		}
		return result;
	}

	/**
	 * 获取项目及指定的项目成员
	 * 
	 * @param userApplyProjectId
	 *            项目成员Id
	 * @param projectId
	 *            项目Id
	 */
	@ResponseBody
	@RequestMapping(value = "getUserApplyProject")
	public Object getUserApplyProject(String userApplyProjectId, String projectId, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-----进入UserApplyProjectController.getUserApplyProject()方法-----");
		Result result = new Result();
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			result.setSuccess(false);
			result.setMsg("处于未登陆状态,请登陆");
			return result;
		}
		if (StringUtil.isNull(userApplyProjectId) || StringUtil.isNull(projectId)) {
			result.setSuccess(false);
			result.setMsg("获取参数失败");
			return result;
		}
		// 检查权限
		result = super.checkPermissionInProject(request, projectId, "team");
		if(!result.isSuccess()){
			return result;
		}
		try {
			// 获取流所有角色
			Project project = projectService.queryProjectById(projectId);
			// This is the same process-role lookup and type-"0" filter as in getUserTest, but here
			// the filtered list is set on the project rather than on the member.
			List<Role> listRole = roleService.queryRoleByProjectProcessId(project.getProcessId());
			if("0".equals(project.getProType())){//项目类型为0时过滤角色列表: 去除Id为2和0的角色
				Iterator<Role> it = listRole.iterator();
				while(it.hasNext()){
					Role role = it.next();
					if("2".equals(role.getId()) || "0".equals(role.getId())){
						it.remove();
					}
				}
			}
			project.setListRole(listRole);
			UserApplyProject userApplyProject = userApplyProjectService.queryUserApplyProjectInfoById(userApplyProjectId);
			// The member must exist and belong to projectId, since the team permission above was
			// checked only for that project.
			if (userApplyProject == null || !projectId.equals(userApplyProject.getProjectId())) {
				result.setSuccess(false);
				result.setMsg("数据无效");
				return result;
			}
			// The single member is wrapped in a list so the response has the shape of a project
			// carrying its member list.
			List<UserApplyProject> listUserApplyProject = new ArrayList<UserApplyProject>();
			listUserApplyProject.add(userApplyProject);
			project.setListUserApplyProject(listUserApplyProject);
			result.setSuccess(true);
			result.setObj(project);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请核对信息无误后重试！");
		}
		return result;
	}
}
