/*
 * Serves the workflow-definition endpoints under the "process" path: one page router that maps a
 * numeric code to a template, and JSON handlers for states, state groups, transitions, process
 * definitions and their assignment to users. Each JSON handler runs the same sequence: resolve the
 * current user from the request, take the Result from checkLoginStatus, and only if that Result
 * reports success go on to check parameters, test the user's role and delegate to IProcessService.
 * One Result object carries every outcome, so a login failure, a missing parameter, a role refusal
 * and a caught service exception all come back as a Result with success false and a message. The
 * injected service is the only shared state.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowStateGroup;
import com.ixvavex.tce.workflow.exception.InstanceExistsException;
import com.ixvavex.tce.workflow.exception.WorkflowException;
import com.fenrovex.common.Collector;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.CustomServcieException;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 流程操作动作控制类
 */
@Controller
@RequestMapping(value = "process")
public class ProcessController extends BaseController {

    /**
     * Every JSON handler returns the Result this service produces on its success path, so the
     * shape of a successful response is decided by the service, not here.
     */
    @Resource
    private IProcessService processService;

    /**
     * Chooses a template from the "bnm" parameter: a missing value and "0" both give the process
     * list page, and "1" to "8" each give one modal or admin page. Any other value, for example
     * "9", falls through every branch and returns the view with no name set. Matching uses
     * equalsIgnoreCase, which changes nothing for these digit strings.
     */
    @RequestMapping(value = "toIndex")
    public ModelAndView toIndex(HttpServletRequest request, HttpServletResponse response) {
        ModelAndView view = new ModelAndView();
        // The returned user is not used and no login check follows, so the template is chosen
        // whether or not checkLoginStatus would pass.
        getUserInfo(request);
        String num = request.getParameter("bnm");
        // Tested before the digit comparisons so that a request without the parameter lands on the
        // default list page instead of matching nothing.
        if (StringUtil.isNull(num)) {
            view.setViewName("tpls/projectList/setting/customDefectProcess");
        } else if ("0".equalsIgnoreCase(num)) {
            view.setViewName("tpls/projectList/setting/customDefectProcess");
        } else if ("1".equalsIgnoreCase(num)) {
            view.setViewName("tpls/modal/editDefectProcess");
        } else if ("2".equalsIgnoreCase(num)) {
            view.setViewName("tpls/modal/defectStateManage");
        } else if ("3".equalsIgnoreCase(num)) {
            view.setViewName("tpls/modal/checkDefectProcess");
        } else if ("4".equalsIgnoreCase(num)) {
            view.setViewName("tpls/admin/projectBody_admin_processState");
        } else if ("5".equalsIgnoreCase(num)) {
            view.setViewName("tpls/admin/projectBody_admin_role");
        } else if ("6".equalsIgnoreCase(num)) {
            view.setViewName("tpls/modal/editDefectProcessAdmin");
        } else if ("7".equalsIgnoreCase(num)) {
            view.setViewName("tpls/modal/addDefectStategroup");
        } else if ("8".equalsIgnoreCase(num)) {
            view.setViewName("tpls/modal/addDefectState");
        }
        return view;
    }


