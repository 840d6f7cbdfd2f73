/*
 * Drives the project-sync SOAP endpoints through a client and checks their effects directly in the
 * database with SQL. Each test builds remote ids from a uid prefix and pushes projects, members,
 * documents or bugs. It then finds the local project by its remote id and counts or reads rows in
 * sys_project, the membership and role tables, sys_project_file, tce_testcase_group and tce_bug.
 * Several tests push the same object twice to show that a second push updates rows rather than
 * adding them. Most end with an input whose reply flag must be false.
 */
package com.ixvavex.tce.soap;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.webservice.model.AtBug;
import com.ixvavex.webservice.model.AtFileInfo;
import com.ixvavex.webservice.model.AtProject;
import com.ixvavex.webservice.model.BugFileInfoVO;
import com.ixvavex.webservice.service.SyncProjectService;

import java.util.Date;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.junit.Test;

/** J64, J65: the remote server pushes projects, members and bugs over SOAP (SyncProjectService). */
public class SyncProjectServiceTest extends AbstractSoapTest {

	/**
	 * Injected so the bug test can register the ALLTEST process before any bug is pushed.
	 */
	@Resource
	private IProcessService processService;

	/**
	 * Every test reaches the service through this client for the endpoint named
	 * syncProjectService.
	 */
	private SyncProjectService service() {
		return client(SyncProjectService.class, "syncProjectService");
	}

	/**
	 * Counts the membership rows linking a user to a project; a result of 1 after a repeated push
	 * shows the member was updated, not added again.
	 */
	private long memberships(String projectId, String userId) {
		return count("SELECT COUNT(*) FROM sys_user_apply_project WHERE projectId = ? AND userId = ?", projectId, userId);
	}

	/**
	 * Joins a membership to its role row; queryForObject throws unless exactly one row matches, so
	 * this also fails when a member has no role or several.
	 */
	private String roleOf(String projectId, String userId) {
		return jdbc.queryForObject("SELECT r.roleId FROM sys_user_apply_project u JOIN sys_user_apply_project_role r"
				+ " ON r.userApplyProjectId = u.id WHERE u.projectId = ? AND u.userId = ?", String.class, projectId, userId);
	}

	@Test // J64 syncListProject: new project with creator, member, document and case root; pushed again it is updated, not doubled; a namesake is its own project; a failed document is an error
	public void syncListProject() {
		// p serves as the remote project id, and the user, member and document ids are made by
		// appending to it.
		String p = uid("slp");
		String creator = newUser(p + "c").getId(), tester = newUser(p + "t").getId();
		AtProject at = atProject(p, creator);
		at.setListUserApplyProject(singletonList(member(p + "m", tester, p, 1)));
		at.setFiles(singletonList(fileInfo(p + "f", "plan.docx")));
		assertFlag(true, service().syncListProject(singletonList(at)));
		// Later queries need the local id, while the push only carries the remote id p.
		String id = projectIdOf(p);
		// A synced project gets proType 0 and the ALLTESTWORKFLOW process; the creator gets role 0
		// and the member, pushed with state 1, gets role 2.
		assertEquals("0", jdbc.queryForObject("SELECT proType FROM sys_project WHERE id = ?", String.class, id));
		assertEquals("ALLTESTWORKFLOW", jdbc.queryForObject("SELECT processId FROM sys_project WHERE id = ?", String.class, id));
		assertEquals("0", roleOf(id, creator));
		assertEquals("2", roleOf(id, tester));
		// The new project has exactly one document and one case-group root.
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project_file WHERE projectId = ?", id));
		assertEquals(1, count("SELECT COUNT(*) FROM tce_testcase_group WHERE projectId = ?", id));

		// Second push of the same object, changing the remark and the member state while keeping
		// the same document.
		at.setProjectRemark("changed remotely");
		at.getListUserApplyProject().get(0).setState(3);
		assertFlag(true, service().syncListProject(singletonList(at)));
		// Still one project of this name, so the push matched the existing row instead of
		// inserting another.
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project WHERE proName = ?", at.getProjectName()));
		assertEquals("changed remotely", jdbc.queryForObject("SELECT remark FROM sys_project WHERE id = ?", String.class, id));
		assertEquals(1, memberships(id, tester));
		// The state column is read through the numeric count helper, so 3 here is the pushed
		// member state.
		assertEquals(3, count("SELECT state FROM sys_user_apply_project WHERE id = ?", p + "m"));
		// The role is still 2 after the state change.
		assertEquals("2", roleOf(id, tester));
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project_file WHERE projectId = ?", id));

		// Same name but remote id p2: it must become a separate row and leave the first project's
		// remote id alone.
		AtProject same = atProject(p + "2", creator); // another remote project of the same name
		same.setProjectName(at.getProjectName());
		assertFlag(true, service().syncListProject(singletonList(same)));
		// The first project still carries remote id p, so the namesake was not merged into it.
		assertEquals(p, jdbc.queryForObject("SELECT proOldId FROM sys_project WHERE id = ?", String.class, id));
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project WHERE proOldId = ?", p + "2"));

		// A document without a name makes the whole push answer false.
		at.setFiles(singletonList(fileInfo(p + "g", null))); // a document without a name cannot be stored
		assertFlag(false, service().syncListProject(singletonList(at)));
	}

