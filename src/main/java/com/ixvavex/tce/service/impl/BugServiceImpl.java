/*
 * Creates, edits, approves and reports on bugs, tying the bug table to attachments, test device
 * records, linked test cases, custom fields, workflow instances and a history log. The add methods
 * insert the bug, read back its id and use that id for every dependent record, then start a
 * workflow instance and write a first history entry. Edits and approval steps update the bug,
 * record history and, like the add methods, can push the bug to a remote service through a JAX-WS
 * client whose JSON reply may abort the call. analysisBug turns grouped counts from bugDao into
 * Report structures for column, pie, table and line charts. Its dimensions come from the project's
 * workflow states, the bug-level dictionary and the project's modules, and private helpers look up
 * counts in KeyValue lists and build the line chart's time axis.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.BugCaseDao;
import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.BugFileDao;
import com.ixvavex.tce.dao.BugHistoryDao;
import com.ixvavex.tce.dao.BugTestMoblieDao;
import com.ixvavex.tce.dao.CountProjectBugstateDao;
import com.ixvavex.tce.dao.DictDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.entity.BugTestMoblie;
import com.ixvavex.tce.entity.CountProjectBugstate;
import com.ixvavex.tce.entity.Dict;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugFileService;
import com.ixvavex.tce.service.IBugService;
import com.ixvavex.tce.service.IDynamicFieldService;
import com.ixvavex.tce.service.IProjectService;
import com.fenrovex.common.ConfigUtil;
import com.ixvavex.tce.util.FileUtil;
import com.ixvavex.tce.vo.Report;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.exception.WorkflowInstanceException;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.ixvavex.tce.workflow.service.WorkflowInstanceService;
import com.ixvavex.webservice.model.TcBug;
import com.ixvavex.webservice.service.SyncBugAtService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.KeyValue;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  缺陷服务接口实现
 * </p>
 *
 */
@Service
public class BugServiceImpl extends AbstractCommonService<Bug> implements IBugService {

    /**
     * Used for timing and sync-reply messages at warn level and approval errors at error level.
     */
    private static final Logger logger = LoggerFactory.getLogger(BugServiceImpl.class);

    @Resource
    private BugDao bugDao;

    @Resource
    private BugFileDao bugFileDao;

    /**
     * Used only by updateEntrity, where attachments are removed one id at a time through this
     * service rather than through bugFileDao.
     */
    @Resource
    private IBugFileService bugFileService;

    /**
     * Stores custom field values taken from request parameters, keyed by bug id, project id and
     * the entity tag "bug".
     */
    @Resource
    private IDynamicFieldService dynamicFieldService;

    /**
     * Looks up users by id so history remarks can name the next handler.
     */
    @Resource
    private UserTestDao testDao;
    
    @Resource
    private BugCaseDao bugCaseDao;
    
    @Resource
    private DictDao dictDao;
    
    @Resource
    private WorkflowInstanceService instanceService;
    
    @Resource
    private BugHistoryDao historyDao;
    
    @Resource
    private IProjectService projectService;
    
    @Resource
    private WorkflowDefService workflowDefService;
    
    /**
     * Source of the stored per-state count snapshots that the line chart in analysisBug reads by
     * day or by hour.
     */
    @Resource
    private CountProjectBugstateDao countProjectBugstateDao;
    
    /**
     * Holds test device records; queryBugDetail loads them newest first and shows only the first.
     */
    @Resource
    private BugTestMoblieDao moblieDao;
    
    /**
     * Resolves role names for the admin approval list.
     */
    @Resource
    private RoleDao roleDao;

    /**
     * Hands bugDao to AbstractCommonService so the inherited generic operations work on the bug
     * table.
     */
    @Override
    protected CommonDao<Bug> getCommonDao() {
        return this.bugDao;
    }

    /**
     * Creates a bug whose attachment files are stored elsewhere: unlike addEntrity it inserts each
     * BugFile row with a relative path under "bug" but never writes file bytes. The order of steps
     * matters because everything after the insert needs the generated id: insert, read id, custom
     * fields, files, device, linked cases, workflow start, optional remote sync, history. Each
     * failing step ends the call with a ServiceException carrying a step-specific message.
     */
    @Override
    public void addEntritySync(Bug t, List<BugFile> bugfls, UserTest user,Boolean isFlg,HttpServletRequest request)
            throws ServiceException {
    	
        // The project drives several branches below: proType "0" enables the external id, the
        // device record and the sync, and testType "2" drops the category.
        Project project= projectService.queryProjectById(t.getBugProId());
        if(project == null) {
        	throw new ServiceException("项目不存在！");
        }
    	if("0".equals(project.getProType()) && isFlg) {
    		// A fresh external id is generated only for proType "0" with isFlg set, two of the
    		// three conditions that also gate the sync call further down.
    		t.setAtbugId(UUIDUtil.uuid());
    	}
    	if(StringUtil.isNotEmpty(project.getTestType()) && "2".equals(project.getTestType())) {
    		// Cleared before the insert so no category is stored for projects whose testType is
    		// "2".
    		t.setBugCategory(null);
    	}
        this.getCommonDao().addSingleEntity(t);
	    // The key is read back with getLastId right after the insert; every later step depends on
	    // it through t.getId().
	    Integer id = this.bugDao.getLastId();
	    //自定义字段保存
	    if(request != null) {
			 // Custom fields come only from request parameters, so they are skipped when request
			 // is null.
			 dynamicFieldService.addEntrity(id, t.getBugProId(), "bug", request);
		 }
	    t.setId(id);
        if (bugfls != null && bugfls.size() > 0) {
            for (BugFile bgfl : bugfls) {
            	 // The stored path is relative, "bug" plus the platform separator followed by the
            	 // new file name, e.g. "bug/abc.png" on Unix-like systems.
            	 String path = "bug" + File.separator;
	            try {
	            	bgfl.setBugId(t.getId().toString());
	            	bgfl.setFlpath(path + bgfl.getNewFlName());
		            this.bugFileDao.addSingleEntity(bgfl);
	            }catch(Exception e){
	            	e.printStackTrace();
	            	// The first failing file aborts the whole call with a generic file-save
	            	// message.
	            	throw new ServiceException("文件保存失败！");
	            }
            }
           
        }
        //缺陷测试设备信息保存
	    try {
	    	 // Device details are kept only for proType "0" and only when the device carries a
	    	 // system version; otherwise nothing is stored for it.
	    	 if("0".equals(project.getProType()) && t.getMoblie() != null && t.getMoblie().getSystemVersion() != null) {
	    	        BugTestMoblie moblie = t.getMoblie();
	    	        // Owner, bug link and timestamp are set here, replacing anything the caller
	    	        // put on the device object.
	    	        moblie.setUserId(user.getId());
	    	        moblie.setBugId(t.getId().toString());
	    	        moblie.setCreatetime(new Date());
	    	        moblieDao.addSingleEntity(moblie);
	    	        t.setMoblie(moblie);
	    	    }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    	throw new ServiceException("添加缺陷测试设备信息失败！");
	    }
	    //关联用例信息保存
	    try {
	    	if(request != null) {
		        String bugCaseIdStr = request.getParameter("bugCaseIdStr");
		    	// The parameter is a JSON array of objects each holding "id" and "name"; an
		    	// absent, empty or "[]" value skips linking altogether.
		    	if(StringUtil.isNotEmpty(bugCaseIdStr) && !"[]".equals(bugCaseIdStr)) {
		    		 JSONArray json = JSONArray.fromObject(bugCaseIdStr); 
		    		 if(json.size() > 0) { 
		    			 List<BugCase> cases = Lists.newArrayList();
		    			 BugCase bgcase = null;
		    	         for (int i = 0; i < json.size(); i++) { 
		    	        	 JSONObject job = json.getJSONObject(i);  //遍历 jsonarray 数组，把每一个对象转成 json 对象 
		    	        	 bgcase = new BugCase();
		    	        	 // Each link gets its own UUID and is attributed to the bug's creator
		    	        	 // rather than to the user argument.
		    	        	 bgcase.setId(UUIDUtil.uuid());
		    	        	 bgcase.setProjectId(t.getBugProId());
		    	        	 bgcase.setUserId(t.getBugCreUsId());
		    	        	 bgcase.setBugId(t.getId().toString());
		    	        	 // A missing "id" or "name" yields null from get, so toString throws;
		    	        	 // the catch below reports that as a case-linking failure.
		    	        	 bgcase.setCaseId(job.get("id").toString());
		    	        	 bgcase.setCaseName(job.get("name").toString()); 
		    	        	 bgcase.setCreateTime(new Date());
		    	        	 cases.add(bgcase);
		    	         } 
		    	         // All links go in with one batch call after the loop, so a bad element
		    	         // stops the batch before anything is written.
		    	         bugCaseDao.batchAddEntity(cases);
		    		 }
		    	}
		    }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    	throw new ServiceException("添加关联用例信息失败！");
	    }
        //启动缺陷流程
        try {
            String workflowDefinitionId = project.getProcessId();
            // The workflow definition comes from the project; this ServiceException is not a
            // WorkflowInstanceException, so it passes the catch below unchanged. The instance is
            // started with the creator and the bug's own process id.
            if (StringUtil.isEmpty(workflowDefinitionId)) {
                throw new ServiceException("流程定义Id获取失败！");
            }
            instanceService.startAndCreateWorkFlowInstance(workflowDefinitionId, t.getBugCreUsId(),t.getProcessId());
        } catch (WorkflowInstanceException e) {
            e.printStackTrace();
            throw new ServiceException("启动流程失败！");
        }
        // 同步缺陷开始
	    if("0".equals(project.getProType()) && (t.getBugState().equals("0") || 
	    		t.getBugState().equals("1") ||t.getBugState().equals("2") ||t.getBugState().equals("3")
	    		|| t.getBugState().equals("4") || t.getBugState().equals("5")) && isFlg) {
	    	// Reached only for proType "0", isFlg true and a state code from "0" to "5".
	    	// TcBug.getBug converts the saved bug, now holding its id and external id, into the
	    	// web service model; attachments and the project's old id are added separately.
	    	TcBug tcbg = TcBug.getBug(t);
		 	tcbg.setBugFiles(bugfls);
		 	tcbg.setAtProjectId(project.getProOldId());
			// A new CXF proxy is built for every call, addressed to the URL read through
			// ConfigUtil.
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();  
			factory.setServiceClass(SyncBugAtService.class);  
			String path = ConfigUtil.getValue("syncBugAlltestUrl");
			factory.setAddress(path);  
			SyncBugAtService client = (SyncBugAtService)factory.create();
			// Mode "1" is used for creation and editing, while updateBugByMap passes "2"; the
			// creator is sent as the acting user.
			String str = client.syncSaveOrUpBug(tcbg, t.getBugCreUsId(),"1");
	    	// Only an explicit "flag" of false counts as failure, and its "message" becomes the
	    	// exception text; a reply without "flag" is taken as success.
	    	JSONObject json = JSONObject.fromObject(str);
	    	if(json.containsKey("flag")) {
	    		if(!json.getBoolean("flag")) {
	    			throw new ServiceException(json.getString("message"));
	    		}
	    	}    	
	    }
	    // 同步缺陷结束
	   //保存操作历史记录
	   BugHistory history = new BugHistory();
	   history.setId(UUIDUtil.uuid());
	   history.setBugId(t.getId().toString());
	   history.setProjectId(t.getBugProId());
	   history.setUserId(t.getBugCreUsId());
	   // The first history entry uses the bug's state name as its operation type, so it records
	   // the starting state.
	   history.setOpertype(t.getBugStateName());
	   history.setCreateTime(new Date());
	   // The assignee is fetched by bugAppUsId only to put their user name into the remark.
	   UserTest us = testDao.findSingleEntity(t.getBugAppUsId());
	   history.setRemark("下一个处理人是 : "+us.getUserName());
	   historyDao.addSingleEntity(history);
    }

