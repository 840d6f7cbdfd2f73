/*
 * Mirrors projects, project members, project files and bugs sent from a remote system into this
 * system's own tables, and exposes these operations as a JAX-WS web service endpoint. Incoming
 * projects are matched to local ones through the remote id kept in proOldId, so each sync either
 * updates the matched project or creates one together with a creator membership, a role row and a
 * default test-case group tree. Member lists are merged by id: known rows get their remark and
 * state overwritten and their role rows replaced, and unknown ids are inserted. Bugs are inserted
 * once per remote bug id and then pushed through workflow updates until they reach the incoming
 * state. Every public method catches its exceptions and reports the outcome as a JSON object with
 * a boolean "flag" and, in most cases, a "message".
 */
package com.ixvavex.webservice.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.ProjectFileDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.ProjectFile;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugService;
import com.ixvavex.tce.service.IProjectFileService;
import com.ixvavex.tce.service.ITestCaseService;
import com.ixvavex.tce.service.IUserApplyProjectRoleService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.workflow.dao.WorkflowTransitionDao;
import com.ixvavex.webservice.model.AtBug;
import com.ixvavex.webservice.model.AtFileInfo;
import com.ixvavex.webservice.model.AtProject;
import com.ixvavex.webservice.model.BugFileInfoVO;
import com.ixvavex.webservice.model.FileInfo;
import com.ixvavex.webservice.service.SyncProjectService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;

import net.sf.json.JSONObject;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@WebService(endpointInterface = "com.ixvavex.webservice.service.SyncProjectService")
public class SyncProjectServiceImpl implements SyncProjectService {
    @Resource
    private ThreadPoolTaskExecutor taskExecutor;

	@Resource
	private ProjectDao projectDao;
	
	@Resource
	private UserApplyProjectDao applyProjectDao;
	
	@Resource
	private UserApplyProjectRoleDao userApplyProjectRoleDao;
	
	@Resource
	private ITestCaseService testCaseService;
	
	@Resource
	private IUserApplyProjectService userApplyProjectService;
	
	@Resource
	private IUserApplyProjectRoleService userApplyProjectRoleService;

	@Resource
	private WorkflowTransitionDao transitionDao;

	@Resource
	private IBugService bugService;

	/**
	 * Loads UserTest records by id for bug sync: the bug creator before a bug is saved, and the
	 * current approver before each workflow update.
	 */
	@Resource
	private UserTestDao userDao;


	@Resource
    private IProjectFileService projectFileService;

    /**
     * New project files are inserted through this DAO, while lookups for existing files go through
     * projectFileService.
     */
    @Resource
    private ProjectFileDao projectFileDao;
	
