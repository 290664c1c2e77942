/*
 * Tests the push service end to end. The RESET intent from the welcome flow connects the service
 * to the push server. A 0x20 message pushed to the device's uuid appears as a notification that
 * opens the welcome screen, and the sent and received packet counters each reach 1. A TOAST
 * command then shows its text. push sends one message using the server address, port and uuid that
 * the service saved in its shared preferences.
 */
package com.example.scalcontact.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.activity.Welcome;
import com.example.scalcontact.model.Params;
import com.example.scalcontact.tool.StringUtil;

import org.ddpush.im.v1.client.appserver.Pusher;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class OnlineServiceTest extends AppTestCase {

	@Test
	public void resetConnectsToThePushServerAndPushesShowAsNotifications() throws Exception {
		startWelcome();
		// The intent queued by the welcome flow is reused, so the service starts with the same
		// RESET command the app sends.
		Intent reset = shadowOf(app()).getNextStartedService();
		ServiceController<OnlineService> service = Robolectric.buildService(OnlineService.class, reset).create().startCommand(0, 1);
		SharedPreferences sp = app().getSharedPreferences(Params.DEFAULT_PRE_NAME, 0);
		// the server knows the device once its uuid has arrived: until then a push answers 0
		waitFor(() -> push(sp, "明日停机检查"));
		NotificationManager nm = app().getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("明日停机检查", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification opens its screen through a pending intent whose saved intent targets
		// the welcome screen.
		assertEquals(Welcome.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("1", sp.getString(Params.SENT_PKGS, null));
		assertEquals("1", sp.getString(Params.RECEIVE_PKGS, null));
		// withIntent replaces the controller's intent, so the second start delivers a TOAST
		// command with its text.
		service.withIntent(new Intent().putExtra("CMD", "TOAST").putExtra("TEXT", "自定义信息发送成功")).startCommand(0, 2);
		assertEquals("自定义信息发送成功", ShadowToast.getTextOfLatestToast());
		service.destroy();
	}

	private static boolean push(SharedPreferences sp, String text) throws Exception {
		// The address, port and uuid all come from preferences the service wrote. The port is
		// stored as a string and parsed here.
		Pusher p = new Pusher(sp.getString(Params.SERVER_IP, null), Integer.parseInt(sp.getString(Params.PUSH_PORT, null)), 5000);
		try {
			// The stored uuid string is turned into bytes by uuidToBytes, and the text is sent as
			// UTF-8 bytes.
			return p.push0x20Message(StringUtil.uuidToBytes(sp.getString(Params.USER_NAME, null)), text.getBytes("UTF-8"));
		} finally {
			// Closing in finally releases the connection even when the push throws.
			p.close();
		}
	}
}
