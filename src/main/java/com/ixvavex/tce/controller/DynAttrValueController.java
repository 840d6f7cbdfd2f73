/*
 * Exposes JSON endpoints under /tce/dynAttrValue for listing, saving, updating and deleting
 * DynAttrValue records, plus a route that returns a page view. The list, save and update endpoints
 * bind request parameters into a DynAttrValue, run the inherited beanValidator, and reach
 * IDynAttrValueService only when validation succeeds, returning the validation Result. Delete
 * passes the id straight to the service and signals failure only when the service throws. The
 * controller holds no state beyond the injected service.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.service.IDynAttrValueService;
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
  * Title: DynAttrValueController
  *
  */
@Controller
@RequestMapping("/tce/dynAttrValue")
public class DynAttrValueController extends BaseController {

    @Resource
    private IDynAttrValueService dynAttrValueService;

    /**
     * When validation passes, the page from queryByPageInfo goes into obj and its total count into
     * obj1; a failed validation returns the Result without them.
     */
    @ResponseBody
    @RequestMapping("list")
    public Object listDynAttrValue(DynAttrValue dynAttrValue, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 DynAttrValueController.listDynAttrValue()方法-----");
        Result result = super.beanValidator(dynAttrValue);
        if (result.isSuccess()) {
            // Both trailing arguments are passed as 0; their meaning is left to the service's
            // queryByPageInfo.
            Page<DynAttrValue> list = dynAttrValueService.queryByPageInfo(dynAttrValue, 0, 0);
            result.setObj(list);
            result.setObj1(list.getTotal());
        }
        return result;
    }

    /**
     * 保存
     *
     * @param dynAttrValue
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("save")
    public Object saveDynAttrValue(DynAttrValue dynAttrValue, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 DynAttrValueController.saveDynAttrValue()方法-----");

        // The Result sent back describes validation only; the outcome of addEntrity is not
        // recorded in it, and an exception from the service escapes the handler.
        Result result = super.beanValidator(dynAttrValue);
        if (result.isSuccess()) {
            dynAttrValueService.addEntrity(dynAttrValue);
        }
        return result;
    }

    /**
     * 修改
     *
     * @param dynAttrValue
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("update")
    public Object updateDynAttrValue(DynAttrValue dynAttrValue, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入DynAttrValueController.updateDynAttrValue()方法-----");

        // The update runs only after validation succeeds, and the response still carries just the
        // validation outcome.
        Result result = super.beanValidator(dynAttrValue);
        if (result.isSuccess()) {
            dynAttrValueService.updateEntrity(dynAttrValue);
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
    public Object deleteDynAttrValue(String id, HttpServletRequest request, HttpServletResponse response) {
        logger.info("-----进入DynAttrValueController.deleteDynAttrValue()方法-----");
        // The id is handed over unchecked, and any exception from the service becomes an error
        // response instead of propagating.
        try {
            dynAttrValueService.deleteEntrity(id);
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
        logger.info("access into DynAttrValueController.toPage");
        // Renders projectManage/accountSettings with no model data attached.
        ModelAndView view = new ModelAndView();
        view.setViewName("projectManage/accountSettings");
        return view;
    }
}