    /**
     * Same flow and order as addEntritySync, except that each attachment's bytes are first written
     * to disk with FileUtil.saveUploadFile; the BugFile row is inserted only when that save
     * returns true, so a false result skips the file without an error. The raw sync reply is also
     * logged before parsing.
     */
    @Override
    public void addEntrity(Bug t, List<BugFile> bugfls,UserTest user,Boolean isFlg,HttpServletRequest request)
    		throws ServiceException {
    	Project project= projectService.queryProjectById(t.getBugProId());
    	if(project == null) {
        	throw new ServiceException("项目不存在！");
        }
    	if("0".equals(project.getProType()) && isFlg) {
    		t.setAtbugId(UUIDUtil.uuid());
    	}
    	if(StringUtil.isNotEmpty(project.getTestType()) && "2".equals(project.getTestType())) {
    		t.setBugCategory(null);
    	}
        this.getCommonDao().addSingleEntity(t);
	    Integer id = this.bugDao.getLastId();
	    //自定义字段保存
	    if(request != null) {
			 dynamicFieldService.addEntrity(id, t.getBugProId(), "bug", request);
		 }
	    t.setId(id);
        if (bugfls != null && bugfls.size() > 0) {
            for (BugFile bgfl : bugfls) {
            	 String path = "bug" + File.separator;
		            try {
		            	// The uploaded bytes are held on the BugFile; a null array makes the
		            	// stream constructor throw, which ends in the generic file-save message.
		            	InputStream sbs = new ByteArrayInputStream(bgfl.getBugFile());
						Boolean flg = FileUtil.saveUploadFile(path, bgfl.getNewFlName(), sbs);
	            		if(flg) {
	            			bgfl.setBugId(t.getId().toString());
	            			bgfl.setFlpath(path + bgfl.getNewFlName());
		            		this.bugFileDao.addSingleEntity(bgfl);
	            		}
		            }catch(Exception e){
		            	e.printStackTrace();
		            	throw new ServiceException("文件保存失败！");
		            }
		            // Runs after each successful try, so the list later handed to the sync payload
		            // carries file metadata without the bytes.
		            bgfl.setBugFile(null);
            }
        }
        //缺陷测试设备信息保存
 	    try {
 	    	 // Same device rule as addEntritySync: proType "0" and a non-null system version.
 	    	 if("0".equals(project.getProType()) && t.getMoblie() != null && t.getMoblie().getSystemVersion() != null) {
 	    	        BugTestMoblie moblie = t.getMoblie();
 	    	        moblie.setUserId(user.getId());
 	    	        moblie.setBugId(t.getId().toString());
 	    	        moblie.setCreatetime(new Date());
 	    	        moblieDao.addSingleEntity(moblie);
 	    	        t.setMoblie(moblie);
 	    	    }
 	    }catch(Exception e) {
 	    	e.printStackTrace();
 	    	throw new ServiceException("添加缺陷测试设备信息失败！");
 	    }
        //关联用例信息保存
 	   try {
	    	if(request != null) {
		        String bugCaseIdStr = request.getParameter("bugCaseIdStr");
		    	if(StringUtil.isNotEmpty(bugCaseIdStr) && !"[]".equals(bugCaseIdStr)) {
		    		 JSONArray json = JSONArray.fromObject(bugCaseIdStr); 
		    		 if(json.size() > 0) { 
		    			 List<BugCase> cases = Lists.newArrayList();
		    			 BugCase bgcase = null;
		    	         for (int i = 0; i < json.size(); i++) { 
		    	        	 JSONObject job = json.getJSONObject(i);  //遍历 jsonarray 数组，把每一个对象转成 json 对象 
		    	        	 bgcase = new BugCase();
		    	        	 bgcase.setId(UUIDUtil.uuid());
		    	        	 bgcase.setProjectId(t.getBugProId());
		    	        	 bgcase.setUserId(t.getBugCreUsId());
		    	        	 bgcase.setBugId(t.getId().toString());
		    	        	 bgcase.setCaseId(job.get("id").toString());
		    	        	 bgcase.setCaseName(job.get("name").toString()); 
		    	        	 bgcase.setCreateTime(new Date());
		    	        	 cases.add(bgcase);
		    	         } 
		    	         bugCaseDao.batchAddEntity(cases);
		    		 }
		    	}
		    }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    	throw new ServiceException("添加关联用例信息失败！");
	    }
        //启动缺陷流程
        try {
            String workflowDefinitionId = project.getProcessId();
            if (StringUtil.isEmpty(workflowDefinitionId)) {
                throw new ServiceException("流程定义Id获取失败！");
            }
            instanceService.startAndCreateWorkFlowInstance(workflowDefinitionId, t.getBugCreUsId(),t.getProcessId());
        } catch (WorkflowInstanceException e) {
            e.printStackTrace();
            throw new ServiceException("启动流程失败！");
        }
        
        // 同步缺陷开始
	    if("0".equals(project.getProType()) && (t.getBugState().equals("0") || t.getBugState().equals("1") ||
	    		t.getBugState().equals("2") ||t.getBugState().equals("3")
	    		|| t.getBugState().equals("4") || t.getBugState().equals("5")) && isFlg) {
	        TcBug tcbg = TcBug.getBug(t);
		 	tcbg.setBugFiles(bugfls);
		 	tcbg.setAtProjectId(project.getProOldId());
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();  
			factory.setServiceClass(SyncBugAtService.class);
			String path = ConfigUtil.getValue("syncBugAlltestUrl");
			factory.setAddress(path);
			SyncBugAtService client = (SyncBugAtService)factory.create();
			String str = client.syncSaveOrUpBug(tcbg, t.getBugCreUsId(),"1");
			// Logged before parsing, so a reply that JSONObject.fromObject cannot parse still
			// leaves a trace.
			logger.warn("同步到众测缺陷返回信息 : "+str);
			JSONObject json = JSONObject.fromObject(str);
			if(json.containsKey("flag")) {
	    		if(!json.getBoolean("flag")) {
	    			throw new ServiceException(json.getString("message"));
	    		}
	    	}
	    }	
	    // 同步缺陷结束
	    //保存操作历史记录
	   BugHistory history = new BugHistory();
	   history.setId(UUIDUtil.uuid());
	   history.setBugId(t.getId().toString());
	   history.setProjectId(t.getBugProId());
	   history.setUserId(t.getBugCreUsId());
	   history.setOpertype(t.getBugStateName());
	   history.setCreateTime(new Date());
	   UserTest us = testDao.findSingleEntity(t.getBugAppUsId());
	   history.setRemark("下一个处理人是 : "+us.getUserName());
	   historyDao.addSingleEntity(history);
    }

