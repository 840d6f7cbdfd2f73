/*
 * Serves JSON endpoints under bugCase for links between defects and test cases, with storage
 * handled by the injected IBugCaseService. List, save and update first run BaseController's bean
 * validator and call the service only if validation succeeds, returning the validator's Result
 * either way. allSaveBugCase reads comma-separated defect ids and a JSON array of case objects
 * from the request. It builds one link for each defect-case pair and hands them to the service in
 * one batch, together with the defect ids and a user/project map.
 */
package com.ixvavex.tce.controller;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugCaseService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;
import com.fenrovex.common.mybatis.entity.Page;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 缺陷用例
 */
@Controller
@RequestMapping({ "bugCase" })
public class BugCaseController extends BaseController {

	@Resource
	private IBugCaseService bugCaseService;

	/**
	 * 按条件查询
	 * 
	 * @param bugCase
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("list")
	public Object listBugCase(BugCase bugCase, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入 BugCaseController.listBugCase()方法-----");
		Result result = super.beanValidator(bugCase);
		if (result.isSuccess()) {
			// The page arguments 0, 0 are passed to the service as given; the page goes into obj
			// and its total goes into obj1.
			Page<BugCase> list = bugCaseService.queryByPageInfo(bugCase, 0, 0);
			// The total is narrowed from long to int.
			int count = (int) list.getTotal();
			result.setObj(list);
			result.setObj1(count);
		}
		return result;
	}

	/**
	 * 添加
	 * 
	 * @param bugCase
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("save")
	public Object saveBugCase(BugCase bugCase, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入 BugCaseController.saveBugCase()方法-----");
		Result result = super.beanValidator(bugCase);
		if (result.isSuccess()) {
			bugCaseService.addEntrity(bugCase);
		}
		return result;
	}

	/**
	 * 修改
	 * 
	 * @param bugCase
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("update")
	public Object updateBugCase(BugCase bugCase, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.info("-----进入BugCaseController.updateBugCase()方法-----");
		Result result = super.beanValidator(bugCase);
		if (result.isSuccess()) {
			bugCaseService.updateEntrity(bugCase);
		}
		return result;
	}

	/**
	 * 删除
	 * 
	 * @param id
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("delete")
	public Object deleteBugCase(String id, HttpServletRequest request, HttpServletResponse response) {
		logger.info("-----进入BugCaseController.deleteBugCase()方法-----");
		try {
			// Any exception becomes an error Result instead of propagating to the caller.
			bugCaseService.deleteEntrity(id);
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("删除失败！");
		}
		return renderSuccess("删除成功");
	}

	@RequestMapping("toPage")
	public ModelAndView toPage(HttpServletRequest request, HttpServletResponse response) {
		logger.info("access into BugCaseController.toPage");
		ModelAndView view = new ModelAndView();
		// Returns the same view name as BugFileController.toPage.
		view.setViewName("projectManage/accountSettings");
		return view;
	}

	/**
	 * 缺陷批量关联多个用例
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("allSaveBugCase")
	public Object allSaveBugCase(HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.info("-----进入 BugCaseController.allSaveBugCase()方法-----");
		// The logged-in user from BaseController supplies the userId for every link and for the
		// service map; without a user the call stops here.
		UserTest user = super.getUserInfo(request);
		if (user == null) {
			return renderError("用户未登录，请登录！");
		}
		try {
			String projectId = request.getParameter("projectId");
			if (StringUtil.isEmpty(projectId)) {
				return renderError("参数获取为空!");
			}
			String bugIds = request.getParameter("bugIds");// 缺陷ids
			// StringUtils.split drops empty tokens, so "a,,b" gives [a, b]. A missing bugIds makes
			// split return null, Arrays.asList then throws, and the generic catch returns the
			// failure message.
			List<String> idList = Arrays.asList(org.apache.commons.lang.StringUtils.split(bugIds, ","));
			JSONArray jsonAr = new JSONArray();
			String caseIds = request.getParameter("caseIds");// 用例ids
			if (StringUtil.isNotBlank(caseIds)) {
				// Without caseIds the array stays empty, so no links are built, but the batch call
				// still runs with an empty list.
				jsonAr = JSONArray.fromObject(caseIds);
			}
			if (idList != null && idList.size() > 0) {
				Map<String, Object> map = Maps.newHashMap();
				map.put("userId", user.getId());
				map.put("projectId", projectId);
				List<BugCase> cases = Lists.newArrayList();
				BugCase bugCase = null;
				if (jsonAr != null && jsonAr.size() > 0) {
					// Builds the cross product: 2 defect ids and 3 cases give 6 links, each with
					// its own UUID and creation time.
					for (int i = 0; i < idList.size(); i++) {
						for (int j = 0; j < jsonAr.size(); j++) {
							JSONObject job = jsonAr.getJSONObject(j);
							bugCase = new BugCase();
							bugCase.setId(UUIDUtil.uuid());
							bugCase.setUserId(user.getId());
							bugCase.setProjectId(projectId);
							bugCase.setBugId(idList.get(i));
							// Each case object needs id and name keys. A missing key returns null,
							// toString then throws, and the generic failure message is returned.
							bugCase.setCaseId(job.get("id").toString());
							bugCase.setCaseName(job.get("name").toString());
							bugCase.setCreateTime(new Date());
							cases.add(bugCase);
						}
					}
				}
				bugCaseService.addEntrityBatch(cases, idList, map);
				return renderSuccess("缺陷用例关联成功!");
			}
			// Reached only when split returns an empty list, for example when bugIds is ",,".
			return renderError("参数获取为空!");
		} catch (ServiceException e) {
			e.printStackTrace();
			return renderError(e.getErrorCode());
		} catch (Exception e) {
			e.printStackTrace();
			return renderError("缺陷用例关联失败！");
		}
		
	}
}
