/*
 * Holds one project row of the sys_project table together with values gathered for display. Fields
 * with an @PField name sit beside fields flagged isIgnore = true, such as the creator name, role
 * lists, counts, files and workflow data, which callers fill through setters. A few getters derive
 * values instead of returning a field. The *Str getters format dates through
 * StringUtil.getFormatShortDate, getProModellist splits proModel, and getTransition picks one
 * entry from transitions. A static main and hasSame touch no instance state.
 */
package com.ixvavex.tce.entity;

import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.entity.WorkflowTransition;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@PTable("sys_project")
public class Project {
    @PField("id")
    private String id;

    @PField("proName")
    private String proName;

    @PField("creUserId")
    private String creUserId;
    @PField(isIgnore = true)
    private String creUserName;

    @PField("startTime")
    private Date startTime;

    @PField("endTime")
    private Date endTime;

    /**
     * Holds several model entries joined by the separator pr_md;, which getProModellist splits
     * back into a list.
     */
    @PField("proModel")
    private String proModel;

    /**
     * Overwritten by getProModellist whenever proModel holds text, so a list given to
     * setProModellist survives only while proModel is null or empty.
     */
    @PField(isIgnore = true)
    private List<String> proModellist;

    @PField("proState")
    private String proState;

    @PField("proType")
    private String proType;

    @PField("testType")
    private String testType;

    @PField("createTime")
    private Date createTime;

    @PField("remark")
    private String remark;

    //邀请码
    @PField("proInvitationcode")
    private String proInvitationcode;

    //流程Id
    @PField("processId")
    private String processId;
    //流程名称
    @PField(isIgnore = true)
    private String processName;

    @PField(isIgnore = true)
    private String processRoIds;

    //项目角色
    @PField("proRolesId")
    private String proRolesId;
    //项目角色名称
    @PField(isIgnore = true)
    private List<Role> rolesName;

    @PField("istestckBug")
    private Boolean istestckBug;

    @PField("proOldId")
    private String proOldId;

    //项目结束时间
    @PField("proEndDate")
    private Date proEndDate;

    /**
     * These four fields and listRole are public as well as having accessors, so they can be
     * changed without going through the setters.
     */
    @PField(isIgnore = true)
    public Date usApplyTime;

    @PField(isIgnore = true)
    public Integer proUserNum;

    @PField(isIgnore = true)
    public Integer proBugNum;

    @PField(isIgnore = true)
    public List<UserApplyProject> listUserApplyProject;

    // 本账号下该项目的角色
    @PField(isIgnore = true)
    public List<Role> listRole;

    @PField(isIgnore = true)
    private UserTest user;

    @PField(isIgnore = true)
    private List<ProjectFile> listProjectFile;

    /**
     * Read by getTransition and set only through setTransitions.
     */
    @PField(isIgnore = true)
    private List<WorkflowTransition> transitions;
    
    @PField(isIgnore = true)
    private List<WorkflowState> wkflStates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getCreUserId() {
        return creUserId;
    }

    public void setCreUserId(String creUserId) {
        this.creUserId = creUserId;
    }

    public String getCreUserName() {
        return creUserName;
    }

