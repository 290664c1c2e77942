/*
 * Checks two things: that application start installs CrashHandler as the default
 * uncaught-exception handler, and that it passes crashes on to whichever handler was the default
 * before it.
 */
package com.example.scalcontact.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.scalcontact.AppTestCase;

import org.junit.Test;

public class CrashHandlerTest extends AppTestCase {

	@Test
	public void installedAtStartAndHandsCrashesOnToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(h instanceof CrashHandler);
		Throwable[] got = new Throwable[1];
		// A recording handler becomes the default so that a fresh onCreate wraps it. got is an
		// array so that the lambda can write into it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
		try {
			app().onCreate();
			// onCreate puts back the same CrashHandler instance, and the thread's exception still
			// reaches the recording handler behind it.
			assertSame(h, Thread.getDefaultUncaughtExceptionHandler());
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			t.start();
			t.join();
			assertEquals("boom", got[0].getMessage());
		} finally {
			// The default is reset and onCreate runs again, so later tests see CrashHandler
			// installed with no recording handler behind it.
			Thread.setDefaultUncaughtExceptionHandler(null);
			app().onCreate();
		}
	}
}
