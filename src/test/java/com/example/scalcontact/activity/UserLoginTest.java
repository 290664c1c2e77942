/*
 * Robolectric tests for the login screen against the web service. A correct work number and
 * password open the app centre and set the islogged flag. A wrong password, an empty field and an
 * unreachable server each show their own dialog and start nothing. login fills both fields and
 * clicks the button, and expect polls for the dialog text because the answer arrives later.
 */
package com.example.scalcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.R;
import com.example.scalcontact.tool.WebServiceRequest;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserLoginTest extends AppTestCase {
	/**
	 * JUnit makes a new instance for each test method, so this initializer builds a fresh screen
	 * for every test.
	 */
	private UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();

	private void login(String cid, String pwd) {
		((EditText) login.findViewById(R.id.etname)).setText(cid);
		((EditText) login.findViewById(R.id.etpwd)).setText(pwd);
		login.findViewById(R.id.bt_login).performClick();
	}

	private void expect(String message) throws Exception {
		waitFor(() -> message.equals(dialogMessage()));
	}

	@Test
	public void rightPasswordOpensAppCenterAndSavesLogin() throws Exception {
		login("10002", "222222");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(AppCenter.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app().getSharedPreferences("LogState", 0).getBoolean("islogged", false));
	}

	@Test
	public void wrongPasswordEmptyFieldAndDeadServerShowErrors() throws Exception {
		login("10002", "123456");
		expect("工号和密码不匹配！");
		login("10002", "");
		expect("工号和密码不能为空！");
		// The static url field of WebServiceRequest is swapped by reflection for the dead-server
		// case. It is restored in finally so that later tests use the normal address again.
		Field url = WebServiceRequest.class.getDeclaredField("url");
		url.setAccessible(true);
		Object old = url.get(null);
		// Binding port 0 takes a free port, and closing it straight away leaves that port with
		// nothing listening, so the connection fails.
		ServerSocket s = new ServerSocket(0);
		url.set(null, "http://127.0.0.1:" + s.getLocalPort() + "//Service.asmx");
		s.close();
		try {
			login("10002", "222222");
			expect("服务器连接失败！");
		} finally {
			url.set(null, old);
		}
		// None of the three failures started an activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
