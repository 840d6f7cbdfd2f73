/*
 * Sign-in stand-in: a plain local sign-in service in place of the single sign-on server that the
 * program reaches through kisso (src/main/resources/sso.properties). It is not that server; it only
 * signs in a user of the program's database by e-mail and password with kisso's own calls.
 *
 *   GET  /login?ReturnURL=u  the sign-in form (e-mail, password).
 *   POST /login              looks the user up in sys_usertest by e-mail and checks the password against
 *                            its stored hash (Shiro's DefaultPasswordService, as the program); on success sets
 *                            kisso's token cookie (SSOHelper.setSSOCookie, an SSOToken whose uid is the
 *                            user id; the program reads it with SSOHelper.getToken) and redirects to u
 *                            (default: returnUrl, the program's /loginOk.do); otherwise the form again.
 *   POST /ask  askData       the ask of the program's /proxylogin.do: SSOHelper.replyCiphertext, checked
 *                            with the program's public key; a signed-in user gets the reply, signed with
 *                            the stand-in's private key (stubs/sso/stand-in.properties), in a form that
 *                            posts replyTxt to /login.do (SSOHelper.ok); without sign-in the sign-in form.
 *
 * Started by stubs/sso/start.sh: java -cp "<project classpath>" stubs/sso/SignInStandIn.java, from the
 * project folder. The database is the one of src/main/resources/jdbc.properties (-Djdbc.url=... wins).
 */

import com.baomidou.kisso.AuthToken;
import com.baomidou.kisso.SSOConfig;
import com.baomidou.kisso.SSOHelper;
import com.baomidou.kisso.SSOToken;
import com.baomidou.kisso.common.SSOProperties;
import com.baomidou.kisso.web.WebKissoConfigurer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.credential.DefaultPasswordService;

public class SignInStandIn {

	static SSOProperties sso;
	static Properties own = load("stubs/sso/stand-in.properties");
	static Properties jdbc = load("src/main/resources/jdbc.properties");

	public static void main(String[] args) throws Exception {
		new WebKissoConfigurer("src/main/resources/sso.properties").initKisso();
		sso = SSOConfig.getSSOProperties();
		int port = URI.create(sso.get("sso.login.url")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/login", SignInStandIn::login);
		server.createContext("/ask", SignInStandIn::ask);
		server.start();
		System.out.println("sign-in stand-in on " + sso.get("sso.login.url"));
	}

	static void login(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String back = p.getOrDefault(SSOConfig.getInstance().getParamReturl(), "");
		if (!back.startsWith(origin(sso.get("returnUrl")) + "/")) {
			back = sso.get("returnUrl");
		}
		if ("GET".equals(ex.getRequestMethod())) {
			send(ex, 200, form(back, ""));
			return;
		}
		String uid = findUser(p.get("email"), p.get("password"));
		if (uid == null) {
			send(ex, 401, form(back, "<p>E-mail or password is wrong.</p>"));
			return;
		}
		SSOToken token = new SSOToken(request(ex), uid);
		token.setId(uid);
		token.setTime(System.currentTimeMillis());
		SSOHelper.setSSOCookie(request(ex), response(ex), token, false);
		ex.getResponseHeaders().set("Location", back);
		send(ex, 302, "");
	}

	static void ask(HttpExchange ex) throws IOException {
		HttpServletRequest req = request(ex);
		AuthToken at = null;
		try {
			at = SSOHelper.replyCiphertext(req, params(ex).get("askData"));
			at = at == null ? null : at.verify(sso.get("sso.defined.my_public_key"));
		} catch (RuntimeException e) {
			at = null;
		}
		if (at == null) {
			send(ex, 400, "<p>The ask is not from the program.</p>");
			return;
		}
		SSOToken token = SSOHelper.getToken(req);
		if (token == null) {
			ex.getResponseHeaders().set("Location", "/login");
			send(ex, 302, "");
			return;
		}
		at.setUid(token.getUid());
		at.sign(own.getProperty("sso_private_key"));
		send(ex, 200, "<form method=\"post\" action=\"" + esc(sso.get("sso.defined.oklogin")) + "\">"
				+ "<input type=\"hidden\" name=\"replyTxt\" value=\"" + esc(at.encryptAuthToken()) + "\">"
				+ "<p>Signed in as " + esc(token.getUid()) + ".</p><button type=\"submit\">Continue</button></form>");
	}

	static String findUser(String email, String password) throws IOException {
		try (Connection c = DriverManager.getConnection(setting("jdbc.url"), setting("jdbc.username"), setting("jdbc.password"));
				PreparedStatement st = c.prepareStatement("SELECT id, password FROM sys_usertest WHERE email = ?")) {
			st.setString(1, email);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() && new DefaultPasswordService().passwordsMatch(password, rs.getString(2)) ? rs.getString(1) : null;
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static String form(String back, String note) {
		return "<h1>Sign in (stand-in)</h1>" + note + "<form method=\"post\" action=\"/login\">"
				+ "<input type=\"hidden\" name=\"" + SSOConfig.getInstance().getParamReturl() + "\" value=\"" + esc(back) + "\">"
				+ "<p>E-mail <input name=\"email\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
				+ "<button type=\"submit\">Sign in</button></form>";
	}

	/** kisso's calls need a servlet request: cookies, headers, remote address and attributes of the exchange. */
	static HttpServletRequest request(HttpExchange ex) {
		Map<String, Object> attributes = new HashMap<>();
		return (HttpServletRequest) Proxy.newProxyInstance(SignInStandIn.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, m, a) -> {
					switch (m.getName()) {
					case "getCookies": return cookies(ex);
					case "getHeader": return ex.getRequestHeaders().getFirst((String) a[0]);
					case "getRemoteAddr": return ex.getRemoteAddress().getAddress().getHostAddress();
					case "getAttribute": return attributes.get(a[0]);
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	/** ... and a servlet response whose cookies and headers go into the exchange's headers. */
	static HttpServletResponse response(HttpExchange ex) {
		return (HttpServletResponse) Proxy.newProxyInstance(SignInStandIn.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, m, a) -> {
					if ("addHeader".equals(m.getName())) {
						// kisso writes "domain=;" for the host-only cookie of an empty sso.cookie.domain; some clients drop it
						ex.getResponseHeaders().add((String) a[0], ((String) a[1]).replace(";domain=;", ";"));
					} else if ("addCookie".equals(m.getName())) {
						Cookie c = (Cookie) a[0];
						ex.getResponseHeaders().add("Set-Cookie", c.getName() + "=" + c.getValue() + "; Path=" + c.getPath()
								+ (c.getMaxAge() >= 0 ? "; Max-Age=" + c.getMaxAge() : ""));
					}
					return m.getReturnType() == boolean.class ? false : null;
				});
	}

	static Cookie[] cookies(HttpExchange ex) {
		List<Cookie> list = new ArrayList<>();
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String pair : header.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					list.add(new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
				}
			}
		}
		return list.toArray(new Cookie[0]);
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String html) throws IOException {
		byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sign in (stand-in)</title></head><body>" + html + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String origin(String url) {
		URI u = URI.create(url);
		return u.getScheme() + "://" + u.getAuthority();
	}

	static String setting(String key) {
		return System.getProperty(key, jdbc.getProperty(key));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Properties load(String path) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
		return p;
	}
}