    /**
     * Saves an edit in this order: custom fields, bug row, attachment deletions, new attachments,
     * device, case links, optional history, then sync. No workflow call is made here, so the bug's
     * workflow instance is not moved by an edit.
     */
    @Override
    public void updateEntrity(Bug t,List<BugFile> bugfls,List<String> bflIds,UserTest user,Boolean isFlg,HttpServletRequest request)
    		throws ServiceException {
    	Project project= projectService.queryProjectById(t.getBugProId());
        if(project == null) {
        	throw new ServiceException("项目不存在！");
        }
        // Same rule as on creation: testType "2" projects store no category.
        if(StringUtil.isNotEmpty(project.getTestType()) && "2".equals(project.getTestType())) {
    		t.setBugCategory(null);
    	}
        //自定义字段更新
        dynamicFieldService.updateEntrity(t.getId(), t.getBugProId(), "bug", request);
	    this.getCommonDao().updateSingleEntity(t);
	    //删除文件
	    if(bflIds != null && bflIds.size() > 0) {
	    	for(String fId :bflIds) {
	    		try {
					// Each id is deleted on behalf of user; a ServiceException keeps its error
					// code, anything else becomes the generic delete message, and the first
					// failure stops the loop.
					bugFileService.deleteEntrity(fId, user);
				} catch (ServiceException e) {
					e.printStackTrace();
					throw new ServiceException(e.getErrorCode());
				}catch (Exception e) {
					e.printStackTrace();
					throw new ServiceException("文件删除失败！");
				}
	    	}
	    }
	    //添加文件
	    if (bugfls != null && bugfls.size() > 0) {
	    	
            // New files follow the addEntrity rule: bytes written first, row inserted only when
            // the save succeeds, bytes cleared afterwards.
            for (BugFile bgfl : bugfls) {
            	 String path = "bug" + File.separator;
		            try {
		            	InputStream sbs = new ByteArrayInputStream(bgfl.getBugFile());
						Boolean flg = FileUtil.saveUploadFile(path, bgfl.getNewFlName(), sbs);
	            		if(flg) {
	            			bgfl.setBugId(t.getId().toString());
	            			bgfl.setFlpath(path + bgfl.getNewFlName());
		            		this.bugFileDao.addSingleEntity(bgfl);
	            		}
		            }catch(Exception e){
		            	e.printStackTrace();
		            	throw new ServiceException("文件保存失败！");
		            }
		            bgfl.setBugFile(null);
            }
        }
	    //缺陷测试设备信息修改
  	    try {
  	    	 if("0".equals(project.getProType()) && t.getMoblie() != null && t.getMoblie().getSystemVersion() != null) {
  	    	        // The stored device record is looked up by the id sent with the edited device.
  	    	        BugTestMoblie moblie = moblieDao.findSingleEntity(t.getMoblie().getId());
  	    	        t.getMoblie().setUserId(user.getId());
  	    	        t.getMoblie().setBugId(t.getId().toString());
  	    	        t.getMoblie().setCreatetime(new Date());
  	    	        // When a record exists, its original owner, bug id and creation time replace
  	    	        // the values just set, so an edit never changes who first recorded the device
  	    	        // or when; the remaining fields are updated.
  	    	        if(moblie != null) {
  	    	        	t.getMoblie().setUserId(moblie.getUserId());
  	    	        	t.getMoblie().setBugId(moblie.getBugId());
  	    	        	t.getMoblie().setCreatetime(moblie.getCreatetime());
  	    	        	moblieDao.updateSingleEntity(t.getMoblie());
  	    	        }else {
  	    	        	t.getMoblie().setUserId(user.getId());
  	    	        	t.getMoblie().setBugId(t.getId().toString());
  	    	        	t.getMoblie().setCreatetime(new Date());
  	    	        	moblieDao.addSingleEntity(t.getMoblie());
  	    	        }
  	    	        t.setMoblie(t.getMoblie());
  	    	    }
  	    }catch(Exception e) {
  	    	e.printStackTrace();
  	    	throw new ServiceException("修改缺陷测试设备信息失败！");
  	    }
  	   //关联用例信息修改
  	   try {
      		String bugCaseIdStr = request.getParameter("bugCaseIdStr");
	    	// A non-empty array replaces every link of the bug: existing ones are deleted and the
	    	// new set inserted. An absent, empty or "[]" parameter leaves the existing links
	    	// untouched.
	    	if(StringUtil.isNotEmpty(bugCaseIdStr) && !"[]".equals(bugCaseIdStr)) {
	    		 JSONArray json = JSONArray.fromObject(bugCaseIdStr); 
	    		 if(json.size() > 0) { 
	    			 List<BugCase> cases = Lists.newArrayList();
	    			 BugCase bgcase = null;
	    	         for (int i = 0; i < json.size(); i++) { 
	    	        	 JSONObject job = json.getJSONObject(i);  //遍历 jsonarray 数组，把每一个对象转成 json 对象 
	    	        	 bgcase = new BugCase();
	    	        	 bgcase.setId(UUIDUtil.uuid());
	    	        	 bgcase.setProjectId(t.getBugProId());
	    	        	 bgcase.setUserId(t.getBugCreUsId());
	    	        	 bgcase.setBugId(t.getId().toString());
	    	        	 bgcase.setCaseId(job.get("id").toString());
	    	        	 bgcase.setCaseName(job.get("name").toString()); 
	    	        	 bgcase.setCreateTime(new Date());
	    	        	 cases.add(bgcase);
	    	         } 
	    	         // Splitting the numeric id on "," yields a one-element list, e.g. "42"
	    	         // becomes ["42"], the list form the delete-by-bug-ids DAO call takes.
	    	         bugCaseDao.delBugCaseBybugIds(Arrays.asList(StringUtils.split(t.getId().toString(), ",")));
	    	         bugCaseDao.batchAddEntity(cases);
	    		 }
	    	}
	    }catch(Exception e) {
	    	// Any failure in parsing, deleting or inserting links surfaces only as this message.
	    	throw new ServiceException("添加关联用例信息失败！");
	    }
	   //添加历史记录
	   if(StringUtil.isNotEmpty(t.getHisRemark())){
		   BugHistory history = new BugHistory();
		   history.setId(UUIDUtil.uuid());
		   history.setBugId(t.getId().toString());
		   // Unlike creation history, the project id comes from the loaded project and the user is
		   // the editor, not the creator.
		   history.setProjectId(project.getId());
		   history.setUserId(user.getId());
		   history.setOpertype("编辑");
		   history.setRemark(t.getHisRemark());
		   history.setCreateTime(new Date());
		   historyDao.addSingleEntity(history);
	   }
	    //同步缺陷开始
	    if("0".equals(project.getProType()) && (t.getBugState().equals("0") || t.getBugState().equals("1") || 
	    		t.getBugState().equals("2") ||t.getBugState().equals("3") || 
	    		t.getBugState().equals("4") || t.getBugState().equals("5")) && isFlg) {
	    	TcBug tcbg = TcBug.getBug(t);
		 	tcbg.setBugFiles(bugfls);
		 	tcbg.setAtProjectId(project.getProOldId());
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();  
			factory.setServiceClass(SyncBugAtService.class);  
			String path = ConfigUtil.getValue("syncBugAlltestUrl");
			factory.setAddress(path);  
			SyncBugAtService client = (SyncBugAtService)factory.create();
			// The editing user is sent as operator, with the same mode "1" as creation.
			String str = client.syncSaveOrUpBug(tcbg, user.getId(),"1");
			logger.warn("同步到众测缺陷返回信息 : "+str);
	    	JSONObject json = JSONObject.fromObject(str);
	    	if(json.containsKey("flag")) {
	    		if(!json.getBoolean("flag")) {
	    			throw new ServiceException(json.getString("message"));
	    		}
	    	}    	
	    }
	    //同步缺陷结束
    }

    @Override
    public PageInfo<Bug> listBug(Map<String, Object> sParam) {
        // Rows and total come from two separate DAO queries over the same parameter map; any
        // paging keys in sParam are read by the DAO.
        PageInfo<Bug> page = new PageInfo<Bug>();
        List<Bug> bugs = this.bugDao.queryBugData(sParam);
        long count = this.bugDao.queryBugCount(sParam);
        page.setData(bugs);
        page.setCountRows(count);
        return page;
    }

