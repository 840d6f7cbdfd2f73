/*
 * Stand-in for the remote crowd-testing server ("AllTest"), which cannot be had here.
 *
 * It answers on http://localhost:8091 (setting syncBugAlltestUrl) what the program's CXF clients of
 * com.ixvavex.webservice.service.SyncBugAtService call, and serves the payment page
 * (setting allTestZFBURL, /pay). Plain JDK, no project classes:
 *     java stubs/alltest/SyncBugAtStandIn.java [port]      (started by stubs/alltest/start.sh)
 *
 * It keeps, in memory, the projects, members, bugs and bug files it is told about and answers
 * {"flag":true|false,"message":...} from that store:
 * - syncSaveOrUpBug(tcBug, userId, op): op "1" (create or edit) and op "2" (workflow step) store
 *   the bug under its project, which becomes known with the user as a member; op "1" keeps the
 *   files sent with it, op "2" the reject type and remark. Missing bug id, project id or user, or
 *   another op: flag false.
 * - syncDeleteProject(projectId): drops a project it holds with its bugs; unknown: flag false.
 * - syncDelBugFl(a, b): the program sends (fileId, userId); drops that file; unknown: flag false.
 * - syncDelProjectPerson(projectId, userIds): the users are no longer members of a project it
 *   holds; unknown project or no users: flag false.
 * The payment page only tells that the order is unpaid: this stand-in takes no money and never
 * calls the program's updateOrderWebService back.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncBugAtStandIn {

	static final String NS = "http://service.webservice.ixvavex.com/";

	static class Bug {
		String id, name, stateName;
		final Map<String, String> files = new LinkedHashMap<>(); // file id -> file name
	}

	static class Project {
		final Set<String> members = new LinkedHashSet<>();
		final Map<String, Bug> bugs = new LinkedHashMap<>();
	}

	static final Map<String, Project> PROJECTS = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/syncBugAtService", SyncBugAtStandIn::soap);
		server.createContext("/pay", SyncBugAtStandIn::pay);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("SyncBugAtService stand-in on http://127.0.0.1:" + port + "/syncBugAtService");
	}

	// ---- SOAP ----

	static void soap(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 200, "text/plain", "SyncBugAtService stand-in: POST SOAP 1.1 requests here.");
			return;
		}
		String op = "";
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
					.getDocumentElement();
			Element call = first(first(env, "Body"), null);
			if (call == null) {
				throw new IllegalArgumentException("empty SOAP body");
			}
			op = call.getLocalName();
			Object[] r;
			synchronized (PROJECTS) {
				switch (op) {
				case "syncSaveOrUpBug":
					r = saveOrUpBug(first(call, "arg0"), text(call, "arg1"), text(call, "arg2"));
					break;
				case "syncDeleteProject":
					r = deleteProject(text(call, "arg0"));
					break;
				case "syncDelBugFl":
					r = delBugFile(text(call, "arg0"), text(call, "arg1"));
					break;
				case "syncDelProjectPerson":
					r = delProjectPerson(text(call, "arg0"), texts(call, "arg1"));
					break;
				default:
					throw new IllegalArgumentException("unknown operation " + op);
				}
			}
			System.out.println(op + " -> flag " + r[0] + ": " + r[1]);
			// syncDelBugFl and syncDelProjectPerson return a JSON object, the others its text
			boolean jsonObject = op.equals("syncDelBugFl") || op.equals("syncDelProjectPerson");
			String reply = jsonObject ? mapReply(op, r) : stringReply(op, r);
			send(ex, 200, "text/xml; charset=UTF-8", reply);
		} catch (Exception e) {
			System.out.println(op + " -> fault: " + e.getMessage());
			send(ex, 500, "text/xml; charset=UTF-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
		}
	}

	/** Result of one operation: flag and message. */
	static Object[] result(boolean flag, String message) {
		return new Object[] { flag, message };
	}

	static Object[] saveOrUpBug(Element tcBug, String userId, String op) {
		String bugId = text(tcBug, "id");
		String projectId = text(tcBug, "atProjectId");
		if (empty(bugId) || empty(projectId) || empty(userId)) {
			return result(false, "缺陷数据不完整（缺陷ID、众测项目ID、操作人不能为空）");
		}
		if (!"1".equals(op) && !"2".equals(op)) {
			return result(false, "操作类型错误：" + op);
		}
		Project project = PROJECTS.computeIfAbsent(projectId, k -> new Project());
		project.members.add(userId);
		Bug bug = project.bugs.computeIfAbsent(bugId, k -> new Bug());
		bug.id = bugId;
		bug.name = text(tcBug, "bugName");
		bug.stateName = text(tcBug, "bugStateName");
		if ("1".equals(op)) {
			for (Element file : children(tcBug, "bugFiles")) {
				if (!empty(text(file, "id"))) {
					bug.files.put(text(file, "id"), text(file, "oldFlName"));
				}
			}
			return result(true, "同步缺陷成功（" + bug.name + "，附件" + bug.files.size() + "个）");
		}
		return result(true, "同步缺陷审批成功（" + bug.name + "：" + bug.stateName + "）");
	}

	static Object[] deleteProject(String projectId) {
		if (empty(projectId)) {
			return result(false, "项目ID不能为空");
		}
		Project project = PROJECTS.remove(projectId);
		if (project == null) {
			return result(false, "众测项目" + projectId + "不存在");
		}
		return result(true, "删除项目成功，同时删除缺陷" + project.bugs.size() + "个");
	}

	static Object[] delBugFile(String fileId, String userId) {
		if (empty(fileId)) {
			return result(false, "附件ID不能为空");
		}
		for (Project project : PROJECTS.values()) {
			for (Bug bug : project.bugs.values()) {
				if (bug.files.remove(fileId) != null) {
					return result(true, "删除缺陷附件成功（缺陷" + bug.id + "）");
				}
			}
		}
		return result(false, "缺陷附件" + fileId + "不存在");
	}

	static Object[] delProjectPerson(String projectId, List<String> userIds) {
		if (empty(projectId) || userIds.isEmpty()) {
			return result(false, "项目ID和人员不能为空");
		}
		Project project = PROJECTS.get(projectId);
		if (project == null) {
			return result(false, "众测项目" + projectId + "不存在");
		}
		project.members.removeAll(userIds);
		return result(true, "已移除项目人员" + userIds.size() + "名，剩余" + project.members.size() + "名");
	}

	/** An operation returning String: the JSON text is the return value. */
	static String stringReply(String op, Object[] r) {
		String json = "{\"flag\":" + r[0] + ",\"message\":\"" + r[1].toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
		return envelope("<ns2:" + op + "Response xmlns:ns2=\"" + NS + "\"><return>" + esc(json) + "</return></ns2:" + op
				+ "Response>");
	}

	/** An operation returning a JSON object (a Map to CXF): entries of key and value in _return. */
	static String mapReply(String op, Object[] r) {
		String t = " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=";
		return envelope("<ns2:" + op + "Response xmlns:ns2=\"" + NS + "\"><_return>"
				+ "<entry><key" + t + "\"xs:string\">flag</key><value" + t + "\"xs:boolean\">" + r[0] + "</value></entry>"
				+ "<entry><key" + t + "\"xs:string\">message</key><value" + t + "\"xs:string\">" + esc(r[1].toString())
				+ "</value></entry></_return></ns2:" + op + "Response>");
	}

	static String envelope(String body) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
	}

	// ---- payment page ----

	static void pay(HttpExchange ex) throws IOException {
		String id = "";
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("id=")) {
					id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
				}
			}
		}
		send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>支付</title></head><body>"
				+ "<p>订单 " + esc(id) + "：未支付。</p>"
				+ "<p>这是本机的支付替身：它不收款，也不回调确认订单，订单保持未支付。</p></body></html>");
	}

	// ---- helpers ----

	static Element first(Element parent, String localName) {
		List<Element> list = children(parent, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	static String text(Element parent, String localName) {
		Element e = first(parent, localName);
		return e == null ? null : e.getTextContent().trim();
	}

	static List<String> texts(Element parent, String localName) {
		List<String> list = new ArrayList<>();
		for (Element e : children(parent, localName)) {
			list.add(e.getTextContent().trim());
		}
		return list;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
