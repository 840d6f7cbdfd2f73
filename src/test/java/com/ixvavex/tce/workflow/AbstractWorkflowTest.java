package com.ixvavex.tce.workflow;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.workflow.dao.WorkflowStateDao;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Shared steps of the workflow tests: a stored user logged in, a POST with parameters, reading the
 * JSON answer. S keeps the ids of one run apart from earlier runs on the same database.
 */
public abstract class AbstractWorkflowTest extends WebTestBase {

	protected final String S = "wf" + Long.toString(System.nanoTime(), 36);

	@Resource
	protected WorkflowStateDao stateDao;

	protected UserTest user(String id, int registertype, int canProcessManage) {
		UserTest u = new UserTest();
		u.setId(id);
		u.setEmail(id + "@wf.test");
		u.setUserName(id);
		u.setRegistertype((short) registertype);
		u.setCanProcessManage(canProcessManage);
		userTestDao.addSingleEntity(u);
		return u;
	}

	protected MockHttpSession login(String id, int registertype, int canProcessManage) {
		return loginAs(user(id, registertype, canProcessManage).getId());
	}

	protected ResultActions call(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder req = post(url).session(session);
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		return mvc.perform(req);
	}

	protected String read(ResultActions r, String path) throws Exception {
		return String.valueOf((Object) JsonPath.read(r.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), path));
	}

	/** the values at path, sorted as text: "[a, b]" */
	protected String sorted(ResultActions r, String path) throws Exception {
		List<Object> values = JsonPath.read(r.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), path);
		List<String> texts = new ArrayList<String>();
		for (Object v : values) {
			texts.add(String.valueOf(v));
		}
		Collections.sort(texts);
		return texts.toString();
	}

	/** a stored state of the user; start = a start node */
	protected String state(String id, String userId, boolean start) {
		WorkflowState s = new WorkflowState();
		s.setId(id);
		s.setName(id);
		s.setCreateUser(userId);
		s.setCreateTime(new Date());
		s.setStartNode(start ? 1 : 0);
		stateDao.addSingleEntity(s);
		return id;
	}

	/** transitions as saveAllProcessDefinition takes them: pairs of source and target state ids */
	protected String transitions(String... ids) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < ids.length; i += 2) {
			json.append(i > 0 ? "," : "").append("{\"sourceStateId\":\"").append(ids[i]).append("\",\"sourceStateName\":\"")
					.append(ids[i]).append("\",\"targetStateId\":\"").append(ids[i + 1]).append("\",\"targetStateName\":\"")
					.append(ids[i + 1]).append("\",\"roleIds\":\"0\",\"roleNames\":\"项目经理\"}");
		}
		return json.append("]").toString();
	}
}
