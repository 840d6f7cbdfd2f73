/*
 * Spring MVC endpoints that import and export bugs and test cases as files, delegating the file
 * work to the import/export service. Every handler first resolves the logged-in user with the
 * inherited getUserInfo/checkLoginStatus and returns that Result unchanged when the check fails.
 * It then validates parameters and calls the service, turning any exception into a failed Result
 * whose message is the exception text for CustomServcieException and a generic text otherwise.
 * Download handlers return null on success because the service has already written the file into
 * the HttpServletResponse. Test case export takes two calls: beforeExpTestCases stores the case
 * ids and a random token in the HTTP session, and expTestCases must then present that token.
 */
package com.ixvavex.tce.controller;

import com.google.common.collect.Maps;
import com.ixvavex.tce.entity.ImpAndExpSettings;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IImpAndExpService;
import com.ixvavex.tce.service.IProjectService;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.CustomServcieException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description : 导入导出操作控制类
 */
@Controller
@RequestMapping("impAndExp")
public class ImpAndExpController extends BaseController {

    /**
     * Does the real import, export and settings work; each handler here only validates input and
     * wraps the service's outcome or error into a Result.
     */
    @Resource
    private IImpAndExpService impAndExpService;

    /**
     * Used only by downBugExcel, to read a project's type and its istestckBug flag when the "all"
     * user filter is chosen.
     */
    @Resource
    private IProjectService projectService;

    // 禁止上传的文件扩展名
    private String notMatchExtFileName = ",PHP,JAVA,JSP,JS,EXE,SYS,DLL,ASP,PY,PYC,SQL,HTML,";
    // 默认上传大小（MB）
    private long fileSize = 100;

    //会话中保存导出token和待导出用例ID的Key
    private static final String TOKENKEY = "TOKENKEY";
    /**
     * Both session keys are overwritten by every beforeExpTestCases call, so a session holds only
     * the most recently prepared case id list and its token.
     */
    private static final String CASEIDKEY = "CASEIDKEY";

    /**
     * @Description : 获取用户的导出设置
     *
     * @param projectId
     * @param request
     * @param response
     */
    @ResponseBody
    @RequestMapping("getMyExportSetting")
    public Object getMyExportTestcaseSetting(String projectId, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        // The Result from the login check is reused as the response object, so every later failure
        // in this method edits and returns that same instance.
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        // settingType is read from the raw request rather than bound as a parameter; an empty
        // value falls back to "0", the same default downLoadExcelTempLate uses.
        String settingType = request.getParameter("settingType");
        if (StringUtil.isEmpty(settingType)) {
            settingType = "0";
        }
        if (StringUtil.isEmpty(projectId)) {
            result.setSuccess(false);
            result.setMsg("获取参数失败！");
            return result;
        }
        try {
            // On success the service's own Result replaces the login-check Result entirely.
            result = this.impAndExpService.getMyExportSetting(userInfo, projectId, settingType);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            // Only CustomServcieException messages reach the client verbatim; any other exception
            // is hidden behind a generic message and only printed to stderr.
            if (e instanceof CustomServcieException) {
                result.setMsg(e.getMessage());
            } else {
                result.setMsg("操作失败，请稍后再试!");
            }
        }
        return result;
    }

    /**
     * @param ies
     * @param sourceTitle
     * @param title
     * @param request
     * @param response
     *
     * @Description : 保存导入导出的设置参数
     */
    @ResponseBody
    @RequestMapping("saveImpAndExpSetting")
    public Object saveImpAndExpSetting(ImpAndExpSettings ies, String[] sourceTitle, String[] title, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        // Both header arrays must be non-null and non-empty; each is stored as a JSON array
        // string, e.g. {"Name","Level"} becomes ["Name","Level"]. Their lengths are not compared
        // here.
        if (sourceTitle != null && sourceTitle.length > 0) {
            ies.setSourceTitle(JSONArray.fromObject(sourceTitle).toString());
            if (title != null && title.length > 0) {
                ies.setTitle(JSONArray.fromObject(title).toString());
                try {
                    result = this.impAndExpService.saveImpAndExpSetting(userInfo, ies);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (e instanceof CustomServcieException) {
                        result.setMsg(e.getMessage());
                    } else {
                        result.setMsg("操作失败，请稍后再试!");
                    }
                }
                return result;
            } else {
                // A missing title array gets the same message as a missing sourceTitle array, so
                // the client cannot tell which one was absent.
                result.setSuccess(false);
                result.setMsg("操作失败，参数获取失败，请稍后再试!");
                return result;
            }
        } else {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败，请稍后再试!");
            return result;
        }
    }