	@Test // J64 syncAdOrUpProject: found by name and remote id, so a second push updates it; a failed document is an error
	public void syncAdOrUpProject() {
		String p = uid("aup");
		String creator = newUser(p + "c").getId();
		AtProject at = atProject(p, creator);
		// The first push creates the project and one membership row for its creator.
		assertFlag(true, service().syncAdOrUpProject(at));
		String id = projectIdOf(p);
		assertEquals(1, memberships(id, creator));
		// State and module list change remotely, and the second push must update the row it finds
		// by remote id.
		at.setState(2);
		at.setProjectModular("登录,支付");
		assertFlag(true, service().syncAdOrUpProject(at));
		// One row with remote id p shows an update, not an insert.
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project WHERE proOldId = ?", p));
		assertEquals("登录,支付", jdbc.queryForObject("SELECT proModel FROM sys_project WHERE id = ?", String.class, id));
		assertEquals("2", jdbc.queryForObject("SELECT proState FROM sys_project WHERE id = ?", String.class, id));
		// Same failing-document case as in the list push, this time for the single-project
		// endpoint.
		at.setFiles(singletonList(fileInfo(p + "g", null))); // a document without a name cannot be stored
		assertFlag(false, service().syncAdOrUpProject(at));
	}

	@Test // J64 syncAddOrUpdateListUserApplyProject: members join by the remote project id, are updated later; an unknown project is an error
	public void syncAddOrUpdateListUserApplyProject() {
		String p = uid("uap");
		String creator = newUser(p + "c").getId(), tester = newUser(p + "t").getId();
		// The project must exist first, because members are matched to it by the remote id p.
		assertFlag(true, service().syncAdOrUpProject(atProject(p, creator)));
		String id = projectIdOf(p);
		assertFlag(true, service().syncAddOrUpdateListUserApplyProject(singletonList(member(p + "m", tester, p, 1))));
		assertEquals(1, memberships(id, tester));
		assertEquals("2", roleOf(id, tester));
		// The same membership id p+m with state 3 updates the row in place, so there is still one
		// membership per user and project.
		assertFlag(true, service().syncAddOrUpdateListUserApplyProject(singletonList(member(p + "m", tester, p, 3))));
		assertEquals(1, memberships(id, tester));
		assertEquals(3, count("SELECT state FROM sys_user_apply_project WHERE id = ?", p + "m"));

		// Remote project id p+nope matches nothing, so the push fails and membership p+x is not
		// stored.
		assertFlag(false, service().syncAddOrUpdateListUserApplyProject(singletonList(member(p + "x", tester, p + "nope", 1))));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_user_apply_project WHERE id = ?", p + "x"));
	}

