/*
 * Runs integration tests of self-registration against a real SMTP process on a free local port.
 * Before each test, the Python aiosmtpd server is started with its output written to a temp file,
 * the test waits until the server accepts connections, and the shared mail sender is pointed at
 * it. After each test, the port is reset, the process is stopped and the log is deleted. mails()
 * waits for a complete message in that log, and the test parses it as MIME to find the code that
 * was mailed.
 */
package com.ixvavex.tce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.annotation.Resource;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mock.web.MockHttpSession;

/**
 * Self-registration with a code mailed through a local SMTP server (aiosmtpd, which prints each
 * mail it receives).
 */
public class MailTest extends WebTestBase {

	/**
	 * A shared bean in the cached context. Its port is changed for each test, so stopSmtp must set
	 * it back.
	 */
	@Resource
	private JavaMailSenderImpl mailSender;

	private Process smtp;

	private File received;

	private int port;

	@Before
	public void startSmtp() throws Exception {
		// Binding port 0 lets the operating system pick a free port. The socket is closed at once
		// so that the SMTP process can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		received = File.createTempFile("smtp", ".log");
		// Python's -u keeps output unbuffered so that mails reach the log as they arrive. stdout
		// and stderr both go to the temp file.
		smtp = new ProcessBuilder("/usr/bin/python3", "-u", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port)
				.redirectErrorStream(true).redirectOutput(received).start();
		// Tries to connect up to 50 times, 100 ms apart, which is about 5 s, and stops at the
		// first connection that succeeds.
		for (int i = 0; i < 50; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		mailSender.setPort(port);
	}

	@After
	public void stopSmtp() {
		// Resets the bean's port to 2525 so that no later test keeps the port of a server that is
		// now stopped.
		mailSender.setPort(2525);
		smtp.destroy();
		received.delete();
	}

	private String mails() throws Exception {
		// Polls for up to about 5 s until the log holds the end-of-message marker. It then reads
		// the whole log as UTF-8 and returns whatever is there, even if the marker never came.
		for (int i = 0; i < 50 && !new String(Files.readAllBytes(received.toPath())).contains("END MESSAGE"); i++) {
			Thread.sleep(100);
		}
		return new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void registersWithTheMailedCode() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(post("/sendCode.do").param("email", "reg1@example.com").session(session))
				.andExpect(jsonPath("$.success").value(true));
		// The session stores the address followed by the code, so cutting off the address's length
		// leaves the code.
		String code = ((String) session.getAttribute("escode")).substring("reg1@example.com".length());
		assertEquals(6, code.length());
		String mail = mails();
		assertTrue(mail.contains("reg1@example.com"));
		// The raw message is cut from the log after the MESSAGE FOLLOWS marker and parsed with no
		// mail session.
		javax.mail.internet.MimeMessage message = new javax.mail.internet.MimeMessage(null,
				new java.io.ByteArrayInputStream(mail.substring(mail.indexOf("MESSAGE FOLLOWS") + 27).getBytes(StandardCharsets.UTF_8)));
		assertEquals("TCE <tce@localhost>", message.getFrom()[0].toString());
		javax.mail.internet.MimeMultipart parts = (javax.mail.internet.MimeMultipart) message.getContent();
		// The text carrying the code is the first part of the first part, a multipart nested
		// inside the top-level one.
		String body = (String) ((javax.mail.internet.MimeMultipart) parts.getBodyPart(0).getContent()).getBodyPart(0).getContent();
		assertTrue(body.contains(code));

		// A wrong code is refused. The next call then finds no code in the session even though the
		// right code is given, so a failed attempt consumes the stored code.
		mvc.perform(post("/registerUser.do").param("email", "reg1@example.com").param("password", "p").param("ecode", "wrong").session(session))
				.andExpect(jsonPath("$.msg").value("验证码错误,请重新获取验证码！"));
		mvc.perform(post("/registerUser.do").param("email", "reg1@example.com").param("password", "p").param("ecode", code).session(session))
				.andExpect(jsonPath("$.msg").value("请获取验证码！"));
		// Puts the code back, since the failed attempt removed it.
		session.setAttribute("escode", "reg1@example.com" + code);
		mvc.perform(post("/registerUser.do").param("email", "reg1@example.com").param("password", "p").param("ecode", code).session(session))
				.andExpect(jsonPath("$.success").value(true));
		// The stored password is a hash, which Shiro's DefaultPasswordService must match against
		// the plain password p.
		assertTrue(new DefaultPasswordService().passwordsMatch("p", userTestDao.queryUserTestByEmail("reg1@example.com").getPassword()));
	}

	@Test
	public void registrationRefusesBadInput() throws Exception {
		// With no email parameter, sendCode answers the empty-address message.
		mvc.perform(post("/sendCode.do")).andExpect(jsonPath("$.msg").value("邮箱不能为空"));
		mvc.perform(post("/registerUser.do").param("email", "not-an-address"))
				.andExpect(jsonPath("$.msg").value("邮箱校验失败"));
		MockHttpSession session = new MockHttpSession();
		// Putting address plus code into the session lets registration run without the mail step.
		session.setAttribute("escode", "admin@localhost.cn" + "ABCDEF");
		mvc.perform(post("/registerUser.do").param("email", "admin@localhost.cn").param("ecode", "ABCDEF").session(session))
				.andExpect(jsonPath("$.success").value(true));
		// The first registration consumes the session code, so it is set again to reach the
		// duplicate-account check.
		session.setAttribute("escode", "admin@localhost.cn" + "ABCDEF");
		mvc.perform(post("/registerUser.do").param("email", "admin@localhost.cn").param("ecode", "ABCDEF").session(session))
				.andExpect(jsonPath("$.msg").value("email 帐号已经存在"));
	}
}
