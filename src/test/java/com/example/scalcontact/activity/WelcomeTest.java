/*
 * Tests the start screen. A first start fills the staff database, starts the push service with a
 * RESET command and opens login. With saved credentials it opens the app centre, or login when the
 * saved password is refused.
 */
package com.example.scalcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.service.OnlineService;

import org.junit.Test;

public class WelcomeTest extends AppTestCase {

	@Test
	public void firstStartCopiesTheStaffDatabaseStartsPushAndOpensLogin() {
		Intent next = startWelcome();
		assertEquals(UserLogin.class.getName(), next.getComponent().getClassName());
		// A non-empty database file shows that the staff data was written on first start.
		assertTrue(app().getDatabasePath("contact").length() > 0);
		Intent push = shadowOf(app()).getNextStartedService();
		assertEquals(OnlineService.class.getName(), push.getComponent().getClassName());
		assertEquals("RESET", push.getStringExtra("CMD"));
	}

	@Test
	public void savedLoginOpensAppCenterOrLoginWhenRefused() {
		// saveLogin stores credentials before the screen starts. The first pair is accepted, and
		// the second, with another password for the same work number, is refused.
		saveLogin("10001", "123456");
		assertEquals(AppCenter.class.getName(), startWelcome().getComponent().getClassName());
		saveLogin("10001", "654321");
		assertEquals(UserLogin.class.getName(), startWelcome().getComponent().getClassName());
	}
}
