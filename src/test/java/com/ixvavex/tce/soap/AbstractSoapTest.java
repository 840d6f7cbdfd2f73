package com.ixvavex.tce.soap;

import static org.junit.Assert.assertEquals;

import com.ixvavex.tce.WebTestBase;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.webservice.model.AtProject;
import com.ixvavex.webservice.model.FileInfo;
import com.ixvavex.webservice.model.UserApplyProject;

import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Resource;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.junit.Before;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program's root context served as web.xml does: CXFServlet at /services/* on a free
 * localhost port, so the endpoints of spring-cxf.xml answer real SOAP calls; client(..) builds the
 * proxy a remote caller would. Also: the remote SyncBugAtService stand-in (stubs/alltest/start.sh),
 * test users and pushed-project builders, and JDBC for checking rows.
 */
public abstract class AbstractSoapTest extends WebTestBase {

	/** One server for the cached test context; its daemon threads end with the JVM. */
	private static Server server;
	private static Object served;
	private static String base;

	@Resource
	private DataSource dataSource;

	protected JdbcTemplate jdbc;

	@Before
	public void startSoapServer() throws Exception {
		jdbc = new JdbcTemplate(dataSource);
		if (server != null && served == wac.getParent()) {
			return;
		}
		if (server != null) {
			server.stop();
		}
		served = wac.getParent();
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, served);
		context.addServlet(new ServletHolder(new CXFServlet()), "/services/*");
		QueuedThreadPool threads = new QueuedThreadPool();
		threads.setDaemon(true);
		server = new Server(threads);
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/services/";
	}

	protected <T> T client(Class<T> type, String name) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(type);
		factory.setAddress(base + name);
		return type.cast(factory.create());
	}

	/** Starts the remote stand-in on localhost:8091 unless it already runs. */
	protected static void startStandIn() throws Exception {
		Process p = new ProcessBuilder("bash", "stubs/alltest/start.sh").inheritIO().start();
		assertEquals("stubs/alltest/start.sh", 0, p.waitFor());
	}

	protected static String uid(String prefix) {
		return "soap" + prefix + Long.toString(System.nanoTime(), 36);
	}

	protected static void assertFlag(boolean flag, Object reply) {
		JSONObject json = reply instanceof JSONObject ? (JSONObject) reply : JSONObject.fromObject(reply);
		assertEquals(json.toString(), flag, json.getBoolean("flag"));
	}

	protected long count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Long.class, args);
	}

	protected UserTest newUser(String id) {
		UserTest user = new UserTest();
		user.setId(id);
		user.setEmail(id + "@soap.test");
		user.setUserName(id);
		user.setPassword("pw");
		user.setRegistertype((short) 1);
		user.setUserState(1);
		user.setCreateTime(new Date());
		userTestDao.addSingleEntity(user);
		return user;
	}

	/** A project as the remote server pushes it: id is its own id (proOldId here). */
	protected static AtProject atProject(String id, String creator) {
		AtProject at = new AtProject();
		at.setId(id);
		at.setProjectName("P" + id);
		at.setCreateUser(creator);
		at.setCreateTime(new Date());
		at.setPlanEndTime(new Date(System.currentTimeMillis() + 86400000L * 30));
		at.setProjectModular("全部模块");
		at.setProjectRemark("remote project");
		at.setState(1);
		at.setTestType(1);
		at.setIstestckBug(true);
		return at;
	}

	protected static UserApplyProject member(String id, String userId, String atProjectId, int state) {
		UserApplyProject m = new UserApplyProject();
		m.setId(id);
		m.setUserId(userId);
		m.setProjectId(atProjectId);
		m.setState(state);
		m.setApplyDate(new Date());
		m.setApproveDate(new Date());
		m.setRemark("joined remotely");
		return m;
	}

	protected static FileInfo fileInfo(String id, String name) {
		FileInfo f = new FileInfo();
		f.setId(id);
		f.setName(name);
		f.setFilePath("projectFile/");
		f.setSaveName(id + ".docx");
		f.setSize(new BigDecimal(1024));
		f.setCreateTime(new Date());
		return f;
	}

	/** The TCE project a remote project became. */
	protected String projectIdOf(String atProjectId) {
		return jdbc.queryForObject("SELECT id FROM sys_project WHERE proOldId = ?", String.class, atProjectId);
	}
}
