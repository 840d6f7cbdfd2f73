/*
 * Spring MVC controller under the "project" path that serves project pages and JSON endpoints for
 * listing, creating, editing, viewing, deleting, closing and joining projects. Most JSON handlers
 * first resolve the logged-in user through BaseController.getUserInfo, answer with an error Result
 * when it is null, then delegate to the injected services and wrap the outcome via Result,
 * renderSuccess or renderError. Edit, delete and close compare the stored creUserId with the
 * current user id before changing anything. Creating writes the project and then its default root
 * test case group, and joining by invitation code writes a membership row and then its role row,
 * in that order.
 */
package com.ixvavex.tce.controller;

import com.google.common.collect.Maps;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.service.ITestCaseService;
import com.ixvavex.tce.service.IUserApplyProjectRoleService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.service.UserTestService;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 项目管理Controller
 */
@Controller
@RequestMapping("project")
public class ProjectController extends BaseController {

    /**
     * Service collaborators injected by the container; the project service handles queries and
     * writes on projects, the two apply services store membership and member role rows, the test
     * case service builds a new project's default group, and the user service loads the project
     * creator.
     */
    @Resource
    private IProjectService projectService;
    @Resource
    private IUserApplyProjectService userApplyProjectService;
    @Resource
    private IUserApplyProjectRoleService userApplyProjectRoleService;
    @Resource
    private ITestCaseService testCaseService;
    @Resource
    private UserTestService userTestService;