	/**
	 * syncListProject:(新增或修改项目). 
	 *
	 * @param listProject 测试系统项目对象列表
	 * @see com.ixvavex.webservice.service.SyncProjectService#syncListProject(List)
	 */	
	@Override
	public String syncListProject(List<AtProject> listProject){
		// One result object serves the whole list. A "flag" set to false by a file failure stops
		// the loop. If "flag" is still absent after the loop, every project went through.
		JSONObject json=new JSONObject();
		 try {
			// Projects are handled in list order. A null list throws here and is reported through
			// the catch block.
			for (AtProject atProject : listProject) {
				 Map<String, Object> sParam = new HashMap<>();
				 sParam.put("proName", atProject.getProjectName());
				 sParam.put("proOldId", atProject.getId());
				 // The lookup map holds both the incoming name and the remote id. Only the first
				 // project returned is used, and any further matches are left untouched.
				 List<Project> projectOlds = projectDao.findSomeEntityByMap(sParam);
				 if (projectOlds != null && projectOlds.size() > 0) {
					 Project project = projectOlds.get(0);
					 project.setProName(atProject.getProjectName());
					 project.setCreUserId(atProject.getCreateUser());
					 // The update branch never sets createTime, so a project keeps the creation
					 // time written when it was first inserted.
					 project.setStartTime(atProject.getCreateTime());
					 project.setEndTime(atProject.getPlanEndTime());
					 project.setProModel(atProject.getProjectModular());
					 // Concatenating with an empty string turns a null state into the text "null"
					 // instead of throwing, unlike syncUpProjectState, which calls toString().
					 project.setProState(atProject.getState()+"");
					 // Project type, workflow id and role set id are forced to fixed values on
					 // every sync, replacing whatever the local row held.
					 project.setProType("0");
					 if (atProject.getTestType() != null) {
						 project.setTestType(atProject.getTestType().toString());
					 }
					 project.setRemark(atProject.getProjectRemark());
					 project.setProcessId("ALLTESTWORKFLOW");
					 project.setProRolesId("alltest");
					 project.setIstestckBug(atProject.getIstestckBug());
					 project.setProOldId(atProject.getId());
					 project.setProEndDate(atProject.getProjectApplyTerminationTime());
	                    // Members are merged with the local project id, so member rows inserted
	                    // for this project point at the local row and not at the remote id.
	                    if(atProject.getListUserApplyProject()!=null&&atProject.getListUserApplyProject().size()>0){
	                        saveOrUpdateUserApplyProject(atProject.getListUserApplyProject(), project.getId());
	                    }
					 projectDao.updateSingleEntity(project);
	                // A file failure records its message and breaks out of the loop, so later
	                // projects in the list are not synced.
	                if (atProject.getFiles() != null && atProject.getFiles().size() > 0) {
	                    JSONObject js = addOrUpdataProjectFile(atProject.getFiles(), project.getId());
	                    if (js != null && js.containsKey("flag") && js.getBoolean("flag") == false) {
	                        json.put("flag", false);
	                        json.put("message", js.getString("message"));
	                        break;
	                    }
	                }
				 } else {
					 // A new project gets a fresh UUID as its local id. The remote id is kept in
					 // proOldId so that later project, member and bug syncs can find it.
					 Project project =new Project();
					 project.setId(UUIDUtil.uuid());
					 project.setProName(atProject.getProjectName());
					 project.setCreUserId(atProject.getCreateUser());
					 project.setStartTime(atProject.getCreateTime());
					 project.setEndTime(atProject.getPlanEndTime());
					 project.setProModel(atProject.getProjectModular());
					 project.setCreateTime(atProject.getCreateTime());
					 project.setProState(atProject.getState()+"");
					 project.setProType("0");
					 if (atProject.getTestType() != null) {
						 project.setTestType(atProject.getTestType().toString());
					 }
					 project.setRemark(atProject.getProjectRemark());
					 project.setProcessId("ALLTESTWORKFLOW");
					 project.setProRolesId("alltest");
					 project.setIstestckBug(atProject.getIstestckBug());
					 project.setProOldId(atProject.getId());
					 project.setProEndDate(atProject.getProjectApplyTerminationTime());
					 projectDao.addSingleEntity(project);
					 
					 // The creator becomes an approved member (state 1), applying and approving
					 // themselves at the project's creation time.
					 UserApplyProject userApplyProject=new UserApplyProject();
					 userApplyProject.setId(UUIDUtil.uuid());
					 userApplyProject.setUserId(project.getCreUserId());
					 userApplyProject.setProjectId(project.getId());
					 userApplyProject.setState(1);
					 userApplyProject.setApplyDate(project.getCreateTime());
					 userApplyProject.setApproveUser(project.getCreUserId());
					 userApplyProject.setApproveDate(project.getCreateTime());
					 
					 // The creator's role row carries role "0" and points at the membership built
					 // above. The membership is inserted first, then the role.
					 UserApplyProjectRole rapr =new UserApplyProjectRole();
					 rapr.setId(UUIDUtil.uuid());
					 rapr.setUserApplyProjectId(userApplyProject.getId());
					 rapr.setRoleId("0");

					 applyProjectDao.addSingleEntity(userApplyProject);
					 userApplyProjectRoleDao.addSingleEntity(rapr);

                    // Incoming members are merged only after the creator's membership exists. The
                    // creator row uses a fresh UUID, so it cannot clash with an incoming member
                    // id.
                    if(atProject.getListUserApplyProject()!=null&&atProject.getListUserApplyProject().size()>0){
                        saveOrUpdateUserApplyProject(atProject.getListUserApplyProject(), project.getId());
                    }

					//同步创建默认结构树
					UserTest user=new UserTest();
					user.setId(project.getCreUserId());
					testCaseService.createDefaultRootTestCaseGroup(project, user);
	                if (atProject.getFiles() != null && atProject.getFiles().size() > 0) {
	                    JSONObject js = addOrUpdataProjectFile(atProject.getFiles(), project.getId());
	                    if (js != null && js.containsKey("flag") && js.getBoolean("flag") == false) {
	                        json.put("flag", false);
	                        json.put("message", js.getString("message"));
	                        break;
	                    }
	                }
				 }
			 }
			// The fixed success message is written only when no file failure has already set
			// "flag".
			if (!json.containsKey("flag")) {
				json.put("flag", true);
				json.put("message", "\u540c\u6b65\u9879\u76ee\u6210\u529f\uff01");
			}
		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
			json.put("message", e.getMessage());
		}
		return  json.toString();
	}
	
