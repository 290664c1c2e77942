/*
 * Robolectric tests for browsing the directory with no network: the first-level unit list, the
 * second- and third-level unit screens and the contact list. Each screen is checked for its rows
 * and for the activity and string extra that a row click starts. Setup runs the welcome flow and
 * then reports no active network, so every test starts offline. The helpers col, title and go are
 * shared. go asserts the started intent and builds the next screen from it, so a test walks the
 * tree by chaining go calls.
 */
package com.example.scalcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DirectoryTest extends AppTestCase {

	@Before
	public void offline() {
		startWelcome();
		// A null active network info makes the connectivity manager report no connection for every
		// test in this class.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/**
	 * Reads one column of a list view whose items are maps, taking the value under key for each
	 * row. The loop checks the adapter before counting, so a list with no adapter gives an empty
	 * list instead of failing.
	 */
	static List<Object> col(Activity a, int lv, String key) {
		List<Object> l = new ArrayList<>();
		ListView v = a.findViewById(lv);
		for (int i = 0; v.getAdapter() != null && i < v.getCount(); i++) {
			l.add(((Map<?, ?>) v.getItemAtPosition(i)).get(key));
		}
		return l;
	}

	/**
	 * These screens show their heading in the view with id last_name, so the title is read from
	 * there.
	 */
	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.last_name)).getText().toString();
	}

	/** Clicks a row, checks the screen and extra it opens, and opens that screen. */
	static Activity go(Activity a, int lv, int pos, Class<?> next, String key, String val) {
		((ListView) a.findViewById(lv)).performItemClick(null, pos, pos);
		// getNextStartedActivity removes the intent it returns, so each go call checks only the
		// start caused by its own click.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		assertEquals(val, i.getStringExtra(key));
		// For the employee detail screen only the intent is checked, and the calling activity
		// comes back unchanged. Other targets are built from the captured intent, so the extras
		// drive what they show.
		return next == EmployeeDetail.class ? a
				: Robolectric.buildActivity(next.asSubclass(Activity.class), i).setup().get();
	}

	@Test
	public void levelOneAndTwoListUnitsAndOpenTheRightScreen() {
		Activity one = Robolectric.buildActivity(OrganLevelOne.class).setup().get();
		// Rows follow the stored sort order: position 0 is the group, 1 the leaders' unit and 2
		// the base, as the later clicks rely on.
		assertEquals(List.of("集团公司", "股份公司领导", "维修基地"), col(one, R.id.lv, "部门"));
		Activity group = go(one, R.id.lv, 0, OrganLevelTwo.class, "depNo", "000001");
		assertEquals("集团公司", title(group));
		assertEquals(List.of("办公室", "信息中心"), col(group, R.id.lv1, "部门"));
		// On this second-level screen the staff block with id organEmp is hidden.
		assertEquals(View.GONE, group.findViewById(R.id.organEmp).getVisibility());
		go(group, R.id.lv1, 0, ContactActivity.class, "depNo", "000001002");
		// The first-level screen is clicked again. Because go consumes each started intent, the
		// earlier clicks do not get in the way.
		Activity base = go(one, R.id.lv, 2, OrganLevelTwo.class, "depNo", "000027");
		assertEquals(List.of("机务部", "航材部"), col(base, R.id.lv1, "部门"));
		// A unit with no sub-units opens the contact list directly instead of a second-level
		// screen, and still passes its own depNo.
		Activity leaders = go(one, R.id.lv, 1, ContactActivity.class, "depNo", "000024");
		assertEquals("股份公司领导", title(leaders));
		assertEquals(List.of("孙丽"), col(leaders, R.id.lv, "姓名"));
		go(leaders, R.id.lv, 0, EmployeeDetail.class, "empNo", "10008");
	}

	@Test
	public void levelThreeAndContactListListSubUnitsAndStaff() {
		Activity group = go(Robolectric.buildActivity(OrganLevelOne.class).setup().get(), R.id.lv, 0,
				OrganLevelTwo.class, "depNo", "000001");
		Activity top = go(group, R.id.lv1, 1, OrganLevelThree.class, "depNo", "000001003");
		assertEquals("信息中心", title(top));
		assertEquals(List.of("软件开发室", "网络运维室"), col(top, R.id.lv1, "部门"));
		assertEquals(List.of("赵磊"), col(top, R.id.lv2, "姓名"));
		go(top, R.id.lv2, 0, EmployeeDetail.class, "empNo", "10007");
		Activity dev = go(top, R.id.lv1, 0, ContactActivity.class, "depNo", "000001003001");
		assertEquals("软件开发室", title(dev));
		assertEquals(List.of("刘洋", "陈静"), col(dev, R.id.lv, "姓名"));
		go(dev, R.id.lv, 1, EmployeeDetail.class, "empNo", "10005");
		Intent lead = new Intent(app(), ContactActivity.class).putExtra("depNo", "000001001");
		assertEquals("集团公司领导", title(Robolectric.buildActivity(ContactActivity.class, lead).setup().get()));
	}
}
