/*
 * Runs integration tests over the test database through the two Spring contexts of WebTestBase.
 * Rows go in through BugCaseDao, are read back with entity and map filters, changed, and removed
 * again. Paging goes through the service, and one list handler is called through MockMvc. Each
 * test ends by deleting the rows it added, so reruns can insert the same ids.
 */
package com.ixvavex.tce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fenrovex.common.mybatis.entity.Page;
import com.ixvavex.tce.dao.BugCaseDao;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.service.IBugCaseService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;

/**
 * The generic DAO on a real mapper (add, find by entity and by map, update, delete, batch), the
 * paging plugin, and the program answering through its DispatcherServlet.
 */
public class GenericDaoTest extends WebTestBase {

	@Resource
	private BugCaseDao bugCaseDao;

	@Resource
	private IBugCaseService bugCaseService;

	/**
	 * Builds an unsaved BugCase whose bug id is derived from its id; for example, g1 gives b-g1.
	 * caseName may be null so that null matching can be tested.
	 */
	private BugCase bugCase(String id, String projectId, String caseName) {
		BugCase c = new BugCase();
		c.setId(id);
		c.setProjectId(projectId);
		c.setBugId("b-" + id);
		c.setCaseName(caseName);
		c.setCreateTime(new Date());
		return c;
	}

	@Test
	public void roundTripThroughTheGenericDao() {
		bugCaseDao.addSingleEntity(bugCase("g1", "pg", "first"));
		bugCaseDao.batchAddEntity(Arrays.asList(bugCase("g2", "pg", "second"), bugCase("g3", "pg", null)));

		assertEquals("first", bugCaseDao.findSingleEntity("g1").getCaseName());
		BugCase filter = new BugCase();
		filter.setProjectId("pg");
		// An entity filter matches only on its non-null properties. projectId alone therefore
		// selects all three rows, including g3, which has no name.
		assertEquals(3, bugCaseDao.findSomeEntity(filter).size());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", "pg");
		// The map finder matches a null value as null: only g3, whose name was left null, comes
		// back. A key that names no column raises no error.
		map.put("caseName", null);
		map.put("notAColumn", "ignored");
		List<BugCase> noName = bugCaseDao.findSomeEntityByMap(map);
		assertEquals(1, noName.size());
		assertEquals("g3", noName.get(0).getId());

		BugCase change = new BugCase();
		change.setId("g1");
		change.setCaseName("renamed");
		// The update carries only id and caseName. The second assertion below shows that the null
		// projectId did not overwrite the stored value.
		bugCaseDao.updateSingleEntity(change);
		assertEquals("renamed", bugCaseDao.findSingleEntity("g1").getCaseName());
		assertEquals("pg", bugCaseDao.findSingleEntity("g1").getProjectId());

		Map<String, Object> byId = new HashMap<String, Object>();
		byId.put("id", "g2");
		byId.put("caseName", "by map");
		// The map update finds the row by its id key and sets the other keys, here caseName.
		bugCaseDao.updateSingleEntityById(byId);
		assertEquals("by map", bugCaseDao.findSingleEntity("g2").getCaseName());

		// Batch find takes a list of ids and returns the matching rows, here both g1 and g2.
		assertEquals(2, bugCaseDao.BatchFindEntity(Arrays.asList("g1", "g2")).size());
		bugCaseDao.deleteSingleEntityById("g3");
		assertNull(bugCaseDao.findSingleEntity("g3"));
		Map<String, Object> none = new HashMap<String, Object>();
		none.put("notAColumn", "x");
		// A map whose only key names no column deletes nothing: both rows left in pg are still
		// counted afterwards.
		bugCaseDao.deleteSomeEntity(none);
		assertEquals(2, bugCaseDao.findSomeEntity(filter).size());
		bugCaseDao.BatchDeleteEntity(Arrays.asList("g1", "g2"));
		assertTrue(bugCaseDao.findSomeEntity(filter).isEmpty());
	}

	@Test
	public void pagedQueryGivesThePageAndTheTotal() {
		for (int i = 1; i <= 5; i++) {
			bugCaseDao.addSingleEntity(bugCase("p" + i, "paged", "c" + i));
		}
		BugCase filter = new BugCase();
		filter.setProjectId("paged");
		// The second page of size 2 holds two of the five matching rows, while getTotal still
		// reports all five.
		Page<BugCase> page = bugCaseService.queryByPageInfo(filter, 2, 2);
		assertEquals(5, page.getTotal());
		assertEquals(2, page.size());
		// With page number and size both 0, no paging is applied and every match is returned.
		assertEquals(5, bugCaseService.queryByPageInfo(filter, 0, 0).size());
		// Removes the five paged rows by projectId so the next run can insert p1 to p5 again.
		bugCaseDao.deleteSomeEntity(new HashMap<String, Object>(java.util.Collections.singletonMap("projectId", "paged")));
	}

	@Test
	public void listHandlerAnswersThroughTheDispatcher() throws Exception {
		bugCaseDao.batchAddEntity(Arrays.asList(bugCase("l1", "listed", "shown"), bugCase("l2", "other", "hidden")));
		// The list handler filters on the projectId request parameter, so only l1 comes back in
		// obj, and obj1 is 1.
		mvc.perform(get("/bugCase/list.do").param("projectId", "listed")).andExpect(jsonPath("$.success").value(true))
				.andExpect(jsonPath("$.obj.length()").value(1)).andExpect(jsonPath("$.obj[0].caseName").value("shown"))
				.andExpect(jsonPath("$.obj1").value(1));
		bugCaseDao.BatchDeleteEntity(Arrays.asList("l1", "l2"));
		// MockMvc does not render JSPs, so a page handler is observed as a forward to its JSP
		// path.
		mvc.perform(get("/loginVW.do")).andExpect(forwardedUrl("/tpls/login/login.jsp"));
	}
}
