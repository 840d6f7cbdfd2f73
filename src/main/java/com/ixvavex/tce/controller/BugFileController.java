/*
 * Serves JSON endpoints under bugFile for files attached to defects, using IBugFileService and
 * FileUtil. List and save validate first with BaseController and then call the service. Update,
 * delete and lookup by id require a logged-in user. Update and delete also require the stored
 * record's userId to equal the caller's id. Delete removes the database record through the service
 * and then removes the stored folder, but only when FileUtil.isInUploadFolder accepts the path for
 * the bug area.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugFileService;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;
import com.fenrovex.common.mybatis.entity.Page;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 缺陷文件
 */
@Controller
@RequestMapping({ "bugFile" })
public class BugFileController extends BaseController {

	@Resource
	private IBugFileService bugFileService;

	/**
	 * 按条件查询
	 * 
	 * @param bugFile
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("list")
	public Object listBugFile(BugFile bugFile, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入 BugFileController.listBugFile()方法-----");
		Result result = super.beanValidator(bugFile);
		if (result.isSuccess()) {
			// The page arguments 0, 0 are passed to the service as given, and the long total is
			// narrowed to int for obj1.
			Page<BugFile> list = bugFileService.queryByPageInfo(bugFile, 0, 0);
			int count = (int) list.getTotal();
			result.setObj(list);
			result.setObj1(count);
		}
		return result;
	}

	/**
	 * 添加
	 * 
	 * @param bugFile
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("save")
	public Object saveBugFile(BugFile bugFile, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入 BugFileController.saveBugFile()方法-----");
		Result result = super.beanValidator(bugFile);
		if (result.isSuccess()) {
			bugFileService.addEntrity(bugFile);
		}
		return result;
	}

	/**
	 * 修改
	 * 
	 * @param bugFile
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("update")
	public Object updateBugFile(BugFile bugFile, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入BugFileController.updateBugFile()方法-----");
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			return renderError("用户未登录，请登录！");
		}
		// Ownership is decided by the stored record, not the submitted one. A missing record is
		// refused with the same message as a record owned by someone else.
		BugFile bugfl = bugFileService.queryById(bugFile.getId());
		if (bugfl == null || !user.getId().equals(bugfl.getUserId())) {
			return renderError("不是创建用户，不能修改该缺陷文件！");
		}
		// Validation runs only after the login and ownership checks pass.
		Result result = super.beanValidator(bugFile);
		if (result.isSuccess()) {
			bugFileService.updateEntrity(bugFile);
		}
		return result;
	}

	/**
	 * 根据id查询对应文件信息
	 * 
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("queryBugFileById")
	public Object queryBugFileById(String id, HttpServletRequest request, HttpServletResponse response) {
		logger.info("-----进入BugFileController.queryBugFileById()方法-----");
		Result result = new Result();
		try {
			UserTest user = super.getUserInfo(request);
			if (user == null) {
				return renderError("用户未登录，请登录！");
			}
			if (StringUtil.isEmpty(id)) {
				return renderError("参数获取为空！");
			}
			// Unlike update and delete, this lookup needs only a login, not ownership.
			BugFile bugfl = bugFileService.queryById(id);
			if (bugfl != null) {
				result.setObj(bugfl);
				result.setSuccess(true);
				result.setMsg("查询缺陷文件成功");
			} else {
				result.setSuccess(false);
				result.setMsg("查询缺陷文件数据为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("查询错误");
		}
		return result;
	}

	/**
	 * 删除对应文件
	 * 
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("deleteBugFile")
	public Object deleteBugFile(String id, HttpServletRequest request, HttpServletResponse response) {
		logger.info("-----进入BugFileController.deleteBugFile()方法-----");
		try {
			UserTest user = super.getUserInfo(request);
			if (user == null) {
				return renderError("用户未登录，请登录！");
			}
			if (StringUtil.isEmpty(id)) {
				return renderError("参数获取为空！");
			}
			BugFile bugfl = bugFileService.queryById(id);
			// A missing record and a record owned by someone else get the same refusal message.
			if (bugfl != null && bugfl.getUserId().equals(user.getId())) {
				bugFileService.deleteEntrity(id, user);
				// The folder path comes from the record's stored flpath, which is why the record
				// is loaded before anything is deleted.
				String path = FileUtil.getUpLoadFilePath() + bugfl.getFlpath();
				// If the path falls outside the upload area, folder removal is skipped, but the
				// record is still deleted and success is still reported.
				if (FileUtil.isInUploadFolder(path, "bug")) {
					FileUtil.deleteFolder(path);
				}
				return renderSuccess("删除缺陷文件成功");
			} else {
				return renderError("不是创建用户，不能删该除缺陷文件！");
			}

		} catch (ServiceException e) {
			e.printStackTrace();
			return renderError(e.getErrorCode());
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("删除缺陷文件失败");
		}
	}

	@RequestMapping("toPage")
	public ModelAndView toPage(HttpServletRequest request, HttpServletResponse response) {
		logger.info("access into BugFileController.toPage");
		ModelAndView view = new ModelAndView();
		// Returns the same view name as BugCaseController.toPage.
		view.setViewName("projectManage/accountSettings");
		return view;
	}
}
