/*
 * Serves project listing, creation, detail views, deletion and creation-quota checks by combining
 * the project DAO with membership, role, bug, workflow and file lookups. List methods first run a
 * page query and a count query, then fill each returned project's member count and bug count with
 * per-project queries. Creation and deletion keep the project row, the creator's membership with
 * its role link, and the creator's created-project counter in step. Several methods reuse one
 * parameter map across queries, clearing or overwriting keys between them, so a caller's map is
 * changed on return.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.ProjectFileDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.ProjectFile;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.service.IUserApplyProjectRoleService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.service.UserTestService;
import com.fenrovex.common.ConfigUtil;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.ixvavex.webservice.service.SyncBugAtService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 项目的相关操作
 */
@Service
public class ProjectServiceImpl implements IProjectService {

    private static final Logger logger = LoggerFactory.getLogger(ProjectServiceImpl.class);

    @Resource
    private ProjectDao projectDao;

    @Resource
    private IUserApplyProjectService userApplyProjectService;

    @Resource
    private IUserApplyProjectRoleService userApplyProjectRoleService;

    /**
     * Used only by queryUserAuthority, to reload the user's stored project limit.
     */
    @Resource
    private UserTestDao testDao;
    
    @Resource
    private RoleDao roleDao;
    
    @Resource
    private BugDao bugDao;
    
    @Resource
    private WorkflowTransitionDao transitionDao;

    @Resource
    private ProjectFileDao projectFileDao;
    
    @Resource
    private WorkflowDefService workflowDefService;
    /**
     * Reads and writes the creator's created-project counter in addProject and deleteProjectById.
     */
    @Resource
    private UserTestService userTestService;