    /**
     * Merges incoming member records into the given project in three phases. First it classifies
     * each record by whether its id already exists. Then it removes role rows for the known ids
     * and writes their updates. Last it inserts the new rows, then one role row per record.
     * Example: ids A (exists) and B (new) give a delete for A, an update of A, an insert of B,
     * then role "2" rows for both A and B.
     */
    private void saveOrUpdateUserApplyProject(List<com.ixvavex.webservice.model.UserApplyProject> list, String projectId) {
        List<String> uapIds = new ArrayList<>();
        List<UserApplyProject> saveUaps = new ArrayList<>();
        List<UserApplyProject> updateUaps = new ArrayList<>();
        List<UserApplyProjectRole> uaprs = new ArrayList<>();
        for (com.ixvavex.webservice.model.UserApplyProject userApplyProject : list) {
            // One lookup query runs per incoming record, keyed by the remote membership id.
            UserApplyProject updateUap = applyProjectDao
                    .findSingleEntity(userApplyProject.getId());
            
            // Every incoming record gets a fresh role row with role "2", whether it is being
            // updated or inserted.
            UserApplyProjectRole uspr = new UserApplyProjectRole();
            uspr.setId(UUIDUtil.uuid());
            uspr.setRoleId("2");
            uspr.setUserApplyProjectId(userApplyProject.getId());
            uaprs.add(uspr);
            if (updateUap != null) {
                uapIds.add(updateUap.getId());
                // Only remark and state are overwritten on a known row. Its project, user and
                // dates stay as they were, even if the incoming record names another project.
                updateUap.setRemark(userApplyProject.getRemark());
                updateUap.setState(userApplyProject.getState());
                updateUaps.add(updateUap);
            } else {
                UserApplyProject saveUap = new UserApplyProject();
                saveUap.setApproveUser(userApplyProject.getApproveUser());
                saveUap.setApplyDate(userApplyProject.getApplyDate());
                saveUap.setApproveDate(userApplyProject.getApproveDate());
                // An inserted row keeps the incoming id, so the next sync of the same member finds
                // it and takes the update path.
                saveUap.setId(userApplyProject.getId());
                saveUap.setProjectId(projectId);
                saveUap.setRemark(userApplyProject.getRemark());
                saveUap.setState(userApplyProject.getState());
                saveUap.setUserId(userApplyProject.getUserId());
                saveUaps.add(saveUap);

            }
        }
        // The delete runs before the role inserts at the end, so whatever it removes for these ids
        // cannot include the role rows created in this call.
        if (uapIds.size() > 0) {
            userApplyProjectRoleService.deleteUAPRByListUAPId(uapIds);
            userApplyProjectService.updateEntrityByList(updateUaps);
        }
        if (saveUaps.size() > 0) {
            userApplyProjectService.addEntrityBatch(saveUaps);
        }
        // This insert always runs. Both callers pass a non-empty list, so there is at least one
        // role row to insert.
        userApplyProjectRoleService.addEntrityBatch(uaprs);
    }