    public void setCreUserName(String creUserName) {
        this.creUserName = creUserName;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * getEndTimeStr and getCreateTimeStr format their dates the same way, so all three share one
     * output format.
     */
    public String getStartTimeStr() {
        return StringUtil.getFormatShortDate(startTime);
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getEndTimeStr() {
        return StringUtil.getFormatShortDate(endTime);
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getProModel() {
        return proModel;
    }

    public void setProModel(String proModel) {
        this.proModel = proModel;
    }

    /**
     * Builds a fresh list on every call while proModel has text, so two calls return different
     * list objects and edits to an earlier result are lost. When the test fails, the stored list,
     * possibly null, is returned unchanged.
     */
    public List<String> getProModellist() {
        if (proModel != null && StringUtil.isNotEmpty(proModel)) {
            proModellist = new ArrayList<>();
            // pr_md; holds no regex metacharacters, so split cuts on the literal text. For
            // example, apr_md;bpr_md; gives [a, b] because String.split drops trailing empty
            // pieces, pr_md;a gives ["", a], and text without the separator gives a one-element
            // list.
            String[] mds = proModel.split("pr_md;");
            for (int i = 0; i < mds.length; i++) {
                proModellist.add(mds[i]);
            }
        }
        return proModellist;
    }

    public void setProModellist(List<String> proModellist) {
        this.proModellist = proModellist;
    }

    public String getProState() {
        return proState;
    }

    public void setProState(String proState) {
        this.proState = proState;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        return StringUtil.getFormatShortDate(createTime);
    }


    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProInvitationcode() {
        return proInvitationcode;
    }

    public void setProInvitationcode(String proInvitationcode) {
        this.proInvitationcode = proInvitationcode;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessRoIds() {
        return processRoIds;
    }

    public void setProcessRoIds(String processRoIds) {
        this.processRoIds = processRoIds;
    }

    public String getProRolesId() {
        return proRolesId;
    }

    public void setProRolesId(String proRolesId) {
        this.proRolesId = proRolesId;
    }

    public List<Role> getRolesName() {
        return rolesName;
    }

    public void setRolesName(List<Role> rolesName) {
        this.rolesName = rolesName;
    }

    public Boolean getIstestckBug() {
        return istestckBug;
    }

    public void setIstestckBug(Boolean istestckBug) {
        this.istestckBug = istestckBug;
    }

    public String getProOldId() {
        return proOldId;
    }

    public void setProOldId(String proOldId) {
        this.proOldId = proOldId;
    }

    public Date getProEndDate() {
        return proEndDate;
    }

    public void setProEndDate(Date proEndDate) {
        this.proEndDate = proEndDate;
    }

    public Date getUsApplyTime() {
        return usApplyTime;
    }

    public void setUsApplyTime(Date usApplyTime) {
        this.usApplyTime = usApplyTime;
    }

    public Integer getProUserNum() {
        return proUserNum;
    }

    public void setProUserNum(Integer proUserNum) {
        this.proUserNum = proUserNum;
    }

    public Integer getProBugNum() {
        return proBugNum;
    }

    public void setProBugNum(Integer proBugNum) {
        this.proBugNum = proBugNum;
    }

    public List<UserApplyProject> getListUserApplyProject() {
        return listUserApplyProject;
    }

    public void setListUserApplyProject(List<UserApplyProject> listUserApplyProject) {
        this.listUserApplyProject = listUserApplyProject;
    }

    public List<Role> getListRole() {
        return listRole;
    }

    public void setListRole(List<Role> listRole) {
        this.listRole = listRole;
    }

    /**
     * Prints 24 random strings and then the result of hasSame on them.
     */
    public static void main(String[] args) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            // Math.random() lies in [0, 1), so the cast value is never negative, and radix 36
            // writes it in digits 0-9 and a-z, at most 13 characters.
            String str = Long.toString((long) (Math.random() * Long.MAX_VALUE), 36);
            System.out.println(str);
            list.add(str);
        }

        System.out.println(hasSame(list));
    }

    /**
     * Returns true only when the list is non-empty and all elements are equal by equals and
     * hashCode. For example, [a, a] gives true, while [a, a, b] gives false despite the repeat. An
     * empty list gives a set of size 0 and so false, and null also gives false.
     */
    private static boolean hasSame(List<? extends Object> list) {
        if (list == null) {
            return false;
        }
        if (1 == new HashSet<>(list).size()) {
            return true;
        }
        return false;
    }

    public UserTest getUser() {
        return user;
    }

    public void setUser(UserTest user) {
        this.user = user;
    }

    public List<ProjectFile> getListProjectFile() {
        return listProjectFile;
    }

    public void setListProjectFile(List<ProjectFile> listProjectFile) {
        this.listProjectFile = listProjectFile;
    }

    public List<WorkflowTransition> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<WorkflowTransition> transitions) {
        this.transitions = transitions;
    }
    
	public List<WorkflowState> getWkflStates() {
		return wkflStates;
	}

	public void setWkflStates(List<WorkflowState> wkflStates) {
		this.wkflStates = wkflStates;
	}

	// First transition whose start node is 1, or an empty transition if none
	public WorkflowTransition getTransition() {
		// Starts from a fresh empty transition so the method never returns null; a null or empty
		// list yields it. Callers tell "no match" apart only by that object's fields.
		WorkflowTransition wkftran = new WorkflowTransition();
		if(transitions != null && transitions.size() > 0){
			for (WorkflowTransition wktran : transitions) {
				// Every transition the loop reaches must have a non-null start node, since
				// intValue() is called on it. The break keeps the first match, so later entries
				// with the same start node are never chosen.
				if(1 == wktran.getStartNode().intValue()){
					wkftran = wktran;
					break;
				}
			}
		}
		// A match is returned as the very object held in transitions, so changes to it show in the
		// list.
		return wkftran;
	}

}
