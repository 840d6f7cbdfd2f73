package com.ixvavex.tce.soap;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fenrovex.common.ConfigUtil;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.webservice.model.AtBug;
import com.ixvavex.webservice.model.AtFileInfo;
import com.ixvavex.webservice.model.AtProject;
import com.ixvavex.webservice.model.BugFileInfoVO;
import com.ixvavex.webservice.model.TcBug;
import com.ixvavex.webservice.service.SyncBugAtService;
import com.ixvavex.webservice.service.SyncProjectService;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * J22, J25, J30, J32, J35: what the program tells the remote server (SyncBugAtService at
 * syncBugAlltestUrl, the stand-in of stubs/alltest) about crowd-testing projects (proType 0), which
 * reach the program as SOAP pushes. A remote flag:false undoes the local change.
 */
public class RemoteAllTestTest extends AbstractSoapTest {

	@Resource
	private IProcessService processService;

	@Before
	public void remote() throws Exception {
		startStandIn();
		processService.registerALLTESTProcess();
	}

	private String creator, tester;

	/** A crowd-testing project pushed with its creator and a tester; returns the remote project id. */
	private String pushProject(String p, boolean remoteKnowsIt) {
		creator = newUser(p + "c").getId();
		tester = newUser(p + "t").getId();
		AtProject at = atProject(p, creator);
		at.setListUserApplyProject(singletonList(member(p + "m", tester, p, 1)));
		assertFlag(true, client(SyncProjectService.class, "syncProjectService").syncAdOrUpProject(at));
		if (remoteKnowsIt) {
			tellRemote(p);
		}
		return p;
	}