    /**
     * 获取当前用户相关权限的节点
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getMyStates")
    public Object getMyStates(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        // Any logged-in user may ask for their states; there is no role test in this handler,
        // unlike the group and admin endpoints further down.
        UserTest user = getUserInfo(request);
        // The cast assumes checkLoginStatus returns a Result. That object doubles as the response:
        // when the login check fails, its own success flag and message go back unchanged and the
        // service is never called.
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            try {
                // On success the service's Result replaces the login Result entirely, so nothing
                // set by the login check survives into the response.
                result = processService.getMyStates(user);
            } catch (Exception ex) {
                // The assignment above never completed, so result still points at the login
                // Result, and it is that object that gets marked failed. The stack trace goes to
                // standard error only.
                ex.printStackTrace();
                result.setSuccess(false);
                // Only a WorkflowException passes its own message to the caller; any other
                // exception, including runtime ones, is reduced to the fixed generic text. The
                // same split recurs in most handlers below.
                if (ex instanceof WorkflowException) {
                    result.setMsg(ex.getMessage());
                } else {
                    result.setMsg("操作失败，请稍后再试!");
                }
            }
        }
        return result;
    }

    /**
     * 获取当前用户相关权限的节点组
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getMyStateGroups")
    public Object getMyStateGroups(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // Non-admins are refused here without a service call, so the service method is reached
            // only after both the login and the admin test pass.
            if (user.isAdmin()) {
                try {
                    result = processService.getMyStateGroup(user);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            } else {
                result.setSuccess(false);
                result.setMsg("非管理员不能进行此操作");
            }
        }
        return result;
    }

    /**
     * 获取当前用户相关权限的节点组
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getMyStateGroup")
    public Object getMyStateGroup(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            try {
                result = processService.getMyStateGroup(user);
            } catch (Exception ex) {
                ex.printStackTrace();
                result.setSuccess(false);
                // Unlike its neighbours, this catch never forwards a WorkflowException message;
                // every failure gets the generic text.
                result.setMsg("操作失败，请稍后再试!");
            }
        }
        return result;
    }

    /**
     * 通过分组获取当前用户相关权限的节点
     *
     * @param groupId
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getMyStatesByGroupId")
    public Object getMyStatesByGroupId(String groupId, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            try {
                // groupId is bound by name from the request and passed through unchecked, so a
                // request without it reaches the service with null.
                result = processService.getMyStatesByGroupId(user, groupId);
            } catch (Exception ex) {
                ex.printStackTrace();
                result.setSuccess(false);
                if (ex instanceof WorkflowException) {
                    result.setMsg(ex.getMessage());
                } else {
                    result.setMsg("操作失败，请稍后再试!");
                }
            }
        }
        return result;
    }


    /**
     * 获取流程清单列表
     *
     * @param currentPage
     * @param itemsPerPage
     * @param serachName
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "listProcessDefs")
    public Object listProcessDefs(String currentPage, String itemsPerPage, String serachName, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            try {
                // Defaults give page 1 with 5 items per page; each is replaced only when its
                // parameter is non-blank. With currentPage "3" and itemsPerPage empty, the page
                // becomes pageNo 3 and pageSize 5.
                int pageNum = 1;
                int pageSize = 5;
                if (StringUtil.isNotBlank(currentPage)) {
                    // A non-numeric value such as "x" makes Integer.valueOf throw
                    // NumberFormatException, which the catch below turns into the generic failure
                    // message.
                    pageNum = Integer.valueOf(currentPage);
                }
                if (StringUtil.isNotBlank(itemsPerPage)) {
                    pageSize = Integer.valueOf(itemsPerPage);
                }
                PageInfo<WorkflowDefinition> page = new PageInfo<WorkflowDefinition>();
                page.setPageNo(pageNum);
                page.setPageSize(pageSize);
                // The filter map is built fresh for each request and holds only the keys added
                // below, so an admin with no search text sends an empty map.
                Map<String, Object> attr = new HashMap<String, Object>();
                // Non-admins are limited to definitions they created by adding their id as
                // createUserId; admins get no creator filter and see all definitions the service
                // returns.
                if (!user.isAdmin()) {
                    attr.put("createUserId", user.getId());
                }
                if (StringUtil.isNotEmpty(serachName)) {
                    // Search text is wrapped in percent signs, so "bug" becomes "%bug%"; a null or
                    // empty name adds no defName key at all.
                    attr.put("defName", "%" + serachName + "%");
                }
                result = processService.listProcessDefs(user, page, attr);
            } catch (Exception ex) {
                ex.printStackTrace();
                result.setSuccess(false);
                if (ex instanceof WorkflowException) {
                    result.setMsg(ex.getMessage());
                } else {
                    result.setMsg("操作失败，请稍后再试!");
                }
            }
        }
        return result;
    }


    /**
     * 获取流程清单列表
     *
     * @param currentPage
     * @param itemsPerPage
     * @param serachName
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getMyProcessDefs")
    public Object getMyProcessDefs(String currentPage, String itemsPerPage, String serachName, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            try {
                Map<String, Object> attr = new HashMap<String, Object>();
                // Unlike listProcessDefs, the creator filter is added for every user, admins
                // included, and no PageInfo is built, so the service receives only the filter map
                // and returns an unpaged answer.
                attr.put("createUserId", user.getId());
                if (StringUtil.isNotEmpty(serachName)) {
                    attr.put("defName", "%" + serachName + "%");
                }
                result = processService.getMyProcessDefs(user, attr);
            } catch (Exception ex) {
                ex.printStackTrace();
                result.setSuccess(false);
                if (ex instanceof WorkflowException) {
                    result.setMsg(ex.getMessage());
                } else {
                    result.setMsg("操作失败，请稍后再试!");
                }
            }
        }
        return result;
    }

    /**
     * 添加节点
     *
     * @param state
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "addState")
    public Object addState(WorkflowState state, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // Node editing needs checkCanProcessManage or isAdmin; either one suffices. A user
            // failing both gets the refusal message and the service is not called.
            if (user.checkCanProcessManage() || user.isAdmin()) {
                try {
                    result = processService.addState(user, state);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            } else {
                result.setSuccess(false);
                result.setMsg("你没有该操作权限");
            }
        }
        return result;
    }


    /**
     * 超级管理员添加节点
     *
     * @param state
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "addStateForAdmin")
    public Object addStateForAdmin(WorkflowState state, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // Admins only; the same WorkflowState binding goes to a separate service method,
            // addStateForAdmin, rather than addState.
            if (user.isAdmin()) {
                try {
                    result = processService.addStateForAdmin(user, state);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            } else {
                result.setSuccess(false);
                result.setMsg("非管理员不能进行此操作");
            }
        }
        return result;
    }


    /**
     * 添加节点组
     *
     * @param group
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "addStateGroup")
    public Object addStateGroup(WorkflowStateGroup group, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // Groups can be created only by admins, a stricter rule than addState, which also
            // admits users with process-manage rights.
            if (user.isAdmin()) {
                try {
                    result = processService.addStateGroup(user, group);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            } else {
                result.setSuccess(false);
                result.setMsg("非管理员不能进行此操作");
            }
        }
        return result;
    }


    /**
     * 移除节点信息
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "removeStates")
    public Object removeStates(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        // The id list is read before the login result is examined, but used only after the login
        // passes; it is handed on as a single string with no parsing here.
        String romoveIds = request.getParameter("romoveIds");
        if (result.isSuccess()) {
            // The parameter check comes before the role check, so a user without rights who sends
            // no ids is told the parameter is missing rather than refused.
            if (StringUtil.isEmpty(romoveIds)) {
                result.setSuccess(false);
                result.setMsg("删除失败,参数获取失败!");
            } else {
                if (user.checkCanProcessManage() || user.isAdmin()) {
                    try {
                        // The service decides what happens to each id in the string and reports
                        // the outcome in its own Result.
                        result = processService.removeStates(user, romoveIds);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("你没有该操作权限");
                }
            }
        }
        return result;
    }


    /**
     * 移除组节点
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "removeStateGroups")
    public Object removeStateGroups(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        String romoveIds = request.getParameter("romoveIds");
        if (result.isSuccess()) {
            // An empty or absent romoveIds stops the request here with a deletion-failure message,
            // before the service is reached.
            if (StringUtil.isEmpty(romoveIds)) {
                result.setSuccess(false);
                result.setMsg("删除失败,参数获取失败!");
            } else {
                try {
                    result = processService.removeStateGroups(user, romoveIds);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else if (ex instanceof CustomServcieException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            }
        }
        return result;
    }


    /**
     * 保存所有的节点
     *
     * @param states
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "saveAllNode")
    public Object saveAllNode(Collector<String> states, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            if (user.checkCanProcessManage() || user.isAdmin()) {
                // An absent Collector or one whose list is empty is refused before the service
                // call. The role check above runs first, so a caller without rights who sends no
                // data sees the permission message.
                if (states == null || states.getList().size() == 0) {
                    result.setSuccess(false);
                    result.setMsg("保存失败!请检查输入数据!");
                } else {
                    try {
                        // Only the inner list is passed to the service; the Collector wrapper
                        // stays in the controller.
                        result = processService.saveAllNode(user, states.getList());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                }
            } else {
                result.setSuccess(false);
                result.setMsg("你没有该操作权限");
            }
        }
        return result;
    }

    /**
     * 切换节点状态
     *
     * @param states
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "changeNodeStatus")
    public Object changeNodeStatus(Collector<String> states, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        // The node to toggle is named by the targetId request parameter, read before the login
        // result is checked.
        String targetId = request.getParameter("targetId");
        if (result.isSuccess()) {
            // As in removeStates, the parameter test precedes the role test, so the
            // missing-parameter message wins over the permission message.
            if (StringUtil.isEmpty(targetId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                if (user.checkCanProcessManage() || user.isAdmin()) {
                    try {
                        // The service performs the switch itself; this handler only guards it with
                        // the login, parameter and role tests.
                        result = processService.changeNodeStatus(user, targetId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("你没有该操作权限");
                }
            }
        }
        return result;
    }

    /**
     * 查找结点与结点之间的路径关系
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getMyTransitionByprocessDefId")
    public Object getMyTransitionByprocessDefId(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // processDefId is read only after login succeeds; an empty value returns an error
            // without any service call, and no role test applies here.
            String processDefId = request.getParameter("processDefId");
            if (StringUtil.isEmpty(processDefId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                try {
                    // The service method is named getMyTransitionByProcessDefinitionId, with a
                    // capital P, unlike the endpoint path.
                    result = processService.getMyTransitionByProcessDefinitionId(user, processDefId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            }
        }
        return result;
    }


    /**
     * 通过ID获取流程定义
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getProcessDefinitionByprocessDefId")
    public Object getProcessDefinitionByprocessDefId(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // Same parameter handling as the transition lookup above: login first, then a
            // non-empty processDefId, then the service.
            String processDefId = request.getParameter("processDefId");
            if (StringUtil.isEmpty(processDefId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                try {
                    result = processService.getProcessDefinitionByprocessDefId(user, processDefId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            }
        }
        return result;
    }


    /**
     * 通过ID获取流程信息
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getProcessInfoById")
    public Object getProcessInfoById(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            String processDefId = request.getParameter("processDefId");
            if (StringUtil.isEmpty(processDefId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                try {
                    // Takes the same processDefId parameter as getProcessDefinitionByprocessDefId
                    // but asks the service for process info instead of the definition.
                    result = processService.getProcessInfoById(user, processDefId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.setSuccess(false);
                    if (ex instanceof WorkflowException) {
                        result.setMsg(ex.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
            }
        }
        return result;
    }


    /**
     * 保存流程
     *
     * @param list
     * @param processDifinition
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "saveAllProcessDefinition")
    public Object saveAllProcessDefinition(String list, WorkflowDefinition processDifinition, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        // Here the try covers the whole body, including the login and role branches, so an
        // exception thrown while testing the user is also turned into a failed Result rather than
        // leaving the method.
        try {
            if (result.isSuccess()) {
                if (user.checkCanProcessManage() || user.isAdmin()) {
                    // list arrives as one string; it is only checked for presence here and is
                    // passed on unparsed together with the WorkflowDefinition bound from the
                    // remaining request fields.
                    if (StringUtil.isNull(list)) {
                        result.setSuccess(false);
                        result.setMsg("保存失败!请检查输入数据!");
                    } else {
                        // The role test matches addState and removeStates: process-manage rights
                        // or admin.
                        result = processService.saveAllProcessDefinition(user, processDifinition, list);
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("你没有该操作权限");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result.setSuccess(false);
            // InstanceExistsException is tested before WorkflowException so it always gets its
            // fixed duplicate-node message; if it extends WorkflowException, moving this branch
            // lower would let the WorkflowException branch take it and forward the raw message.
            if (ex instanceof InstanceExistsException) {
                result.setMsg("操作失败,不能有相同节点!");
            } else if (ex instanceof WorkflowException) {
                result.setMsg(ex.getMessage());
            } else if (ex instanceof CustomServcieException) {
                result.setMsg(ex.getMessage());
            } else {
                result.setMsg("操作失败，请稍后再试!");
            }
        }
        return result;
    }


    /**
     * 移除流程
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "deleteProcessDef")
    public Object deleteProcessDef(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            String defId = request.getParameter("defId");
            if (StringUtil.isEmpty(defId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                // Deleting a definition needs process-manage rights or admin, while
                // adminUserdeleteProcessDef below accepts admins only and calls a separate service
                // method.
                if (user.checkCanProcessManage() || user.isAdmin()) {
                    try {
                        result = processService.deleteProcessDef(user, defId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("你没有该操作权限");
                }
            }
        }
        return result;
    }

    /**
     * 超级管理员进行删除
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "adminUserdeleteProcessDef")
    public Object adminUserdeleteProcessDef(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            String defId = request.getParameter("defId");
            if (StringUtil.isEmpty(defId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                // Admin-only deletion; the role test runs after the defId check, so a non-admin
                // who omits defId sees the parameter message first.
                if (user.isAdmin()) {
                    try {
                        result = processService.adminUserdeleteProcessDef(user, defId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("非管理员不能执行此操作");
                }
            }
        }
        return result;
    }


    /**
     * 复制流程
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "copyProcessDef")
    public Object copyProcessDef(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // The definition to copy is named by defId; copying is admin-only and the service
            // builds the returned Result.
            String defId = request.getParameter("defId");
            if (StringUtil.isEmpty(defId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                if (user.isAdmin()) {
                    try {
                        result = processService.copyProcessDef(user, defId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("非管理员不能执行此操作");
                }
            }
        }
        return result;
    }

    /**
     * 管理员分配流程
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "processContribution")
    public Object processContribution(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // Only userId is required; processDefIds is not checked here, so a request without it
            // still reaches the service, with null.
            String processDefIds = request.getParameter("processDefIds");
            String userId = request.getParameter("userId");
            if (StringUtil.isEmpty(userId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                if (user.isAdmin()) {
                    // Assigning to oneself is refused by comparing ids ignoring case, so a target
                    // "AbC" matches a current id "abc". This test runs after the admin test, so
                    // non-admins always get the role refusal instead.
                    if (user.getId().equalsIgnoreCase(userId)) {
                        result.setSuccess(false);
                        result.setMsg("不能给自己分配流程!!");
                    } else {
                        try {
                            result = processService.processContribution(user, processDefIds, userId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            result.setSuccess(false);
                            if (ex instanceof WorkflowException) {
                                result.setMsg(ex.getMessage());
                            } else if (ex instanceof CustomServcieException) {
                                result.setMsg(ex.getMessage());
                            } else {
                                result.setMsg("操作失败，请稍后再试!");
                            }
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("非管理员不能执行此操作");
                }
            }
        }
        return result;
    }


    /**
     * 管理员获取用户之间的流程
     *
     * @param request
     * @param response
     * @return
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping(value = "getProcessContributionsByUserId")
    public Object getProcessContributionsByUserId(HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        UserTest user = getUserInfo(request);
        Result result = (Result) checkLoginStatus(user);
        if (result.isSuccess()) {
            // The user whose assignments are listed is named by userId; an empty value stops the
            // request before the admin test is made.
            String userId = request.getParameter("userId");
            if (StringUtil.isEmpty(userId)) {
                result.setSuccess(false);
                result.setMsg("获取参数失败，请稍后再试!");
            } else {
                // Only admins may read assignments; for them the Result comes straight from the
                // service, and for everyone else it carries the refusal message.
                if (user.isAdmin()) {
                    try {
                        result = processService.getProcessContributionsByUserId(user, userId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.setSuccess(false);
                        if (ex instanceof WorkflowException) {
                            result.setMsg(ex.getMessage());
                        } else {
                            result.setMsg("操作失败，请稍后再试!");
                        }
                    }
                } else {
                    result.setSuccess(false);
                    result.setMsg("非管理员不能执行此操作");
                }
            }
        }
        return result;
    }

}
