/*
 * Manages dynamic field definitions scoped by project and module. The list endpoint queries fields
 * for a project and module pair, together with an optional instanceId request parameter. Save,
 * update and delete are allowed only for users for whom checkModelManageUser or isAdmin returns
 * true. Save acts as an upsert: a blank id gets a generated id and the record is inserted, while
 * any other id updates the existing record. toPage loads one field by id into a modal view.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IDynamicFieldService;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 动态字段Controller
 */
@Controller
@RequestMapping(value = "/dynamicField")
public class DynamicFieldController extends BaseController {

    @Resource
    private IDynamicFieldService dynamicFieldService;

    @ResponseBody
    @RequestMapping("list")
    public Object listDynamicField(DynamicField dynamicField, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 DynamicFieldController.listDynamicField()方法-----");
        // instanceId is read directly from the request rather than bound into DynamicField, and is
        // passed to the service alongside the probe, so it may be null.
        String instanceId = request.getParameter("instanceId");
        // Both projectId and module must be non-empty; for example, projectId p1 with an empty
        // module skips the query and returns the parameter error.
        if (!StringUtils.isEmpty(dynamicField.getProjectId()) && !StringUtils.isEmpty(dynamicField.getModule())) {
            List<DynamicField> dynamicFields = dynamicFieldService.queryByEntrity(dynamicField, instanceId);
            return super.renderSuccess(dynamicFields);
        }
        return super.renderError("参数校验失败");
    }

    /**
     * 保存
     *
     * @param dynamicField
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("save")
    public Object saveDynamicField(DynamicField dynamicField, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 DynamicFieldController.saveDynamicField()方法-----");
        UserTest userTest = super.getUserInfo(request);
        // Permission is checked before validation, so a caller without either role gets the
        // permission error even when the submitted bean is invalid.
        if (!userTest.checkModelManageUser() && !userTest.isAdmin()) {
            return super.renderError("你没有该操作权限");
        }
        Result result = super.beanValidator(dynamicField);
        if (result.isSuccess()) {
            if (StringUtils.isEmpty(dynamicField.getId())) {
                // Generated ids are the letter f followed by the UUIDUtil value, so every id
                // created here starts with f.
                dynamicField.setId("f" + UUIDUtil.uuid());
                dynamicFieldService.addEntrity(dynamicField);
            } else {
                dynamicFieldService.updateEntrity(dynamicField);
            }
            // On success the validation Result is replaced by a plain success message; the Result
            // itself is returned only when validation fails.
            return super.renderSuccess("操作成功");
        }
        return result;
    }

    /**
     * 修改
     *
     * @param dynamicField
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping("update")
    public Object updateDynamicField(DynamicField dynamicField, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入DynamicFieldController.updateDynamicField()方法-----");

        Result result = super.beanValidator(dynamicField);
        // Validation has already run, but its Result is consulted only after the permission check
        // passes, so the permission error still takes precedence.
        UserTest userTest = super.getUserInfo(request);
        if (!userTest.checkModelManageUser() && !userTest.isAdmin()) {
            return super.renderError("你没有该操作权限");
        }
        // Unlike save, this endpoint never inserts; it returns the validation Result rather than a
        // success message.
        if (result.isSuccess()) {
            dynamicFieldService.updateEntrity(dynamicField);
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
    public Object deleteDynamicField(String id, HttpServletRequest request, HttpServletResponse response) {
        logger.info("-----进入DynamicFieldController.deleteDynamicField()方法-----");
        // Same permission rule as save and update, applied before the service is touched.
        UserTest userTest = super.getUserInfo(request);
        if (!userTest.checkModelManageUser() && !userTest.isAdmin()) {
            return super.renderError("你没有该操作权限");
        }
        try {
            // Any exception from the deletion is caught and reported as an error response.
            dynamicFieldService.deleteEntrity(id);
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
        logger.info("access into DynamicFieldController.toPage");
        ModelAndView view = new ModelAndView();
        String id = request.getParameter("id");
        // With a blank or absent id the modal is rendered without a dynamicField entry; with an
        // id, whatever queryById returns is attached under that name.
        if (StringUtils.isNotBlank(id)) {
            DynamicField dynamicField = dynamicFieldService.queryById(id);
            view.addObject("dynamicField", dynamicField);
        }
        view.setViewName("tpls/modal/modelProperties");
        return view;
    }
}
