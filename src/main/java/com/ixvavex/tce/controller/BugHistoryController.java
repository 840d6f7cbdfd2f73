/*
 * Exposes JSON endpoints under bugHistory for listing, saving, updating and deleting BugHistory
 * records, plus one route that returns a page view. The list, save and update endpoints bind
 * request parameters into a BugHistory, run the inherited beanValidator, and call the injected
 * IBugHistoryService only when that check succeeds. The validation Result is what the client
 * receives from those three endpoints. Deletion works differently: it needs a logged-in user from
 * the inherited getUserInfo and removes only a record whose userId equals that user's id.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugHistoryService;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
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
  * Title: BugHistoryController
  *
  */
@Controller
@RequestMapping("bugHistory")
public class BugHistoryController extends BaseController {

    @Resource
    private IBugHistoryService bugHistoryService;

    /**
     * Returns the validation Result, and only when it passed attaches the page from
     * queryByPageInfo as obj and that page's total count as obj1, so a failed validation comes
     * back without either field set here.
     */
    @ResponseBody
    @RequestMapping("list")
    public Object listBugHistory(BugHistory bugHistory, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 BugHistoryController.listBugHistory()方法-----");
        Result result = super.beanValidator(bugHistory);
        if (result.isSuccess()) {
            // Both trailing arguments are passed as 0; how the service interprets them is decided
            // inside queryByPageInfo.
            Page<BugHistory> list = bugHistoryService.queryByPageInfo(bugHistory, 0, 0);
            result.setObj(list);
            result.setObj1(list.getTotal());
        }
        return result;
    }

    /**
     * 保存
     *
     * @param bugHistory
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("save")
    public Object saveBugHistory(BugHistory bugHistory, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 BugHistoryController.saveBugHistory()方法-----");

        // The returned Result reports validation only; nothing from addEntrity is copied into it,
        // and an exception thrown by the service propagates out of the handler.
        Result result = super.beanValidator(bugHistory);
        if (result.isSuccess()) {
            bugHistoryService.addEntrity(bugHistory);
        }
        return result;
    }

    /**
     * 修改
     *
     * @param bugHistory
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("update")
    public Object updateBugHistory(BugHistory bugHistory, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入BugHistoryController.updateBugHistory()方法-----");

        // As with save, the response reflects the validation outcome, not the number of rows the
        // update touched.
        Result result = super.beanValidator(bugHistory);
        if (result.isSuccess()) {
            bugHistoryService.updateEntrity(bugHistory);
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
    public Object deleteBugHistory(String id, HttpServletRequest request, HttpServletResponse response) {
        logger.info("-----进入BugHistoryController.deleteBugHistory()方法-----");
        // A missing session user stops the request with an error before any lookup or deletion is
        // attempted.
        UserTest user = super.getUserInfo(request);
        if (user == null) {
            return renderError("用户未登录，请登录！");
        }
        try {
            BugHistory history = bugHistoryService.queryById(id);
            // The null check comes first so that getUserId is never called on a missing record,
            // and a missing id gets the same refusal as a record owned by someone else, for
            // example user id u1 against a record whose userId is u2.
            if (history == null || !user.getId().equals(history.getUserId())) {
                return renderError("不是创建用户，不能删除该记录！");
            }
            bugHistoryService.deleteEntrity(id);
        } catch (Exception e) {
            e.printStackTrace();
            return renderError("删除失败！");
        }
        return renderSuccess("删除成功");
    }

    /**
     * 页面跳转路由
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("toPage")
    public ModelAndView toPage(HttpServletRequest request, HttpServletResponse response){
        logger.info("access into BugHistoryController.toPage");
        // Renders the projectManage/accountSettings view with no model data added.
        ModelAndView view = new ModelAndView();
        view.setViewName("projectManage/accountSettings");
        return view;
    }
}
