/*
 * Manages project memberships (UserApplyProject records) and their role links for listing, adding,
 * changing, bulk import and removal. A membership row carries a state: 1 is active, 0 is set for
 * invitees known only by email, and 3 marks a removed member. Role assignments live in separate
 * UserApplyProjectRole rows via userApplyProjectRoleService, and are usually replaced by deleting
 * all links of a membership and then inserting new ones. Before members join, isCanJoinProject or
 * an inline copy of its rule checks a size limit taken from the acting user's tier. Removal
 * refuses members who created bugs; for projects of type "0" it also notifies a remote SOAP
 * service, marking the Spring transaction rollback-only when that fails.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.service.IUserApplyProjectRoleService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.service.MailService;
import com.ixvavex.tce.service.UserTestService;
import com.ixvavex.webservice.service.SyncBugAtService;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.MailInfo;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import net.sf.json.JSONObject;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class UserApplyProjectService extends AbstractCommonService<UserApplyProject> implements
		IUserApplyProjectService {
	@Resource
	private UserApplyProjectDao userApplyProjectDao;
	@Resource
	private RoleDao	 roleDao;
	@Resource
	private IUserApplyProjectRoleService userApplyProjectRoleService;
	@Resource
	private UserTestService userTestService;
	@Resource
	private IProjectService projectService;
	@Resource
	private MailService mailService;
	@Resource
	private BugDao bugDao;

	/**
	 * Hands the AbstractCommonService base its DAO, which the inherited queryById, addEntrity,
	 * updateEntrity, addEntrityBatch and deleteEntrityBatch calls in this class belong to.
	 */
	@Override
	protected CommonDao<UserApplyProject> getCommonDao() {
		return this.userApplyProjectDao;
	}

	/**
	 * Returns the page filled with the matching memberships and their total count; each membership
	 * gets its roles, optionally narrowed to those also present in listOldRole.
	 */
	@Override
	public PageInfo<UserApplyProject> queryUserApplyProjectByPageInfo(
			Map<String, Object> map, PageInfo<UserApplyProject> page, List<Role> listOldRole) {
		if(page!=null){
			map.put("pageNum", page.getStart());
			map.put("pageSize", page.getPageSize());
		}
		
		List<UserApplyProject> listUserApplyProject = userApplyProjectDao.findUserApplyProjectByMap(map);
		// The count runs on the same map, so the paging keys added above are present there too.
		Long count = userApplyProjectDao.countAllUserApplyProjectByMap(map);
		if(listUserApplyProject.size() > 0){
			for(UserApplyProject uap : listUserApplyProject){
				List<Role> listRole = roleDao.queryRoleByUserApplyProjectId(uap.getId());
				// With a non-empty listOldRole, roles whose id is not in it are dropped; if the
				// loaded role list is null or empty, listAllRole is left unset on that membership.
				if(listOldRole != null && listOldRole.size() > 0){
					if(listRole != null && listRole.size() > 0){
						Iterator<Role> it = listRole.iterator();
						while(it.hasNext()){
							Role role = it.next();
							if(isNotContainRole(listOldRole, role)){
								it.remove();
							}
						}
						// When filtering removes every role, a single placeholder role with id "2"
						// is put in so the membership still shows one role.
						if(listRole.size() == 0){
							Role role = new Role();
							role.setId("2");
							role.setName("测试工程师");
							listRole.add(role);
						}
						uap.setListAllRole(listRole);
					}
				}else{
					// With no listOldRole to filter by, the roles are attached exactly as loaded.
					uap.setListAllRole(listRole);
				}
			}
		}
		
		page.setData(listUserApplyProject);
		page.setCountRows(count);
		return page;
	}
	
	/**
	 * 查询此角色在旧项目中是否存在
	 * @param listOldRole
	 * @param role
	 * @return
	 */
	private boolean isNotContainRole(List<Role> listOldRole, Role role){
		// Starts true and flips to false on the first id match, so an empty listOldRole yields
		// true; ids compare with equals, so each r.getId() must be non-null.
		boolean flag = true;
		for(Role r : listOldRole){
			if(r.getId().equals(role.getId())){
				flag = false;
				break;
			}
		}
		return flag;
	}

	@Override
	public List<UserApplyProject> queryUserApplyProjectByMap(
			Map<String, Object> map) {
		return userApplyProjectDao.queryUserApplyProjectByMap(map);
	}

	@Override
	public List<UserApplyProject> queryByMap(Map<String, Object> map) {
		return this.userApplyProjectDao.findSomeEntityByMap(map);
	}

	@Override
	public UserApplyProject queryUserApplyProjectInfoById(String userApplyProjectId) {
		UserApplyProject userApplyProject = userApplyProjectDao.queryUserApplyProjectInfoById(userApplyProjectId);
		// Unlike the paged query, the full unfiltered role list is attached here.
		List<Role> listRole = roleDao.queryRoleByUserApplyProjectId(userApplyProject.getId());
		userApplyProject.setListAllRole(listRole);
		return userApplyProject;
	}

	@Override
	public void updateEntrityByList(List<UserApplyProject> listUserApplyProject) {
		this.userApplyProjectDao.updateEntrityByList(listUserApplyProject);
	}
	
	@Override
	public long getCountByMap(Map<String, Object> map) {
		return userApplyProjectDao.countAllUserApplyProjectByMap(map);
	}

	@Override
	public long getCountByMapTest(Map<String, Object> map) {
		return userApplyProjectDao.countAllUserApplyProjectByMapTest(map);
	}
	
	/**
	 * For an active membership (state 1) this replaces its roles with the ids in roleIds; for an
	 * existing inactive one it checks capacity, activates it and adds one role link; a missing
	 * membership gives a failure result.
	 */
	@Override
	public Result updateUserApplyProject(UserApplyProject userApplyProject, UserTest user) {
		
		Result result = new Result();
		result.setSuccess(true);
		Project project = projectService.findEntityById(userApplyProject.getProjectId());
		// indexOf is a substring test, so any roleIds containing the character 0, for example
		// "10", is refused for type "0" projects.
		if("0".equals(project.getProType())&& userApplyProject.getRoleIds().indexOf("0") > -1){
			result.setSuccess(false);
			result.setMsg("众测项目不能添加测试者和项目经理");
			return result;
		}
		
		UserApplyProject oldUserApplyProject = queryById(userApplyProject.getId());
		if(oldUserApplyProject!=null&&oldUserApplyProject.getState()==1){
			if(StringUtil.isNull(userApplyProject.getRoleIds())){
				result.setSuccess(false);
				result.setMsg("参数获取失败");
				return result;
			}
			
			List<String> list = new ArrayList<String>();
			list.add(userApplyProject.getId());
			// All role links of this membership are deleted first, then recreated from roleIds, so
			// the stored roles become exactly the submitted list.
			userApplyProjectRoleService.deleteUAPRByListUAPId(list);
			// "2,5" becomes two links in one batch insert; a value without a comma becomes a
			// single link.
			if(userApplyProject.getRoleIds().indexOf(",") > -1){
				String[] ids = userApplyProject.getRoleIds().split(",");
				List<UserApplyProjectRole> listUserApplyProject = new ArrayList<UserApplyProjectRole>();
				for(String id : ids){
					UserApplyProjectRole uapr = new UserApplyProjectRole();
					uapr.setId(UUIDUtil.uuid());
					uapr.setRoleId(id);
					uapr.setUserApplyProjectId(userApplyProject.getId());
					listUserApplyProject.add(uapr);
				}
				userApplyProjectRoleService.addEntrityBatch(listUserApplyProject);
			}else{
				UserApplyProjectRole uapr = new UserApplyProjectRole();
				uapr.setId(UUIDUtil.uuid());
				uapr.setRoleId(userApplyProject.getRoleIds());
				uapr.setUserApplyProjectId(userApplyProject.getId());
				userApplyProjectRoleService.addEntrity(uapr);
			}
			result.setMsg("修改成功!");
		}else{
			if(oldUserApplyProject!=null){
				result = isCanJoinProject(user, userApplyProject.getProjectId());
				if(!result.isSuccess()){
					return result;
				}
				// Activation links only the first entry of listAllRole, so that list must hold at
				// least one role.
				oldUserApplyProject.setState(1);
				
				UserApplyProjectRole rapr = new UserApplyProjectRole();
				rapr.setId(UUIDUtil.uuid());
				rapr.setUserApplyProjectId(userApplyProject.getId());
				rapr.setRoleId(userApplyProject.getListAllRole().get(0).getId());
				userApplyProjectRoleService.addEntrity(rapr);
				updateEntrity(oldUserApplyProject);
			}else{
				result.setSuccess(false);
				result.setMsg("数据不存在");
				return result;
			}
			result.setMsg("添加成功!");
		}
		return result;
	}
	
	/**
	 * Returns success unless the project is at the member limit derived from the acting user's
	 * tier; the limit belongs to user, not to the person joining.
	 */
	@SuppressWarnings("deprecation")
	private Result isCanJoinProject(UserTest user, String projectId){
		Result result = new Result();
		result.setSuccess(true);
		
		UserTest userInfo = userTestService.queryById(user.getId());
		// Tier 0 gives 10, 1 gives 30, 2 gives 50, 3 gives 51; any other tier keeps the default of
		// 10.
		int maxJoinProjectMaxPeople=10;
		if(userInfo.getJoinProjectMaxPeople()==0){
			maxJoinProjectMaxPeople=10;
		}else if(userInfo.getJoinProjectMaxPeople()==1){
			maxJoinProjectMaxPeople=30;
		}else if(userInfo.getJoinProjectMaxPeople()==2){
			maxJoinProjectMaxPeople=50;
		}else if(userInfo.getJoinProjectMaxPeople()==3){
			maxJoinProjectMaxPeople=51;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		Project project = projectService.findEntityById(projectId);
		map.put("state", 1);
		map.put("projectId", projectId);
		
		/**权限的验证*/
		long count = 0;
		// Type "0" projects count through the Test variant with the notest flag; others count all
		// active memberships.
		if("0".equals(project.getProType())){
			map.put("notest", true);
			count = getCountByMapTest(map);
		}else{
			count = getCountByMap(map);
		}
		
		// Limit 51 (tier 3) skips the check entirely. For limit 10: count 11 gives 10 >= 10 and is
		// refused, while count 10 gives 9 >= 10 and passes.
		if(maxJoinProjectMaxPeople<=50&&(count-1>=maxJoinProjectMaxPeople)){
			result.setSuccess(false);
			result.setMsg("你的项目可加入成员数已达上限，请提升项目成员规格后重试！");
			return result;
		}
		return result;
	}
	
	
	/**
	 * Runs the capacity check before the role check, then either adds an active membership for a
	 * registered user or stores a state 0 membership keyed by email and mails an invitation.
	 */
	@Override
	public Result addUserApplyProject(UserApplyProject userApplyProject,
							UserTest user) throws MessagingException {
		Result result = new Result();
		result.setSuccess(true);
		result = isCanJoinProject(user, userApplyProject.getProjectId());
		if(!result.isSuccess()){
			return result;
		}
		
		
		
		
		Project project = projectService.findEntityById(userApplyProject.getProjectId());
		// For type "0" projects, roleIds containing "0" or "2" as a substring is refused.
		if("0".equals(project.getProType())&& (userApplyProject.getRoleIds().indexOf("0") > -1||userApplyProject.getRoleIds().indexOf("2") > -1)){
			result.setSuccess(false);
			result.setMsg("众测项目不能添加测试者和项目经理");
			return result;
		}
		//已注册邮箱
		if(StringUtil.isNotBlank(userApplyProject.getUser().getId())){
			// Registered user: the caller is recorded as approver and the membership is active at
			// once, with one role link from the first entry of listAllRole.
			userApplyProject.setId(UUIDUtil.uuid());
			userApplyProject.setUserId(userApplyProject.getUser().getId());
			userApplyProject.setState(1);
			userApplyProject.setApplyDate(new Date());
			userApplyProject.setApproveDate(new Date());
			userApplyProject.setApproveUser(user.getId());
			
			UserApplyProjectRole rapr = new UserApplyProjectRole();
			rapr.setId(UUIDUtil.uuid());
			rapr.setRoleId(userApplyProject.getListAllRole().get(0).getId());
			rapr.setUserApplyProjectId(userApplyProject.getId());
			
			// The membership row is inserted before its role link, which refers to it by id.
			addEntrity(userApplyProject);
			userApplyProjectRoleService.addEntrity(rapr);
			result.setMsg("添加成功！");
		}else{//未注册邮箱
			
			userApplyProject.setId(UUIDUtil.uuid());
			// Without a user id, the email is stored in userId, so later lookups by userId will
			// see the email for these rows.
			userApplyProject.setUserId(userApplyProject.getUser().getEmail());
			userApplyProject.setState(0);
			userApplyProject.setApplyDate(new Date());
			userApplyProject.setApproveDate(new Date());
			userApplyProject.setApproveUser(user.getId());
			
			UserApplyProjectRole rapr = new UserApplyProjectRole();
			rapr.setId(UUIDUtil.uuid());
			rapr.setRoleId(userApplyProject.getListAllRole().get(0).getId());
			rapr.setUserApplyProjectId(userApplyProject.getId());
			
			addEntrity(userApplyProject);
			userApplyProjectRoleService.addEntrity(rapr);
			
			//发送邮件
			String[] str = {userApplyProject.getUser().getEmail()};
			// The invitation body is HTML; registerUrl comes from ConfigUtil, and a failed send
			// surfaces as MessagingException to the caller.
			MailInfo info = new MailInfo();
			info.setAddrs(str);
			String content="<font size='5'> 您好 !</font> <br/>";
			content+="<font size='3'>&nbsp;&nbsp;   这封信是由  系统自动发送的 !请勿回复 !</font>   <br/> <br/>";
			content+="<font size='3'>&nbsp;&nbsp;   你收到";
			// Inviter email and project name are escaped so markup in them appears as text in the
			// mail.
			content+=escapeHtml(user.getEmail())+"邀请加入到项目：";
			content += escapeHtml(project.getProName())+"，注册成功即可加入该项目</font>";
			content += "<font size='3'>&nbsp;&nbsp;   注册地址：<a style='color:red' href='"+ConfigUtil.getValue("registerUrl")+"' target='_blank'>"+ConfigUtil.getValue("registerUrl")+"</a> </font>";
			info.setContent(content);
			info.setSubject("TCE平台邮箱");
			mailService.send(info);
			result.setMsg("发送邮件成功！");
		}
		return result;
	}

	/**
	 * Replaces &, <, >, double and single quote with entities, for example "a<b" becomes "a&lt;b";
	 * null comes back as null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Bulk import: checks the limit for all incoming members at once, skips the project creator,
	 * replaces any earlier memberships of each user in the project, and inserts the rest as active
	 * with their role links.
	 */
	@Override
	public Result leadingInProjectPeople(Project project, UserTest user) {
		
		Result result = new Result();
		result.setSuccess(true);
		
		UserTest userInfo = userTestService.queryById(user.getId());
		int maxJoinProjectMaxPeople=10;
		if(userInfo.getJoinProjectMaxPeople()==0){
			maxJoinProjectMaxPeople=10;
		}else if(userInfo.getJoinProjectMaxPeople()==1){
			maxJoinProjectMaxPeople=30;
		}else if(userInfo.getJoinProjectMaxPeople()==2){
			maxJoinProjectMaxPeople=50;
		}else if(userInfo.getJoinProjectMaxPeople()==3){
			maxJoinProjectMaxPeople=51;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		Project pro = projectService.findEntityById(project.getId());
		if(pro==null){
			result.setSuccess(false);
			result.setMsg("获取参数错误！");
			return result;
		}
		map.put("state", 1);
		map.put("projectId", project.getId());
		
		/**权限的验证*/
		long count = 0;
		if("0".equals(pro.getProType())){
			map.put("notest", true);
			count = getCountByMapTest(map);
		}else{
			count = getCountByMap(map);
		}
		
		// The incoming list size still includes any creator entry removed below; for example limit
		// 10, count 6 and 5 incoming gives 6+5-1 = 10 and is refused.
		if(maxJoinProjectMaxPeople<=50&&(count+project.getListUserApplyProject().size()-1>=maxJoinProjectMaxPeople)){
			result.setSuccess(false);
			result.setMsg("你的项目可加入成员数已达上限，请提升项目规格后重试！");
			return result;
		}
		
		List<String> list = new ArrayList<String>();
		
		Iterator<UserApplyProject> it = project.getListUserApplyProject().iterator();
		while(it.hasNext()){
			UserApplyProject userApplyProject = it.next();
			// The creator's entry is removed from the caller's own list, so it is neither inserted
			// nor counted in the batch below.
			if(userApplyProject.getUserId().equals(pro.getCreUserId())){
				it.remove();
			}else{
				map.clear();
				map.put("userId", userApplyProject.getUserId());
				map.put("projectId", project.getId());
				// Every earlier membership of this user in the project, in any state, is collected
				// for deletion after the loop.
				List<UserApplyProject> listUap = queryByMap(map);
				if(listUap.size() > 0){
					for(UserApplyProject uap : listUap){
						list.add(uap.getId());
					}
				}
				// The new id is assigned before the role links are built, so the links point to
				// the new row and the later deletion by old ids leaves them alone.
				userApplyProject.setId(UUIDUtil.uuid());
				userApplyProject.setProjectId(project.getId());
				userApplyProject.setState(1);
				userApplyProject.setApplyDate(new Date());
				userApplyProject.setApproveUser(user.getId());
				userApplyProject.setApproveDate(new Date());
				/**角色信息保存*/
				if(userApplyProject.getRoleIds()!=null&&userApplyProject.getRoleIds().indexOf(",") > -1){
					List<UserApplyProjectRole> listUAPR = new ArrayList<UserApplyProjectRole>();
					for(String roleId:userApplyProject.getRoleIds().split(",")){
						UserApplyProjectRole userApplyProjectRole = new UserApplyProjectRole();
						userApplyProjectRole.setId(UUIDUtil.uuid());
						userApplyProjectRole.setRoleId(roleId);
						userApplyProjectRole.setUserApplyProjectId(userApplyProject.getId());
						listUAPR.add(userApplyProjectRole);
					}
					userApplyProjectRoleService.addEntrityBatch(listUAPR);
				}else{
					UserApplyProjectRole uapr = new UserApplyProjectRole();
					uapr.setId(UUIDUtil.uuid());
					uapr.setRoleId(userApplyProject.getRoleIds());
					uapr.setUserApplyProjectId(userApplyProject.getId());
					userApplyProjectRoleService.addEntrity(uapr);
				}
			}
		}
		// Old role links are deleted before their memberships; this runs after the new role links
		// were added.
		if(list.size() > 0){
			userApplyProjectRoleService.deleteUAPRByListUAPId(list);
			deleteEntrityBatch(list);
		}
		
		// The remaining list, creator removed, is inserted in one batch.
		addEntrityBatch(project.getListUserApplyProject());
		
		return result;
	}
	
	/**
	 * Returns true when no bug matches the map, that is when the user has not created any bug in
	 * it.
	 */
	@Override
	public boolean queryUserIsCreateBug(Map<String, Object> map) {
		long count = bugDao.queryBugCount(map);
		if(count > 0){
			return false;
		}
        return true;
	}

	/**
	 * ids is one id or a comma-separated list; entries that are missing, the project creator or
	 * the caller are skipped in the list case and rejected in the single case. Removal sets state
	 * 3 and deletes the role links. setRollbackOnly needs an active Spring-managed transaction, or
	 * currentTransactionStatus throws.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Result deleteUserApplyProjectByIds(String ids, String projectId,UserTest user) {
		Result result = new Result();
		List<String> list = new ArrayList<String>();
		List<String> listUserIds = new ArrayList<String>();
		Project project = projectService.findEntityById(projectId);
		if(project==null){
			result.setSuccess(false);
			result.setMsg("获取参数错误！");
			return result;
		}
		if(StringUtil.isNotBlank(ids)){
			if(ids.indexOf(",") > -1){
				for(String id : ids.split(",")){
					UserApplyProject userApplyProject = queryById(id);
					if(userApplyProject!=null){
						// The creator and the caller themselves are passed over silently here, and
						// the loop still ends with success.
						if(!userApplyProject.getUserId().equals(project.getCreUserId())&&!userApplyProject.getUserId().equals(user.getId())){
							//权限验证
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("bugProId", userApplyProject.getProjectId());
							map.put("bugCreUsId", userApplyProject.getUserId()); 
							map.put("allLogUs",1);
							boolean flag = queryUserIsCreateBug(map);
							if(!flag){
								// Rollback-only undoes removals already made earlier in this loop,
								// so a bug owner anywhere in the list cancels the whole batch.
								TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
								result.setSuccess(false);
								result.setMsg("有用户已创建缺陷不能删除！");
								return result;
							}else{
								//AT删除项目成员
								if("0".equals(project.getProType())){
                                	
                                	// Only members who hold role 2 in a type "0" project are
                                	// collected for the remote sync.
                                	map.clear();
                                	map.put("roleId", 2);
                                	map.put("userApplyProjectId", userApplyProject.getId());
                                	
                                	/**先判断该用户是否有测试角色*/
                                
                                	List<UserApplyProjectRole>listUAPR=userApplyProjectRoleService.findSomeEntityByMap(map);
                                	if(listUAPR.size()>0){
                                	listUserIds.add(userApplyProject.getUserId());
                                	
                                	}
                                }
								list.clear();
								list.add(userApplyProject.getId());
								userApplyProjectRoleService.deleteUAPRByListUAPId(list);
								// State 3 keeps the row and marks it removed rather than deleting
								// it.
								userApplyProject.setState(3);
								updateEntrity(userApplyProject);
								
								// The remote call runs after the local change; listUserIds is
								// cleared after each call, so each request carries a single user.
								if(listUserIds.size()>0){
								    	JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();  
								        factory.setServiceClass(SyncBugAtService.class);  
								        String path = ConfigUtil.getValue("syncBugAlltestUrl");
								        factory.setAddress(path);
								        SyncBugAtService client = (SyncBugAtService) factory.create();  
								        JSONObject json = client.syncDelProjectPerson(project.getProOldId(), listUserIds);
								        // A response without a flag key counts as success; a false
								        // flag rolls back and returns the remote message.
								        if (json.containsKey("flag")) {
										    if(!json.getBoolean("flag")){
										    	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
										    	result.setSuccess(false);
										    	result.setMsg(json.getString("message"));
										    	return result;
										    }	
								         }
								        listUserIds.clear();
								    } 
							}
						}
					}
				}
				// Success is reported even when every id was skipped.
				result.setSuccess(true);
				result.setMsg("删除成功");
			}else{
				// Single id: unlike the list case, skipped users produce a failure message.
				UserApplyProject userApplyProject = queryById(ids);
				if(userApplyProject!=null){
					if(!userApplyProject.getUserId().equals(project.getCreUserId())&&!userApplyProject.getUserId().equals(user.getId())){
						//权限验证
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("bugProId", userApplyProject.getProjectId());
						map.put("bugCreUsId", userApplyProject.getUserId());
						map.put("allLogUs",1);
						boolean flag = queryUserIsCreateBug(map);
						// No rollback is marked here because nothing has changed yet.
						if(!flag){
							result.setSuccess(false);
							result.setMsg("该用户已创建缺陷不能删除！");
							return result;
						}else{
							
							if("0".equals(project.getProType())){
								
								map.clear();
	                        	map.put("roleId", 2);
	                        	map.put("userApplyProjectId", userApplyProject.getId());
	                        	/**先判断该用户是否有测试角色*/
	                        	List<UserApplyProjectRole>listUAPR=userApplyProjectRoleService.findSomeEntityByMap(map);
	                        	if(listUAPR.size()>0){
	                        	listUserIds.add(userApplyProject.getUserId());
	                        	
	                        	
	                        	 // Here the remote sync runs before the local update, so a remote
	                        	 // failure returns before any local change.
	                        	 JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();  
	                 	        factory.setServiceClass(SyncBugAtService.class);  
	                 	        String path = ConfigUtil.getValue("syncBugAlltestUrl");
	                 	        factory.setAddress(path);
	                 	        SyncBugAtService client = (SyncBugAtService) factory.create();  
	                 	        JSONObject json = client.syncDelProjectPerson(project.getProOldId(), listUserIds);
	                 	        if (json.containsKey("flag")) {
	                 			    if(!json.getBoolean("flag")){
	                 			    	TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
	                 			    	result.setSuccess(false);
	                 			    	result.setMsg(json.getString("message"));
	                 			    	return result;
	                 			    }	
	                 	         }
	                        	}
	                        
							}
							list.clear();
							list.add(userApplyProject.getId());
							userApplyProjectRoleService.deleteUAPRByListUAPId(list);
							userApplyProject.setState(3);
							updateEntrity(userApplyProject);
							result.setSuccess(true);
							result.setMsg("删除成功");
						}
					}else{
						// This message is given both for the project creator and for a caller
						// removing themselves.
						result.setSuccess(false);
						result.setMsg("项目创建人不能删除!");
					}
				}else{
					result.setSuccess(false);
					result.setMsg("数据不存在");
				}
			}
		}else{
			result.setSuccess(false);
			result.setMsg("操作失败，数据有误");
		}
		return result;
	}

}
