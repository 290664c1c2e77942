/*
 * Robolectric tests for the staff detail screen. They cover its fields, the message and call
 * buttons, the overlay shown while a call started from the screen is off-hook, saving a note, and
 * hiding the contact icons when a number is empty. overlay scans every view held by the shadow
 * window manager and returns the text of the first Button, which carries the caller card. open
 * builds the screen for an empNo extra, and click performs a click and pops the next started
 * intent.
 */
package com.example.scalcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ContactUpdateInfo;
import com.example.scalcontact.model.Employee;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class EmployeeDetailTest extends AppTestCase {

	/** The text of the call overlay window, or null when none is shown. */
	public static String overlay() {
		// The overlay is added straight to the window manager, not to an activity, so it can only
		// be found through the shadow of the window service.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof Button) {
				return ((Button) v).getText().toString();
			}
		}
		return null;
	}

	static Activity open(String cid) {
		return Robolectric.buildActivity(EmployeeDetail.class,
				new Intent(app(), EmployeeDetail.class).putExtra("empNo", cid)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsTheStaffMemberTextsCallsWithOverlayAndSavesANote() {
		startWelcome();
		Activity a = open("10006");
		// The seven texts are read in a fixed order: name, mobile, office phone, title, then the
		// three unit levels. Comparing them as one list shows every field when any of them
		// differs.
		assertEquals(List.of("杨帆", "13800010006", "028-85000006", "工程师/网络管理员", "集团公司", "信息中心", "网络运维室"),
				List.of(text(a, R.id.detail_name), text(a, R.id.detail_mobile), text(a, R.id.detail_office),
						text(a, R.id.detail_pos), text(a, R.id.detail_dep1), text(a, R.id.detail_dep2),
						text(a, R.id.detail_dep3)));
		Intent sms = click(a, R.id.imageView2);
		// Action and data are joined into one string so that a single assertion checks both.
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800010006", sms.getAction() + " " + sms.getData());
		Intent call = click(a, R.id.call_office1);
		// The first call icon dials the mobile number. The second icon, checked further down,
		// dials the office line.
		assertEquals("android.intent.action.CALL tel:13800010006", call.getAction() + " " + call.getData());
		TelephonyManager tm = a.getSystemService(TelephonyManager.class);
		// After the call intent, an off-hook state makes the screen show the overlay, and idle
		// removes it again.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The overlay stacks name, three unit levels and title on separate lines. It keeps only
		// the part of the screen's title before the slash.
		assertEquals("杨帆\n集团公司\n信息中心\n网络运维室\n工程师", overlay());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(overlay());
		// A second detail screen for the same employee starts a call and is then closed through
		// pause, stop and destroy. This checks that a destroyed screen stops reacting to call
		// state.
		ActivityController<EmployeeDetail> closed = Robolectric.buildActivity(EmployeeDetail.class, a.getIntent()).setup();
		click(closed.get(), R.id.call_office1);
		closed.pause().stop().destroy();
		TelephonyManager closedTm = closed.get().getSystemService(TelephonyManager.class);
		shadowOf(closedTm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(overlay()); // a closed detail no longer follows calls
		// Returning to idle leaves the shared telephony state clean before the remaining clicks on
		// the first screen.
		shadowOf(closedTm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("tel:028-85000006", click(a, R.id.call_office2).getDataString());
		((TextView) a.findViewById(R.id.detail_et)).setText("老同事");
		// Clicking but writes the typed note to the database, and the next line reads it back
		// through a fresh DBHelper.
		a.findViewById(R.id.but).performClick();
		assertEquals("老同事", new DBHelper(app()).getEmpByCid("10006").getComment());
		assertEquals("保存备注信息成功！", dialogMessage());
	}

	@Test
	public void hidesTheIconsOfAMissingOrHiddenNumber() {
		startWelcome();
		DBHelper db = new DBHelper(app());
		Employee e = db.getEmpByCid("10003");
		e.setName("赵一");
		// The employee is rewritten through the update path before the screen opens, so the screen
		// shows the record as writeUpdateData stored it, with an empty mobile.
		db.writeUpdateData(null, List.of(e), new ContactUpdateInfo());
		Activity a = open("10003");
		assertEquals("", text(a, R.id.detail_mobile));
		// All three icons are checked, including the office-call icon. INVISIBLE, not GONE, keeps
		// their space in the layout.
		for (int id : new int[] {R.id.imageView2, R.id.call_office1, R.id.call_office2}) {
			assertEquals(View.INVISIBLE, a.findViewById(id).getVisibility());
		}
		// An employee with an office number keeps the office-call icon visible, so the hiding
		// depends on the record, not on the screen.
		assertEquals(View.VISIBLE, open("10002").findViewById(R.id.call_office2).getVisibility());
	}
}
