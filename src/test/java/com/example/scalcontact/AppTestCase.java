package com.example.scalcontact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.DB.ChatMsgDB;
import com.example.scalcontact.activity.AppCenter;
import com.example.scalcontact.activity.Welcome;
import com.example.scalcontact.model.Encrypt;
import com.example.scalcontact.tool.SocketUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs each test on a fresh app; the stand-in servers of stubs/server answer on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetStatics() {
		// the app keeps these in static fields, which outlive one test's app
		ChatListDB.dbInstance = null;
		ChatMsgDB.dbInstance = null;
		AppCenter.FLAG = false;
		AppCenter.userMessageCount = null;
	}

	@After
	public void dropChat() {
		SocketUtil.offline();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app at Welcome, which copies the staff database; returns the screen it opens next. */
	protected static Intent startWelcome() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		idle(200);
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** What UserLogin saves once a user has logged in. */
	protected static void saveLogin(String cid, String password) {
		app().getSharedPreferences("MyUserInfo", 0).edit().putString("cid", cid)
				.putString("cltpwd", Encrypt.jiaMi(password, cid)).commit();
		app().getSharedPreferences("LogState", 0).edit().putBoolean("islogged", true).commit();
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds: the servers answer on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle(50);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		return String.valueOf(shadowOf(latestDialog()).getMessage());
	}
}
