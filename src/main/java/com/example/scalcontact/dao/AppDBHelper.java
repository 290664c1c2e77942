/*
 * Stores the apps added to the app center in a private SQLite database named "appinfo", created
 * through MyDBHelper with TABLE_SQL on first open. Each public method opens the connection lazily,
 * so callers need no setup; close drops it and the next call reopens.
 */
package com.example.scalcontact.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.scalcontact.model.AppInfo;
import com.example.scalcontact.model.MyDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps added to the app center, kept in the table t_appinfo in the order they were added.
 */
public class AppDBHelper
{
	private static final String TABLE_SQL = "create table if not exists t_appinfo (ID INTEGER primary key autoincrement,"
			+ " AppID text, AppName text, Type text, PackageName text, AndroidDownloadUrl text, PicUrl text, PicName text,"
			+ " Description text, AppVersion text, AndroidVersion text, Status text, F1 text, F2 text);";
	/**
	 * This order fixes both the cursor indexes 0 to 12 read in getInstaledAppList and the
	 * placeholder order in insertAppInfo; keep all three in step when adding a column.
	 */
	private static final String COLUMNS = "AppID, AppName, Type, PackageName, AndroidDownloadUrl, PicUrl, PicName,"
			+ " Description, AppVersion, AndroidVersion, Status, F1, F2";
	private Context context;
	private SQLiteDatabase db;

	public AppDBHelper(Context context)
	{
		this.context = context;
	}

	public void openDatabase()
	{
		if (db == null)
		{
			// getWritableDatabase creates the file and runs TABLE_SQL the first time, at version
			// 1.
			db = new MyDBHelper(context, "appinfo", 1, TABLE_SQL).getWritableDatabase();
		}
	}

	public void close()
	{
		if (db != null)
		{
			db.close();
			// Reset to null so the next openDatabase call reopens the database.
			db = null;
		}
	}

	public List<AppInfo> getInstaledAppList()
	{
		openDatabase();
		List<AppInfo> list = new ArrayList<AppInfo>();
		// ID is autoincrement, so ordering by it returns apps in the order they were inserted.
		Cursor c = db.rawQuery("select " + COLUMNS + " from t_appinfo order by ID", null);
		while (c.moveToNext())
		{
			AppInfo app = new AppInfo();
			app.setAppID(c.getString(0));
			app.setAppName(c.getString(1));
			app.setType(c.getString(2));
			app.setPackageName(c.getString(3));
			app.setAndroidDownloadUrl(c.getString(4));
			app.setPicUrl(c.getString(5));
			app.setPicName(c.getString(6));
			app.setDescription(c.getString(7));
			app.setAppVersion(c.getString(8));
			app.setAndroidVersion(c.getString(9));
			app.setStatus(c.getString(10));
			app.setF1(c.getString(11));
			app.setF2(c.getString(12));
			list.add(app);
		}
		c.close();
		return list;
	}

	public void insertAppInfo(AppInfo app)
	{
		openDatabase();
		// The values follow COLUMNS order; the ID column is filled by autoincrement.
		db.execSQL("insert into t_appinfo (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { app.getAppID(), app.getAppName(), app.getType(), app.getPackageName(), app.getAndroidDownloadUrl(),
						app.getPicUrl(), app.getPicName(), app.getDescription(), app.getAppVersion(), app.getAndroidVersion(),
						app.getStatus(), app.getF1(), app.getF2() });
	}

	public void deleteAppInfo(String packageName)
	{
		openDatabase();
		// Removes every row with that package name, not just one.
		db.execSQL("delete from t_appinfo where PackageName = ?", new Object[] { packageName });
	}
}
