package com.example.scalcontact.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.activity.OrganLevelOne;
import com.example.scalcontact.dao.DBHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class UpdateDataManagerTest extends AppTestCase {

	@Test
	public void openingTheDirectoryOnlineDownloadsAndWritesNewerStaffData() throws Exception {
		saveLogin("10001", "123456");
		startWelcome(); // logs in: the calls carry the user's header
		Robolectric.buildActivity(OrganLevelOne.class).setup();
		waitFor(() -> latestDialog() != null && dialogMessage().equals("本次共更新4数据！"));
		DBHelper db = new DBHelper(app());
		assertEquals("质量部", db.getOrganByDepNo("000027004").getDepName());
		assertEquals("郑浩", db.getEmpByCid("10011").getName());
		assertEquals("13900010006", db.getEmpByCid("10006").getMobile());
		assertEquals(List.of(6, 3, 12), List.of(db.getOrgVersion(), db.getIPVersion(), db.getAppVersion()));
		ShadowAlertDialog.reset();
		OrganLevelOne again = Robolectric.buildActivity(OrganLevelOne.class).setup().get();
		waitFor(() -> ReflectionHelpers.getField(again, "updateInfo") != null);
		Thread.sleep(300); // the answer is then posted to the main looper
		idle(50);
		assertNull(latestDialog());
	}
}
