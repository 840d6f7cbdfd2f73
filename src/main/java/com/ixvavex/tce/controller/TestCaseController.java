/*
 * Spring MVC controller, mapped under "testCase", that serves JSON endpoints for test cases, case
 * groups and their attached files, plus a view router for related modal pages. Each JSON handler
 * runs the same steps in order: it resolves the current user with the inherited getUserInfo,
 * returns early if checkLoginStatus fails, and validates its required parameters. Two handlers
 * also check a project permission. The handler then hands off to ITestCaseService and returns that
 * Result, and any exception becomes a failed Result. The upload handler filters each multipart
 * file by extension and by the size limit from getFileSize before saving the batch, while the
 * download handler streams the stored file straight into the response.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseFile;
import com.ixvavex.tce.entity.TestCaseGroup;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.ITestCaseService;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.CustomServcieException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("testCase")
public class TestCaseController extends BaseController {

	/**
	 * Injected service that does all persistence and business rules; this controller only gates
	 * and translates its results.
	 */
	@Resource
	private ITestCaseService testCaseService;
	
	/**
	 * Comma-bracketed so a lookup of ",EXT," matches whole entries only, e.g. ",JS," does not hit
	 * inside ",JSP,".
	 */
	private String notMatchExtFileName=",PHP,JAVA,JSP,JS,EXE,SYS,DLL,ASP,PY,PYC,SQL,HTML,";//不支持的文件名后缀
	
	/**
	 * Fallback limit in megabytes, returned by getFileSize when the configured value is negative
	 * or cannot be parsed.
	 */
	private  long fileSize=100;//配置无效时使用的文件大小上限(M)
	
	
	//根据bnm值加载跳转对应的界面
	@RequestMapping("toIndex")
	public ModelAndView toIndex(HttpServletRequest request,HttpServletResponse response){
		ModelAndView model=new ModelAndView();
		getUserInfo(request);
		String num=request.getParameter("bnm");
		// A missing or empty bnm selects the default page.
		if(StringUtil.isNull(num)){
			//默认页面
			model.setViewName("tpls/modal/editDefectProcess");
		}else{
			// Values are compared as strings, so only "0" to "4" pick a page; any other value,
			// e.g. "5", leaves the view name unset.
			if("0".equalsIgnoreCase(num)){
				//跳转到用例添加页面
				model.setViewName("tpls/modal/addUsecase");
			}else if("1".equalsIgnoreCase(num)){
				//跳转到用例文件管理页面
				model.setViewName("tpls/modal/usecaseFileManager");
			}else if("2".equalsIgnoreCase(num)){
				//跳转到用例导出页面
				model.setViewName("tpls/modal/usecaseExport");
			}else if("3".equalsIgnoreCase(num)){
				//跳转到用例导出设置页面
				model.setViewName("tpls/modal/usecaseExportSet");
			}else if("4".equalsIgnoreCase(num)){
				//跳转到用例统计
				model.setViewName("tpls/modal/usecaseCommitCount");
			}
			
		}
		return model;
	}
	
	@ResponseBody
	@RequestMapping("addOrUpdateTestCaseGroup")
	public Object addOrUpdateTestCaseGroup(TestCaseGroup group,HttpServletRequest request,HttpServletResponse response){
		UserTest userInfo = getUserInfo(request);
		// checkLoginStatus returns a Result; on success this same object is reused and later
		// overwritten by the service result or marked failed.
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// The name check runs before the permission lookup, so a blank name fails without touching
		// project permissions.
		if(StringUtil.isEmpty(group.getName())){
			result.setSuccess(false);
			result.setMsg("操作失败,用例组名称不能为空！");
			return result;
		}
		// Requires the "case_group" permission in the group's project; a denied Result from the
		// base class is returned unchanged.
		Result r= super.checkPermissionInProject(request,group.getProjectId(), "case_group");
		if(!r.isSuccess()){
			return r;
		}
		try {
			result = testCaseService.addOrUpdateTestCaseGroup(userInfo,group);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("deleteTestCaseByIds")
	public Object deleteTestCaseByIds(String ids,HttpServletRequest request,HttpServletResponse response){
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// ids is passed to the service as one raw string; this only rejects null or empty.
		if(StringUtil.isEmpty(ids)){
			result.setSuccess(false);
			result.setMsg("操作失败,参数获取失败!");
			return result;
		}
		
		try {
			result = testCaseService.deleteTestCaseByIds(userInfo,ids);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			// Service-raised CustomServcieException messages reach the client as-is; any other
			// exception gets the generic message.
			if(e instanceof CustomServcieException){
                result.setMsg(e.getMessage());
            }else{
                result.setMsg("操作失败，请稍后再试!");
            }
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("deleteTestCaseFile")
	public Object deleteTestcaseFile(String ids,HttpServletRequest request,HttpServletResponse reponse){
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		if(StringUtil.isEmpty(ids)){
			result.setSuccess(false);
			result.setMsg("操作失败,参数获取失败!");
			return result;
		}
		try {
			result = testCaseService.deleteTestcaseFile(userInfo,ids);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			if(e instanceof CustomServcieException){
                result.setMsg(e.getMessage());
            }else{
                result.setMsg("操作失败，请稍后再试!");
            }
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("copyOrshearTestcases")
	public Object copyOrshearTestcases(String ids,String optype,String projectId,String currentGroupId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// All four values are required; a missing one fails before the service is called.
		if(StringUtil.isEmpty(ids)||StringUtil.isEmpty(optype)||StringUtil.isEmpty(projectId)||StringUtil.isEmpty(currentGroupId)){
			result.setSuccess(false);
			result.setMsg("操作失败,参数获取失败!");
			return result;
		}
		try {
			result = testCaseService.copyOrshearTestcases(userInfo,ids,optype,projectId,currentGroupId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			if(e instanceof CustomServcieException){
                result.setMsg(e.getMessage());
            }else{
                result.setMsg("操作失败，请稍后再试!");
            }
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("addTestCase")
	public Object addTestCase(TestCase testCase,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// Adding a case needs the "case_add" permission in the case's own project.
		Result r= super.checkPermissionInProject(request,testCase.getProjectId(), "case_add");
		if(!r.isSuccess()){
			return r;
		}
		try {
			result=testCaseService.addTestCase(userInfo,testCase);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("deleteTestcaseGroup")
	public Object deleteTestcaseGroup(String groupId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		if(StringUtil.isEmpty(groupId)){
			result.setSuccess(false);
			result.setMsg("操作失败，参数获取失败!");
			return result;
		}
		try {
			result = testCaseService.deleteTestcaseGroup(userInfo,groupId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping("listTestCaseFilesByTestcaseId")
	public Object listTestCaseFilesByTestcaseId(String testcaseId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		if(StringUtil.isEmpty(testcaseId)){
			result.setSuccess(false);
			result.setMsg("操作失败，参数获取失败!");
			return result;
		}
		try {
			result = testCaseService.listTestCaseFilesByTestcaseId(userInfo,testcaseId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping("loadTestCaseDetail")
	public Object loadTestCaseDetail(String testCaseId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		
		if(StringUtil.isEmpty(testCaseId)){
			result.setSuccess(false);
			result.setMsg("操作失败，参数获取失败!");
			return result;
		}
		try {
			result = testCaseService.loadTestCaseDetail(userInfo,testCaseId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	@ResponseBody
	@RequestMapping("loadTestCaseSteps")
	public Object loadTestCaseSteps(String testCaseId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		
		if(StringUtil.isEmpty(testCaseId)){
			result.setSuccess(false);
			result.setMsg("操作失败，参数获取失败!");
			return result;
		}
		try {
			result = testCaseService.loadTestCaseSteps(userInfo,testCaseId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping("uploadFileForTestcase")
	public Object uploadFileForTestcase(@RequestParam
		String projectId,@RequestParam
		String testcaseId,HttpServletRequest request,HttpServletResponse response) throws IOException {
			UserTest userInfo = getUserInfo(request);
			Result result = (Result) checkLoginStatus(userInfo);
			if(!result.isSuccess()){
				return result;
			}
			try {
				// The cast assumes a multipart request; a plain request throws ClassCastException
				// here, which the catch below turns into the generic failure.
				MultipartHttpServletRequest mulRequest=(MultipartHttpServletRequest) request;
				Iterator<String> fs=mulRequest.getFileNames();
				List<MultipartFile> listFile=new ArrayList<MultipartFile>();
				// Files are only collected in this loop; the first file that fails a check returns
				// at once, so nothing from the batch is saved.
				while(fs.hasNext()){
					MultipartFile file=mulRequest.getFile(fs.next());
					// The projectId and testcaseId checks sit inside the loop, so with no files
					// they never run and the empty-list branch below answers instead.
					if(null==file||file.isEmpty()||StringUtil.isNull(projectId)||StringUtil.isNull(testcaseId)){
						result.setSuccess(false);
						result.setMsg("上传文件出错！参数获取失败");
						return result;
					}
					String fileName=file.getOriginalFilename();//原始文件名
					// Taken before the dot check: with no dot, lastIndexOf is -1 and substring(0)
					// yields the whole name, which the next check rejects anyway.
					String extFilename=fileName.substring(fileName.lastIndexOf(".")+1);//取文件后缀名
					if(fileName.lastIndexOf(".")<0){
						result.setSuccess(false);
						result.setMsg("文件格式错误！");
						return result;
					}
					// Only the last segment counts and case is ignored, e.g. "setup.tar.Py" gives
					// ",PY," and is rejected, while "notes.txt" passes.
					if(notMatchExtFileName.indexOf(","+extFilename.toUpperCase()+",")!=-1){//不支持的文件类型,取出文件名后缀判断
						result.setSuccess(false);
						result.setMsg("文件格式有误！暂时不支持上传此类文件");
						return result;
					}
					long size=file.getSize();//取得文件大小
					// The limit is in megabytes and converted to bytes in long arithmetic, e.g. a
					// limit of 20 allows up to 20*1024*1024 = 20971520 bytes.
					if(getFileSize()*1024*1024<size){
						result.setSuccess(false);
						result.setMsg("文件大小不能超过"+20+"M");
						return result;
					}
					listFile.add(file);
				}
				// Reached only when every file passed, so the service receives the whole validated
				// batch at once.
				if(listFile.size()>0){
					result=testCaseService.saveListTestcaseFile(listFile,projectId, testcaseId, userInfo);
				}else{
					result.setSuccess(false);
					result.setMsg("获取文件失败，请稍后重试！");
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(false);
				if(e instanceof CustomServcieException){
	                result.setMsg(e.getMessage());
	            }else{
	                result.setMsg("操作失败，请稍后再试!");
	            }
			}
			return result;
	}
	
	@ResponseBody
	@RequestMapping("copyTestCaseGroup")
	public Object copyTestCaseGroup(String groupId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		if(StringUtil.isEmpty(groupId)){
			result.setSuccess(false);
			result.setMsg("操作失败，参数获取失败!");
			return result;
		}
		
		try {
			result = testCaseService.copyTestCaseGroup(userInfo,groupId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("saveTestCase")
	public Object saveTestCase(TestCase testCase,String[] steps,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// 步骤按原值取：只有一个步骤时 String[] 绑定会把它的 JSON 按逗号拆开；没有步骤时为空
		steps = request.getParameterValues("steps") == null ? new String[0] : request.getParameterValues("steps");
		try {
			// The raw request is handed on together with the rebuilt steps array.
			result = testCaseService.saveTestCase(userInfo,testCase,steps,request);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			if(e instanceof CustomServcieException){
                result.setMsg(e.getMessage());
            }else{
                result.setMsg("操作失败，请稍后再试!");
            }
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("updateTestCaseGroupParentId")
	public Object updateTestCaseGroupParentId(String targetId,String parentId,HttpServletRequest request,HttpServletResponse response) throws Exception {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// Both the group being moved and its new parent are required.
		if(StringUtil.isEmpty(parentId)||StringUtil.isEmpty(targetId)){
			result.setSuccess(false);
			result.setMsg("获取参数失败！");
			return result;
		}
		try {
			result = testCaseService.updateTestCaseGroupParentId(userInfo,targetId,parentId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			if(e instanceof CustomServcieException){
                result.setMsg(e.getMessage());
            }else{
                result.setMsg("操作失败，请稍后再试!");
            }
		}
		return result;
	}
	
	
	
	@ResponseBody
	@RequestMapping("listTestCasesOfProject")
	public Object listTestCasesOfProject(String projectId, String currentGroupId, String currentPage, String itemsPerPage, String serachName, HttpServletRequest request, HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		try {
			// Defaults give page 1 with 5 rows; a non-numeric currentPage or itemsPerPage throws
			// NumberFormatException, caught below as a generic failure.
			int pageNum = 1, pageSize = 5;
			if(StringUtil.isNotBlank(currentPage)){
				pageNum = Integer.valueOf(currentPage);
			}
			if(StringUtil.isNotBlank(itemsPerPage)){
				pageSize = Integer.valueOf(itemsPerPage);
			}
			PageInfo<TestCase> page = new PageInfo<>();
			// Example: currentPage "3" and a blank itemsPerPage give pageNo 3 and pageSize 5.
			page.setPageNo(pageNum);
			page.setPageSize(pageSize);
			// 查询条件的封装
			Map<String, Object> attr = new HashMap<>();
			// The search text is wrapped in % for a contains match, e.g. "login" becomes
			// "%login%"; absent filters are left out of the map.
			if(StringUtil.isNotEmpty(serachName)){
				attr.put("name", "%"+serachName+"%");
			}
			if(StringUtil.isNotEmpty(projectId)){
				attr.put("projectId", projectId);
			}
			if(StringUtil.isNotEmpty(currentGroupId)){
				attr.put("groupId", currentGroupId);
			}
			// The page object carries only the paging input here; the service receives it with the
			// filter map.
			result=testCaseService.listTestCasesOfProject(userInfo,page,attr);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("downloadTestCaseFile")
	public Object downloadTestCaseFile(String fileId,HttpServletRequest request,HttpServletResponse response) {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		// A blank fileId skips the download and returns the login Result unchanged.
		if(StringUtil.isNotBlank(fileId)){
			try {
				// The service returns the file record in getObj on success; its failure Result is
				// returned to the client as JSON.
				result=testCaseService.downloadTestCaseFile(userInfo,fileId);
				if(!result.isSuccess()){
					return result;
				}
				TestCaseFile fileObj=(TestCaseFile)result.getObj();
				// The disk path joins the upload root, the record's stored folder and its saved
				// name; the client receives the original fileName.
				FileUtil.downLoad(FileUtil.getUpLoadFilePath()+fileObj.getFilePath()+fileObj.getSaveName(),response,fileObj.getFileName());
				//文件已写入响应
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess(false);
				result.setMsg("操作失败，请稍后再试!");
				return result;
			}
		}
		// Reached only when fileId was blank.
		return result;
	}
	
	@ResponseBody
	@RequestMapping("findUsersOfProject")
	public Object findUsersOfProject(String projectId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		
		if(StringUtil.isEmpty(projectId)){
			result.setSuccess(false);
			result.setMsg("获取参数失败！");
			return result;
		}
		
		try {
			// Project members come from the service; only a non-empty projectId is checked here.
			result=testCaseService.findUsersOfProject(userInfo,projectId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	
	@ResponseBody
	@RequestMapping("findTestcaseCommitCountOfProject")
	public Object findTestcaseCommitCountOfProject(String projectId,String submitUser,String startTimeStr,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		if(StringUtil.isEmpty(projectId)){
			result.setSuccess(false);
			result.setMsg("获取参数失败！");
			return result;
		}
		// An empty start time is normalized to null so the service gets one form for "no start
		// filter"; submitUser is passed as received.
		if(StringUtil.isEmpty(startTimeStr)){
			startTimeStr=null;
		}
		
		try {
			result=testCaseService.findTestcaseCommitCountOfProject(userInfo,projectId,submitUser,startTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("loadAllGroupsInTree")
	public Object loadAllGroupsInTree(String projectId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		
		if(StringUtil.isEmpty(projectId)){
			result.setSuccess(false);
			result.setMsg("获取参数失败！");
			return result;
		}
		
		try {
			// Returns the project's group hierarchy as a tree, built by the service.
			result=testCaseService.loadAllGroupsOfProjectInTree(userInfo, projectId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}

	/**
	 * Resolves the upload limit in megabytes from the "projectfilesize" setting, read anew on
	 * every call.
	 */
	public long getFileSize() {
		try {
			String projectfilesize=ConfigUtil.getValue("projectfilesize");
			// An unset or empty setting means 20 MB.
			if(StringUtils.isEmpty(projectfilesize)){
				projectfilesize="20";
			}
			// Non-numeric text throws NumberFormatException, caught below, so the 100 MB fallback
			// is used.
			Long  fileSiezCfg=Long.parseLong(projectfilesize);
			// Negative values fall back to 100; zero is accepted, and since empty files are
			// already rejected, every upload then exceeds the limit.
			if(fileSiezCfg<0){
				return fileSize; //配置无效时使用默认上限
			}
			return fileSiezCfg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize; //配置无效时使用默认上限
	}
	
	
	/**
	 * 加载项目下所有用例组带用例的树结构
	 */
	@ResponseBody
	@RequestMapping("loadAllGroupsCaseTree")
	public Object loadAllGroupsCaseTree(String projectId,HttpServletRequest request,HttpServletResponse response) throws IOException, ParseException {
		// Logs each call at info level before the login check.
		logger.info("-----------Controller loadAllGroupsCaseTree--------------");
		UserTest userInfo = getUserInfo(request);
		Result result = (Result) checkLoginStatus(userInfo);
		if(!result.isSuccess()){
			return result;
		}
		
		if(StringUtil.isEmpty(projectId)){
			result.setSuccess(false);
			result.setMsg("获取参数失败！");
			return result;
		}
		
		try {
			// Unlike loadAllGroupsInTree, this asks the service for groups together with their
			// test cases in one tree.
			result=testCaseService.loadAllGroupsCaseOfProjectInTree(userInfo, projectId);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("操作失败，请稍后再试!");
		}
		return result;
	}
}
