/*
 * Drives the AppCenter screen as user 10001 after Welcome has run. Each test opens it through
 * open, which waits for the start-up update dialog. The tests then press views and dialog buttons
 * and read results back from the grid, the app database, the next started activity and the latest
 * dialog. Downloads are checked by waiting for the install intent and looking at the file it
 * points to.
 */
package com.example.scalcontact.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.R;
import com.example.scalcontact.dao.AppDBHelper;
import com.example.scalcontact.model.AppInfo;
import com.example.scalcontact.tool.AppListXmlParse;
import com.example.scalcontact.tool.WebServiceRequest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppCenterTest extends AppTestCase {
	private ActivityController<AppCenter> c;
	private AppCenter center;
	private GridView grid;

	/** Logs 10001 in, optionally adds the stand-in's apps, opens the center and sees its start-up update check. */
	private void open(boolean apps) throws Exception {
		saveLogin("10001", "123456");
		startWelcome();
		if (apps) {
			AppDBHelper db = new AppDBHelper(app());
			// Fills the installed-app table from the server's app list, which gives the grid three
			// extra apps.
			for (AppInfo a : AppListXmlParse.getAppList(WebServiceRequest.GetAppList(""))) {
				db.insertAppInfo(a);
			}
		}
		c = Robolectric.buildActivity(AppCenter.class).setup();
		center = c.get();
		grid = center.findViewById(R.id.gridview);
		// The dialog comes from a request made off the main thread, so the looper is idled until
		// the dialog appears.
		waitFor(() -> latestDialog() != null);
		assertEquals("办公助手软件有新版本，建议在Wifi环境中进行更新！", dialogMessage());
	}

	/**
	 * Lets pending layout run, then joins the given TextViews of each child in order, each
	 * followed by a comma.
	 */
	private static String texts(AdapterView<?> v, int... ids) {
		idle(100);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getChildCount(); i++) {
			for (int id : ids) {
				b.append(((TextView) v.getChildAt(i).findViewById(id)).getText()).append(',');
			}
		}
		return b.toString();
	}

	private void click(int id) {
		center.findViewById(id).performClick();
	}

	private void clickItem(int position) {
		// Takes the child at the same index as the position, which matches only while the grid's
		// first child shows position 0.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static void confirm() {
		latestDialog().getButton(BUTTON_POSITIVE).performClick();
		idle(10);
	}

	private static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the download to finish and the install of the downloaded package to be asked for. */
	private static void installAsked() throws Exception {
		// Peeks so the intent stays queued for next to take and check.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// A non-empty file shows the download wrote data before the install was asked for.
		assertTrue(new File(i.getData().getPath()).length() > 0);
	}

	@Test
	public void gridShowsAppsVersionAndTabsSwitchPages() throws Exception {
		open(true);
		// The three listed apps sit between the two fixed items and the trailing add item.
		assertEquals("通讯录,叮咚,工资查询,移动OA,生产数据,添加,", texts(grid, R.id.ItemText));
		assertEquals("version 1.0", ((TextView) center.findViewById(R.id.version_textview)).getText().toString());
		View apps = center.findViewById(R.id.appGridView), more = center.findViewById(R.id.morepage);
		click(R.id.moreView);
		assertEquals(View.GONE, apps.getVisibility());
		assertEquals(View.VISIBLE, more.getVisibility());
		click(R.id.appcenterView);
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void updateDownloadsAndAsksInstallSaysLatestOrShowsServerError() throws Exception {
		open(false);
		checkUpdate("办公助手有新版本，现在更新吗？");
		confirm();
		installAsked();
		PackageInfo p = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// The version code is changed in place, so the same check gets a different answer. With 2
		// the app is up to date, and with 0 the server's error text is shown.
		p.versionCode = 2;
		checkUpdate("您当前使用的是最新版本！");
		p.versionCode = 0;
		checkUpdate("版本号无效");
	}

	private void checkUpdate(String answer) throws Exception {
		String before = dialogMessage();
		click(R.id.more_b2);
		assertEquals(before, dialogMessage()); // the request runs off the main thread
		waitFor(() -> dialogMessage().equals(answer));
	}

	@Test
	public void logoutClearsLoginAndOpensLogin() throws Exception {
		open(false);
		click(R.id.more_b3);
		confirm();
		assertFalse(app().getSharedPreferences("LogState", 0).getBoolean("islogged", true));
		assertEquals(UserLogin.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void addingAnAppStoresItSavesItsIconAndShowsItInTheCenter() throws Exception {
		// Deleted first, so the file's length later proves that adding the app saved its icon.
		File icon = new File(AppCenter.ALBUM_PATH + "oa.png");
		icon.delete();
		open(false);
		// With no apps installed, position 2 is the add item, which opens the app list.
		clickItem(2);
		Intent add = next();
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, add).setup().get();
		AdapterView<?> rows = list.findViewById(R.id.app_list);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("工资查询,查询本人工资明细,移动OA,移动办公门户,生产数据,每日生产运行数据,",
				texts(rows, R.id.app_name, R.id.app_desc));
		rows.getChildAt(1).findViewById(R.id.app_add).performClick();
		assertEquals("移动OA", new AppDBHelper(app()).getInstaledAppList().get(0).getAppName());
		assertTrue(icon.length() > 0);
		c.pause().resume();
		// The grid shows the new app only after the pause and resume.
		assertEquals("通讯录,叮咚,移动OA,添加,", texts(grid, R.id.ItemText));
		AdapterView<?> again = Robolectric.buildActivity(AppListActivity.class, add).setup().get().findViewById(R.id.app_list);
		waitFor(() -> again.getAdapter() != null);
		// A second list leaves out the app just added.
		assertEquals("工资查询,生产数据,", texts(again, R.id.app_name));
	}

	@Test
	public void openingAppsStartsWebViewOrDownloadsAndLongPressRemoves() throws Exception {
		open(true);
		// Position 3 is 移动OA, which opens a web page instead of a package.
		clickItem(3);
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("移动OA", web.getStringExtra("webname"));
		assertEquals("http://127.0.0.1:8383/web/2", web.getStringExtra("weburl"));
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://127.0.0.1:8383/web/2", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		// Position 2 holds an app that isn't installed, so a download is offered.
		clickItem(2);
		assertEquals("应用未安装，下载安装应用？", dialogMessage());
		confirm();
		installAsked();
		// A long press on position 4 followed by confirming removes 生产数据 from the grid.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(4), 4, 4);
		confirm();
		assertEquals("通讯录,叮咚,工资查询,移动OA,添加,", texts(grid, R.id.ItemText));
	}
}