	/** Setup: the remote server holds the project, as it would its own. */
	private void tellRemote(String p) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(SyncBugAtService.class);
		factory.setAddress(ConfigUtil.getValue("syncBugAlltestUrl"));
		TcBug bug = new TcBug();
		bug.setId(0);
		bug.setAtProjectId(p);
		bug.setBugName("remote bug");
		assertFlag(true, ((SyncBugAtService) factory.create()).syncSaveOrUpBug(bug, creator, "1"));
	}

	/** A bug the remote server pushed (state 待审, handler the creator), with an attachment. */
	private void pushBug(String p) {
		AtBug bug = new AtBug();
		bug.setId(p + "b");
		bug.setName("pushed bug");
		bug.setCreateUserId(tester);
		bug.setCreateTime(new Date());
		bug.setState(0);
		AtFileInfo info = new AtFileInfo();
		info.setName("f1.png");
		info.setReserver4("f1.png");
		info.setSize(3L);
		BugFileInfoVO file = new BugFileInfoVO();
		file.setId(p + "f1");
		file.setBugFile(info);
		file.setCreateDate(new Date());
		bug.setBugFileInfoVOs(singletonList(file));
		AtProject at = atProject(p, creator);
		assertFlag(true, client(SyncProjectService.class, "syncProjectService").syncAddProBug(singletonList(bug), at));
	}

	@Test // J22 admin deletes a crowd-testing project: also remotely; one the remote server does not hold stays, with its error
	public void adminDeletesProject() throws Exception {
		String id = projectIdOf(pushProject(uid("j22"), true));
		mvc.perform(post("/projectManage/deleteProject.do").param("id", id).session(loginAs("admin")))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_project WHERE id = ?", id));

		String p = pushProject(uid("j22u"), false);
		String other = projectIdOf(p);
		mvc.perform(post("/projectManage/deleteProject.do").param("id", other).session(loginAs("admin")))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("众测项目" + p + "不存在"));
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project WHERE id = ?", other));
		assertEquals(2, count("SELECT COUNT(*) FROM sys_user_apply_project WHERE projectId = ?", other));
	}

	@Test // J25 the creator removes a tester: also remotely; when the remote server refuses, the tester stays
	public void removeMember() throws Exception {
		String p = pushProject(uid("j25"), true);
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").param("ids", p + "m").param("projectId", projectIdOf(p))
				.session(loginAs(creator))).andExpect(jsonPath("$.success").value(true));
		assertEquals(3, count("SELECT state FROM sys_user_apply_project WHERE id = ?", p + "m"));

		String q = pushProject(uid("j25u"), false);
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").param("ids", q + "m").param("projectId", projectIdOf(q))
				.session(loginAs(creator))).andExpect(jsonPath("$.success").value(false));
		String own = jdbc.queryForObject("SELECT id FROM sys_user_apply_project WHERE userId = ?", String.class, creator);
		mvc.perform(post("/userApplyProject/deleteUserApplyProject.do").param("ids", own + "," + q + "m").param("projectId", projectIdOf(q))
				.session(loginAs(creator))).andExpect(jsonPath("$.success").value(false));
		assertEquals(1, count("SELECT state FROM sys_user_apply_project WHERE id = ?", q + "m"));
		assertEquals(1, count("SELECT COUNT(*) FROM sys_user_apply_project_role WHERE userApplyProjectId = ?", q + "m"));
	}

	@Test // J30 + J35 a tester submits a bug with an attachment and a device, edits both, deletes the attachment: each step goes to the remote server
	public void submitEditBugAndDeleteAttachment() throws Exception {
		String p = pushProject(uid("j30"), false);
		String id = projectIdOf(p);
		mvc.perform(multipart("/bug/saveOrUpBug.do").file(new MockMultipartFile("files", "shot.png", "image/png", new byte[] { 1, 2, 3 }))
				.param("bugProId", id).param("bugName", "crash on login").param("bugModel", "登录").param("bugLevel", "1")
				.param("bugFrequency", "1").param("bugDesc", "steps").param("bugState", "0").param("bugStateName", "待审")
				.param("bugRole", "0").param("bugAppUsId", creator).param("mobId", p + "d").param("systemVersion", "9")
				.session(loginAs(tester))).andExpect(jsonPath("$.msg").value("缺陷提交成功！"));
		int bugId = jdbc.queryForObject("SELECT id FROM tce_bug WHERE bugProId = ?", Integer.class, id);
		assertEquals(1, count("SELECT COUNT(*) FROM tce_bug WHERE id = ? AND atbugId IS NOT NULL", bugId));

		mvc.perform(multipart("/bug/saveOrUpBug.do").param("id", String.valueOf(bugId)).param("bugProId", id).param("bugLevel", "2")
				.param("mobId", p + "d").param("systemVersion", "10").param("mobbrand", "B").session(loginAs(tester)))
				.andExpect(jsonPath("$.msg").value("缺陷修改成功！"));
		assertEquals("2", jdbc.queryForObject("SELECT bugLevel FROM tce_bug WHERE id = ?", String.class, bugId));
		assertEquals("10 B", jdbc.queryForObject("SELECT CONCAT(systemVersion, ' ', mobbrand) FROM tce_bug_testmoblie WHERE id = ?",
				String.class, p + "d"));

		String fileId = jdbc.queryForObject("SELECT id FROM tce_bug_file WHERE bugId = ?", String.class, String.valueOf(bugId));
		mvc.perform(post("/bugFile/deleteBugFile.do").param("id", fileId).session(loginAs(tester)))
				.andExpect(jsonPath("$.msg").value("删除缺陷文件成功"));
		assertEquals(0, count("SELECT COUNT(*) FROM tce_bug_file WHERE id = ?", fileId));
	}

	@Test // J35 an attachment the remote server does not hold is not deleted
	public void deleteAttachmentRemoteRefuses() throws Exception {
		String p = pushProject(uid("j35"), true);
		pushBug(p);
		mvc.perform(post("/bugFile/deleteBugFile.do").param("id", p + "f1").session(loginAs(tester)))
				.andExpect(jsonPath("$.msg").value("删除缺陷文件失败！"));
		assertEquals(1, count("SELECT COUNT(*) FROM tce_bug_file WHERE id = ?", p + "f1"));
	}

	@Test // J32 the handler passes a pushed bug on to the next state; the step goes to the remote server
	public void approveBug() throws Exception {
		String p = pushProject(uid("j32"), false);
		pushBug(p);
		int bugId = jdbc.queryForObject("SELECT id FROM tce_bug WHERE atbugId = ?", Integer.class, p + "b");
		String processId = jdbc.queryForObject("SELECT processId FROM tce_bug WHERE id = ?", String.class, bugId);
		mvc.perform(post("/bug/getApproveBug.do").param("processId", processId).param("workflowDefId", "ALLTESTWORKFLOW")
				.param("bugId", String.valueOf(bugId)).param("projectId", projectIdOf(p)).param("currentId", "0")
				.param("targetId", "1").param("targetName", "通过").param("bugRole", "0").param("bugAppUsId", creator)
				.session(loginAs(creator))).andExpect(jsonPath("$.msg").value("审批成功！"));
		assertEquals("1", jdbc.queryForObject("SELECT bugState FROM tce_bug WHERE id = ?", String.class, bugId));
		// a reject type without a reason: the reason goes to the remote server empty
		mvc.perform(post("/bug/getApproveBug.do").param("processId", processId).param("workflowDefId", "ALLTESTWORKFLOW")
				.param("bugId", String.valueOf(bugId)).param("projectId", projectIdOf(p)).param("currentId", "1")
				.param("targetId", "2").param("targetName", "不通过").param("rejectType", "1").param("bugRole", "0")
				.param("bugAppUsId", creator).session(loginAs(creator))).andExpect(jsonPath("$.msg").value("审批成功！"));
	}
}
