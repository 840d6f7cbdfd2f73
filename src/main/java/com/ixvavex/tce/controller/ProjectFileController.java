/*
 * Serves the document area of a project over HTTP: listing files page by page, uploading,
 * downloading, previewing and deleting them. Each action runs the inherited
 * checkPermissionInProject for a project permission, and listing, download and preview also let
 * administrators through. The file-level actions then confirm that the stored file belongs to the
 * given project. Uploads are screened here by extension against a blocked list and by a size cap
 * from getFileSize before the whole batch goes to the service. Outcomes come back as Result
 * objects, except download, which writes the file straight to the response.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.ProjectFile;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectFileService;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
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
@RequestMapping("projectFile")
public class ProjectFileController extends BaseController {
    
    @Resource
    private IProjectFileService projectFileService;
    
    /**
     * Blocked upload extensions in upper case, each wrapped in commas so a lookup for ",JS,"
     * cannot match inside ",JSP,"; for "app.js" the search string ",JS," is found, while
     * "data.json" gives ",JSON," and passes.
     */
    private String notMatchExtFileName=",PHP,JAVA,JSP,JS,EXE,SYS,DLL,ASP,PY,PYC,SQL,HTML,";

    /**
     * 文件默认上传大小
     */
    private long fileSize=100L;

    @ResponseBody
    @RequestMapping(value = "list")
    public Object listProjectFile(String projectId,String currentPage,String itemsPerPage,HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 ProjectFileController.listProjectFile()方法-----");
        Result result = new Result();
        Map<String,Object>map = new HashMap<String,Object>(); 
        // projectId is required because it is the only filter passed to the paged query.
        if(StringUtil.isNotBlank(projectId)){
            map.put("projectId", projectId);
        }else{
            result.setSuccess(false);
            result.setMsg("数据无效");
            return result;
        }
        UserTest user=getUserInfo(request);
        // Non-admins need document_download in this project; a missing user short-circuits to the
        // error before any permission check runs.
        if(user==null||!(user.isAdmin()||checkPermissionInProject(request, projectId, "document_download").isSuccess())){
            return this.renderError("无权限访问");
        }
        try {
            // Defaults are page 1 with 8 rows. A non-numeric currentPage or itemsPerPage makes
            // Integer.valueOf throw, and the catch turns that into a failed Result carrying the
            // exception message.
            int pageNum = 1;
            int pageSize = 8;
            if(StringUtil.isNotBlank(currentPage)){
                pageNum = Integer.valueOf(currentPage);
            }
            if(StringUtil.isNotBlank(itemsPerPage)){
                pageSize = Integer.valueOf(itemsPerPage);
            }
            PageInfo<ProjectFile> page = new PageInfo<ProjectFile>();
            page.setPageNo(pageNum);
            page.setPageSize(pageSize);
            // The service returns the filled PageInfo, which replaces the one built here.
            page = projectFileService.queryProjectFileByPageInfo(map,page);
            
            result.setSuccess(true);
            result.setObj(page);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
        
    }

    @ResponseBody
    @RequestMapping(value = "downloadFile")
    public void downloadFile(String fileId,String projectId, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 ProjectFileController.downloadFile()方法-----");
        UserTest user=getUserInfo(request);
        // Missing ids or no signed-in user end the request with an empty response and no error
        // body.
        if(StringUtil.isNull(fileId)||StringUtil.isNull(projectId)||user==null){
            return;
        }
        // The permission is queried even for administrators, though for them its outcome is
        // ignored.
        Result result = checkPermissionInProject(request, projectId, "document_download");
        if(user.isAdmin()||result.isSuccess()){
            try {
                ProjectFile projectFile=projectFileService.queryById(fileId);
                // The stored record must belong to the requested projectId, so a permission in one
                // project cannot fetch another project's file; otherwise nothing is written.
                if(projectFile!=null&&projectId.equals(projectFile.getProjectId())){
                    // The stored filePath is appended to the upload root from FileUtil, and the
                    // stored file name is handed over along with it.
                    String path=FileUtil.getUpLoadFilePath()+projectFile.getFilePath();
                    FileUtil.downLoad(path, response, projectFile.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ResponseBody
    @RequestMapping(value = "uploadFile")
    public Object uploadFile(@RequestParam String projectId, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.info("-----进入 ProjectFileController.uploadFile()方法-----");
        Result result = new Result();
        try {
            UserTest userInfo=getUserInfo(request);
            // Upload requires document_upload with no administrator bypass; the failing Result
            // from the check is returned unchanged.
            result = checkPermissionInProject(request, projectId, "document_upload");
            if(!result.isSuccess()){
               return result;
            }
            // The cast fails for non-multipart requests; the ClassCastException lands in the outer
            // catch and yields the generic server error.
            MultipartHttpServletRequest httpRequest = (MultipartHttpServletRequest) request;

            Iterator<String> fileNames = httpRequest.getFileNames();

            // Files are only collected while they are checked, so one bad file rejects the whole
            // batch and nothing is saved.
            List<MultipartFile> files=new ArrayList<MultipartFile>();

            while (fileNames.hasNext()) {  
                MultipartFile file = httpRequest.getFile(fileNames.next());
                if(file==null||file.isEmpty()||StringUtil.isNull(projectId)){
                    result.setSuccess(false);
                    result.setMsg("上传文件出错！");
                    return result;
                }
                String fileName=file.getOriginalFilename();
                // The extension is taken after the last dot. With no dot, lastIndexOf is -1 and
                // substring(0) yields the whole name, which the next check rejects before it is
                // used.
                String extFilename=fileName.substring(fileName.lastIndexOf(".")+1);
                if(fileName.lastIndexOf(".")<0){
                    result.setSuccess(false);
                    result.setMsg("文件格式错误！");
                    return result;
                }
                // Upper-casing makes the match case-insensitive: "Report.JsP" is looked up as
                // ",JSP," and refused.
                if(notMatchExtFileName.indexOf(","+extFilename.toUpperCase()+",")!=-1){
                    result.setSuccess(false);
                    result.setMsg("文件格式有误！暂时不支持上传此类文件");
                    return result;
                }
                long size=file.getSize();
                // The limit is in megabytes. With a configured 20 the cap is 20*1024*1024 =
                // 20,971,520 bytes, and a file of exactly that size still passes.
                if((getFileSize()*1024*1024)<size){
                    result.setSuccess(false);
                    result.setMsg("文件大小不能超过20M");
                    return result;
                }
                files.add(file);
            }
            // A request with no file parts at all ends here as a failure.
            if (files.size() > 0) {
                projectFileService.saveFile(files,userInfo,projectId);
                result.setSuccess(true);
                result.setMsg("上传成功");
                return result;
            } else {
                result.setSuccess(false);
                result.setMsg("文件不存在");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg("服务器出错");
            return result;
        }
    }

    /**
     * Reads the limit in megabytes from the projectfilesize setting on every call. An empty value
     * means 20. A negative number, a value Long.parseLong rejects, or any exception falls back to
     * the fileSize field of 100. Zero is accepted and refuses any file with content.
     */
    public long getFileSize() {
        try {
            String fileSize="";
            fileSize=ConfigUtil.getValue("projectfilesize");
            if(StringUtils.isEmpty(fileSize)){
                fileSize="20";
            }
            Long fileSiezCfg=Long.parseLong(fileSize);
            if(fileSiezCfg<0L){
                return this.fileSize;
            }else{
                return fileSiezCfg;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.fileSize;
    }
    /**
     * @desc 删除文件
     */
    @ResponseBody
    @RequestMapping("delete")
    public Object deleteProjectFile(String id, String projectId,HttpServletRequest request,HttpServletResponse response) {
        logger.info("-----进入ProjectFileController.deleteProjectFile()方法-----");
        Result result = new Result();
        // Delete needs document_delete with no administrator bypass; the check's failing Result is
        // returned as is.
        if (StringUtil.isNull(id)||StringUtil.isNull(projectId)) {
            return this.renderError("获取参数失败！");
        }
        result=checkPermissionInProject(request, projectId, "document_delete");
        if(!result.isSuccess()){
            return result;
        }
        try {
            ProjectFile projectFile=projectFileService.queryById(id);
            // A missing file and a file from another project get the same refusal, so the
            // permission checked above always matches the file's own project.
            if(projectFile==null||!projectId.equals(projectFile.getProjectId())){
                return this.renderError("无权限访问");
            }
            projectFileService.deleteEntrity(id);
            result.setSuccess(true);
            result.setMsg("删除成功");
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * @desc 文件预览
     */
    @ResponseBody
    @RequestMapping("previewFile")
    public Object previewFile(String fileId,String projectId, HttpServletRequest request,HttpServletResponse response) {
        logger.info("-----进入ProjectFileController.previewFile()方法-----");
        Result result = new Result();
        if (StringUtil.isNull(fileId)||StringUtil.isNull(projectId)) {
            return this.renderError("获取参数失败！");
        }
        UserTest user=getUserInfo(request);
        // Preview uses the same gate as download, document_download or administrator.
        if(user==null||!(user.isAdmin()||checkPermissionInProject(request, projectId, "document_download").isSuccess())){
            return this.renderError("无权限访问");
        }
        try {
            ProjectFile projectFile=projectFileService.queryById(fileId);
            if(projectFile==null||!projectId.equals(projectFile.getProjectId())){
                return this.renderError("无权限访问");
            }
            // The service builds the preview Result itself, replacing the empty one created above.
            result=projectFileService.previewFile(fileId, projectId);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Renders the projectManage/accountSettings view with no model data and no permission check.
     */
    @RequestMapping(value = "toPage")
    public ModelAndView toPage(HttpServletRequest request, HttpServletResponse response) {
        logger.info("access into ProjectFileController.toPage");
        ModelAndView view = new ModelAndView();
        view.setViewName("projectManage/accountSettings");
        return view;
    }
     
}
