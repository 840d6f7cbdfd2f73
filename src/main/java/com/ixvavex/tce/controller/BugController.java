/*
 * Spring MVC endpoints for the defect (bug) module, returning JSON `Result` objects or view names
 * and redirects. Each handler follows the same path: resolve the logged-in `UserTest` through
 * `BaseController`, validate request parameters, check project membership, permission codes or
 * creator/handler ownership, then delegate persistence to the injected services. Listing, detail,
 * statistics, workflow approval, handler transfer, appended descriptions and attachment
 * download/preview all operate per project. `saveOrUpBug` reads uploaded attachments into memory
 * before choosing between insert and update. If that save fails, `delBugFl` removes attachment
 * files from the upload folder.
 */
package com.ixvavex.tce.controller;

import com.baomidou.kisso.SSOHelper;
import com.baomidou.kisso.SSOToken;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.entity.BugTestMoblie;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugFileService;
import com.ixvavex.tce.service.IBugHistoryService;
import com.ixvavex.tce.service.IBugService;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.service.IRoleService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.service.UserTestService;
import com.fenrovex.common.ConfigUtil;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * 缺陷
 */
@Controller
@RequestMapping("bug")
public class BugController extends BaseController {

	/**
	 * Bug queries, inserts, updates, workflow moves and the role-based user lookups that several
	 * handlers use to detect a project manager.
	 */
	@Resource
	private IBugService bugService;
	/**
	 * Writes the history rows created by `saveBugDesc`.
	 */
	@Resource
	private IBugHistoryService historyService;
	/**
	 * Resolves the handler role in `getUserTestByroIdOrProId`.
	 */
	@Resource
	private IRoleService roleService;
	/**
	 * Loads attachment metadata for download and preview.
	 */
	@Resource
	private IBugFileService bugFileService;
	@Resource
	private IProjectService projectService;
	/**
	 * Project membership rows, queried by user id and project id to decide whether the user has
	 * joined the project.
	 */
	@Resource
	private IUserApplyProjectService applyProjectService;
	@Resource
	private UserTestService userTestService;