    /**
     * Both the data query and the count query read sParam before the loop. The loop then clears
     * and refills the same map for each project, so on return the caller's map holds only the last
     * project's id and no original filters.
     */
    @Override
    public PageInfo<Project> listProject(Map<String, Object> sParam) {
        PageInfo<Project> page = new PageInfo<Project>();

        // Each timing log below measures from this one start point, not per step, and uses integer
        // division by 1000, so 2999 ms is logged as 2 seconds.
        Date before = new Date();
        List<Project> projects = projectDao.queryProjectData(sParam);
        logger.warn(" ==========红11线：响应超过3秒============= " + (new Date().getTime() - before.getTime()) / 1000 + "秒");

        long count = projectDao.queryProjectCount(sParam);
        logger.warn(" ==========红12线：响应超过3秒============= " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
        if (null != projects && projects.size() > 0) {
            for (Project project : projects) {
            	
            	sParam.clear();
                sParam.put("projectId", project.getId());// 已经加入的用户数
                // State 1 selects accepted memberships, the value addProject gives the creator's
                // own membership, so the creator is included in this count.
                sParam.put("state", 1);// 已经加入的用户数
                Long usapNum = userApplyProjectService.getCountByMap(sParam);
                project.setProUserNum(usapNum.intValue());
                logger.warn(" ==========红13线：响应超过3秒============= " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
                
                // total de bug (bug count for all accounts)
                sParam.clear();
                sParam.put("projectId", project.getId());
                Long bugNum = bugDao.queryAdminBugApCount(sParam);
                project.setProBugNum(bugNum.intValue());
                logger.warn(" ==========红14线：响应超过3秒============= " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
            }
        }
        logger.warn(" ==========红15线：响应超过3秒============= " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
        page.setData(projects);
        page.setCountRows(count);

        return page;
    }

    /**
     * Inserts the project, then gives the caller an accepted membership (state 1, approved by the
     * project's creator id) linked to role "0", and adds one to that user's created-project
     * counter. project.getId() is read after the insert, so it must be set by then. The role link
     * carries the membership id generated here, and both are stored only after the counter update.
     */
    @Override
    public void addProject(Project project, UserTest user) {
        logger.info("-------进入ProjectServiceImpl addProject------");
        projectDao.addSingleEntity(project);

        UserApplyProject userApplyProject = new UserApplyProject();
        userApplyProject.setId(UUIDUtil.uuid());
        userApplyProject.setUserId(user.getId());
        userApplyProject.setProjectId(project.getId());
        userApplyProject.setState(1);// 直接通过
        userApplyProject.setApplyDate(new Date());
        userApplyProject.setApproveUser(project.getCreUserId());
        userApplyProject.setApproveDate(new Date());
        
        // 项目创建者，项目创建时默认Roles为项目所有者
        UserApplyProjectRole rapr = new UserApplyProjectRole();
        rapr.setId(UUIDUtil.uuid());
        rapr.setUserApplyProjectId(userApplyProject.getId());
        rapr.setRoleId("0");
        
        // 更新创建项目的数量
        UserTest userTest = userTestService.queryById(user.getId());
        userTest.setAlreadyCreateProject(userTest.getAlreadyCreateProject() + 1);
        userTestService.updateEntrity(userTest);
        
        userApplyProjectService.addEntrity(userApplyProject);
        userApplyProjectRoleService.addEntrity(rapr);
    }

    @Override
    public void updtProject(Project project) {
        logger.info("-------进入ProjectServiceImpl updtProject------");
        projectDao.updateSingleEntity(project);
    }

    /**
     * Returns null when no project matches. Otherwise proBugNum is overwritten with the
     * all-accounts bug count from the same DAO query that listProject and queryProjectDetail use.
     */
    @Override
    public Project queryProjectById(String id) {
        logger.info("-------进入ProjectServiceImpl queryProjectById------");
        Project project = projectDao.findSingleEntity(id);
        if (project != null) {
            Map<String, Object> map = Maps.newHashMap();
            // total de bug (bug count for all accounts)
            map.put("projectId", project.getId());
            Long bugNum = bugDao.queryAdminBugApCount(map);
            project.setProBugNum(bugNum.intValue());
        }
        return project;
    }

    /**
     * Builds the detail view in a fixed order on one reused map: the viewer's application,
     * workflow transitions, workflow states, role names, bug count and files. map.clear() before
     * each step keeps keys such as userId out of the next query.
     */
    @Override
    public Project queryProjectDetail(String id, UserTest us) {
        logger.info("-------进入ProjectServiceImpl queryProjectDetail------");
        Date before = new Date();
        Project project = projectDao.queryProjectInfoByIdAdmin(id);
        logger.warn(" ==========项目详情：提示线1   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
        if (null != project) {
            Map<String, Object> map = Maps.newHashMap();
            // project.getUser() must be filled by queryProjectInfoByIdAdmin, because its userName
            // is read without a null check.
            project.setCreUserName(project.getUser().getUserName());// 项目创建人
            // This creation-time default is what remains when us is null or has no application.
            project.setUsApplyTime(project.getCreateTime());// 申请加入时间

            // 当前用户是否申请过项目参与 申请参与时间
            if (null != us) {
                map.clear();
                map.put("projectId", project.getId());
                map.put("userId", us.getId());
                List<UserApplyProject> applyProjects = userApplyProjectService.queryByMap(map);
                logger.warn(" ==========项目详情：提示线2   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
                if (null != applyProjects && applyProjects.size() > 0) {
                    // Only the first matching application is used, and its applyDate replaces
                    // the creation time.
                    project.setUsApplyTime(applyProjects.get(0).getApplyDate());
                }
            }

            // 工作流 状态转换
            map.clear();
            // The orderby and sortby keys return transitions oldest first by creation time.
            map.put("workflowDefId", project.getProcessId());
            map.put("orderby", "numberOfCreateTime");
            map.put("sortby", "asc");
            project.setTransitions(transitionDao.findSomeEntityByMap(map));
            logger.warn(" ==========项目详情：提示线3   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");

            // 工作流状态
            project.setWkflStates(workflowDefService.listWorkflowStateByProcessDefinitionId(project.getProcessId()));
            logger.warn(" ==========项目详情：提示线4   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");


            // 角色名称
            if (StringUtil.isNotEmpty(project.getProcessRoIds())) {
                // processRoIds is a comma-separated id list: "a,b" becomes ["a","b"], and no
                // trimming is done, so "a, b" yields " b". When it is empty, rolesName is left as
                // the DAO set it.
                List<String> roIds = Arrays.asList(project.getProcessRoIds().split(","));
                List<Role> roles = roleDao.queryRoleByIds(roIds);
                logger.warn(" ==========项目详情：提示线5   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
                project.setRolesName(roles);
            }

            // total de bug (bug count for all accounts)
            map.clear();
            map.put("projectId", project.getId());
            Long bugNum = bugDao.queryAdminBugApCount(map);
            project.setProBugNum(bugNum.intValue());
            logger.warn(" ==========项目详情：提示线6   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
            // 项目文件
            map.clear();
            map.put("projectId", project.getId());
            List<ProjectFile> projectFiles = projectFileDao.findProjectFileByMap(map);
            logger.warn(" ==========项目详情：提示线7   响应时间==== " + (new Date().getTime() - before.getTime()) / 1000 + "秒");
            project.setListProjectFile(projectFiles);
        }
        return project;
    }

    @Override
    public void delProjectByIds(List<String> ids) {
        logger.info("-------进入ProjectServiceImpl delProjectByIds------");
        projectDao.deleteByIds(ids);
    }

    @Override
    public List<Project> getProjectByMap(Map<String, Object> map) {
        logger.info("-------进入ProjectServiceImpl getProjectByMap------");
        return projectDao.findSomeEntityByMap(map);
    }

    /**
     * pageNum receives page.getStart(), the start offset, together with pageSize, and the count
     * query receives the same map including these keys. The map is cleared before the loop, then
     * each pass overwrites projectId while state stays 1, so each member count is per project.
     */
    @Override
    public PageInfo<Project> getProjectlistAdminByMap(Map<String, Object> map, PageInfo<Project> page) {
        // 页数设置
        map.put("pageNum", page.getStart());// 开始位置
        map.put("pageSize", page.getPageSize());
        List<Project> listProject = projectDao.queryListProjectByMap(map);
        Long count = projectDao.queryAllProjectCountByMap(map);
        // 赋值不返回实体的数据
        if (null != listProject && listProject.size() > 0) {
            map.clear();
            for (Project project : listProject) {
                // 已加入的用户数量
                map.put("projectId", project.getId());
                map.put("state", 1);
                List<UserApplyProject> usap = userApplyProjectService.queryUserApplyProjectByMap(map);
                // The member count is the size of the fetched list. The bug count comes from
                // queryBugCountByProjectId, not the queryAdminBugApCount that listProject uses.
                project.setProUserNum(usap.size());
                // BUG数量
                long bugCount = bugDao.queryBugCountByProjectId(project.getId());
                project.setProBugNum((int) bugCount);
            }
        }
        page.setData(listProject);
        page.setCountRows(count);
        return page;
    }

    /**
     * Fills the same per-project counts as getProjectlistAdminByMap but without paging. The map is
     * cleared after the list query, so the caller's filters are gone on return. Both return paths
     * give the list exactly as the DAO returned it.
     */
    @Override
    public List<Project> getProjectByMapAdmin(Map<String, Object> map) {
        List<Project> listProject = projectDao.queryListProjectByMap(map);
        // 赋值不返回实体的数据
        if (null != listProject && listProject.size() > 0) {
            map.clear();
            for (Project project : listProject) {
                // 已加入的用户数量
                map.put("projectId", project.getId());
                map.put("state", 1);
                List<UserApplyProject> usap = userApplyProjectService.queryUserApplyProjectByMap(map);
                project.setProUserNum(usap.size());
                // BUG数量
                long count = bugDao.queryBugCountByProjectId(project.getId());
                project.setProBugNum((int) count);
            }
            return listProject;
        }
        return listProject;
    }

    /**
     * 删除项目
     * @param id 项目id
     */
    @Override
    public void deleteProjectById(String id) {
        // Nothing happens when no project has this id. Otherwise rows are deleted dependents
        // first: project files, then memberships and their role links by membership id, then the
        // project itself.
        Project project = findEntityById(id);
        if (project != null){
            //删除项目之前先删除参与这个项目的所有用户与其拥有的角色的关系，文件信息
            Map<String, Object> map = new HashMap<>();
            map.put("projectId",id);
            // Only projectId is set, so memberships are matched by project id alone, with no state
            // filter.
            List<UserApplyProject> listUserApplyProject = userApplyProjectService.queryByMap(map);
            projectFileDao.deleteProjectFileByProject(id);
            if (listUserApplyProject.size() > 0){
                List<String> uapIds = new ArrayList<>();
                for (UserApplyProject uap : listUserApplyProject){
                    uapIds.add(uap.getId());
                }
                userApplyProjectService.deleteEntrityBatch(uapIds);
                userApplyProjectRoleService.deleteUAPRByListUAPId(uapIds);
            }
            //删除项目
            projectDao.deleteProjectById(id);
            // A type "1" project gives one slot back to its creator's counter. Any other type is
            // reported to the remote sync web service by proOldId instead.
            if ("1".equals(project.getProType())) {
                // 删除项目，更新用户已创建项目数量
                UserTest userTest = userTestService.queryById(project.getCreUserId());
                userTest.setAlreadyCreateProject(userTest.getAlreadyCreateProject() - 1);
                userTestService.updateEntrity(userTest);
            } else {
                //同步
                JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
                factory.setServiceClass(SyncBugAtService.class);
                String path = ConfigUtil.getValue("syncBugAlltestUrl");
                factory.setAddress(path);
                SyncBugAtService client = (SyncBugAtService) factory.create();
                String str = client.syncDeleteProject(project.getProOldId());
                JSONObject json = JSONObject.fromObject(str);
                // Only an explicit flag of false raises the service's message as a
                // ServiceException, and a reply without flag counts as success. The local deletes
                // above have already run before this remote call.
                if (json.containsKey("flag") && !json.getBoolean("flag")) {
                    throw new ServiceException(json.getString("message"));
                }
            }
        }
    }

    /**
     * 根据id获取项目详情
     * @param id 项目id
     * @return Project entity.
     */
    @Override
    public Project queryProjectByIdAdmin(String id) {
        // The id must match a project, because project.getId() is called without a null check. The
        // map holding projectId and state 1 is reused for the file query. Each list is set only
        // when it is non-empty, so an empty result leaves whatever the admin query already put in
        // that field.
        Project project = projectDao.queryProjectInfoByIdAdmin(id);
        //查询已加入这个项目的用户
        Map<String, Object> map = new HashMap<>();
        map.put("projectId",project.getId());
        map.put("state",1);
        List<UserApplyProject> listUserApplyProject = userApplyProjectService.queryUserApplyProjectByMap(map);
        if (listUserApplyProject.size() > 0){
            for (UserApplyProject uap : listUserApplyProject){
                //通过加入记录id查询出已加入项目拥有的角色的全部信息
                List<Role> listRole = roleDao.queryRoleByUserApplyProjectId(uap.getId());
                uap.setListAllRole(listRole);
            }
            project.setListUserApplyProject(listUserApplyProject);
        }
        List<ProjectFile> listProjectFile = projectFileDao.findProjectFileByMap(map);
        if (listProjectFile.size() > 0){
            project.setListProjectFile(listProjectFile);
        }
        // Transitions come from the workflow service here, whereas queryProjectDetail reads them
        // from transitionDao.
        List<WorkflowTransition> listWorkflowTransition = workflowDefService.listTransitionByProcessDefinitionId(project.getProcessId());
        if (listWorkflowTransition.size() > 0){
            project.setTransitions(listWorkflowTransition);
        }
        return project;
    }

    /**
     * 判断用户是否符合标准可创建项目
     * @param user 用户实体类
     * @return Result.
     */
    @Override
    public Result queryUserAuthority(UserTest user) {
        // Counts the user's type-1 projects (creUserId, loginUs, proType 1) and allows creation
        // only while the stored limit canCreateProject exceeds that count. With a limit of 3, two
        // projects succeed and three fail. The limit is read from the reloaded record, not from
        // the passed user.
        Result result = new Result();
        UserTest userInfo = testDao.findSingleEntity(user.getId());
        Map<String, Object> map = new HashMap<>();
        map.put("creUserId",userInfo.getId());
        map.put("loginUs",true);
        map.put("proType",1);
        long count = projectDao.queryProjectCount(map);
        if (userInfo.getCanCreateProject() > count){
            result.setSuccess(true);
        }else {
            result.setSuccess(false);
            result.setMsg("你可创建项目数已达到最大限制数，请购买项目数后重试！");
        }
        return result;
    }

    /**
     * 根据map条件查询参与项目的总数量
     * @param map 查询参数
     * @return userProjectCount.
     */
    @Override
    public long queryUserProjectCountByMap(Map<String, Object> map) {
        return projectDao.queryProjectCount(map);
    }


    /**
     * Runs the same admin query that queryProjectDetail and queryProjectByIdAdmin start from, so
     * the result includes what that query joins, such as the creator user.
     */
    @Override
    public Project findEntityById(String projectId) {
        return projectDao.queryProjectInfoByIdAdmin(projectId);
    }
}
