/*
 * Runs plain unit tests with no Spring context. One test registers sessions under a single user id
 * with SessionListener and watches the earlier session get invalidated. The other feeds NumUtil's
 * percentage, division and average helpers a zero divisor and checks that each returns a zero
 * result instead of failing.
 */
package com.ixvavex.tce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.common.bean.SessionListener;
import com.fenrovex.file.upload.process.NumUtil;

import java.math.BigDecimal;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The framework's session tracking (one session per user id) and its number helpers' zero cases.
 */
public class FrameworkTest {

	@Test
	public void oneSessionPerUser() {
		SessionListener listener = new SessionListener();
		MockHttpSession first = new MockHttpSession();
		listener.addSession(first, "fw-user");
		// Registering the same session again under the same id must leave it valid, because it is
		// the session being kept.
		listener.addSession(first, "fw-user");
		assertFalse("the session that sets its own id again stays", first.isInvalid());
		MockHttpSession second = new MockHttpSession();
		listener.addSession(second, "fw-user");
		// A second, different session under the same id invalidates the first one.
		assertTrue(first.isInvalid());
		// loginUser is a static map keyed by session and outlives this test. Removing the entry
		// checks its mapping and also takes it out of the shared map.
		assertEquals("fw-user", SessionListener.loginUser.remove(second));
	}

	@Test
	public void zeroWithAScaleIsZero() {
		// A scale of 2 makes this zero unequal to BigDecimal.ZERO under equals(). The helpers must
		// still treat it as zero.
		BigDecimal zero = new BigDecimal("0.00");
		assertEquals("0.00%", NumUtil.getPercent(5, zero));
		assertEquals("0", NumUtil.divideNumber(3, zero));
		assertEquals(0, NumUtil.averageNumber(3, 0.0));
	}
}
