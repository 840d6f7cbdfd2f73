/*
 * Two read-only endpoints over permission resources: the full catalogue arranged as a tree, and
 * the permission listing for one project, both relying on members inherited from BaseController.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.ResourcePremission;
import com.fenrovex.common.TreeUtil;
import com.fenrovex.common.base.BaseController;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/tce/resourcePremission")
public class ResourcePremissionController extends BaseController {

    @ResponseBody
    @RequestMapping(value = "list")
    public Object listResourcePremission(ResourcePremission resourcePremission, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 ResourcePremissionController.listResourcePremission()方法-----");
        // The records are loaded with null as the query criteria, then TreeUtil.bulid nests the
        // flat list, with 1 as its starting value, before renderSuccess wraps it.
        List<ResourcePremission> resourcePremissions=resourcePremissionService.queryByEntrity(null);
        TreeUtil<ResourcePremission>util=new TreeUtil<ResourcePremission>();
        resourcePremissions=util.bulid(resourcePremissions, 1);
        return super.renderSuccess(resourcePremissions);
        
    }
    @ResponseBody
    @RequestMapping(value = "listPermissionInProject")
    public Object listPermissionInProject( HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 ResourcePremissionController.listResourcePremission()方法-----");
        // projectId is read straight from the request and handed to the base controller's
        // listPermissionInProject; no blank check is made here.
        return super.listPermissionInProject(request,request.getParameter("projectId"));

    }

}