	@Test // J64 syncDeleteProject: the project goes with its members, their roles and its documents
	public void syncDeleteProject() {
		String p = uid("del");
		String creator = newUser(p + "c").getId(), tester = newUser(p + "t").getId();
		AtProject at = atProject(p, creator);
		at.setListUserApplyProject(singletonList(member(p + "m", tester, p, 1)));
		// Two documents, so the delete is shown to remove more than one.
		at.setFiles(asList(fileInfo(p + "f1", "a.docx"), fileInfo(p + "f2", "b.png")));
		assertFlag(true, service().syncAdOrUpProject(at));
		String id = projectIdOf(p);
		assertEquals(2, count("SELECT COUNT(*) FROM sys_project_file WHERE projectId = ?", id));

		// Delete takes the remote id; afterwards the project, its memberships, the role of
		// membership p+m and both documents are gone.
		assertFlag(true, service().syncDeleteProject(p));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_project WHERE id = ?", id));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_user_apply_project WHERE projectId = ?", id));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_user_apply_project_role WHERE userApplyProjectId = ?", p + "m"));
		assertEquals(0, count("SELECT COUNT(*) FROM sys_project_file WHERE projectId = ?", id));
	}

	@Test // J64 syncUpProjectState: state and sign-up deadline of the project with that remote id
	public void syncUpProjectState() {
		String p = uid("ups");
		AtProject at = atProject(p, newUser(p + "c").getId());
		assertFlag(true, service().syncAdOrUpProject(at));
		// State 3 and a sign-up deadline are pushed, and the deadline lands in proEndDate.
		at.setState(3);
		at.setProjectApplyTerminationTime(new Date());
		JSONObject reply = service().syncUpProjectState(at);
		assertFlag(true, reply);
		// Besides its flag, the reply carries this fixed success message.
		assertEquals("同步修改项目状态成功！", reply.getString("message"));
		String id = projectIdOf(p);
		assertEquals("3", jdbc.queryForObject("SELECT proState FROM sys_project WHERE id = ?", String.class, id));
		assertEquals(1, count("SELECT COUNT(*) FROM sys_project WHERE id = ? AND proEndDate IS NOT NULL", id));
	}

	/**
	 * A remote bug with a fixed level and attribute; state is the remote state the sync must bring
	 * it to, and creator is its submitter.
	 */
	private static AtBug atBug(String id, String creator, int state) {
		AtBug bug = new AtBug();
		bug.setId(id);
		bug.setName("bug " + id);
		bug.setCreateUserId(creator);
		bug.setCreateTime(new Date());
		bug.setDescriber("steps");
		bug.setLevel("2");
		bug.setBugattr("1");
		bug.setState(state);
		return bug;
	}

	@Test // J65 syncAddProBug: new remote bugs only, each replayed to its remote state; a bug that fails or an unknown project is an error
	public void syncAddProBug() {
		// Registers the ALLTEST process before any bug is pushed, because bugs are brought to
		// their remote states through a process.
		processService.registerALLTESTProcess();
		String p = uid("bug");
		String creator = newUser(p + "c").getId(), tester = newUser(p + "t").getId();
		AtProject at = atProject(p, creator);
		assertFlag(true, service().syncAdOrUpProject(at));
		String id = projectIdOf(p);

		// Two new bugs, with remote states 0 and 1.
		assertFlag(true, service().syncAddProBug(asList(atBug(p + "b0", tester, 0), atBug(p + "b1", tester, 1)), at));
		// Pushing b0 again still answers true but adds nothing, since only new remote bugs are
		// stored, so the project keeps two bugs.
		assertFlag(true, service().syncAddProBug(singletonList(atBug(p + "b0", tester, 0)), at));
		assertEquals(2, count("SELECT COUNT(*) FROM tce_bug WHERE bugProId = ?", id));
		assertEquals("0", jdbc.queryForObject("SELECT bugState FROM tce_bug WHERE atbugId = ?", String.class, p + "b0"));
		assertEquals("1", jdbc.queryForObject("SELECT bugState FROM tce_bug WHERE atbugId = ?", String.class, p + "b1"));
		// A bug pushed without a module gets this default module name.
		assertEquals("全部模块", jdbc.queryForObject("SELECT bugModel FROM tce_bug WHERE atbugId = ?", String.class, p + "b1"));
		// Bringing b1 to state 1 leaves at least two history rows for it.
		assertTrue(count("SELECT COUNT(*) FROM tce_bug_history h JOIN tce_bug b ON h.bugId = b.id WHERE b.atbugId = ?", p + "b1") >= 2);

		// Submitter p+nobody is not a stored user, so the attachment cannot be stored and no
		// tce_bug row for b2 remains.
		AtBug broken = atBug(p + "b2", p + "nobody", 0); // unknown submitter: its attachment cannot be stored
		BugFileInfoVO file = new BugFileInfoVO();
		file.setId(p + "f");
		file.setBugFile(new AtFileInfo());
		file.getBugFile().setName("log.txt");
		broken.setBugFileInfoVOs(singletonList(file));
		JSONObject failed = service().syncAddProBug(singletonList(broken), at);
		assertFlag(false, failed);
		// The error message is built from the project name and the failing bug's name.
		assertEquals("同步到(" + at.getProjectName() + ") 中的缺陷(" + broken.getName() + ")报错", failed.getString("message"));
		assertEquals(0, count("SELECT COUNT(*) FROM tce_bug WHERE atbugId = ?", p + "b2"));

		// A project that was never pushed has an unknown remote id, so the reply fails with a
		// message built from that project's name.
		AtProject unknown = atProject(p + "nope", creator);
		JSONObject reply = service().syncAddProBug(singletonList(atBug(p + "b2", tester, 0)), unknown);
		assertFlag(false, reply);
		assertEquals("缺陷项目 " + unknown.getProjectName() + " 不存在！", reply.getString("message"));
	}
}
