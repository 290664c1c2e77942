/*
 * Tests the incoming-call service. Once started it runs in the foreground and shows an overlay
 * card with the caller's name, units and title while a known number rings, then removes the card
 * on idle. Both a mobile number and an office number match a caller. A caller in a first-level
 * unit shows one unit level, and an unknown number shows nothing.
 */
package com.example.scalcontact.activity;

import static com.example.scalcontact.activity.EmployeeDetailTest.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.telephony.TelephonyManager;

import com.example.scalcontact.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

public class PhoneListenerServiceTest extends AppTestCase {

	@Test
	public void aKnownCallerRingingShowsNameUnitsAndTitleUntilIdle() {
		startWelcome();
		Service s = Robolectric.buildService(PhoneListenerService.class).create().startCommand(0, 1).get();
		assertNotEquals(0, shadowOf(s).getLastForegroundNotificationId()); // 0 would not make it a foreground service
		ShadowTelephonyManager tm = shadowOf(s.getSystemService(TelephonyManager.class));
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800010004");
		assertEquals("刘洋\n集团公司\n信息中心\n软件开发室\n工程师", overlay());
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(overlay());
		// The office number matches too. For a caller in a first-level unit the card lists only
		// that one unit level.
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "028-85000008");
		assertEquals("孙丽\n股份公司领导\n董事长", overlay());
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Returning to idle before the next ring makes sure the null below comes from the unknown
		// number, not from a leftover card.
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
		assertNull(overlay());
	}
}
