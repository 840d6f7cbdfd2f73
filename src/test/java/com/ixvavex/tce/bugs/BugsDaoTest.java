/*
 * Runs DAO statements directly inside one transaction that Spring rolls back after the test, so
 * fixed ids such as bd-p1 can be reused. Each step builds on the one before: a project with an old
 * id, its files, a bug with a dynamic field value for the export query, and two hourly count rows
 * that reduce to one daily row.
 */
package com.ixvavex.tce.bugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.BugFileDao;
import com.ixvavex.tce.dao.CountProjectBugstateDao;
import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.dao.DynamicFieldDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.ProjectFileDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.CountProjectBugstate;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.ProjectFile;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

/**
 * The statements that the job tests do not reach: the new bug's key, export with custom-field
 * values, one count a day, project lookups by old id and by name, documents. Rolled back.
 */
@Transactional
public class BugsDaoTest extends WebTestBase {

	@Resource private ProjectDao projectDao;
	@Resource private ProjectFileDao projectFileDao;
	@Resource private BugDao bugDao;
	@Resource private BugFileDao bugFileDao;
	@Resource private CountProjectBugstateDao countDao;
	@Resource private DynamicFieldDao dynamicFieldDao;
	@Resource private DynAttrValueDao dynAttrValueDao;

	@Test
	public void statementsBeyondTheJobs() {
		Project p = new Project();
		p.setId("bd-p1");
		p.setProName("bd project");
		p.setProOldId("bd-old");
		projectDao.addSingleEntity(p);
		assertEquals("bd-p1", projectDao.queryProjectByOldProject("bd-old").getId());
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("proName", "bd project");
		m.put("projectId", "bd-p1");
		// The only project with this name is bd-p1 itself, and the query leaves out the given
		// project id, so nothing is found.
		assertEquals(0, projectDao.getProjectByMapNotProjectId(m).size());
		ProjectFile f = new ProjectFile();
		f.setId("bd-f1");
		f.setProjectId("bd-p1");
		projectFileDao.addSingleEntity(f);
		// Paging keys go into the same map; page 0 of size 5 holds the single file.
		m.put("pageNum", 0);
		m.put("pageSize", 5);
		assertEquals("bd-f1 1", projectFileDao.findProjectFileByMap(m).get(0).getId() + " " + projectFileDao.countAllProjectFileByMap(m));
		projectFileDao.deleteProjectFileByProject("bd-p1");
		assertEquals(0L, (long) projectFileDao.countAllProjectFileByMap(m));

		Bug b = new Bug();
		b.setBugName("bd bug");
		b.setBugProId("bd-p1");
		bugDao.addSingleEntity(b);
		// getLastId gives the key of the bug just inserted, and that key finds the bug again.
		Integer id = bugDao.getLastId();
		assertEquals("bd bug", bugDao.findSingleEntity(id.toString()).getBugName());
		DynamicField field = new DynamicField();
		field.setId("bd-df1");
		field.setModule("bug");
		dynamicFieldDao.addSingleEntity(field);
		DynAttrValue v = new DynAttrValue();
		v.setId("bd-v1");
		// The value links to the field through formId and to the bug through instanceId, which is
		// how the export attaches it to the bug.
		v.setFormId("bd-df1");
		v.setInstanceId(id.toString());
		v.setStrValue("val");
		dynAttrValueDao.addSingleEntity(v);
		Map<String, Object> s = new HashMap<String, Object>();
		s.put("bugProId", "bd-p1");
		s.put("orderColumn", "bugName");
		List<Bug> exp = bugDao.getBugsForExp(s);
		assertEquals("bd project val", exp.get(0).getProjectName() + " " + exp.get(0).getFields().get(0).getDynAttrValue().getStrValue());
		assertTrue(bugFileDao.findFileForExpBug(s).isEmpty());

		// The rows fall one and two hours after midnight of a fixed day; 86399000 ms after
		// midnight is one second before the next midnight.
		long day = Timestamp.valueOf("2020-03-04 00:00:00").getTime();
		for (int h = 1; h <= 2; h++) {
			CountProjectBugstate c = new CountProjectBugstate();
			c.setId("bd-c" + h);
			c.setProjectId("bd-p1");
			c.setDataTime(new Date(day + h * 3600000L));
			c.setContentData("{\"n\":" + h + "}");
			countDao.addSingleEntity(c);
		}
		m.put("startDate", new Date(day));
		m.put("lastDate", new Date(day + 86399000L));
		assertEquals(2, countDao.queryEveryOmnHour(m).size());
		List<CountProjectBugstate> days = countDao.queryEveryOmnDay(m);
		assertEquals(1, days.size());
		// The daily row carries the day's start as its time and the content of the later hour,
		// {"n":2}.
		assertEquals(day + " {\"n\":2}", days.get(0).getDataTime().getTime() + " " + days.get(0).getContentData());
	}
}