    /**
     * syncAdOrUpProject:(新增或修改项目). 
     *
     * @param atProject 测试系统项目对象
     * @see com.ixvavex.webservice.service.SyncProjectService#syncAdOrUpProject(AtProject)
     */
    @Override
    public String syncAdOrUpProject(AtProject atProject) {
        // Handles a single project the same way syncListProject handles each list entry. A file
        // failure only sets flag false here, since there is no loop to leave, and success returns
        // the flag without a message.
        JSONObject json = new JSONObject();
        try {
            Map<String, Object> sParam = new HashMap<>();
            sParam.put("proName", atProject.getProjectName());
            sParam.put("proOldId", atProject.getId());
            // The match uses the incoming name and remote id, and only the first result is used.
            List<Project> projectOlds = projectDao.findSomeEntityByMap(sParam);

            if (projectOlds != null && projectOlds.size() > 0) {
                Project project = projectOlds.get(0);
                project.setProName(atProject.getProjectName());
                project.setCreUserId(atProject.getCreateUser());
                project.setStartTime(atProject.getCreateTime());
                project.setEndTime(atProject.getPlanEndTime());
                project.setProModel(atProject.getProjectModular());
                // A null state becomes the text "null" through concatenation rather than throwing.
                project.setProState(atProject.getState() + "");
                project.setProType("0");
                if (atProject.getTestType() != null) {
                    project.setTestType(atProject.getTestType().toString());
                }
                project.setRemark(atProject.getProjectRemark());
                project.setProcessId("ALLTESTWORKFLOW");
                project.setProRolesId("alltest");
                project.setIstestckBug(atProject.getIstestckBug());
                project.setProOldId(atProject.getId());
                project.setProEndDate(atProject.getProjectApplyTerminationTime());
                // Members are merged before the project row is updated. This has no effect on the
                // order of their writes, since the member rows reference only the project id.
                if(atProject.getListUserApplyProject()!=null&&atProject.getListUserApplyProject().size()>0){
                    saveOrUpdateUserApplyProject(atProject.getListUserApplyProject(), project.getId());
                }
                projectDao.updateSingleEntity(project);
                if (atProject.getFiles() != null && atProject.getFiles().size() > 0) {
                    JSONObject js = addOrUpdataProjectFile(atProject.getFiles(), project.getId());
                    // A failed file step leaves flag false with the file step's message. A
                    // successful one leaves flag unset so that the success flag can be set at the
                    // end.
                    if (js != null && js.containsKey("flag")) {
                        if (js.getBoolean("flag") == false) {
                            json.put("flag", false);
                            json.put("message", js.getString("message"));
                        }
                    }
                }
            } else {
                Project project = new Project();
                // The remote id is copied into proOldId so the new project can be found by later
                // syncs.
                project.setId(UUIDUtil.uuid());
                project.setProName(atProject.getProjectName());
                project.setCreUserId(atProject.getCreateUser());
                project.setStartTime(atProject.getCreateTime());
                project.setEndTime(atProject.getPlanEndTime());
                project.setProModel(atProject.getProjectModular());
                project.setCreateTime(atProject.getCreateTime());
                project.setProState(atProject.getState() + "");
                project.setProType("0");
                if (atProject.getTestType() != null) {
                    project.setTestType(atProject.getTestType().toString());
                }
                project.setRemark(atProject.getProjectRemark());
                project.setProcessId("ALLTESTWORKFLOW");
                project.setProRolesId("alltest");
                project.setIstestckBug(atProject.getIstestckBug());
                project.setProOldId(atProject.getId());
                project.setProEndDate(atProject.getProjectApplyTerminationTime());
                projectDao.addSingleEntity(project);
                
                // The creator membership and its role "0" row are built here but inserted only
                // after the incoming members are merged. In syncListProject they are inserted
                // first.
                UserApplyProject userApplyProject = new UserApplyProject();
                userApplyProject.setId(UUIDUtil.uuid());
                userApplyProject.setUserId(project.getCreUserId());
                userApplyProject.setProjectId(project.getId());
                userApplyProject.setState(1);
                userApplyProject.setApplyDate(project.getCreateTime());
                userApplyProject.setApproveUser(project.getCreUserId());
                userApplyProject.setApproveDate(project.getCreateTime());

                UserApplyProjectRole rapr = new UserApplyProjectRole();
                rapr.setId(UUIDUtil.uuid());
                rapr.setUserApplyProjectId(userApplyProject.getId());
                rapr.setRoleId("0");
                // Incoming members are linked to the new local project id, not to the remote
                // project id.
                if(atProject.getListUserApplyProject()!=null&&atProject.getListUserApplyProject().size()>0){
                    saveOrUpdateUserApplyProject(atProject.getListUserApplyProject(), project.getId());
                }
                applyProjectDao.addSingleEntity(userApplyProject);
                userApplyProjectRoleDao.addSingleEntity(rapr);

                //同步创建默认结构树
                UserTest user=new UserTest();
                // Only the creator id is set on the user passed to the test-case service when the
                // default group tree is built.
                user.setId(project.getCreUserId());          
                testCaseService.createDefaultRootTestCaseGroup(project, user);
                if (atProject.getFiles() != null && atProject.getFiles().size() > 0) {
                    JSONObject js = addOrUpdataProjectFile(atProject.getFiles(), project.getId());
                    if (js != null && js.containsKey("flag")) {
                        if (js.getBoolean("flag") == false) {
                            json.put("flag", false);
                            json.put("message", js.getString("message"));
                        }
                    }
                }
            }
            // On success the result carries only flag true, with no message.
            if (!json.containsKey("flag")) {
                json.put("flag", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message, possibly null, is passed back as the result message.
            json.put("flag", false);
            json.put("message", e.getMessage());
        }
        return json.toString();
    }

    /**
     * syncAddOrUpdateListUserApplyProject:同步项目成员
     */
    @Override
    public String syncAddOrUpdateListUserApplyProject(List<com.ixvavex.webservice.model.UserApplyProject> listUserApplyProject) {
        // Repeats the member merge of saveOrUpdateUserApplyProject, but each new record's local
        // project is found from that record's own remote project id instead of being passed in.
        JSONObject json =new JSONObject();
        try {
            // An empty list returns flag false with a fixed message. A null list throws and is
            // reported through the catch block.
            if (listUserApplyProject.size()>0) {
                List<String> uapIds = new ArrayList<>();
                List<UserApplyProject> saveUaps = new ArrayList<>();
                List<UserApplyProject> updateUaps = new ArrayList<>();
                List<UserApplyProjectRole> uaprs = new ArrayList<>();
                for (com.ixvavex.webservice.model.UserApplyProject userApplyProject : listUserApplyProject) {
                    UserApplyProject updateUap = applyProjectDao
                            .findSingleEntity(userApplyProject.getId());
                    
                    // Each record gets a fresh role "2" row, both for updates and for inserts.
                    UserApplyProjectRole uspr = new UserApplyProjectRole();
                    uspr.setId(UUIDUtil.uuid());
                    uspr.setRoleId("2");
                    uspr.setUserApplyProjectId(userApplyProject.getId());
                    uaprs.add(uspr);
                    if (updateUap != null) {
                        // For a known membership only remark and state change. Its role rows are
                        // removed before the new ones are inserted below.
                        uapIds.add(updateUap.getId());
                        updateUap.setRemark(userApplyProject.getRemark());
                        updateUap.setState(userApplyProject.getState());
                        updateUaps.add(updateUap);
                    } else {
                        // A project query runs for each new record, matching only on proOldId. If
                        // no local project has that remote id, get(0) throws before any of the
                        // writes after the loop, so the whole list is reported as failed.
                        Map<String, Object> map= new HashMap<>();
                        map.put("proOldId", userApplyProject.getProjectId());
                        List<Project> listProject=projectDao.findSomeEntityByMap(map);
                        UserApplyProject saveUap = new UserApplyProject();
                        saveUap.setApproveUser(userApplyProject.getApproveUser());
                        saveUap.setApplyDate(userApplyProject.getApplyDate());
                        saveUap.setApproveDate(userApplyProject.getApproveDate());
                        saveUap.setId(userApplyProject.getId());
                        saveUap.setProjectId(listProject.get(0).getId());
                        saveUap.setRemark(userApplyProject.getRemark());
                        saveUap.setState(userApplyProject.getState());
                        saveUap.setUserId(userApplyProject.getUserId());
                        saveUaps.add(saveUap);
                    }
                }
                // The delete runs before the role inserts, so whatever it removes for these ids
                // cannot include the role rows created in this call.
                if (uapIds.size() > 0) {
                    userApplyProjectRoleService.deleteUAPRByListUAPId(uapIds);
                    userApplyProjectService.updateEntrityByList(updateUaps);
                }
                if (saveUaps.size() > 0) {
                    userApplyProjectService.addEntrityBatch(saveUaps);
                }
                userApplyProjectRoleService.addEntrityBatch(uaprs);
                // The fixed success message is set only after all batch writes have returned.
                json.put("flag", true);
                json.put("message", "\u540c\u6b65\u6210\u529f");
            } else {
                json.put("flag", false);
                json.put("message", "\u6570\u636e\u83b7\u53d6\u5931\u8d25");
            }
        } catch (Exception e) {
            e.printStackTrace();
            json.put("flag", false);
            json.put("message", e.getMessage());
        }
        return json.toString();
    }


	/**
	 * syncAddProBug:同步项目下的缺陷
	 * @see com.ixvavex.webservice.service.SyncProjectService#syncAddProBug(List, AtProject)
	 */
    @Override
    public JSONObject syncAddProBug(List<AtBug> atBugs, AtProject atProject) {
        // Returns the JSON object itself rather than its string form, unlike the project and
        // member methods.
        JSONObject json = new JSONObject();
        try {
            // This map first finds the project. It is later cleared and reused as the parameter
            // map for each workflow update.
            Map<String, Object> map = Maps.newHashMap();
            map.put("proName", atProject.getProjectName());
            map.put("proOldId", atProject.getId());
            List<Project> projectOlds = projectDao.findSomeEntityByMap(map);
            // If no local project matches, the result is flag false with a message that includes
            // the incoming project name.
            if (projectOlds != null && projectOlds.size() > 0) {
                Project project = projectOlds.get(0);
                for (AtBug atBug : atBugs) {
                    // An empty module name, or one equal to a specific fixed name, is replaced
                    // with a fixed default module name before the bug is built.
                    if (StringUtil.isEmpty(atBug.getProModName()) || atBug.getProModName().equals("\u6240\u4ee5\u6a21\u5757")) {
                        atBug.setProModName("\u5168\u90e8\u6a21\u5757");
                    }
                    // Deduplicates by remote bug id. A bug whose atbugId already exists locally is
                    // skipped, so sending the same bug again does nothing.
                    Bug bg = new Bug();
                    bg.setAtbugId(atBug.getId());
                    List<Bug> bugs = bugService.queryByEntrity(bg);
                    if (bugs != null && bugs.size() > 0) {
                        continue;
                    } else {
                        // A new bug starts in state "0" with role "0" and frequency "1", with the
                        // project creator as approver, and gets a fresh UUID as its process id.
                        Bug bug = new Bug();
                        bug.setBugName(atBug.getName());
                        bug.setBugProId(project.getId());
                        bug.setBugCreUsId(atBug.getCreateUserId());
                        bug.setBugCreateTime(atBug.getCreateTime());
                        bug.setBugState("0");
                        bug.setBugStateName("\u5f85\u5ba1");
                        bug.setBugRole("0");
                        bug.setBugAppUsId(project.getCreUserId());
                        bug.setBugModel(atBug.getProModName());
                        bug.setBugCategory(atBug.getBugattr());
                        bug.setBugLevel(atBug.getLevel());
                        bug.setBugFrequency("1");
                        bug.setBugDesc(atBug.getDescriber());
                        bug.setBugUpTime(atBug.getCreateTime());
                        bug.setProcessId(UUIDUtil.uuid());
                        bug.setAtbugId(atBug.getId());
                        bug.setMoblie(atBug.getMoblie());
                        try {
                            // If the creator id matches no user, user is null. The first attached
                            // file then throws when user.getId() is read, and the generic catch
                            // below stops the loop.
                            UserTest user = userDao.findSingleEntity(atBug.getCreateUserId());
                            List<BugFile> bugfls = Lists.newArrayList();
                            if (atBug.getBugFileInfoVOs() != null && atBug.getBugFileInfoVOs().size() > 0) {
                                for (BugFileInfoVO infoVO : atBug.getBugFileInfoVOs()) {
                                    AtFileInfo atfl = infoVO.getBugFile();
                                    BugFile bugfl = new BugFile();
                                    // A bug file takes the id of the wrapper record, while its
                                    // names come from the wrapped file info.
                                    bugfl.setId(infoVO.getId());
                                    bugfl.setOldFlName(atfl.getName());
                                    bugfl.setNewFlName(atfl.getReserver4());
                                    bugfl.setProjectId(bug.getBugProId());
                                    bugfl.setUserId(user.getId());
                                    // The file type defaults to "1" and becomes "2" for the listed
                                    // image extensions, compared case-insensitively. For example,
                                    // "shot.PNG" gives "PNG", which matches, so the type is "2". A
                                    // name with no dot, such as "log", stays "1".
                                    bugfl.setFltype("1");
                                    String fileName = infoVO.getBugFile().getName();
                                    if (fileName.lastIndexOf(".") != -1) {
                                        String extFilename = fileName.substring(fileName.lastIndexOf(".") + 1);
                                        if ("jpg".equalsIgnoreCase(extFilename)
                                                || "gif".equalsIgnoreCase(extFilename)
                                                || "bmp".equalsIgnoreCase(extFilename)
                                                || "jpeg".equalsIgnoreCase(extFilename)
                                                || "png".equalsIgnoreCase(extFilename)) {
                                            bugfl.setFltype("2");
                                        }
                                    }
                                    bugfl.setCreateTime(infoVO.getCreateDate());
                                    // The size goes through toString and parseLong. A value that
                                    // is not a whole number throws NumberFormatException, which
                                    // the generic catch turns into a failure for this bug.
                                    bugfl.setFlsize(Long.parseLong(atfl.getSize().toString()));
                                    bugfls.add(bugfl);
                                }
                            }
                            // The bug id is read right after this call, so the save must leave an
                            // id on the bug object.
                            bugService.addEntritySync(bug, bugfls, user, false, null);
                            // A target state of 0 needs no workflow step, since the bug was
                            // created in state "0".
                            if (atBug.getState() == 0) {
                                json.put("flag", true);
                                json.put("message", "\u540c\u6b65\u7f3a\u9677\u5230\u5f85\u5ba1\u72b6\u6001\u6210\u529f\uff01");
                            } else if (atBug.getState() == 1) {
                                // For target state 1, one update moves the bug on from its stored
                                // state. The update is performed as the bug's current approver,
                                // with the project creator set as the next approver.
                                Bug btg = bugService.queryById(bug.getId().toString());
                                UserTest usts = userDao.findSingleEntity(btg.getBugAppUsId());
                                map.clear();
                                map.put("prceId", bug.getProcessId());
                                map.put("id", btg.getId());
                                map.put("projectId", project.getId());
                                map.put("workflowDefId", project.getProcessId());
                                map.put("currentId", btg.getBugState());
                                map.put("bugState", atBug.getState());
                                map.put("bugStateName", "\u901a\u8fc7");
                                map.put("bugRole", "0");
                                map.put("bugAppUsId", project.getCreUserId());
                                map.put("bugUpTime", new Date());
                                bugService.updateBugByMap(map, usts, false);
                                json.put("flag", true);
                                json.put("message", "\u540c\u6b65\u7f3a\u9677\u5230\u786e\u8ba4\u72b6\u6001\u6210\u529f\uff01");
                            } else if (atBug.getState() >= 2) {
                                // Rejection reason names are keyed "1" to "5" and looked up by the
                                // bug's denyType. Any other denyType gives a null reason name.
                                Map<String, Object> error = Maps.newHashMap();
                                error.put("1", "\u7f3a\u9677\u91cd\u590d");
                                error.put("2", "\u7ea7\u522b\u8fc7\u9ad8");
                                error.put("3", "\u5176\u4ed6");
                                error.put("4", "\u65e0\u6cd5\u91cd\u73b0");
                                error.put("5", "\u4e0d\u662f\u7f3a\u9677");
                                for (int i = 2; i <= atBug.getState(); i++) {
                                    // Steps 4 and 5 are alternative outcomes after step 3. A bug
                                    // whose target is 5 skips step 4.
                                    if (i == 4 && atBug.getState() == 5) {
                                    } else {
                                        Bug btg = bugService.queryById(bug.getId().toString());
                                        UserTest usts = userDao.findSingleEntity(btg.getBugAppUsId());
                                        map.clear();
                                        map.put("prceId", bug.getProcessId());
                                        map.put("id", btg.getId());
                                        map.put("projectId", project.getId());
                                        map.put("workflowDefId", project.getProcessId());
                                        // For a target above 5, the steps past 5 match no branch
                                        // here, and updateBugByMap receives only the four id keys.
                                        if (i == 2) {
                                            map.put("currentId", btg.getBugState());
                                            map.put("bugState", "2");
                                            map.put("bugStateName", "\u9a73\u56de");
                                            map.put("rejectType", atBug.getDenyType());
                                            map.put("rejectTypeName", error.get(atBug.getDenyType()));
                                            map.put("rejectRemark", atBug.getApproveRemark());
                                            map.put("bugRole", "5");
                                            map.put("bugAppUsId", bug.getBugCreUsId());
                                            map.put("bugUpTime", new Date());
                                        } else if (i == 3) {
                                            map.put("currentId", btg.getBugState());
                                            map.put("bugState", "3");
                                            map.put("bugStateName", "\u7533\u8bc9\u4e2d");
                                            map.put("bugRole", "4");
                                            // During step 3 the next approver is set to the fixed
                                            // user id "1" with role "4".
                                            map.put("bugAppUsId", "1");
                                            map.put("bugUpTime", new Date());
                                        } else if (i == 4) {
                                            map.put("currentId", btg.getBugState());
                                            map.put("bugState", "4");
                                            map.put("bugStateName", "\u7533\u8bc9\u6210\u529f");
                                            map.put("bugRole", "0");
                                            map.put("bugAppUsId", project.getCreUserId());
                                            map.put("bugUpTime", new Date());
                                        } else if (i == 5) {
                                            map.put("currentId", btg.getBugState());
                                            map.put("bugState", "5");
                                            map.put("bugStateName", "\u7533\u8bc9\u5931\u8d25");
                                            map.put("bugRole", "5");
                                            map.put("bugAppUsId", bug.getBugCreUsId());
                                            map.put("bugUpTime", new Date());
                                        }
                                        bugService.updateBugByMap(map, usts, false);
                                    }
                                }

                            }
                        } catch (ServiceException e) {
                            e.printStackTrace();
                            json.put("flag", false);
                            json.put("message", new StringBuilder("\u540c\u6b65\u5230(").append(project.getProName()).append(") \u4e2d\u7684\u7f3a\u9677(")
                                    .append(atBug.getName()).append(")\u62a5\u9519:").append(e.getErrorCode()).toString());
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            json.put("flag", false);
                            json.put("message", new StringBuilder("\u540c\u6b65\u5230(").append(project.getProName()).append(") \u4e2d\u7684\u7f3a\u9677(")
                                    .append(atBug.getName()).append(")\u62a5\u9519").toString());
                            break;
                        }
                    }
                    // This runs only for bugs that were newly inserted and did not fail. Skipped
                    // duplicates continue past it, and a failure breaks out before it.
                    json.put("flag", true);
                }
                // 有缺陷同步失败时保留其错误信息
                if (!json.containsKey("flag") || json.getBoolean("flag")) {
                    // An empty bug list, or one made up only of duplicates, also ends here with
                    // the success message. This message replaces any per-bug message set in the
                    // loop.
                    json.put("flag", true);
                    json.put("message", "\u7f3a\u9677\u540c\u6b65\u6210\u529f\uff01");
                }
            } else {
                json.put("flag", false);
                json.put("message", new StringBuilder("\u7f3a\u9677\u9879\u76ee ").append(atProject.getProjectName()).append(" \u4e0d\u5b58\u5728\uff01")
                        .toString());
            }
        } catch (Exception e) {
            // Failures outside the per-bug try, such as a null bug list or a failed project query,
            // return a fixed failure message.
            e.printStackTrace();
            json.put("flag", false);
            json.put("message", "\u540c\u6b65\u7f3a\u9677\u5931\u8d25\uff01");
        }
        return json;
    }

    /**
     * addOrUpdataProjectFile:保存项目中尚不存在的文档. 
     * 
     * @param listFileInfo 文档列表
     * @param projectId 项目id
     * @return 含 flag 的结果
     */
    private JSONObject addOrUpdataProjectFile(List<FileInfo> listFileInfo, String projectId) {
        // Only inserts. A file whose id already exists is left unchanged, so edits to a known file
        // are not applied.
        JSONObject json = new JSONObject();
        // The extension is wrapped in commas before the search, so only a whole listed extension
        // matches. "a.png" gives ",PNG,", which is found, so type "2". "a.pn" gives ",PN,", which
        // is not found, so type "1".
        String notMatchExtFileName = ",JPG,JPEG,PNG,GIF,";
        String flPath = "projectFile" + File.separator;
        try {
            for (FileInfo file : listFileInfo) {
                // Existence is checked by the incoming file id, which is also kept as the local
                // file id.
                ProjectFile projectFile=projectFileService.queryById(file.getId());
                if (projectFile == null) {
                    projectFile = new ProjectFile();
                    projectFile.setCreateTime(file.getCreateTime());
                    projectFile.setCreateUser(file.getCreateUser());
                    // Path and save name are joined with no separator added, so any separator must
                    // already end the incoming path.
                    projectFile.setFilePath(file.getFilePath() + file.getSaveName());
                    projectFile.setId(file.getId());
                    projectFile.setName(file.getName());
                    projectFile.setProjectId(projectId);
                    projectFile.setSize(file.getSize());
                    // For a name with no dot, lastIndexOf returns -1, so the substring starts at 0
                    // and the whole name is treated as the extension. A null name throws and the
                    // catch reports the failure.
                    if (notMatchExtFileName.indexOf(","
                            + projectFile.getName().substring((projectFile.getName().lastIndexOf(".") + 1))
                                    .toUpperCase() + ",") != -1) {
                        projectFile.setReserver1("2");
                    } else {
                        projectFile.setReserver1("1");
                    }
                    projectFile.setReserver2(file.getReserver2());
                    projectFile.setReserver3(file.getReserver3());
                    projectFile.setReserver4(file.getReserver4());
                    projectFileDao.addSingleEntity(projectFile);
                }
            }
            json.put("flag", true);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers read this flag and copy the fixed failure message into their own result.
            json.put("flag", false);
            json.put("message", "\u540c\u6b65\u9879\u76ee\u6587\u6863\u51fa\u9519");
        }
        return json;
    }

    @Override
    public String syncDeleteProject(String id) {
        JSONObject json = new JSONObject();
        try {
            // The project is looked up by its remote id. When nothing matches, no delete runs and
            // the result is still success.
            Project project = projectDao.queryProjectByOldProject(id);
            if (project != null) {
                Map<String, Object> map=new HashMap<>();
                map.put("projectId", project.getId());
                // Memberships are fetched before any delete so that their ids are still available
                // for removing the role rows.
                List<UserApplyProject> listUserApplyProject=userApplyProjectService.queryByMap(map);
               
                projectFileService.deleteProjectFileByProject(project.getId());
                if (listUserApplyProject.size()>0) {
                    List<String> uapIds=new ArrayList<>();
                    for (UserApplyProject uap : listUserApplyProject) {
                        uapIds.add(uap.getId());
                    }
                    // Membership rows are removed first, then the role rows, both with the same id
                    // list. The project row is deleted last.
                    userApplyProjectService.deleteEntrityBatch(uapIds);
                    userApplyProjectRoleService.deleteUAPRByListUAPId(uapIds);
                }
                projectDao.deleteProjectById(project.getId());               
            }
            // Flag true covers both a deleted project and an id that matched nothing.
            json.put("flag", true);
        } catch (Exception e) {
            e.printStackTrace();
            json.put("flag", false);
            json.put("message", e.getMessage());
        }
        return json.toString();
    }

    /**
     * syncUpProjectState:同步修改项目状态. 
     * 
     * @see com.ixvavex.webservice.service.SyncProjectService#syncUpProjectState(com.ixvavex.webservice.model.AtProject) 
     */
    @Override
    public JSONObject syncUpProjectState(AtProject atProject) {
        // Changes only the state and the termination date of a project. Unlike the other project
        // lookups, the match uses the remote id alone, without the name.
        JSONObject json=new JSONObject();
        try {
            Map<String, Object> sParam=new HashMap<>();
            sParam.put("proOldId", atProject.getId());
            List<Project> projectOlds=projectDao.findSomeEntityByMap(sParam);
            if (projectOlds!=null && projectOlds.size()>0) {
                Project project=projectOlds.get(0);
                // A null incoming state throws here, and the catch reports flag false with a fixed
                // failure message.
                project.setProState(atProject.getState().toString());
                project.setProEndDate(atProject.getProjectApplyTerminationTime());
                projectDao.updateSingleEntity(project);
                json.put("flag", true);
                json.put("message", "\u540c\u6b65\u4fee\u6539\u9879\u76ee\u72b6\u6001\u6210\u529f\uff01");
            }
            // Flag true is set whether or not a project matched. The success message appears only
            // when one was updated.
            json.put("flag", true);
        } catch (Exception e) {
            e.printStackTrace();
            json.put("flag", false);
            json.put("message", "\u540c\u6b65\u4fee\u6539\u9879\u76ee\u72b6\u6001\u5931\u8d25\uff01");
        }
        return json;
    }

}