    @Override
    public List<UserTest> getUserTestByroIdOrProId(Map<String, Object> map) {
        logger.info("-------进入ProjectServiceImpl queryProjectById------");
        // Pass-through to the DAO, filtered by whatever keys map holds.
        return bugDao.getUserTestByroIdOrProId(map);
    }

    /**
     * Returns null for an unknown id; otherwise attaches the bug's files, linked cases, newest
     * device and history in that order. Each step logs its elapsed milliseconds at warn level,
     * with defend reset before each timed query.
     */
    @Override
    public Bug queryBugDetail(String id) {
    	Date defend = new Date();
        Bug bug = this.bugDao.queryBugDetail(id);
        logger.warn("--------缺陷结束---："+(new Date().getTime() -defend.getTime()));
        if(bug != null) {
        	BugFile bf = new BugFile();
        	bf.setBugId(bug.getId().toString());
        	defend = new Date();
        	List<BugFile> bfs = this.bugFileDao.findSomeEntity(bf);
            logger.warn("--------13结束---："+(new Date().getTime() -defend.getTime()));
        	bug.setBugFiles(bfs);
        	
        	// One map is reused: bugId alone for cases, then ordering keys added for devices, then
        	// cleared and refilled for history.
        	Map<String, Object> map = Maps.newHashMap();
        	map.put("bugId", bug.getId());
        	defend = new Date();
 		    List<BugCase> bugCases = bugCaseDao.findSomeEntityByMap(map);
            logger.warn("--------14结束---："+(new Date().getTime() -defend.getTime()));
 		    bug.setBugCase(bugCases);
 		    
 		    // Added after the case query so the ordering applies only to devices; newest first
 		    // makes index 0 the latest record.
 		    map.put("orderby","createtime");
 		    map.put("sortby","desc");
 		   defend = new Date();
 		    List<BugTestMoblie> moblies = moblieDao.findSomeEntityByMap(map);
            logger.warn("--------15结束---："+(new Date().getTime() -defend.getTime()));
 		    if(moblies != null && moblies.size() > 0) {
 		    	bug.setMoblie(moblies.get(0));
 		    }
 		    
 		    // Cleared so the device ordering does not carry over; history is then filtered by bug
 		    // and project and listed oldest first.
 		    map.clear();
 		    map.put("bugId", bug.getId());
 		    map.put("projectId", bug.getBugProId());
 		    map.put("orderby","createTime");
 		    map.put("sortby","asc");
 		    defend = new Date();
 		    List<BugHistory> histories = historyDao.getBugHistoryByMap(map);
            logger.warn("--------16结束---："+(new Date().getTime() -defend.getTime()));
 		    bug.setHistories(histories);
        }
        return bug;
    }

    @Override
    public List<Bug> queryByIds(List<String> ids) {
        return bugDao.queryByIds(ids);
    }

    /**
     * Applies an approval step from a map that must hold projectId, bugState, bugStateName, id and
     * bugAppUsId, since each is read with toString. Order: update the bug row, advance the
     * workflow instance, write history, then optionally sync. Timing logs print whole seconds
     * elapsed since entry, cumulative, e.g. 2500 ms prints 2.
     */
    @Override
    public void updateBugByMap(Map<String, Object> map,UserTest user,Boolean isFlg) {
    	logger.info("-----------进入缺陷审批 ServiceImpl.updateBugByMap---------");
    	Date before = new Date();
    	String projectId = map.get("projectId").toString();
    	String stateId = map.get("bugState").toString();
    	String nodeName = map.get("bugStateName").toString();
    	Project project = projectService.queryProjectById(projectId);
    	logger.warn("==========查询项目耗时：============= " + ((new Date().getTime() - before.getTime())/1000) +"秒");
    	try {
	        // The null check sits inside the try, so its ServiceException reaches the first
	        // handler and is rethrown with the same error code.
	        if(project == null) {
	        	throw new ServiceException("项目不存在！");
	        }
    		//修改缺陷基本信息 
	        bugDao.updateSingleEntityById(map);
    		logger.warn("==========修改缺陷耗时：============= " + ((new Date().getTime() - before.getTime())/1000) +"秒");
    		//修改缺陷流程信息
	        instanceService.approveWorkFlowInstance(map, user.getId());  
	        logger.warn("==========添加修改流程耗时：============= " + ((new Date().getTime() - before.getTime())/1000) +"秒");
	        //添加操作历史
	        BugHistory history = new BugHistory();
	        history.setId(UUIDUtil.uuid());
	        history.setBugId(map.get("id").toString());
	        history.setProjectId(projectId);
	        history.setUserId(user.getId());
	        // bugAppUsId is the next handler; when no user is found the step is recorded as the
	        // end of the flow.
	        UserTest us = testDao.findSingleEntity(map.get("bugAppUsId").toString());
	        // A rejection is recognised by the node name containing "驳回", and it also needs a
	        // known next handler; otherwise one of the branches below applies.
	        if(StringUtil.isNotBlank(nodeName) && nodeName.contains("驳回") && us != null) {
	        	history.setOpertype("驳回");
	        	 String reName = "";
	        	 String reRemark = "";
	        	 // rejectTypeName is the readable type shown in the remark, while the sync below
	        	 // sends the raw rejectType.
	        	 if(map.containsKey("rejectTypeName") && map.get("rejectTypeName") != null) {
	     	          reName = map.get("rejectTypeName").toString();
	     	    }
	     	    if(map.containsKey("rejectRemark") && map.get("rejectRemark") != null) {
	     	          reRemark = map.get("rejectRemark").toString();
	     	    }
	     	    // Three lines joined by CRLF: next handler, reject type name and reject reason,
	     	    // the last two blank when absent from the map.
	     	    StringBuffer str = new StringBuffer();
	     	    str.append("下一个处理人是 : "+us.getUserName())
	     	       .append("\r\n驳回类型："+reName)
	     	       .append("\r\n驳回理由："+reRemark);
	        	history.setRemark(str.toString());
	        }else if(us != null){
	        	history.setOpertype(nodeName);
	        	 history.setRemark("下一个处理人是 : "+us.getUserName()); 
	        }else {
	        	// No next handler: the node name is the operation and the remark marks the flow as
	        	// ended.
	        	history.setOpertype(nodeName);
	        	history.setRemark("流程结束");
	        }
	        history.setCreateTime(new Date());
	        historyDao.addSingleEntity(history);
	        logger.warn("==========添加操作历史耗时：============= " + ((new Date().getTime() - before.getTime())/1000) +"秒");
    	} catch (ServiceException e) {
    		e.printStackTrace();
    		logger.error("审批错误：",e.getErrorCode());
            throw new ServiceException(e.getErrorCode());
        }catch(Exception e) {
        	e.printStackTrace();
        	logger.error("审批错误：",e);
        	// Any other failure, including a missing map key, becomes the generic approval
        	// message.
        	throw new ServiceException("审批流程失败！");
        }
    	//同步缺陷开始
	    if("0".equals(project.getProType()) && (stateId.equals("0") || stateId.equals("1")
	    		|| stateId.equals("2") ||stateId.equals("3") || 
	    		stateId.equals("4") || stateId.equals("5")) && isFlg) {
	    	// project is non-null here because a null project threw above. The bug is re-read so
	    	// the synced copy carries the values just written.
	    	Bug t = bugDao.findSingleEntity(map.get("id").toString());
	    	TcBug tcbg = TcBug.getBug(t);
	    	 if(map.get("rejectType") != null && StringUtil.isNotEmpty(map.get("rejectType").toString()) && 
	 	    			stateId.equals("2")) {
	 	    	// Reject details are sent only for state "2" with a non-empty rejectType.
	 	    	// A missing rejectRemark is sent as an empty value.
	 	    	tcbg.setDenyType(map.get("rejectType").toString());
	 	    	tcbg.setRejectRemark(map.get("rejectRemark") == null ? "" : map.get("rejectRemark").toString());
	 	    }
		 	tcbg.setAtProjectId(project.getProOldId());
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();  
			factory.setServiceClass(SyncBugAtService.class);
			String path = ConfigUtil.getValue("syncBugAlltestUrl");
			factory.setAddress(path);  
			SyncBugAtService client = (SyncBugAtService)factory.create();
	    	// Approval steps use mode "2", with the approver as operator.
	    	String str = client.syncSaveOrUpBug(tcbg, user.getId(),"2");
	    	logger.warn("同步到众测缺陷返回信息 : "+str);
	    	JSONObject json = JSONObject.fromObject(str);
	    	if(json.containsKey("flag")) {
	    		if(!json.getBoolean("flag")) {
	    			throw new ServiceException(json.getString("message"));
	    		}
	    	} 
	    	// Logged only when a sync actually ran.
	    	logger.warn("==========同步到众测耗时：============= " + ((new Date().getTime() - before.getTime())/1000) +"秒");
	    }
	    //同步缺陷结束
    }