	/**
	 * Returns one page of a project's bugs, filtered by title/id, creator or handler, state,
	 * level, module and creation time range. The `bug_manage` permission in the requested project
	 * is required.
	 */
	@ResponseBody
	@RequestMapping("listBug")
	public Object listBug(HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-----进入 BugController.listBug()方法-----");
		Result result = new Result();
		try {
			// Query map handed to `bugService.listBug`; keys are only added for filters that were
			// supplied, so absent filters stay unconstrained.
			Map<String,Object>sParam= Maps.newHashMap();
			
			//获取登录用户信息
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			}
			
			String startStr = request.getParameter("pageIndex");
			String pageSizeStr = request.getParameter("pageSize");
			String orderColumn 	= request.getParameter("orderColumn");
			String orderType 	= request.getParameter("orderType");
	
			String bugName 		= request.getParameter("bugName"); //ID或标题
			String bugProId 	= request.getParameter("projectId");//项目ID
			String allLogUs		= request.getParameter("allLogUs");
			String bugStates	= request.getParameter("bugState");
			String bugLevels 	= request.getParameter("bugLevel");
			String bugModels 	= request.getParameter("bugModel");
			String startTime 	= request.getParameter("startTime");
			String endTime 		= request.getParameter("endTime");

			// 验证权限
			Result r = super.checkPermissionInProject(request, bugProId, 
					"bug_manage");
			// A failed permission result is returned to the client unchanged, so its message
			// reaches the caller.
			if (!r.isSuccess()) {
				return r;
			}

	        // `pageIndex` is 1-based: pageIndex=3 with pageSize=20 gives start=(3-1)*20=40. A
	        // missing or "0" pageIndex keeps start at 0. A non-numeric value throws, which the
	        // catch turns into the failure result.
	        int start = 0;
			int pageSize = 10;   
            if (StringUtils.isNotEmpty(pageSizeStr)){
            	pageSize= Integer.parseInt(pageSizeStr);
            }
            if (StringUtils.isNotEmpty(startStr) && !"0".equals(startStr)) {
            	start=(Integer.parseInt(startStr)-1)*pageSize;
            }
            sParam.put("start", start);
            sParam.put("pageSize", pageSize);
            
            // Loaded before the filter branches, because the "all mine" branch below needs the
            // project type and its `istestckBug` flag. It may be null if the id matches nothing.
            Project project = projectService.queryProjectById(bugProId);
            if(StringUtil.isNotBlank(orderColumn)){
            	sParam.put("orderColumn",orderColumn);
            }else{
            	// Default sort is creation time ascending when the client sends no order column or
            	// direction.
            	sParam.put("orderColumn","bugCreateTime");
            }
            if(StringUtil.isNotBlank(orderType)){
            	sParam.put("orderType", orderType);
            }else{
            	sParam.put("orderType", "asc");
            }
            // The single search box is matched both as an exact bug id and as a `%…%` LIKE pattern
            // on the title, so typing "12" finds bug 12 and any title containing "12".
            if (StringUtil.isNotEmpty(bugName)) {
            	sParam.put("bugId", bugName);//缺陷ID
            	sParam.put("bugName", "%" + bugName + "%");//缺陷名
            }
            
            if (StringUtil.isNotEmpty(bugProId)) {
            	sParam.put("bugProId", bugProId);
			}
            
          // `allLogUs` picks the ownership filter. "1" means bugs the user created, "2" means bugs
          // assigned to the user, and any other non-empty value means created by or assigned to
          // the user (mode 3).
          if (StringUtil.isNotEmpty(allLogUs)) {
			if ("1".equals(allLogUs)){ // 登陆用户创建
				sParam.put("allLogUs", 1);
				sParam.put("bugCreUsId", user.getId());
			}else if("2".equals(allLogUs)){//处理人为当前登陆用户
				sParam.put("allLogUs", 2);
				sParam.put("bugAppUsId", user.getId());
			}else{//创建人或处理人为当前登陆用户；项目类型为0且设置了istestckBug时，非项目经理追加istestckBug条件
				// The extra `istestckBug` condition applies only when the project exists, its type
				// is "0", its flag is true, and the user is not returned for role "0" in this
				// project.
				if(project != null && "0".equals(project.getProType())){
					if(project.getIstestckBug()!=null && project.getIstestckBug()){
						Map<String,Object> map= Maps.newHashMap();
						map.put("projectId", project.getId());
						map.put("roleId", "0");
						map.put("userId", user.getId());
						List<UserTest> userts= bugService.getUserTestByroIdOrProId(map);
						if(userts == null || userts.size() <= 0){
							sParam.put("istestckBug", 1);
						}
					}
				}
				sParam.put("allLogUs", 3);
				sParam.put("bugCreUsId", user.getId());
				sParam.put("bugAppUsId", user.getId());
			}
		   }
          // State, level and module accept comma-separated lists, e.g. "1,2,5" becomes
          // ["1","2","5"], for IN-style matching.
          if (StringUtil.isNotEmpty(bugStates)) {
              String[] stats=bugStates.split(",");
              List<String> bugState = Arrays.asList(stats);
        	  sParam.put("bugState", bugState);//缺陷状态
          }
		  if (StringUtil.isNotEmpty(bugLevels)) {
			 String[] levs=bugLevels.split(",");
             List<String> bugLevel = Arrays.asList(levs);
        	 sParam.put("bugLevel", bugLevel);//缺陷级别
  		  }
		  if (StringUtil.isNotEmpty(bugModels)) {
			 String[] mds=bugModels.split(",");
             List<String> bugModel = Arrays.asList(mds);
        	 sParam.put("bugModel", bugModel);//模块
 		  }
          // Date-only inputs are widened to cover whole days: the start gets midnight and the end
          // gets 23:59:59, so a one-day range includes every bug created that day.
          if (StringUtil.isNotEmpty(startTime)) {
        	 sParam.put("startTime", startTime + " 00:00:00");//开始时间
          }
          if (StringUtil.isNotEmpty(endTime)) {
        	 sParam.put("endTime", endTime + " 23:59:59");//结束时间
          }
            
            PageInfo<Bug> page = bugService.listBug(sParam);
    		// The page number field is set to the row offset `start`, not the 1-based page index
    		// the client sent.
    		page.setPageNo(start);
    		page.setPageSize(pageSize);
    		result.setSuccess(true);
    		result.setObj(page);
    		result.setMsg("缺陷查询成功");
		}catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("缺陷查询失败");
		}
		return result;
	}
	
	
	/**
	 * 方法说明： 显示页面 bug详情页面
	 *
	 */
	@ResponseBody
	@RequestMapping("getBugById")
	public Object getBugById(HttpServletRequest request,HttpServletResponse response){
		logger.info("-------Controller getBugById-------");
		Date before=new Date();
		Result result = new Result();
		try {
			// 用户
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			}

			String id = request.getParameter("id");
			
			if(StringUtil.isEmpty(id)){
				return renderError("参数获取为空！");
			}
			// The two warn-level lines log the elapsed milliseconds of the detail query and the
			// membership query, as timing output.
			logger.warn("--------进入---：" + before.getTime());
			
			Bug bug = bugService.queryBugDetail(id);
			
			logger.warn("--------结束---：" + (new Date().getTime()-before.getTime()));
			//查询项目中的用户
			Map<String,Object> map = Maps.newHashMap();
			// The membership query keys the current user id under "email" and requires state 1. A
			// non-empty result sets `usFlag` to true, which the client receives with the bug.
			map.put("email", user.getId());
			map.put("projectId", bug.getBugProId());
			map.put("state", 1);
			before=new Date();
			List<UserApplyProject> usappros=applyProjectService.queryUserApplyProjectByMap(map);
			logger.warn("--------用户结束---：" + (new Date().getTime()-before.getTime()));
			if(usappros != null && usappros.size() > 0){
				bug.setUsFlag(true);
			}else{
				bug.setUsFlag(false);
			}
			
			result.setObj(bug);
			result.setSuccess(true);
			result.setMsg("查询缺陷成功！");
		}catch(Exception e){
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("查询缺陷信息失败！");
		}
		return result;
	}

	/**
	 * 方法说明：新增或者编辑缺陷
	 *
	 */
	@ResponseBody
	@RequestMapping("saveOrUpBug")
	public Object saveOrUpBug(Bug bug, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-----进入 BugController.saveOrUpBug()方法-----");

		// Declared outside the try so both catch blocks can pass the collected attachments to
		// `delBugFl`.
		List<BugFile> bugfls = Lists.newArrayList();
		try {
			UserTest user = super.getUserInfo(request);
			if (user == null) {
				return renderError("用户未登录，请登录用户！");
			}
			Project project=projectService.queryProjectById(bug.getBugProId());
			if(project == null){
				return renderError("项目不存在！");
			}
			// The user must have a membership row for the project. Unlike `getBugById`, this
			// lookup goes through `queryByEntrity` with only user and project ids set.
			UserApplyProject uap = new UserApplyProject();
			uap.setUserId(user.getId());
			uap.setProjectId(bug.getBugProId());
			List<UserApplyProject> uaps=applyProjectService.queryByEntrity(uap);
			if (uaps == null || uaps.size() <= 0) {
				return renderError("该用户没有加入该项目，不能提交缺陷。");
			}
		// Only projects of type "0" carry device data. An existing `mobId` is reused so editing
		// updates the same device record; otherwise a new UUID is generated.
		if("0".equals(project.getProType())){	
			String mobId = request.getParameter("mobId");
			String mobbrand = request.getParameter("mobbrand");
			String typeId =  request.getParameter("typeId");
			String systemVersion = request.getParameter("systemVersion");
			String netType = request.getParameter("netType");
			String carrieroperator = request.getParameter("carrieroperator");
			String memory=request.getParameter("memory");
			
			BugTestMoblie moblie=new BugTestMoblie();
			if(StringUtil.isNotEmpty(mobId)){
				moblie.setId(mobId);
			}else{
				moblie.setId(UUIDUtil.uuid());
			}
			moblie.setMobbrand(mobbrand);
			moblie.setTypeId(typeId);
			moblie.setSystemVersion(systemVersion);
			moblie.setNetType(netType);
			moblie.setCarrieroperator(carrieroperator);
			moblie.setMemory(memory);
			bug.setMoblie(moblie);
		}	
			// 读取上传的附件
			MultipartHttpServletRequest httpRequest = (MultipartHttpServletRequest) request;
			Iterator<String> fileNames = httpRequest.getFileNames();
			while(fileNames.hasNext()){
				 MultipartFile file = httpRequest.getFile(fileNames.next());
				 if (file != null && !file.isEmpty()) {
					 String fileName=file.getOriginalFilename();
					 
					 // A name with no dot is rejected. Otherwise the extension is the text after
					 // the last dot, so "log.tar.gz" yields "gz".
					 if( fileName.lastIndexOf(".") == -1 )
					   return renderError("文件格式有误！");
			         String extFilename=fileName.substring(fileName.lastIndexOf(".")+1);
			         
			    	 long size = file.getSize();

					 logger.info("------缺陷文件大小限制---：" + ConfigUtil.getValue("bugfilesize"));
					 // The limit comes from the `bugfilesize` config value in megabytes,
					 // defaulting to 20. 20*1024*1024 = 20971520 bytes, so a 25 MB file is
					 // rejected. A non-numeric setting throws `NumberFormatException` into the
					 // generic catch.
					 String fsize= ConfigUtil.getValue("bugfilesize");
					 if(StringUtil.isEmpty(fsize)){
						 fsize="20";
					 }
					 
					 Long fileSize=Long.parseLong(fsize);
					 
					 if (fileSize * 1024 * 1024 < size) {
						return renderError("文件大小不能超过 " + fileSize + "M");
					 }

					 BugFile bugfl=new BugFile();
					 bugfl.setId(UUIDUtil.uuid());//附件主键
					 bugfl.setOldFlName(fileName);//旧名称
					 // The stored file name is generated by `FileUtil.encodeSaveFileName`.
					 // `delBugFl` relies on this new name to locate files, while the original name
					 // is kept for downloads.
					 bugfl.setNewFlName(FileUtil.encodeSaveFileName(fileName));//新名称
					 bugfl.setProjectId(bug.getBugProId());
					 bugfl.setUserId(user.getId());
					 /**
					  * 附件类型  1,其他             
					  *        2,图片             ---->   jpg,gif,bmp,jpeg,png
					  * */
					 if("jpg".equalsIgnoreCase(extFilename) || "gif".equalsIgnoreCase(extFilename) ||
							 "bmp".equalsIgnoreCase(extFilename) || "jpeg".equalsIgnoreCase(extFilename) ||
							 "png".equalsIgnoreCase(extFilename)){
						 bugfl.setFltype("2");
					 }else{
						 bugfl.setFltype("1");
					 }
					 bugfl.setCreateTime(new Date());
					 // Size is stored in whole kilobytes by integer division: 1536 bytes gives 1,
					 // and files under 1024 bytes give 0.
					 bugfl.setFlsize(size/1024);
					 
					 // The file content is held in memory on the `BugFile` and handed to the
					 // service with the bug; this controller does not write it to disk.
					 byte[] byt = new byte[file.getInputStream().available()];
				     file.getInputStream().read(byt);
				     
				     bugfl.setBugFile(byt);
					 bugfls.add(bugfl);
		    	 }
			}
			
			// Edit path: it needs the `bug_update` permission, and only the bug's creator may
			// change it.
			if(bug.getId() != null && bug.getId().intValue() > 0){
				Result r = super.checkPermissionInProject(request, bug.getBugProId(),
						"bug_update");
				if (!r.isSuccess()) {
					return r;
				}
				Bug bg = bugService.queryById(bug.getId().toString());
				if(bg != null && !bg.getBugCreUsId().equals(user.getId())){
					return renderError("当前用户不是缺陷创建人，不能修改！");
				}
				
				// `delBgFl` lists comma-separated attachment ids to remove. Their count goes into
				// the history remark and the ids are passed to the service.
				String delBgFl = request.getParameter("delBgFl");
				List<String> bflIds = Lists.newArrayList();
				if (StringUtil.isNotEmpty(delBgFl)) {
					bflIds = Arrays.asList(delBgFl.split(","));
				}

				// The history remark collects one line per changed field, joined by CRLF only
				// between entries. For example, a changed module plus two new files gives "缺陷模块：A
				// —> B\r\n缺陷附件：新增 2个 / 删除 0个".
				String hisRemark = "";
				if (StringUtil.isNotEmpty(bug.getBugModel())
						&& !bug.getBugModel().equals(bg.getBugModel())) {
					hisRemark += "缺陷模块：" + bg.getBugModel() + " —> " + bug.getBugModel();
				}

				// The literal string "null" is treated as no category, so a client sending "null"
				// does not record a change or trigger a comparison.
				if (StringUtil.isNotEmpty(bug.getBugCategory())
						&& !"null".equals(bug.getBugCategory())
						&& !bug.getBugCategory().equals(bg.getBugCategory())) {
					if (StringUtil.isNotBlank(hisRemark)) {
						hisRemark += "\r\n";
					}
					// Category, level and frequency codes are rendered through `Bug`'s lookup
					// maps, so the remark shows readable labels instead of raw codes.
					hisRemark += "缺陷类别：" + Bug.getMapCategoryValue(bg.getBugCategory())
							+ " —> " + Bug.getMapCategoryValue(bug.getBugCategory());
				}

				if (StringUtil.isNotEmpty(bug.getBugLevel())
						&& !bug.getBugLevel().equals(bg.getBugLevel())) {
					if (StringUtil.isNotBlank(hisRemark)) {
						hisRemark += "\r\n";
					}
					hisRemark += "缺陷等级：" + Bug.getMapLevelValue(bg.getBugLevel())
							+ " —> " + Bug.getMapLevelValue(bug.getBugLevel());
				}

				if (StringUtil.isNotEmpty(bug.getBugFrequency())
						&& !bug.getBugFrequency().equals(bg.getBugFrequency())) {
					if (StringUtil.isNotBlank(hisRemark)) {
						hisRemark += "\r\n";
					}
					hisRemark += "出现频率：" + Bug.getMapFrequencyValue(bg.getBugFrequency())
							+ " —> " + Bug.getMapFrequencyValue(bug.getBugFrequency());
				}
				if (bugfls.size() > 0 || bflIds.size() > 0) {
					if (StringUtil.isNotBlank(hisRemark)) {
						hisRemark += "\r\n";
					}
					hisRemark += "缺陷附件：新增 " + bugfls.size() + "个 / 删除 " + bflIds.size() + "个";
				}
				// The remark is only set when something changed; otherwise the loaded bug's remark
				// is passed on as loaded.
				if(StringUtil.isNotBlank(hisRemark)){
					bg.setHisRemark(hisRemark);
				}
				// Only module, category, level, frequency and device data are copied onto the
				// stored bug. Any other field in the submitted form is ignored on edit.
				bg.setBugModel(bug.getBugModel());
				bg.setBugCategory(bug.getBugCategory());
				bg.setBugLevel(bug.getBugLevel());
				bg.setBugFrequency(bug.getBugFrequency());
				bg.setMoblie(bug.getMoblie());
				bg.setBugUpTime(new Date());
				bugService.updateEntrity(bg,bugfls,bflIds,user,true,request);
				return renderSuccess("缺陷修改成功！");
			}else{
				// 验证权限
				Result r = super.checkPermissionInProject(request, bug.getBugProId(),
						"bug_add");
				if (!r.isSuccess()) {
					return r;
				}
				
				bug.setBugCreUsId(user.getId());//缺陷创建人ID
				bug.setBugCreateTime(new Date());//创建时间
				bug.setBugUpTime(new Date());
				bug.setProcessId(UUIDUtil.uuid());//流程实例ID
				bugService.addEntrity(bug,bugfls,user,true,request);
				return renderSuccess("缺陷提交成功！");
			}
			
		}catch (ServiceException e) {
			// On any failure, files for the collected attachments are deleted by their generated
			// names. A `ServiceException` reports its error code, and any other exception gets a
			// generic message.
			delBugFl(bugfls);
			e.printStackTrace();
			logger.error("缺陷新增编辑错误：",e);
			return renderError(e.getErrorCode());
		} catch (Exception e) {
			delBugFl(bugfls);
			e.printStackTrace();
			logger.error("缺陷新增编辑错误：",e);
			return renderError("缺陷添加编辑失败！");
		}
	}

	/**
	 * 方法说明：编辑
	 * 
	 */
	@ResponseBody
	@RequestMapping("update")
	public Object updateBug(Bug bug, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-----进入BugController.updateBug()方法-----");
		Result r = super.checkPermissionInProject(request, bug.getBugProId(),
				"bug_update");
		if (!r.isSuccess()) {
			return r;
		}
		Bug bg = bugService.queryById(String.valueOf(bug.getId()));
		// Rejects ids that do not exist or belong to another project, so a `bug_update` permission
		// in one project cannot be used to edit bugs elsewhere.
		if (bg == null || !bg.getBugProId().equals(bug.getBugProId())) {
			return renderError("无权限访问");
		}
		// With no login, `getUserInfo` returning null makes `.getId()` throw here. This method has
		// no catch, so the exception leaves the handler.
		if (!bg.getBugCreUsId().equals(super.getUserInfo(request).getId())) {
			return renderError("当前用户不是缺陷创建人，不能修改！");
		}
		Result result = super.beanValidator(bug);
		if (result.isSuccess()) {
			// The service update only runs when validation passes; otherwise the validation
			// messages are returned without saving.
			bugService.updateEntrity(bug);
		}
		return result;
	}

	/**
	 * 方法说明：删除缺陷
	 * 
	 */
	@ResponseBody
	@RequestMapping("delete")
	public Object deleteBug(String id, HttpServletRequest request,
			HttpServletResponse response) {
		logger.info("-----进入BugController.deleteBug()方法-----");
		try {
			UserTest user = super.getUserInfo(request);
			if (user == null) {
				return renderError("用户未登录，请登录");
			}
			Bug bg = bugService.queryById(id);
			if (bg == null) {
				return renderError("当前用户不是缺陷创建人，不能删除");
			}
			Result r = super.checkPermissionInProject(request, bg.getBugProId(),
					"bug_update");
			if (!r.isSuccess()) {
				return r;
			}
			if(bg == null || !bg.getBugCreUsId().equals(user.getId())){
				return renderError("当前用户不是缺陷创建人，不能删除");
			}
			bugService.deleteEntrity(id);
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("删除失败");
		}
		return renderSuccess("删除成功");
	}
	
	/**
	 * 方法说明：进入弹出窗口
	 * 
	 */
	@RequestMapping("toBugMdView")
	public ModelAndView toBugMdView(HttpServletRequest request,HttpServletResponse response){
		logger.info("-------BugController.toBugMdView--------");
		ModelAndView view=new ModelAndView();
		String vw = request.getParameter("view");
		if("dfext".equals(vw)){//缺陷电子表格导出
			view.setViewName("tpls/modal/defectExport");
		}else if("dfexSet".equals(vw)){//缺陷电子表格导出设置
			view.setViewName("tpls/modal/defectExportSet");
		}else if("custCol".equals(vw)){//自定义列
			view.setViewName("tpls/modal/customColumn");
		}else  if("chooseHandler".equals(vw)){//选择处理人
			view.setViewName("tpls/modal/chooseHandler");
		}else  if("connectUsecase".equals(vw)){//关联用例
			view.setViewName("tpls/modal/connectUsecase");
		}
		return view;
	}
	
	/**
	 * 方法说明：缺陷处理人相关
	 *
	 */
	@ResponseBody
	@RequestMapping("getUserTestByroIdOrProId")
	public Object getUserTestByroIdOrProId(HttpServletRequest request,HttpServletResponse response){
		logger.info("---------Controller getUserTestByroIdOrProId----------");
		String projectId = request.getParameter("projectId");
		String roId = request.getParameter("roId");
		String creUsId = request.getParameter("creUsId");
		if(StringUtil.isEmpty(roId) || StringUtil.isEmpty(projectId)){
			return renderError("角色或项目参数获取失败！");
		}
		Result result=new Result();
		try {
			Map<String,Object> map=Maps.newHashMap(); 
			//判断处理人类型
			Role role=roleService.queryById(roId);
			// The creator case compares the loaded role's id, while the next branch compares the
			// raw `roId` parameter. If `queryById` returns null, this line throws and the catch
			// returns the exception message.
			if(role.getId().equals("5")){//缺陷创建人
				if(StringUtil.isEmpty(creUsId)){
					return renderError("用户ID获取失败！");
				}
				UserTest us=userTestService.queryById(creUsId);
				if(us != null){
					List<UserTest> usts=Lists.newArrayList();
					usts.add(us);
					result.setObj(usts);
					result.setObj1(role);
					result.setSuccess(true);
				}else{
					result.setSuccess(false);
					result.setMsg("查询用户数据为空！");
				}
				return result;
			}else if(roId.equals("4")){//管理员
				map.put("registertype", "0");
				map.put("userState", 0);
				List<UserTest> usts=userTestService.queryUserTestByMap(map);
				if(usts != null && usts.size()>0){
					result.setObj(usts);
					result.setObj1(role);
					result.setSuccess(true);
				}else{
					result.setSuccess(false);
					result.setMsg("查询数据为空！");
				}
				return result;
			}else{
				// Clearing keeps the map from carrying keys from another branch, so only project
				// and role filter the lookup.
				map.clear();
				map.put("projectId", projectId);
				map.put("roleId", roId);
				List<UserTest> users=bugService.getUserTestByroIdOrProId(map);
				if(users != null && users.size() > 0){
					result.setObj(users);
					result.setObj1(role);
					result.setSuccess(true);
				}else{
					result.setSuccess(false);
					result.setMsg("查询数据为空！");
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg(e.getMessage());
		}
		return result;
	}
	
	/**
	 * 方法说明：缺陷统计
	 */
	@ResponseBody
	@RequestMapping("analysisBug")
	public Object analysisBug(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		logger.info("-------Controller analysisBug-------");
		String projectId = request.getParameter("projectId");
		String type = request.getParameter("type");//类型 折线图：line；饼状图：pie等
		String series = request.getParameter("series");//主数据类型，bugState,bugLevel,bugModel等
		String subSeries = request.getParameter("subSeries");//次数据类型，bugState,bugLevel,bugModel等
		String startTime = request.getParameter("startTime");//开始时间
		String lastTime = request.getParameter("lastTime");//结束时间
		Date startDate = null;
		Date lastDate = null;
		
		// Both dates must be present to be used; supplying only one leaves both null, which is
		// then rejected for line charts and ignored for others. Parsing goes through
		// `StringUtil.getFormatDate3`, whose `ParseException` is thrown to the caller rather than
		// caught.
		if(StringUtil.isNotEmpty(startTime) && StringUtil.isNotEmpty(lastTime)) {
			startDate = StringUtil.getFormatDate3(startTime);
			lastDate = StringUtil.getFormatDate3(lastTime);
			
			// 开始时间不能比结束时间大
			if(startDate.getTime() > lastDate.getTime()) {
				return super.renderError("开始日期不能大于结束日期！");
			}
		} else if("line".equalsIgnoreCase(type)) {// 折线图必须拥有时间参数
			return super.renderError("获取时间参数失败！");
		}
	
		if (StringUtils.isEmpty(projectId) || StringUtils.isEmpty(series)) {
			return super.renderError("参数校验失败");
		}
		
		// The main series is limited to bugState, bugLevel or bugModel, ignoring case; `subSeries`
		// is passed through unchecked.
		if(!"bugState".equalsIgnoreCase(series) && !"bugLevel".equalsIgnoreCase(series) 
				&& !"bugModel".equalsIgnoreCase(series))
			return super.renderError("参数校验失败");
		
		Result result = new Result();
		try{
			Object obj=bugService.analysisBug(projectId, type, series, 
					subSeries, startDate, lastDate);
			result.setObj(obj);
			result.setSuccess(true);
			result.setMsg("查询缺陷成功！");
		}catch(Exception e){
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("查询缺陷信息失败！");
		}
		return result;
	}
	
	/**
	 * 方法说明：缺陷审批
	 *
	 */
	@ResponseBody
	@RequestMapping("getApproveBug")
	public Object getApproveBug(HttpServletRequest request,HttpServletResponse response){
		logger.info("-------Controller getApproveBug()------");
		try {
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			}
			
			Map<String,Object> map=Maps.newHashMap(); 
			String processId = request.getParameter("processId");//流程实例ID
			String workflowDefId = request.getParameter("workflowDefId");//工作流定义ID
			String bugId = request.getParameter("bugId");//缺陷ID
			String projectId = request.getParameter("projectId");//项目ID
			String currentId = request.getParameter("currentId");//缺陷当前节点ID
			String targetId = request.getParameter("targetId");//缺陷目标节点ID
			String targetName = request.getParameter("targetName");//缺陷目标状态名称
			String bugRole = request.getParameter("bugRole");//缺陷目标处理人类型
			String bugAppUsId = request.getParameter("bugAppUsId");//缺陷处理人ID
			String rejectType = request.getParameter("rejectType");//缺陷驳回类型ID
			String rejectTypeName = request.getParameter("rejectTypeName");//缺陷驳回类型Name
			String rejectRemark = request.getParameter("rejectRemark");//缺陷驳回说明
			
			if(StringUtil.isEmpty(processId) || StringUtil.isEmpty(workflowDefId) || StringUtil.isEmpty(bugId) 
					|| StringUtil.isEmpty(currentId) || StringUtil.isEmpty(bugRole) || StringUtil.isEmpty(bugAppUsId)) {
				return renderError("参数获取错误！");
			}
			
			// A target status name containing "驳回" (reject) requires both a rejection type and a
			// remark. The type name is only stored when a type id is present.
			if (targetName.contains("驳回") && (StringUtil.isEmpty(rejectType) || StringUtil.isEmpty(rejectRemark))) {
				return renderError("驳回类型或理由不能为空！");
			}
			
			// 缺陷
			Bug bug = bugService.queryById(bugId);
			// Ownership is checked against the stored handler, not the `bugAppUsId` parameter.
			// That parameter names the next handler written into the map.
			if(bug != null && !bug.getBugAppUsId().equals(user.getId())){
				return renderError("当前用户不是缺陷指定处理人！");
			} else if (bug == null) {
				return renderError("缺陷不存在,请查看是否参数错误！");
			}
			
			// The map keys mirror the column and field names `updateBugByMap` expects: the target
			// node id is stored as `bugState` and the process id under "prceId".
			map.put("prceId", processId);//流程实例ID
			map.put("id", bugId);//缺陷ID
			map.put("projectId", projectId);//项目ID
			map.put("workflowDefId", workflowDefId);//工作流定义ID
			map.put("currentId", currentId);//缺陷当前节点ID
			map.put("bugState", targetId);//缺陷目标节点ID
			map.put("bugStateName", targetName);//缺陷目标状态名称
			map.put("bugRole", bugRole);//缺陷目标处理人类型
			map.put("bugAppUsId", bugAppUsId);//缺陷处理人ID
			map.put("bugUpTime", new Date());//缺陷修改时间
			if(StringUtil.isNotEmpty(rejectType)){
				map.put("rejectType", rejectType);//缺陷驳回类型ID
				map.put("rejectTypeName", rejectTypeName);//缺陷驳回类型Name
			}
			if(StringUtil.isNotEmpty(rejectRemark)){
				map.put("rejectRemark", rejectRemark);//缺陷驳回说明
			}
			bugService.updateBugByMap(map,user,true);
		}catch (ServiceException e) {
			e.printStackTrace();
			return renderError(e.getErrorCode());
		}catch (Exception e) {
			e.printStackTrace();
			return renderError("审批失败！");
		}
		return renderSuccess("审批成功！");
	}

	/**
	 * 方法说明：追加描述
	 *
	 */
	@ResponseBody
	@RequestMapping("saveBugDesc")
	public Object saveBugDesc(HttpServletRequest request,HttpServletResponse response){
		logger.info("-------Controller saveBugDesc()------");
		Result result=new Result();
		try {
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			}
			
			//缺陷ID
			String id = request.getParameter("id");
			//追加描述
			String desc = request.getParameter("desc");
			
			if(StringUtil.isEmpty(id) || StringUtil.isEmpty(desc)) {
				return renderError("参数获取错误");
			}
			
			Bug bug= bugService.queryById(id);
			if(bug == null) {
				return renderError("查询缺陷不存在！");
			}
			
			Map<String,Object> map=Maps.newHashMap(); 
			map.put("email", user.getId());//项目参与人员
			map.put("projectId", bug.getBugProId());
			map.put("state", 1);
			List<UserApplyProject> usappros=applyProjectService.queryUserApplyProjectByMap(map);
			if((usappros==null || usappros.size() <= 0) && !user.isAdmin()){
				return renderError("当前登录用户没有加入该项目，不能追加描述！");
			}
			
			// 验证权限
			Result r = super.checkPermissionInProject(request, bug.getBugProId(),
					"bug_add_desc");
			if (!r.isSuccess() && !user.isAdmin()) {
				return r;
			}
			
			// Each appended description is a separate history row with opertype "追加描述", so earlier
			// descriptions are never overwritten.
			BugHistory history=new BugHistory();
			history.setId(UUIDUtil.uuid());
			history.setBugId(bug.getId().toString());
			history.setProjectId(bug.getBugProId());
			history.setUserId(user.getId());
			history.setOpertype("追加描述");
			history.setCreateTime(new Date());
			history.setRemark(desc);
			historyService.addEntrity(history);
			
			result.setSuccess(true);
			result.setObj(bug);
			// The creator name is set after the insert call, for the client display of the new
			// entry returned in `obj1`.
			history.setCreUserName(user.getUserName());
			result.setObj1(history);
			result.setMsg("追加描述成功！");
		}catch (Exception e) {
			e.printStackTrace();
			return renderError("追加描述失败！");
		}
		return result;
	}
	
	/**
	 * 方法说明：查询当前用户是否为项目经理或缺陷处理人
	 * 
	 */
	@ResponseBody
	@RequestMapping("getUsProjectApplyRoId")
	public Object getUsProjectApplyRoId(HttpServletRequest request,HttpServletResponse response){
		logger.info("----------Controller getUsProjectApplyRoId()---------");
		UserTest user = super.getUserInfo(request);
		if(user == null) {
			return renderError("用户未登录，请登录！");
		}
		Map<String,Object> map= Maps.newHashMap(); 
		//查询当前项目中人员是否为项目经理
		String bugIds = request.getParameter("bugIds");
		String projectId = request.getParameter("projectId");
		String roleId = "0";
		if(StringUtil.isEmpty(bugIds) || StringUtil.isEmpty(projectId)){
			return renderError("参数获取失败！");	
		}
		map.put("projectId", projectId);
		map.put("roleId", roleId);
		map.put("userId", user.getId());
		List<UserTest> userts= bugService.getUserTestByroIdOrProId(map);
		if(userts != null && userts.size() > 0){
			return renderSuccess("有权限移交缺陷!");	
		}else{
			// `StringUtils.split` drops empty tokens, so "3,,5" queries ids 3 and 5.
			List<Bug> bugs=bugService.queryByIds(Arrays.asList(StringUtils.split(bugIds, ",")));
			if(bugs != null && bugs.size() > 0){
				boolean flg=false;
				// One bug handled by someone else is enough to refuse, so a mixed selection is
				// rejected as a whole.
				for (Bug bug : bugs) {
					if(!bug.getBugAppUsId().equals(user.getId())){
						flg=true;
						break;
					}
				}
				if(flg){
					return renderError("你不是项目经理或该缺陷处理人，不能移交缺陷!");
				}else{
					return renderSuccess("有权限移交缺陷!");	
				}
			}else{
				return renderError("你不是项目经理或该缺陷处理人，不能移交缺陷!");	
			}
		}
	}
	
	/**
	 * 方法说明：修改缺陷处理人
	 * 
	 */
	@ResponseBody
	@RequestMapping("upBugAppUser")
	public Object upBugAppUser(HttpServletRequest request,HttpServletResponse response){
		logger.info("-------Controller upBugAppUser()------");
		try {
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			}
			String bugIds = request.getParameter("bugIds");
			String projectId = request.getParameter("projectId");
			String usId = request.getParameter("appUsId");
			String usName = request.getParameter("usName");
			if(StringUtil.isEmpty(bugIds) || StringUtil.isEmpty(usId)){
				return renderError("参数获取错误");	
			}
			List<Bug> bugs=bugService.queryByIds(Arrays.asList(StringUtils.split(bugIds, ",")));
			if(bugs != null && bugs.size() > 0){
				Map<String,Object> map=Maps.newHashMap();
				map.put("projectId", projectId);
				map.put("roleId", "0");
				map.put("userId", user.getId());
				List<UserTest> userts= bugService.getUserTestByroIdOrProId(map);
				// With project manager rights, every listed bug must belong to the given
				// `projectId`; one bug from another project rejects the whole request.
				if(userts != null && userts.size() > 0){//具有项目管理权限
					for (Bug bug : bugs) {
						if(!bug.getBugProId().equals(projectId)){
							return renderError("你不是项目经理或该缺陷处理人，不能移交缺陷!");
						}
					}
					bugs.get(0).setBugAppUsId(usId);
					bugs.get(0).setBugUpTime(new Date());
					bugService.upBatchAppUsBug(bugs,user,usName);
					
				}else{
					// 只保留当前用户为处理人的缺陷
					Iterator<Bug> bugIterator = bugs.iterator();
					while (bugIterator.hasNext()) {
						Bug bug = bugIterator.next();
						if(bug.getBugAppUsId().equals(user.getId())){
							bug.setBugAppUsId(usId);
							bug.setBugUpTime(new Date());
						}else{
							bugIterator.remove();
						}
					}
					
					bugService.upBatchAppUsBug(bugs,user,usName);	
				}
				return renderSuccess("缺陷已成功移交给 "+usName+" 用户!");	
			}else{
				return renderError("查询缺陷不存在！");	
			}
		}catch (ServiceException e) {
			e.printStackTrace();
			return renderError(e.getErrorCode());
		}catch (Exception e) {
			e.printStackTrace();
			return renderError("移交缺陷失败！");	
		}
	}
	
	/**
	 * 方法说明：下载文件
	 * 
	 */
	@RequestMapping("downloadBugFile")
	public void downloadBugFile(HttpServletRequest request,HttpServletResponse response){
		logger.info("---------Controller downloadBugFile()--------");
		try{
			UserTest user = super.getUserInfo(request);
			String flId=request.getParameter("flId");//文件ID
			if(user != null && StringUtil.isNotEmpty(flId)){
				BugFile bugFile=bugFileService.queryById(flId);
				if(bugFile != null && (user.isAdmin() || super.checkPermissionInProject(request, bugFile.getProjectId(), "bug_manage").isSuccess())){
					// The stored relative path is appended to the upload root, and the result must
					// lie inside the "bug" upload folder before `FileUtil.downLoad` is called.
					String path=FileUtil.getUpLoadFilePath()+bugFile.getFlpath();
					if(FileUtil.isInUploadFolder(path, "bug")){
						FileUtil.downLoad(path, response,bugFile.getOldFlName());
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 方法说明：跳转提交缺陷或者编辑缺陷页面
	 * 
	 */
	@RequestMapping("toAllSaveOrUpBug")
	public String toAllSaveOrUpBug(HttpServletRequest request,HttpServletResponse response){
		logger.info("----------Controller toAllSaveOrUpBug()---------");
		String projectId=request.getParameter("projectId");//项目原ID
		String bugId=request.getParameter("bugId");//缺陷ID
		String flg=request.getParameter("flg");//是否跳转到详情页面
		UserTest user = super.getUserInfo(request);
		// With no session user, the login is restored from the SSO token. The user is stored under
		// "loginUser" with a 1800-second (30-minute) idle timeout, and first/last login times are
		// updated.
		if(user == null) {
			// 从SSO Token获取登录用户
			SSOToken token = (SSOToken) SSOHelper.getToken(request);
			if (null != token) {
				HttpSession session = request.getSession();
				session.setMaxInactiveInterval(1800);
				user = userTestService.queryLoginUser(token.getUid());
				if (user != null) {
					session.setAttribute("loginUser", user);
					if (user.getFirstLogDate() == null) {
						user.setFirstLogDate(new Date());
						user.setLastLogDate(new Date());
					} else {
						user.setLastLogDate(new Date());
					}
					userTestService.updateEntrity(user);
				}
			}
		}
		Map<String,Object> map=Maps.newHashMap();
		map.put("proOldId", projectId);
		List<Project> projects=projectService.getProjectByMap(map);
		// Only the first project matching the old id is used to build the redirect target.
		if(projects != null&& projects.size() > 0){
			if(StringUtil.isEmpty(flg)){
				if(StringUtil.isNotEmpty(bugId)){
					return "redirect:/#/projectInner/"+projects.get(0).getId()+"/createBug/"+bugId;	
				}else{
					return "redirect:/#/projectInner/"+projects.get(0).getId()+"/createBug/";	
				}
			}else{
				return "redirect:/#/projectInner/"+projects.get(0).getId();	
			}
		}
		return null;
	}
	

	/**
	 * 方法说明：发生异常删除文件
	 * 
	 */
	public void delBugFl(List<BugFile> bugfls){
		if(bugfls != null && bugfls.size() > 0){
			for (BugFile bgfl : bugfls) {
				//删除文件
				File fl=new File(FileUtil.getUpLoadFilePath()+"bug"+File.separator+bgfl.getNewFlName());
				if(fl != null){
					fl.delete();	
				}
			}
		}
	}
	
	

	/**
	 * 方法说明：query search bugAdApp
	 * 
	 */
	@ResponseBody
	@RequestMapping("listAdminAppBug")
	public Object listAdminAppBug(HttpServletRequest request,HttpServletResponse response) throws IOException {
		logger.info("-------进入Controller listAdminAppBug--------");
		Result result = new Result();
		try {
			Map<String,Object>sParam= Maps.newHashMap();
			
			//获取登录用户信息
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			} else if (!user.isAdmin()) {
				return renderError("当前用户不是管理员，不能访问！");
			}
			
			String startStr = request.getParameter("pageIndex");
			String pageSizeStr = request.getParameter("pageSize");
			String orderColumn 	= request.getParameter("orderColumn");
			String orderType 	= request.getParameter("orderType");
	
			String bugName 		= request.getParameter("bugName"); //ID或标题
			String projectName = request.getParameter("projectName");//项目名称
			String bugLevel	= request.getParameter("bugLevel");

	        int start = 0;
			int pageSize = 10;   
            if (StringUtils.isNotEmpty(pageSizeStr)){
            	pageSize= Integer.parseInt(pageSizeStr);
            }
            if (StringUtils.isNotEmpty(startStr) && !"0".equals(startStr)) {
            	start=(Integer.parseInt(startStr)-1)*pageSize;
            }
            sParam.put("start", start);
            sParam.put("pageSize", pageSize);
            
            if(StringUtil.isNotBlank(orderColumn)){
            	sParam.put("orderColumn",orderColumn);
            }else{
            	sParam.put("orderColumn","bugCreateTime");
            }
            if(StringUtil.isNotBlank(orderType)){
            	sParam.put("orderType", orderType);
            }else{
            	sParam.put("orderType", "asc");
            }
            if (StringUtil.isNotEmpty(bugName)) {
            	sParam.put("bugId", bugName);//缺陷ID
            	sParam.put("bugName", "%" + bugName + "%");//缺陷名
            }
            
            // The project name is matched as a `%…%` LIKE pattern, so any substring of the name
            // matches.
            if (StringUtil.isNotEmpty(projectName)) {
            	sParam.put("projectName", "%" + projectName + "%");
			}
            
			// Here the level is passed as a single string, while `listBug` passes a list split on
			// commas.
			if(StringUtil.isNotEmpty(bugLevel)){
				sParam.put("bugLevel", bugLevel);
			}
			// The handler and state filters are always set from the server side, so the client
			// cannot widen the result beyond the admin's own state-3 bugs.
			sParam.put("bugAppUsId", user.getId());
			sParam.put("bugState", "3");
			
            PageInfo<Bug> page = bugService.listAdminAppBug(sParam);
    		page.setPageNo(start);
    		page.setPageSize(pageSize);
    		result.setSuccess(true);
    		result.setObj(page);
    		result.setMsg("缺陷查询成功");
		}catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("缺陷查询失败");
		}
		return result;
	}
	
	
	/**
	 * 方法说明：附件预览
	 *
	 */
	@ResponseBody
	@RequestMapping("previewFile")
	public Object previewFile(HttpServletRequest request,HttpServletResponse response){
		logger.info("---------Controller previewFile()--------");
		Result result = new Result();
		try{
			UserTest user = super.getUserInfo(request);
			if(user == null) {
				return renderError("用户未登录，请登录！");
			}
			String fileId=request.getParameter("fileId");//文件ID
			String projectId = request.getParameter("projectId");
			
			if(StringUtil.isNotEmpty(fileId) && StringUtil.isNotEmpty(projectId)){
				BugFile bugFile = bugFileService.queryById(fileId);
				// Checking the file's stored project against `projectId` keeps a permission in one
				// project from opening files of another.
				if(bugFile == null || !projectId.equals(bugFile.getProjectId())
						|| (!user.isAdmin() && !super.checkPermissionInProject(request, projectId, "bug_manage").isSuccess())){
					return renderError("无权限访问");
				}
				result = bugFileService.previewFile(fileId, projectId);

			}else{
				result.setSuccess(false);
				result.setMsg("获取参数失败！");
			}
		}catch (Exception e) {
			result.setSuccess(false);
			result.setMsg("操作失败，服务器出错！");
			e.printStackTrace();
		}
		return result;
	}
}
