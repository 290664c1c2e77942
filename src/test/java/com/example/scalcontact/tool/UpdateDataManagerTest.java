/*
 * Two Robolectric tests of the staff-data update. The first test logs in and opens OrganLevelOne,
 * then waits for the message that counts four updates and checks the stored rows and versions. It
 * then opens the activity again and expects no dialog once that second check has answered. The
 * second test points WebServiceRequest's static url at a local port and hands UpdateDataManager a
 * hand-built ContactUpdateInfo. It expects the download dialog to be closed and a failure message
 * to show.
 */
package com.example.scalcontact.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.activity.OrganLevelOne;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ContactUpdateInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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
		// After the download, the stored organisation, IP and app versions must be 6, 3 and 12, in
		// that order.
		assertEquals(List.of(6, 3, 12), List.of(db.getOrgVersion(), db.getIPVersion(), db.getAppVersion()));
		// Clears Robolectric's record of the first opening's alert dialog, so any dialog seen
		// afterwards comes from the second opening.
		ShadowAlertDialog.reset();
		OrganLevelOne again = Robolectric.buildActivity(OrganLevelOne.class).setup().get();
		// The field is only set once the second opening's check has returned, so polling it waits
		// for that answer instead of a fixed delay.
		waitFor(() -> ReflectionHelpers.getField(again, "updateInfo") != null);
		Thread.sleep(300); // the answer is then posted to the main looper
		idle(50);
		assertNull(latestDialog());
	}

	@Test
	public void aFailedDownloadClosesItsDialogAndSaysTheUpdateFailed() throws Exception {
		startWelcome();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ContactUpdateInfo info = new ContactUpdateInfo();
		info.setUpdateIPOrg("true");
		info.setUpdateEmp("false");
		info.setUpdateTotal(2);
		// The static endpoint is shared with later tests, so it is saved here and the finally
		// block puts it back even when an assertion fails.
		String url = ReflectionHelpers.getStaticField(WebServiceRequest.class, "url");
		ReflectionHelpers.setStaticField(WebServiceRequest.class, "url", "http://127.0.0.1:9//Service.asmx"); // nothing answers
		try {
			new UpdateDataManager(a).checkUpdateInfo(info, new DBHelper(app()));
			// Taken right after the call, before the failure message becomes the latest dialog.
			Dialog download = ShadowDialog.getLatestDialog();
			waitFor(() -> dialogMessage().equals("数据更新失败，请稍后再试！"));
			assertFalse(download.isShowing());
		} finally {
			ReflectionHelpers.setStaticField(WebServiceRequest.class, "url", url);
		}
	}
}