    @Override
    public Result whetherHaveBugByProjectId(String projectId) {
        // Success is set only when the project's bug count is exactly zero; otherwise the result
        // carries a message that the project has bugs and cannot be deleted. A DAO exception
        // becomes a failed result with the exception text instead of being thrown.
        Result result = new Result();
        try {
            long count = bugDao.queryBugCountByProjectId(projectId);
            if (count == 0l) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.setMsg("该项目已有缺陷不能删除！");
            }
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
    }

	/**
	 * Builds a Report for type "column", "pie", "table" or "line", matched without regard to case.
	 * series sets the main dimension and subSeries an optional second, each "bugState" (process
	 * state names), "bugLevel" (dictionary entries shown by label, matched by value) or "bugModel"
	 * (project modules plus "全部模块"). Counts come from bugDao.analysisBug rows with key and subKey,
	 * matched without regard to case; missing combinations show as 0. An unrecognised type or
	 * series leaves only the title set.
	 */
	@Override
	public Object analysisBug(String projectId, String type,String series,String subSeries,Date startDate,Date lastDate) throws ParseException {
		Report report = new Report();
		report.setTitle("缺陷数据图");
		if ("column".equalsIgnoreCase(type)) {
			if ("bugState".equals(series)) {
				// Categories are the state names in process order; each KeyValue built below is
				// one series whose data lines up with them by index.
				Project project = projectService.queryProjectById(projectId);
				List<WorkflowState> listWFT = workflowDefService
						.listWorkflowStateByProcessDefinitionId(project
								.getProcessId());
				List<String> category = Lists.newArrayList();
				for (WorkflowState wft : listWFT) {
					category.add(wft.getName());

				}
				// Rows are keyed by state name with the subSeries dimension as subKey, so lookups
				// below pass the state first.
				List<KeyValue> bugs = bugDao.analysisBug(projectId,
						"bugStateName", subSeries);
				List<KeyValue> toReturn = Lists.newArrayList();
				// 分类
				report.setCategory(category);
				report.setyTitle("缺陷数量(个)");
				report.setxTitle("缺陷状态");
				// One series per level: with states [S1, S2] and a row (S2, level value L, count
				// 5), the series for L gets data [0, 5].
				if ("bugLevel".equals(subSeries)) {
					Map<String, Object> map = Maps.newHashMap();
					map.put("type", subSeries);
					List<Dict> dicts = dictDao.findSomeEntityByMap(map);
					// With no level entries no series is built and the report data stays unset.
					if (dicts.size() > 0) {
						// 数据结构
						for (Dict d : dicts) {
							KeyValue keyValue = new KeyValue();
							keyValue.setKey(d.getLabel());
							Object obj = null;
							// 0 对应缺陷状态 0
							List<Object> data = new ArrayList<Object>(
									listWFT.size());
							for (WorkflowState state : listWFT) {
								// Every slot starts at 0 so states without a matching row still
								// plot.
								data.add(Integer.valueOf(0));
							}
							for (int i = 0; i < listWFT.size(); i++) {
								obj = getStaticsData2(bugs, listWFT.get(i)
										.getName(), d.getValue());
								if (obj != null) {
									data.set(i, obj);
								}
							}
							keyValue.setData(data);
							toReturn.add(keyValue);
							report.setData(toReturn);
						}
					}
				} else if ("bugModel".equals(subSeries)) {
					// Modules come from the project and get "全部模块" appended as the last category;
					// a null list becomes that single entry, so the size check below always
					// passes.
					List<String> listProModel = project.getProModellist();
					if (listProModel == null) {
						listProModel = new ArrayList<String>();
					}
					listProModel.add("全部模块");
					if (listProModel.size() > 0) {
						// 数据结构
						for (int i = 0; i < listProModel.size(); i++) {
							KeyValue keyValue = new KeyValue();
							keyValue.setKey(listProModel.get(i));
							Object obj = null;
							// 0 对应缺陷状态 0
							List<Object> data = new ArrayList<Object>(
									listWFT.size());
							for (int x = 0; x < listWFT.size(); x++) {
								data.add(Integer.valueOf(0));
							}
							for (int j = 0; j < listWFT.size(); j++) {
								obj = getStaticsData2(bugs, listWFT.get(j)
										.getName(), listProModel.get(i));
								if (obj != null) {
									data.set(j, obj);
								}
							}
							keyValue.setData(data);
							toReturn.add(keyValue);
						}
						report.setData(toReturn);
					}
				} else {
					// Any other subSeries, including null, gives one series named "缺陷状态" with one
					// count per state, looked up by state name only.
					List<Object> data = new ArrayList<Object>(listWFT.size());
					for (int i = 0; i < listWFT.size(); i++) {
						data.add(Integer.valueOf(0));
					}
					KeyValue keyValue = new KeyValue();
					Object obj = null;
					for (int i = 0; i < listWFT.size(); i++) {
						obj = getStaticsData(bugs, listWFT.get(i).getName());
						if (obj != null) {
							data.set(i, obj);
						}
					}
					keyValue.setKey("缺陷状态");
					keyValue.setData(data);
					toReturn.add(keyValue);
					report.setData(toReturn);
				}
			} else if ("bugLevel".equals(series)) {
				// Levels on the x axis: categories are dictionary labels while lookups use
				// dictionary values, both taken in the same dictionary order.
				Map<String, Object> map = Maps.newHashMap();
				map.put("type", series);
				List<Dict> dicts = dictDao.findSomeEntityByMap(map);
				List<String> category = Lists.newArrayList();
				for (Dict d : dicts) {
					category.add(d.getLabel());
				}
				report.setCategory(category);
				report.setyTitle("缺陷数量(个)");
				report.setxTitle("缺陷等级");
				List<KeyValue> toReturn = Lists.newArrayList();

				if ("bugState".equals(subSeries)) {
					// Key is the level value and subKey the state name, the reverse of the
					// bugState branch, hence the argument order in the lookup below.
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							"bugStateName");
					Project project = projectService.queryProjectById(projectId);
					List<WorkflowState> listWFT = workflowDefService
							.listWorkflowStateByProcessDefinitionId(project
									.getProcessId());
					// One series per workflow state, each holding one count per level.
					for (int i = 0; i < listWFT.size(); i++) {
						KeyValue keyValue = new KeyValue();
						keyValue.setKey(listWFT.get(i).getName());
						Object obj = null;
						List<Object> data = new ArrayList<Object>(
								category.size());
						for (int x = 0; x < dicts.size(); x++) {
							data.add(Integer.valueOf(0));
						}
						for (int j = 0; j < dicts.size(); j++) {
							obj = getStaticsData2(bugs, dicts.get(j).getValue(),
									listWFT.get(i).getName());
							if (obj != null) {
								data.set(j, obj);
							}
						}
						keyValue.setData(data);
						toReturn.add(keyValue);
					}
					report.setData(toReturn);
				} else if ("bugModel".equals(subSeries)) {
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							subSeries);
					Project project = projectService.queryProjectById(projectId);
					List<String> listProModel = project.getProModellist();
					if (listProModel == null) {
						listProModel = new ArrayList<String>();
					}
					listProModel.add("全部模块");
					if (listProModel.size() > 0) {
						// 数据结构
						for (int i = 0; i < listProModel.size(); i++) {
							KeyValue keyValue = new KeyValue();
							keyValue.setKey(listProModel.get(i));
							Object obj = null;
							List<Object> data = new ArrayList<Object>(
									category.size());
							for (int x = 0; x < dicts.size(); x++) {
								data.add(Integer.valueOf(0));
							}
							for (int j = 0; j < dicts.size(); j++) {
								obj = getStaticsData2(bugs, dicts.get(j).getValue(),
										listProModel.get(i));
								if (obj != null) {
									data.set(j, obj);
								}
							}
							keyValue.setData(data);
							toReturn.add(keyValue);
						}
					}
					report.setData(toReturn);
				} else {
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							subSeries);
					List<Object> data = new ArrayList<Object>(category.size());
					for (int i = 0; i < dicts.size(); i++) {
						data.add(Integer.valueOf(0));
					}
					KeyValue keyValue = new KeyValue();
					Object obj = null;
					for (int i = 0; i < dicts.size(); i++) {
						obj = getStaticsData(bugs, dicts.get(i).getValue());
						if (obj != null) {
							data.set(i, obj);
						}
					}
					keyValue.setKey("缺陷等级");
					keyValue.setData(data);
					toReturn.add(keyValue);
					report.setData(toReturn);
				}
			} else if ("bugModel".equals(series)) {
				// Modules on the x axis, with "全部模块" appended as the last category.
				Project project = projectService.queryProjectById(projectId);
				List<String> category = project.getProModellist();
				if (category == null) {
					category = new ArrayList<String>();
				}
				category.add("全部模块");
				report.setCategory(category);
				report.setyTitle("缺陷数量(个)");
				report.setxTitle("项目模块");
				List<KeyValue> toReturn = Lists.newArrayList();

				if ("bugState".equals(subSeries)) {
					// Key is the module and subKey the state name; one series per state follows,
					// each with a count per module.
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							"bugStateName");
					List<WorkflowState> listWFT = workflowDefService
							.listWorkflowStateByProcessDefinitionId(project
									.getProcessId());
					Map<String, Object> map = Maps.newHashMap();
					map.put("type", subSeries);
					for (WorkflowState state : listWFT) {
						KeyValue keyValue = new KeyValue();
						keyValue.setKey(state.getName());
						Object obj = null;
						List<Object> data = new ArrayList<Object>(
								category.size());
						for (String s : category) {
							data.add(Integer.valueOf(0));
						}
						// 取数据
						for (int i = 0; i < category.size(); i++) {
							obj = getStaticsData2(bugs, category.get(i),
									state.getName());
							if (obj != null) {
								data.set(i, obj);
							}
						}
						keyValue.setData(data);
						toReturn.add(keyValue);
						report.setData(toReturn);
					}
				} else {
					// Any subSeries other than bugState or bugLevel, including null, gives a
					// single series of per-module counts named "项目模块".
					if (!"bugLevel".equals(subSeries)) {
						List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
								subSeries);
						KeyValue keyValue = new KeyValue();
						List<Object> data = new ArrayList<Object>(category.size());
						for (int i = 0; i < category.size(); i++) {
							data.add(Integer.valueOf(0));
						}
						// 取数据
						Object obj = null;
						for (int i = 0; i < category.size(); i++) {
							obj = getStaticsData(bugs, category.get(i));
							if (obj != null) {
								data.set(i, obj);
							}
						}
						keyValue.setKey("项目模块");
						keyValue.setData(data);
						toReturn.add(keyValue);
						report.setData(toReturn);
					} else {
						// One series per level label, each with a count per module.
						List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
								subSeries);
						Map<String, Object> map = Maps.newHashMap();
						map.put("type", subSeries);
						List<Dict> dicts = dictDao.findSomeEntityByMap(map);
						if (dicts.size() > 0) {
							for (Dict d : dicts) {
								KeyValue keyValue = new KeyValue();
								keyValue.setKey(d.getLabel());
								Object obj = null;
								List<Object> data = new ArrayList<Object>(
										category.size());
								for (String s : category) {
									data.add(Integer.valueOf(0));
								}
								for (int i = 0; i < category.size(); i++) {
									obj = getStaticsData2(bugs, category.get(i),
											d.getValue());
									if (obj != null) {
										data.set(i, obj);
									}
								}
								keyValue.setData(data);
								toReturn.add(keyValue);
								report.setData(toReturn);
							}
						}
					}
				}
			}
		} else if ("pie".equalsIgnoreCase(type)) {
			
			// The project's total bug count is the denominator for every slice; held as a double
			// so the division below is not integer division.
			double count = bugDao.queryBugCountByProjectId(projectId);
			// pie
			if ("bugState".equals(series)) {
				List<KeyValue> bugs = bugDao.analysisBug(projectId,
						"bugStateName", null);
				Project project = projectService.queryProjectById(projectId);
				List<WorkflowState> listWFT = workflowDefService
						.listWorkflowStateByProcessDefinitionId(project
								.getProcessId());
				report.setyTitle("缺陷状态数占比(%)");
				List<KeyValue> toReturn = Lists.newArrayList();
				for (int i = 0; i < listWFT.size(); i++) {
					KeyValue keyValue = new KeyValue();
					double obj_i;
					if (getStaticsData(bugs, listWFT.get(i).getName()) == null) {
						obj_i = 0;
					} else {
						// The cast requires the DAO value to be a Long; a state with no row counts
						// as 0.
						obj_i = (long) getStaticsData(bugs, listWFT.get(i).getName());
					}
					if (count == 0) {
						keyValue.setPercent(0);
					} else {
						// Share is count / total * 100 rounded half-up to two decimals, e.g. 1 of
						// 3 gives 33.333… and becomes 33.33. The zero check avoids 0 / 0, whose
						// NaN BigDecimal cannot accept.
						keyValue.setPercent(new BigDecimal(obj_i / count * 100)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue());
					}
					keyValue.setKey(listWFT.get(i).getName());
					toReturn.add(keyValue);
				}
				report.setData(toReturn);
				return report;
			} else if ("bugLevel".equals(series)) {
				List<KeyValue> bugs = bugDao.analysisBug(projectId, series, null);
				Map<String, Object> map = Maps.newHashMap();
				map.put("type", series);
				List<Dict> dicts = dictDao.findSomeEntityByMap(map);
				report.setyTitle("缺陷等级数占比(%)");
				List<KeyValue> toReturn = Lists.newArrayList();
				for (int i = 0; i < dicts.size(); i++) {
					KeyValue keyValue = new KeyValue();
					double obj_i;
					if (getStaticsData(bugs, dicts.get(i).getValue()) == null) {
						obj_i = 0;
					} else {
						obj_i = (long) getStaticsData(bugs, dicts.get(i).getValue());
					}
					if (count == 0) {
						keyValue.setPercent(0);
					} else {
						keyValue.setPercent(new BigDecimal(obj_i / count * 100)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue());
					}
					// Level slices are named by dictionary label although counts were matched by
					// value.
					keyValue.setKey(dicts.get(i).getLabel());
					toReturn.add(keyValue);
				}
				report.setData(toReturn);
				return report;
			} else if ("bugModel".equals(series)) {
				List<KeyValue> bugs = bugDao.analysisBug(projectId, series, null);
				Project project = projectService.queryProjectById(projectId);
				List<String> category = project.getProModellist();
				if (category == null) {
					category = new ArrayList<String>();
				}
				// Module slices include "全部模块" as the last entry.
				category.add("全部模块");
				report.setyTitle("缺陷模块数占比(%)");
				List<KeyValue> toReturn = Lists.newArrayList();
				for (int i = 0; i < category.size(); i++) {
					KeyValue keyValue = new KeyValue();
					double obj_i;
					if (getStaticsData(bugs, category.get(i)) == null) {
						obj_i = 0;
					} else {
						obj_i = (long) getStaticsData(bugs, category.get(i));
					}
					if (count == 0) {
						keyValue.setPercent(0);
					} else {
						keyValue.setPercent(new BigDecimal(obj_i / count * 100)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue());
					}
					keyValue.setKey(category.get(i));
					toReturn.add(keyValue);
				}
				report.setData(toReturn);
				return report;
			}
		} else if ("table".equalsIgnoreCase(type)) {
			// 缺陷状态/缺陷等级
			if ("bugState".equals(series)) {
				// States become the table columns; ths is the header row of state names.
				Project project = projectService.queryProjectById(projectId);
				List<WorkflowState> listWFT = workflowDefService
						.listWorkflowStateByProcessDefinitionId(project
								.getProcessId());
				List<Object> ths = Lists.newArrayList();
				for (WorkflowState w : listWFT) {
					ths.add(w.getName());
				}
				if ("bugLevel".equals(subSeries)) {
					report.setxTitle("缺陷等级/项目状态");
					Map<String, Object> map = Maps.newHashMap();
					map.put("type", subSeries);
					List<Dict> dicts = dictDao.findSomeEntityByMap(map);
					List<KeyValue> bugs = bugDao.analysisBug(projectId,
							"bugStateName", subSeries);
					// One row per level: the level label first, then one count per state, e.g.
					// ["A", 0, 3] for two states.
					List<List<Object>> listXtds = Lists.newArrayList();
					for (Dict dict : dicts) {
						List<Object> tds = Lists.newArrayList();
						tds.add(dict.getLabel());
						// 取数据
						for (WorkflowState state : listWFT) {
							Object obj = getStaticsData2(bugs,
									state.getName(), dict.getValue());
							if (obj == null) {
								tds.add(Integer.valueOf(0));
							} else {
								tds.add(obj);
							}
						}
						listXtds.add(tds);
					}
					report.setxThs(ths);
					report.setListXtds(listXtds);
				} else if ("bugModel".equals(subSeries)) {
					report.setxTitle("项目模块/缺陷状态");
					// One row per module, including "全部模块": the module name, then one count per
					// state.
					List<List<Object>> listXtds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId,
							"bugStateName", subSeries);
					List<String> modellist = project.getProModellist();
					if (modellist == null) {
						modellist = new ArrayList<String>();
					}
					modellist.add("全部模块");
					for (String str : modellist) {
						List<Object> tds = Lists.newArrayList();
						tds.add(str);
						// 取数据
						for (WorkflowState state : listWFT) {
							Object obj = getStaticsData2(bugs,
									state.getName(), str);
							if (obj == null) {
								tds.add(Integer.valueOf(0));
							} else {
								tds.add(obj);
							}
						}

						listXtds.add(tds);
					}
					report.setxThs(ths);
					report.setListXtds(listXtds);
				} else {
					// Without a recognised subSeries there is a single row of per-state counts,
					// stored in xTds instead of listXtds.
					List<Object> tds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId,
							"bugStateName", null);
					for (WorkflowState state : listWFT) {
						Object obj = getStaticsData(bugs, state.getName());
						if(obj == null) {
							tds.add(Integer.valueOf(0));
						}else{
							tds.add(obj);
						}
					}
					report.setxThs(ths);
					report.setxTds(tds);
				}
			} else if ("bugLevel".equals(series)) {
				Map<String, Object> map = Maps.newHashMap();
				map.put("type", series);
				List<Dict> dicts = dictDao.findSomeEntityByMap(map);
				// Levels become the columns: the header uses labels while lookups use values.
				List<Object> ths = Lists.newArrayList();
				for (Dict dict : dicts) {
					ths.add(dict.getLabel());
				}

				if ("bugState".equals(subSeries)) {
					report.setxTitle("缺陷状态/缺陷等级");
					List<List<Object>> listXtds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							"bugStateName");
					Project project = projectService.queryProjectById(projectId);
					List<WorkflowState> listWFT = workflowDefService
							.listWorkflowStateByProcessDefinitionId(project
									.getProcessId());
					// One row per state: the state name, then one count per level.
					for (WorkflowState state : listWFT) {
						List<Object> tds = Lists.newArrayList();
						tds.add(state.getName());
						// 取数据
						for (Dict dict : dicts) {
							Object obj = getStaticsData2(bugs, dict.getValue(),
									state.getName());
							if (obj == null) {
								tds.add(Integer.valueOf(0));
							} else {
								tds.add(obj);
							}
						}
						listXtds.add(tds);
					}
					report.setxThs(ths);
					report.setListXtds(listXtds);
				} else if ("bugModel".equals(subSeries)) {
					report.setxTitle("项目模块/缺陷等级");
					List<List<Object>> listXtds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							subSeries);
					Project project = projectService.queryProjectById(projectId);
					List<String> modellist = project.getProModellist();
					if (modellist == null) {
						modellist = new ArrayList<String>();
					}
					modellist.add("全部模块");
					// One row per module, including "全部模块", each with a count per level.
					for (String str : modellist) {
						List<Object> tds = Lists.newArrayList();
						tds.add(str);
						// 取数据
						for (Dict dict : dicts) {
							Object obj = getStaticsData2(bugs, dict.getValue(), str);
							if (obj == null) {
								tds.add(Integer.valueOf(0));
							} else {
								tds.add(obj);
							}
						}
						listXtds.add(tds);
					}
					report.setxThs(ths);
					report.setListXtds(listXtds);
				} else {
					List<Object> tds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							null);
					for (Dict dict : dicts) {
						Object obj = getStaticsData(bugs, dict.getValue());
						if (obj == null) {
							tds.add(Integer.valueOf(0));
						} else {
							tds.add(obj);
						}
					}
					report.setxThs(ths);
					report.setxTds(tds);
				}
			} else if ("bugModel".equals(series)) {
				Project project = projectService.queryProjectById(projectId);
				List<String> proModellist = project.getProModellist();
				if (proModellist == null) {
					proModellist = new ArrayList<String>();
				}
				// Modules become the columns, with "全部模块" as the last header.
				proModellist.add("全部模块");
				List<Object> ths = Lists.newArrayList();
				for (String str : proModellist) {
					ths.add(str);
				}

				if ("bugState".equals(subSeries)) {
					report.setxTitle("缺陷状态/项目模块");
					List<List<Object>> listXtds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							"bugStateName");
					List<WorkflowState> listWFT = workflowDefService
							.listWorkflowStateByProcessDefinitionId(project
									.getProcessId());
					for (WorkflowState state : listWFT) {
						List<Object> tds = Lists.newArrayList();
						tds.add(state.getName());
						// 取数据
						for (String str : proModellist) {
							Object obj = getStaticsData2(bugs, str,
									state.getName());
							if (obj == null) {
								tds.add(Integer.valueOf(0));
							} else {
								tds.add(obj);
							}
						}
						listXtds.add(tds);
					}
					report.setxThs(ths);
					report.setListXtds(listXtds);
				} else if ("bugLevel".equals(subSeries)) {
					report.setxTitle("缺陷等级/项目模块");
					Map<String, Object> map = Maps.newHashMap();
					map.put("type", subSeries);
					List<Dict> dicts = dictDao.findSomeEntityByMap(map);
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							subSeries);
					List<List<Object>> listXtds = Lists.newArrayList();
					// One row per level label, each with a count per module.
					for (Dict dict : dicts) {
						List<Object> tds = Lists.newArrayList();
						tds.add(dict.getLabel());
						// 取数据
						for (String str : proModellist) {
							Object obj = getStaticsData2(bugs, str, dict.getValue());
							if (obj == null) {
								tds.add(Integer.valueOf(0));
							} else {
								tds.add(obj);
							}
						}
						listXtds.add(tds);
					}
					report.setxThs(ths);
					report.setListXtds(listXtds);
				} else {
					List<Object> tds = Lists.newArrayList();
					List<KeyValue> bugs = bugDao.analysisBug(projectId, series,
							null);
					for (String str : proModellist) {
						Object obj = getStaticsData(bugs, str);
						if (obj == null) {
							tds.add(Integer.valueOf(0));
						} else {
							tds.add(obj);
						}
					}
					report.setxThs(ths);
					report.setxTds(tds);
				}
			}
		}else if("line".equalsIgnoreCase(type)) {
			// Whole hours between the dates, truncated: 08:00 to 20:30 gives 12. Only more than 24
			// hours switches to daily points, so exactly 24 hours still plots hourly.
			int hour = (int)((lastDate.getTime()-startDate.getTime())/(1000*60*60));
			Project project = projectService.queryProjectById(projectId);
			List<WorkflowState> listWFT = workflowDefService
					.listWorkflowStateByProcessDefinitionId(project
							.getProcessId());
			//超过1天 用天作为统计粒度
			if(hour > 24) {	
				report.setTitle("缺陷数据图");
				// The day labels from getDayMonth fix the number of points; each state series gets
				// one value per label.
				report.setCategory(getDayMonth(startDate,lastDate));
				report.setyTitle("缺陷数量(个)");
				report.setxTitle("时间(日)("+StringUtil.getYear(startDate)+"——"+StringUtil.getYear(lastDate)+")");
				List<KeyValue> toReturn = Lists.newArrayList();
				Map<String, Object> map = new HashMap<String, Object>();
				//根据起始时间 结束时间 获取中间日期的数据
				map.put("startDate", StringUtil.getFormatDate(StringUtil.sdfLong4.format(startDate)+" 00:00:00"));
				map.put("lastDate", StringUtil.getFormatDate(StringUtil.sdfLong4.format(lastDate)+" 23:59:59"));
				map.put("projectId", projectId);
				List<CountProjectBugstate> listCountProjectBugstate = countProjectBugstateDao.queryEveryOmnDay(map);
				// start is the first day cut to midnight; point i is start plus i days, computed
				// in long because i * 86,400,000 passes the int limit from i = 25.
				Date start = StringUtil.getFormatDate4(StringUtil.sdfLong4.format(startDate));
				for(WorkflowState state:listWFT) {
					KeyValue keyValue = new KeyValue();
					List<Object> data = new ArrayList<Object>(report.getCategory().size());
					for (int i = 0; i < report.getCategory().size(); i++) {
						data.add(Integer.valueOf(0));
					}
					keyValue.setKey(state.getName());
					for (int i = 0; i < report.getCategory().size(); i++) {
						// Each day's value comes from a JSON string mapping state names to counts,
						// read with fastjson; a missing day or state becomes 0.
						String jsonStr = getOmnDayDate(listCountProjectBugstate,start.getTime()+(i*1000L*60*60*24),project,listWFT);
						if (jsonStr != null) {
							com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject
									.parseObject(jsonStr);
							if (jsonObj.containsKey(state.getName())) {
								data.set(i,jsonObj.get(state.getName()));
							} else {
								data.set(i, 0);
							}
						} else {
							data.set(i, 0);
						}
					}
	                keyValue.setData(data);
					toReturn.add(keyValue);
				}
				report.setData(toReturn);
				return report;
			}else {
				//时间在1天之内 时间格式为小时
				//原始时间加上统计粒度的小时数等于目标时间 规律
				report.setTitle("缺陷数据图");
				// Labels run from startDate through hour more hours, so there are hour + 1 points,
				// e.g. 12 hours gives 13.
				report.setCategory(getDayTime(startDate,hour));
				report.setyTitle("缺陷数量(个)");
				report.setxTitle("时间(时)("+StringUtil.sdfLong4.format(startDate)+"——"+StringUtil.sdfLong4.format(lastDate)+")");
				List<KeyValue> toReturn = Lists.newArrayList();
				Map<String, Object> map = new HashMap<String, Object>();
				//根据起始时间 结束时间 获取中间日期的数据
				map.put("startDate", startDate);
				map.put("lastDate", lastDate);
				map.put("projectId", projectId);
				// Hourly snapshots are queried with the exact dates, without widening to whole
				// days.
				List<CountProjectBugstate> listCountProjectBugState = countProjectBugstateDao.queryEveryOmnHour(map);
				for(WorkflowState state:listWFT) {
					KeyValue keyValue = new KeyValue();
					List<Object> data = new ArrayList<Object>(hour+1);
					for (int i = 0; i < hour+1; i++) {
						data.add(Integer.valueOf(0));
					}
					keyValue.setKey(state.getName());
					for (int i = 0; i < hour+1; i++) {
						// Points step one hour from startDate itself; int arithmetic suffices
						// because hour is at most 24, so the offset stays at or below 86,400,000.
						String jsonStr = getOmnHourData(listCountProjectBugState,new Date(startDate.getTime()+(i*1000*60*60)),project,listWFT);
						if (jsonStr != null) {
							com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject
									.parseObject(jsonStr);
							if (jsonObj.containsKey(state.getName())) {
								data.set(i,jsonObj.get(state.getName()));
							} else {
								data.set(i, 0);
							}
						} else {
							data.set(i, 0);
						}
					}
	                keyValue.setData(data);
					toReturn.add(keyValue);
				}
				report.setData(toReturn);
				return report;
			}
		}
		return report;
	}
	
	/**
	 * Returns the stored JSON of the snapshot whose time equals date to the millisecond, the last
	 * match winning when several do. With no match, and only when date formats the same as the
	 * current time under StringUtil.sdfLong3, it builds live per-state counts from the bug table,
	 * 0 for states without bugs; otherwise it returns null.
	 */
	private String getOmnHourData(List<CountProjectBugstate> listCountProjectBugState, Date date,Project project,List<WorkflowState> listWFT) {
		String str = null;
		for (CountProjectBugstate countProjectBugstate : listCountProjectBugState) {
			if (countProjectBugstate.getDataTime().getTime() == date.getTime()) {
				str = countProjectBugstate.getContentData();
			}
		}
		if (str == null) {
			//判断日期是否等于当前日期
			Date nowDate = new Date();
			if(StringUtil.sdfLong3.format(nowDate).equals(StringUtil.sdfLong3.format(date))) {
				List<KeyValue> bugs = bugDao.analysisBug(project.getId(),"bugStateName", null);
				Object obj = null;
				JSONObject json = new JSONObject();
				for (int i = 0; i < listWFT.size(); i++) {
					obj = getStaticsData(bugs,listWFT.get(i).getName());
					if (obj != null) {
						json.put(listWFT.get(i).getName(), obj);
					} else {
						json.put(listWFT.get(i).getName(), 0);
					}
				}
				str = json.toString();
			}
		}
		return str;
	}
	
	/**
	 * For a date equal to today's midnight it always returns live per-state counts, ignoring
	 * stored snapshots. For any other day it returns the last snapshot whose time equals date
	 * exactly, or null when none does, so the caller's day values must use the same midnight
	 * truncation.
	 */
	private String getOmnDayDate(List<CountProjectBugstate> listCountProjectBugState, Long date,Project project,List<WorkflowState> listWFT) throws ParseException {
		String str = null;
		Date tdate = new Date();
		Date nowDate = StringUtil.getFormatDate4(StringUtil.sdfLong4.format(tdate));
		//当前日期 直接取值 别人的都按规则取值
		if(nowDate.getTime() == date) {
			List<KeyValue> bugs = bugDao.analysisBug(project.getId(),"bugStateName", null);
			Object obj = null;
			JSONObject json = new JSONObject();
			for (int i = 0; i < listWFT.size(); i++) {
				obj = getStaticsData(bugs,listWFT.get(i).getName());
				if (obj != null) {
					json.put(listWFT.get(i).getName(), obj);
				} else {
					json.put(listWFT.get(i).getName(), 0);
				}
			}
			str = json.toString();
			return str;
		}
		for (CountProjectBugstate countProjectBugstate : listCountProjectBugState) {
			if (countProjectBugstate.getDataTime().getTime() == date) {
				str = countProjectBugstate.getContentData();
			}
		}
		return str;
	}

	/**
	 * Labels each day as month-day without padding, adding one to Calendar's zero-based month,
	 * from startDate in one-day steps that keep startDate's time of day, while not past lastDate.
	 * E.g. Mar 1 10:00 to Mar 3 12:00 gives "3-1", "3-2", "3-3": the step to Mar 4 10:00 passes
	 * lastDate and is dropped.
	 */
	private List<String> getDayMonth(Date startDate, Date lastDate) {
		List<String> strs = new ArrayList<String>();
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(startDate);
		strs.add((calBegin.get(Calendar.MONTH)+1)+"-"+calBegin.get(Calendar.DATE));
		while(lastDate.after(calBegin.getTime())) {
			calBegin.add(Calendar.DATE, 1);
			if(lastDate.getTime() >= calBegin.getTime().getTime()) {
				strs.add((calBegin.get(Calendar.MONTH)+1)+"-"+calBegin.get(Calendar.DATE));
			}
		}
		return strs;
	}
	
	/**
	 * Labels hour + 1 points with the hour of day for startDate plus i hours, so labels wrap after
	 * 23, e.g. starting at 22:00 for 3 hours gives 22, 23, 0, 1.
	 */
	private List<String> getDayTime(Date startDate, int hour) {
		List<String> strs = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		for(int i=0;i<hour+1;i++) {
			cal.setTime(new Date(startDate.getTime()+(i*1000*60*60)));
			strs.add(cal.get(Calendar.HOUR_OF_DAY)+"");
		}
		return strs;
	}
	 
	
	/**
	 * Returns the value of the first row whose key matches without regard to case, or null for a
	 * null or empty list or no match. subKey is ignored, so with two-dimensional rows the first
	 * row for the key wins.
	 */
	private Object getStaticsData(List<KeyValue> bugs, String key) {
		Object obj = null;
		if (CollectionUtils.isNotEmpty(bugs)) {
			for (KeyValue kv : bugs) {
				if (kv.getKey().equalsIgnoreCase(key)) {
					obj = kv.getValue();
					break;
				}
			}
		}
		return obj;
	}

	/**
	 * Same lookup on both key and subKey, first match winning; callers pass them in the order the
	 * matching analysisBug query put them.
	 */
	private Object getStaticsData2(List<KeyValue> bugs, String key, String subKey) {
		Object obj = null;
		if (CollectionUtils.isNotEmpty(bugs)) {
			for (KeyValue kv : bugs) {
				if (kv.getKey().equalsIgnoreCase(key)
						&& kv.getSubKey().equalsIgnoreCase(subKey)) {
					obj = kv.getValue();
					break;
				}
			}
		}
		return obj;
	}

    @Override
    public void upBatchAppUsBug(List<Bug> bugs,UserTest user,String usName) {
    	try {	
            bugDao.upBatchAppUsBug(bugs, bugs.get(0).getBugAppUsId(),bugs.get(0).getBugUpTime());
            for(Bug bug:bugs) {
            	//添加操作历史
            	BugHistory history = new BugHistory();
     	        history.setId(UUIDUtil.uuid());
     	        history.setBugId(bug.getId().toString());
     	        history.setProjectId(bug.getBugProId());
     	        history.setUserId(user.getId());
     	        history.setOpertype("修改处理人");
     	        history.setRemark("已移交给用户："+usName);
     	        history.setCreateTime(new Date());
     	        historyDao.addSingleEntity(history);
            }
    	}catch(Exception e) {
    		e.printStackTrace();
			throw new ServiceException("批量移交处理人失败！");
    	}
    }
    
    @Override
    public PageInfo<Bug> listAdminAppBug(Map<String, Object> sParam) {
        logger.info("-------ServiceImpl listAdminAppBug-------");
        PageInfo<Bug> page = new PageInfo<Bug>();
        List<Bug> bugs = this.bugDao.queryAdminApBugData(sParam);
        long count = this.bugDao.queryAdminBugApCount(sParam);
        if(bugs != null && bugs.size() >0) {
        	for(Bug bug:bugs) {
        		bug.setBugRoleName("");
        	  	if(StringUtil.isNotEmpty(bug.getBugRole())) {
        	  		Role role = roleDao.findSingleEntity(bug.getBugRole());
	        	  	if(role != null) {	
	        	  		bug.setBugRoleName(role.getName());
	        	  	}
        	  	}
        	}
        }
        page.setData(bugs);
        page.setCountRows(count);
        return page;
    }
}