    /**
     * 跳转项目列表或测试案例项目列表页面
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("toAtOrTCProlistPG")
    public ModelAndView toAtOrTCProlistPG(HttpServletRequest request, HttpServletResponse response) {
        logger.info("--------进入Controller toAtOrTCProlistPG----------");
        ModelAndView view = new ModelAndView();
        // Only the exact value "tc" selects the test case project page; anything else, including a
        // missing parameter, keeps the default set just below.
        String flg = request.getParameter("flg");
        view.setViewName("tpls/projectList/atProject");
        if(StringUtil.isNotEmpty(flg)&&"tc".equals(flg)){
            view.setViewName("tpls/projectList/tcProject");
        }
        return view;
    }
    /**
     * 获取项目列表
     * @param request
     * @param response
     * @return
     * @throws java.io.IOException
     * @throws java.text.ParseException
     */
    @ResponseBody
    @RequestMapping("getProjectlist")
    public Object getProjectlist(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ParseException{
        logger.info("--------进入Controller getProjectlist-------");
        Result result = new Result();
        try {
            Date before = new Date();
            Map<String, Object> sParam = new HashMap<String, Object>();
            // The user is required here even though listing reads nothing else from the session; a
            // null user stops the request with an error Result.
            UserTest user = super.getUserInfo(request);
            if(user == null){
                return renderError("用户未登录，不能创建项目");
            }
            String startStr = request.getParameter("pageIndex");
            String pageSizeStr = request.getParameter("pageSize");
            String proType = request.getParameter("proType");//项目类型
            String proState = request.getParameter("proState");//项目状态
            String loginUs = request.getParameter("loginUs");
            String searchTxt =request.getParameter("searchTxt");
            // Page defaults are offset 0 and size 10 when the client sends nothing.
            int start = 0;
            int pageSize = 10;
            if(StringUtils.isNotEmpty(pageSizeStr)){
                pageSize = Integer.parseInt(pageSizeStr);
            }
            // pageIndex is 1-based and converted to a row offset: pageIndex "3" with pageSize "10"
            // gives start (3-1)*10 = 20, while a missing or "0" index leaves start at 0; a
            // non-numeric value throws and ends in the catch below.
            if (StringUtils.isNotEmpty(startStr) && !"0".equals(startStr)) {
                start = (Integer.parseInt(startStr) - 1) * pageSize;
            }
            sParam.put("start", start);
            sParam.put("pageSize", pageSize);
            if(StringUtil.isNotBlank(proType)){
                sParam.put("proType",proType);
            }
            if(StringUtil.isNotBlank(proState)){
                sParam.put("proState",proState);
            }
            // The result is always filtered to projects whose creator is the current user, since
            // user is non-null past the earlier check.
            if (user != null && StringUtil.isNotEmpty(user.getId())) {
                sParam.put("creUserId", user.getId());
            }
            // When loginUs is "true" the user id is also passed under key "loginUs" so the service
            // query can use it as an extra condition.
            if(StringUtil.isNotEmpty(loginUs)&&"true".equals(loginUs)){
                sParam.put("loginUs", user.getId());
            }

            if(searchTxt != null &&StringUtil.isNotEmpty(searchTxt)){
                sParam.put("proName",searchTxt);
            }
            // The service receives only the keys put above; optional filters with blank input are
            // left out of the map rather than sent as empty strings.
            PageInfo<Project> page = projectService.listProject(sParam);
            // The page object gets the computed row offset and page size so the client sees the
            // paging values used for this query.
            page.setPageNo(start);
            page.setPageSize(pageSize);
            // Elapsed time is logged in whole seconds, so any query under one second logs 0.
            logger.warn("==========项目列表查询结束============= " +((new Date().getTime() - before.getTime())/1000) + "秒");
            result.setSuccess(true);
            result.setObj(page);
            result.setMsg("项目查询成功");
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg("项目查询失败");
        }
        return result;
    }
    /**
     * 跳转到创建项目页面
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("toProjectPG")
    public ModelAndView toProductPG(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller toProjectPG----------");
        ModelAndView view = new ModelAndView();
        view.setViewName("tpls/projectList/createProject");
        return view;
    }
    /**
     * 保存或修改项目（创建）
     * @param project
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("saveOrUpproject")
    public Object saveOrUpProject(Project project,HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller saveOrUpProject-------");
        try {
            UserTest user = super.getUserInfo(request);
            if(user == null){
                return renderError("用户未登录，不能创建项目");
            }else if(StringUtil.isEmpty(project.getProName())){
                return renderError("项目名称不能为空！");
            }
            // Trimming happens before the duplicate check, so "  Alpha " and "Alpha" count as the
            // same name.
            project.setProName(project.getProName().trim());//项目名称去前后空格
            //检查项目名字是否已存在
            Map<String, Object> map = Maps.newHashMap();
            map.put("proName", project.getProName());
            List<Project> projects = projectService.getProjectByMap(map);
            // When editing, a name match is allowed only if every matching project is the one
            // being edited; when creating, any match at all rejects the request.
            if(projects != null && projects.size() > 0){
                if(StringUtil.isNotEmpty(project.getId())){
                    for(Project p : projects){
                     if(!p.getId().equals(project.getId())){
                         return renderError("修改失败,项目名字已经存在！");
                     }
                    }
                }else{
                    return renderError("创建失败,项目名字已经存在！");
                }
            }
            // A non-empty id means an update; the stored record is loaded and only the fields
            // copied below are overwritten, so state, type, creator and invitation code keep their
            // stored values.
            if(StringUtil.isNotEmpty(project.getId())){
                Project pojt = projectService.queryProjectById(project.getId());
                if(pojt != null && !pojt.getCreUserId().equals(user.getId())){
                    return renderError("当前用户不是项目创建人，不能修改项目信息");
                }
                pojt.setProName(project.getProName());
                pojt.setStartTime(project.getStartTime());
                pojt.setEndTime(project.getEndTime());
                
                pojt.setProModel(project.getProModel());
                pojt.setRemark(project.getRemark());
                // The process and role settings may change only while the project has no recorded
                // bugs; with bugs present a different processId is refused, and an equal one
                // leaves both stored values untouched.
                if(pojt.getProBugNum() <= 0){
                    pojt.setProcessId(project.getProcessId());
                    pojt.setProRolesId(project.getProRolesId());
                }else if(pojt.getProBugNum() > 0 && !(pojt.getProcessId().equals(project.getProcessId()))){
                    return renderError("当前项目已有缺陷，不能修改流程定义！");
                }
                projectService.updtProject(pojt);
            
                return renderSuccess("信息修改成功");
            }
            //校验用户创建项目的权限
            Result result = projectService.queryUserAuthority(user);
            if(!result.isSuccess())
                return result;
            //设置项目信息(创建项目)
            project.setId(UUIDUtil.uuid());
            project.setCreUserId(user.getId());
            project.setCreateTime(new Date());
            // "10" marks an active project; endProject later sets "1", and getMyProjectlist
            // filters on "10".
            project.setProState("10");//有效项目
            project.setProType("1");
            //设置项目邀请码
            String code = Long.toString((long) (new SecureRandom().nextDouble() * Long.MAX_VALUE), 36);
            project.setProInvitationcode(code);
            projectService.addProject(project,user);
            //创建项目默认节点
            testCaseService.createDefaultRootTestCaseGroup(project,user);
            return renderSuccess("项目创建成功，项目邀请码："+project.getProInvitationcode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renderError("项目添加或修改失败");
    }
    /**
     * 根据ID查询项目
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("queryprojectById")
    public Object queryProjectById(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller queryProjectById-------");
        Date before = new Date();
        String id = request.getParameter("id");
        Result result = new Result();
        // The login check sits outside the try, so it returns before any service call.
        UserTest user = super.getUserInfo(request);
        if(user == null){
            return renderError("用户未登录，请登录！");
        }
        try {
            if(StringUtil.isEmpty(id)){
                return renderError("获取参数为空！");
            }
            // The detail query takes the user as well as the id; a null project is reported as an
            // empty result with success false, not as an error.
            Project project = projectService.queryProjectDetail(id, user);
            logger.warn(" ==========项目详情：结束费时==== "+((new Date().getTime() - before.getTime())/1000) + "秒");
            if(project != null){
                result.setMsg("查询数据成功！");
                result.setObj(project);
                result.setSuccess(true);
            }else{
                result.setMsg("查询数据为空！");
                result.setSuccess(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setMsg("查询数据失败！");
            result.setSuccess(false);
        }
        return result;
    }
    /**
     * 删除项目
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("deleteproject")
    public Object deleteProject(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller deleteProject-------");
        UserTest user = super.getUserInfo(request);
        if(user == null){
            return renderError("用户未登录，请登录！");
        }
        String ids = request.getParameter("ids");
        // ids is a comma-separated list; StringUtils.split drops empty tokens, so "a,,b" yields
        // ["a","b"].
        List<String> idList = Arrays.asList(StringUtils.split(ids, ","));
        try {
            // Every id is checked before anything is deleted, so one missing project or one owned
            // by another user rejects the whole batch and nothing is removed.
            for(String id : idList){
                Project project = projectService.queryProjectById(id);
                if(project == null || !project.getCreUserId().equals(user.getId())){
                    return renderError("当前用户不是项目创建人，不能删除项目");
                }
            }
            // Deletion runs as a single service call on the full id list.
            projectService.delProjectByIds(idList);
            return renderSuccess("数据删除成功！");
        } catch (Exception e) {
            e.printStackTrace();
            return renderError("数据删除失败！");
        }
    }
    /**
     * 根据项目名字获取项目
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("getProjectByName")
    public Boolean getProjectByName(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller getProjectByName-------");
        // Reports only whether any project with exactly this name exists; it neither requires a
        // login nor trims the name.
        Boolean bool = false;
        Map<String, Object> map = Maps.newHashMap();
        String proName = request.getParameter("proName");
        map.put("proName", proName);
        List<Project> projects = projectService.getProjectByMap(map);
        if(projects != null && projects.size() > 0){
            bool = true;
        }
        return bool;
    }
    /**
     * 结项
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("endProject")
    public Object endProject(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller endProject-------");
        try {
            UserTest user = super.getUserInfo(request);
            if(user == null){
                return renderError("用户未登录，请登录！");
            }
            String id = request.getParameter("id");
            // An empty id skips the update and falls through to the generic failure message at the
            // end.
            if(StringUtil.isNotEmpty(id)){
                Project project = projectService.queryProjectById(id);
                if(project != null && project.getCreUserId().equals(user.getId())){
                    // Closing sets state "1" and records the close date; only the creator may do
                    // this, and an unknown id gets the same not-the-creator message.
                    project.setProState("1");//结项设置为失效状态
                    project.setProEndDate(new Date());//结项日期
                    projectService.updtProject(project);
                    return renderSuccess("结项成功");
                }else{
                    return renderError("当前用户不是项目创建人，不能结项");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("项目结项出错：", e);
        }
        return renderError("结项失败");
    }
    /**
     * 跳转项目弹框页面
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("toProjectMdView")
    public ModelAndView toProjectMdView(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("--------进入Controller toProjectMdView-------");
        ModelAndView view = new ModelAndView();
        String vw = request.getParameter("view");
        // An empty view parameter shows the success modal; an unrecognised non-empty value leaves
        // the view name unset.
        if(StringUtil.isEmpty(vw)){
            view.setViewName("tpls/modal/successModal");
        }else if("spbug".equals(vw)){
            view.setViewName("tpls/modal/checkDefectProcess");
        }else if("injectPro".equals(vw)){
            view.setViewName("tpls/modal/injectProject");
        }else if("addMember1".equals(vw)){
            view.setViewName("tpls/modal/addMember1");
        }else if("addMember2".equals(vw)){
            view.setViewName("tpls/modal/addMember2");
        }
        return view;
    }
    /**
     * 通过项目邀请码保存用户加入的项目
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("saveUserApplyProjectByCode")
    public Object saveUserApplyProjectByCode(HttpServletRequest request,
            HttpServletResponse response){
        logger.info("-----Controller saveUserApplyProjectByCode-------");
        try {
            String proInvitationcode = request.getParameter("code");
            UserTest user = super.getUserInfo(request);
            if(user == null){
                return renderError("用户未登录,请登录！");
            }
            if(StringUtil.isNotEmpty(proInvitationcode)){
                //获取项目
                Map<String, Object> map = Maps.newHashMap();
                map.put("proInvitationcode", proInvitationcode);
                // When several projects share the code only the first is used.
                List<Project> projects = projectService.getProjectByMap(map);
                if(projects == null || projects.size() <= 0){
                    return renderError("项目邀请码不存在！");
                }
                Project project = projects.get(0);
                //查看用户是否已加入该项目
                map.clear();
                // The current user id is passed under key "email", together with state 1, to find
                // an existing approved membership in this project.
                map.put("email", user.getId());
                map.put("projectId", project.getId());
                map.put("state", 1);
                List<UserApplyProject>  usappros = userApplyProjectService.queryUserApplyProjectByMap(map);
                if(usappros != null && usappros.size() > 0){
                    return renderError("用户已加入项目！");
                }

                //查看项目创建人是用户注册身份
                UserTest userInfo = userTestService.queryById(project.getCreUserId());
                // Creators registered with type 0, 3 or 4 accept no members through an invitation
                // code.
                if(userInfo.getRegistertype() == 0 || userInfo.getRegistertype() == 3 || userInfo.getRegistertype() == 4){
                    return renderError("你不能加入项目！");
                }else {
                    // Tier 0 allows 10 members, 1 allows 30, 2 allows 50; tier 3 maps to 51, which
                    // skips the limit check below and so means no limit, and any other tier keeps
                    // the default of 10.
                    int maxJoinProjectMaxPeople = 10;//默认最多10个项目成员
                    if (userInfo.getJoinProjectMaxPeople() == 0) {//项目最多成员为：10
                        maxJoinProjectMaxPeople = 10;
                    } else if (userInfo.getJoinProjectMaxPeople() == 1) {//项目最多成员为：30
                        maxJoinProjectMaxPeople = 30;
                    } else if (userInfo.getJoinProjectMaxPeople() == 2) {//项目最多成员为：50
                        maxJoinProjectMaxPeople = 50;
                    } else if (userInfo.getJoinProjectMaxPeople() == 3) {//成员数不限制
                        maxJoinProjectMaxPeople = 51;
                    }
                    map.clear();
                    map.put("state", 1);
                    map.put("projectId", project.getId());
                    long count = userApplyProjectService.getCountByMap(map);
                    // Counts approved members (state 1) already in the project; for example a tier
                    // 1 project with 30 such members refuses the 31st.
                    if (maxJoinProjectMaxPeople <= 50 && count >= maxJoinProjectMaxPeople) {//项目成员数已达上限
                        return renderError("你加入的项目可加入成员数已达上限，请联系项目创建人提升项目规格后重试！");
                    }
                }
                //将用户加入的项目保存到表中
                UserApplyProject userApplyProject = new UserApplyProject();
                userApplyProject.setId(UUIDUtil.uuid());
                userApplyProject.setUserId(user.getId());
                userApplyProject.setProjectId(project.getId());
                // Joining by code is approved at once, with the creator recorded as approver and
                // both dates set to now.
                userApplyProject.setState(1);//申请已通过
                userApplyProject.setApplyDate(new Date());//申请时间
                userApplyProject.setApproveUser(project.getCreUserId());//审批人
                userApplyProject.setApproveDate(new Date());//审批时间
                //用户申请项目审批角色
                UserApplyProjectRole rapr = new UserApplyProjectRole();
                rapr.setId(UUIDUtil.uuid());
                rapr.setUserApplyProjectId(userApplyProject.getId());
                // Members who join by code get role id "2", linked to the membership through its
                // generated id.
                rapr.setRoleId("2");
                //保存加入记录及角色
                userApplyProjectService.addEntrity(userApplyProject);
                userApplyProjectRoleService.addEntrity(rapr);
                return renderSuccess("用户加入项目成功！");
            }
            return renderError("项目邀请码不能为空！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renderError("用户加入项目失败！");
    }

    /**
     * 查询当前用户创建的有效项目列表
     * @param request
     * @param response
     * @return
     * @throws java.io.IOException
     * @throws java.text.ParseException
     */
    @ResponseBody
    @RequestMapping("getMyProjectlist")
    public Object getMyProjectlist(HttpServletRequest request,
                                   HttpServletResponse response) throws IOException, ParseException{
        logger.info("--------进入Controller getProjectlist-------");
        UserTest user = super.getUserInfo(request);
        if(user == null){
            return renderError("用户未登录，请登录！");
        }
        // Returns the user's own active projects as a plain list without paging.
        Map<String, Object> sParam = Maps.newHashMap();
        sParam.put("proState", "10");//有效项目
        sParam.put("creUserId", user.getId());//当前用户创建项目
        List<Project> list = projectService.getProjectByMap(sParam);
        return super.renderSuccess(list);
    }

    /**
     * Exposes the same creation permission check that saveOrUpProject runs before creating, so the
     * client can query it in advance.
     */
    @ResponseBody
    @RequestMapping("queryUserAuthority")
    public Object queryUserAuthority(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ParseException{
        Result result = new Result();
        UserTest user = super.getUserInfo(request);
        if(user == null){
            result.setSuccess(false);
            result.setMsg("未登录状态,请先登录！");
            return result;
        }
        try {
            // On success the service Result replaces the local one; on an exception the local
            // Result is reused and marked failed.
            result = projectService.queryUserAuthority(user);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMsg("系统出错！");
        }
        return result;
    }
    
    /**
     * 获取配置项allTestProjectDate的值
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("toProjectPath")
    public Object toProjectPath(HttpServletRequest request,HttpServletResponse response){
        // Reads the allTestProjectDate setting from ConfigUtil and returns it as a string, with no
        // login check.
        Result result = new Result();
        result.setSuccess(true);
        result.setObj(ConfigUtil.getValue("allTestProjectDate").toString());
        return result;
    }
}