    /**
     * @param projectId
     * @param settingType
     * @param request
     * @param response
     *
     * @Description : 导出Excel导入模版
     */
    @ResponseBody
    @RequestMapping("downLoadExcelTempLate")
    public Object downLoadExcelTempLate(String projectId, String settingType, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        if (StringUtil.isEmpty(projectId)) {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        if (StringUtil.isEmpty(settingType)) {
            settingType = "0";
        }
        try {
            // The template is streamed straight into the response; on success the method returns
            // null so no JSON body is added after the file.
            impAndExpService.downLoadExcelTempLate(userInfo, projectId,  settingType,response);
            return null;//文件已写入响应
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            if (e instanceof CustomServcieException) {
                result.setMsg(e.getMessage());
            } else {
                result.setMsg("操作失败，请稍后再试!");
            }
        }
        return result;
    }

    /**
     * @Description : 导出测试用例的Excel
     *
     * @param projectId
     * @param caseIds
     * @param token
     * @param request
     * @param response
     *
     * @throws IOException
     * @throws ParseException
     */
    @ResponseBody
    @RequestMapping("expTestCases")
    public Object expTestCases(String projectId, String caseIds,String token, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        HttpSession session = request.getSession();
        // Rejects the call when the token is empty, when the session holds no token, or when the
        // two differ (compared ignoring case). The session token is not removed after use, so the
        // same token keeps working until the next beforeExpTestCases call.
        if(StringUtil.isEmpty(token) || (session.getAttribute(TOKENKEY)==null ||  !token.equalsIgnoreCase((String) session.getAttribute(TOKENKEY)))){
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        //取会话中的那些用例需要导出
        caseIds = (String) session.getAttribute(CASEIDKEY);

        // The caseIds request parameter has just been replaced by the session value, so the ids
        // exported are always the ones stored by beforeExpTestCases, not whatever the client sent
        // here.
        if (StringUtil.isEmpty(projectId)) {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        // Also catches a session that has a token but no stored ids, since the cast of a missing
        // attribute yields null.
        if (StringUtil.isEmpty(caseIds)) {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        try {
            // The service writes the Excel file into the response; null is returned afterwards so
            // Spring does not append a JSON body.
            impAndExpService.expTestCases(userInfo, projectId, caseIds, response);
            return null;//文件已写入响应
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            if (e instanceof CustomServcieException) {
                result.setMsg(e.getMessage());
            } else {
                result.setMsg("操作失败，请稍后再试!");
            }
        }
        return result;
    }

    /**
     * @Description : 导出测试用例的Excel之前，保存用例IDs到会话中
     *                并返回一个会话中的KEY
     *
     * @param projectId
     * @param caseIds
     * @param request
     * @param response
     */
    @ResponseBody
    @RequestMapping("beforeExpTestCases")
    public Object beforeExpTestCases(String projectId, String caseIds, HttpServletRequest request, HttpServletResponse response){
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        // getSession() creates a session if none exists, so the ids and token are stored even on a
        // request that arrived without one.
        HttpSession session = request.getSession();
        if (StringUtil.isEmpty(projectId)) {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        if (StringUtil.isEmpty(caseIds)) {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        //用例放会话
        session.setAttribute(CASEIDKEY,caseIds);
        //生成一个随机KEY 返回
        String token = UUIDUtil.uuid();
        //KEY 存会话
        session.setAttribute(TOKENKEY,token);
        // The client is expected to pass this token as the token parameter of expTestCases; the
        // ids themselves never travel back to the client.
        result.setSuccess(true);
        //KEY 返回前端
        result.setObj(token);
        return result;
    }



    /**
     * @param file
     * @param projectId
     *
     * @Description : 导入缺陷
     */
    @ResponseBody
    @RequestMapping("uploadFileForImpBug")
    public Object uploadFileForImpBug(@RequestParam MultipartFile file, @RequestParam String projectId, HttpServletRequest request, HttpServletResponse response) throws IOException {
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        // An absent or zero-byte upload, or a missing projectId, is rejected before the file name
        // is looked at.
        if (file == null || file.isEmpty() || StringUtil.isNull(projectId)) {
            result.setSuccess(false);
            result.setMsg("上传文件出错！参数获取失败");
            return result;
        }
        // 获取文件文件名
        String fileName = file.getOriginalFilename();
        // The extension is the text after the last dot, e.g. "bugs.v2.xlsx" gives "xlsx". With no
        // dot, lastIndexOf is -1 and substring(0) returns the whole name, which is why the dot
        // check follows and rejects such files.
        String extFilename = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (fileName.lastIndexOf(".") < 0) {
            result.setSuccess(false);
            result.setMsg("文件格式错误！");
            return result;
        }
        // Wrapping the extension in commas matches whole entries only and toUpperCase makes it
        // case-insensitive: "js" becomes ",JS," and is blocked, while "json" becomes ",JSON," and
        // passes. A name ending in a dot yields ",," which is not in the list.
        if (notMatchExtFileName.indexOf("," + extFilename.toUpperCase() + ",") != -1) {
            result.setSuccess(false);
            result.setMsg("文件格式有误！暂时不支持上传此类文件");
            return result;
        }
        // 最大上传的大小
        // 文件大小:
        long size = file.getSize();
        // The megabyte limit is converted to bytes, e.g. 20 MB gives 20 * 1024 * 1024 = 20971520;
        // a file of exactly that size is accepted.
        if (getFileSize() * 1024 * 1024 < size) {
            result.setSuccess(false);
            result.setMsg("文件太大！");
            return result;
        }
        if (file == null || file.isEmpty()) {
            //文件为空，不处理
        } else {
            // On success the service's Result, with its own message and data, is returned in place
            // of the login-check Result.
            try {
                //开始导入逻辑代码
                result = impAndExpService.uploadFileForImpBug(file, projectId, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(false);
                if (e instanceof CustomServcieException) {
                    result.setMsg(e.getMessage());
                } else {
                    result.setMsg("操作失败，请稍后再试!");
                }
            }
        }
        return result;
    }


    /**
     * @param file
     * @param projectId
     *
     * @Description : 导入测试用例
     */
    @ResponseBody
    @RequestMapping("uploadFileForTestcase")
    public Object uploadFileForTestcase(@RequestParam MultipartFile file, @RequestParam String projectId, HttpServletRequest request, HttpServletResponse response) throws IOException {
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        // The checks below repeat the bug-import checks exactly (empty file, missing dot, blocked
        // extension, size limit); only the service call differs.
        if (file == null || file.isEmpty() || StringUtil.isNull(projectId)) {
            result.setSuccess(false);
            result.setMsg("上传文件出错！参数获取失败");
            return result;
        }
        // 获取文件文件名
        String fileName = file.getOriginalFilename();
        String extFilename = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (fileName.lastIndexOf(".") < 0) {
            result.setSuccess(false);
            result.setMsg("文件格式错误！");
            return result;
        }
        if (notMatchExtFileName.indexOf("," + extFilename.toUpperCase() + ",") != -1) {
            result.setSuccess(false);
            result.setMsg("文件格式有误！暂时不支持上传此类文件");
            return result;
        }
        // 最大上传的大小
        // 文件大小:
        long size = file.getSize();
        if (getFileSize() * 1024 * 1024 < size) {
            result.setSuccess(false);
            result.setMsg("文件太大！");
            return result;
        }
        if (file == null || file.isEmpty()) {
            //文件为空，不处理
        } else {
            // Import errors follow the same rule as elsewhere: CustomServcieException text is
            // shown, anything else gets the generic message.
            try {
                //开始导入逻辑代码
                result = impAndExpService.impTestCase(file, projectId, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(false);
                if (e instanceof CustomServcieException) {
                    result.setMsg(e.getMessage());
                } else {
                    result.setMsg("操作失败，请稍后再试!");
                }
            }
        }
        return result;
    }


    // 上传大小上限（MB），读取配置projectfilesize
    public long getFileSize() {
        // Reads the limit from the "projectfilesize" config entry: empty gives 20, a negative
        // number or an unparsable value such as "abc" (NumberFormatException) falls back to the
        // fileSize field's 100. A configured 0 is returned as is, which makes every non-empty
        // upload too large.
        try {
            String projectfilesize = ConfigUtil.getValue("projectfilesize");
            if (StringUtils.isEmpty(projectfilesize)) {
                projectfilesize = "20";
            }
            Long fileSiezCfg = Long.parseLong(projectfilesize);
            if (fileSiezCfg < 0) {
                return fileSize;
            }
            return fileSiezCfg;
        } catch (Exception e) {
            e.printStackTrace();
            return fileSize;
        }
    }

    /**
     * @param projectId
     * @param request
     * @param response
     *
     * @Description : 按过滤条件导出BUG的Excel
     */
    @ResponseBody
    @RequestMapping("downBugExcel")
    public Object downBugExcel(String projectId, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
        // logger is inherited from BaseController.
        logger.info("---------Controller downBugExcel()----------");
        //判断用户的登录状态
        UserTest userInfo = this.getUserInfo(request);
        Result result = (Result) checkLoginStatus(userInfo);
        if (!result.isSuccess()) {
            return result;
        }
        if (StringUtil.isEmpty(projectId)) {
            result.setSuccess(false);
            result.setMsg("操作失败，参数获取失败!");
            return result;
        }
        try {
            //过滤条件 需要用到这个Map
            Map<String, Object> sParam = Maps.newHashMap();

            //从前端获取过滤参数
            String orderColumn = request.getParameter("orderColumn"); //排序字段
            String orderType = request.getParameter("orderType");    //排序方式

            String bugName = request.getParameter("bugName");    //BUG名称 用于模糊查询
            String allLogUs = request.getParameter("allLogUs");    //创建BUG或者报BUG的人
            String bugStates = request.getParameter("bugState");    //BUG状态
            String bugLevels = request.getParameter("bugLevel");    //BUG等级
            String bugModels = request.getParameter("bugModel");    //功能模块
            String startTime = request.getParameter("startTime");    //BUG开始日期
            String endTime = request.getParameter("endTime");        //BUG结束日期 用于Bug时间范围过滤


            //排序字段
            if (StringUtil.isNotBlank(orderColumn) && orderColumn.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?")) {
                sParam.put("orderColumn", orderColumn);
            } else {
                sParam.put("orderColumn", "bugCreateTime");
            }

            //排序方式
            if (StringUtil.isNotBlank(orderType) && ("asc".equalsIgnoreCase(orderType.trim()) || "desc".equalsIgnoreCase(orderType.trim()))) {
                sParam.put("orderType", orderType.trim());
            } else {
                sParam.put("orderType", "asc");
            }

            //BUG名称搜索框
            if (StringUtil.isNotEmpty(bugName)) {
                // The same search text is stored twice: unchanged as bugId and wrapped in % as
                // bugName, e.g. "login" becomes "%login%".
                sParam.put("bugId", bugName);
                sParam.put("bugName", "%" + bugName + "%");
            }

            //条件1 Bug所属的项目Id
            if (StringUtil.isNotEmpty(projectId)) {
                // projectId was already checked as non-empty above, so bugProId is always set.
                sParam.put("bugProId", projectId);
            }

            // "1" filters by creator, "2" by bugAppUsId, and any other non-empty value selects
            // mode 3 with both ids set; when allLogUs is absent no user filter is added at all.
            if (StringUtil.isNotEmpty(allLogUs)) {
                if ("1".equals(allLogUs)) {
                    //按创建人过滤
                    sParam.put("allLogUs", 1);
                    sParam.put("bugCreUsId", userInfo.getId());
                } else if ("2".equals(allLogUs)) {
                    //按bugAppUsId过滤
                    sParam.put("allLogUs", 2);
                    sParam.put("bugAppUsId", userInfo.getId());
                } else {
                    //查询全部时需要判断项目设置
                    Project project = projectService.queryProjectById(projectId);
                    // istestckBug is a nullable Boolean, so it is null-checked before comparison;
                    // the flag is added only for projects whose type is "0" and whose flag is
                    // true.
                    if (project != null && "0".equals(project.getProType()) && project.getIstestckBug() != null && project.getIstestckBug() == true) {
                        //项目类型为0且开启了istestckBug
                        sParam.put("istestckBug", 1);
                    }
                    //全部 报BUG 或者 创建Bug
                    sParam.put("allLogUs", 3);
                    sParam.put("bugCreUsId", userInfo.getId());
                    sParam.put("bugAppUsId", userInfo.getId());
                }
            }

            //BUG状态
            if (StringUtil.isNotEmpty(bugStates)) {
                // Multi-select values arrive comma-separated and are split without trimming, e.g.
                // "1,3" gives ["1","3"] while "1, 3" keeps the space in " 3".
                String[] stats = bugStates.split(",");
                List<String> bugState = Arrays.asList(stats);
                sParam.put("bugState", bugState);
            }
            //BUG等级
            if (StringUtil.isNotEmpty(bugLevels)) {
                String[] levs = bugLevels.split(",");
                List<String> bugLevel = Arrays.asList(levs);
                sParam.put("bugLevel", bugLevel);
            }
            //功能模块
            if (StringUtil.isNotEmpty(bugModels)) {
                String[] mds = bugModels.split(",");
                List<String> bugModel = Arrays.asList(mds);
                sParam.put("bugModel", bugModel);
            }
            //BUG发生时间范围
            if (StringUtil.isNotEmpty(startTime)) {
                // Day values are widened to whole-day bounds, so a start day d becomes "d
                // 00:00:00" and an end day "d 23:59:59", making both ends of the range inclusive.
                sParam.put("startTime", startTime + " 00:00:00");
            }
            if (StringUtil.isNotEmpty(endTime)) {
                sParam.put("endTime", endTime + " 23:59:59");
            }

            // The export uses the built map, and the Excel file is written to the response; null
            // is returned on success as in the other downloads.
            impAndExpService.downBugExcel(userInfo, projectId, response, sParam);
            return null;//文件已写入响应
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            if (e instanceof CustomServcieException) {
                result.setMsg(e.getMessage());
            } else {
                result.setMsg("操作失败，请稍后再试!");
            }
        }
        return result;
    }
}
