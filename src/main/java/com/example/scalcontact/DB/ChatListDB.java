/*
 * Keeps a per-table list of conversations in the "chatlist" database, with one row per sender
 * keyed by fromID. Each instance maps its name to a table prefixed with "t_". The open database
 * handle is a static field shared by every instance of this class. A caller must open it with
 * openDatabase or openDatabaseForService before any read or write, because every other method uses
 * dbInstance directly. Writes and reads re-run the create-table statement first, so a new table
 * name works without a separate setup step.
 */
package com.example.scalcontact.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.MyDBHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatListDB
{
	/**
	 * Static, so opening the handle through one instance makes it available to all instances,
	 * whatever table they name.
	 */
	public static SQLiteDatabase dbInstance;
	public static final String DB_DBNAME = "chatlist";
	public static final int VERSION = 1;
	private MyDBHelper myDBHelper;
	public String tableSQL = null;
	private Context context;
	private String tablename;

	/**
	 * For tabname "abc" the table is t_abc. The name goes into the SQL text as given, so it must
	 * be a valid SQLite identifier.
	 */
	public ChatListDB(Context contxt, String tabname)
	{
		context = contxt;
		tablename = "t_" + tabname;
		tableSQL = "create table if not exists " + tablename + " (fromID text primary key , fromName text,msgContent text,date text,F1 text,F2 text);";
	}

	/**
	 * Always builds a new helper and replaces dbInstance, even if a handle is already open. The
	 * cipher libraries are loaded first.
	 */
	public void openDatabaseForService()
	{
		net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
		myDBHelper = new MyDBHelper(context, DB_DBNAME, VERSION, tableSQL);
		dbInstance = myDBHelper.getReadableDatabase();
	}

	public void closeDatabaseForService()
	{
		myDBHelper.close();
		// The static handle is closed now, so the next openDatabase must open it again.
		dbInstance = null;
	}

	/**
	 * Does nothing while a handle is open, so repeated calls keep the existing handle.
	 */
	public void openDatabase()
	{
		if (dbInstance == null)
		{
			myDBHelper = new MyDBHelper(context, DB_DBNAME, VERSION, tableSQL);
			dbInstance = myDBHelper.getWritableDatabase();
		}
	}

	/**
	 * Because fromID is the primary key, "insert or replace" leaves one row per sender. A second
	 * message from the same fromID overwrites that row's name, content and date.
	 */
	public void replaceChatList(ChatListEntity chatListEntity)
	{
		System.out.println("创建数据库");
		Log.i("create table:", tableSQL);
		dbInstance.execSQL(tableSQL);
		try
		{
			String msg = chatListEntity.getMsgContent();
			String sql = " insert or replace into " + tablename + "(fromID, fromName, msgContent, date, F1, F2) values (?,?,?,?,?,?) ";
			// An unset field is stored as NULL.
			dbInstance.execSQL(sql, new Object[] { chatListEntity.getFromID(), chatListEntity.getFromName(),
					msg, chatListEntity.getDate(), chatListEntity.getF1(),
					chatListEntity.getF2() });
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The flag is bound as text, and SQLite's integer affinity on the state column stores numeric
	 * text such as "1" as the integer 1. Repeated calls for one usercid overwrite the previous
	 * state.
	 */
	public void updateChatState(String usercid, int flag)
	{
		dbInstance.execSQL("create table if not exists t_chatstate  (usercid text primary key,state int) ;");
		try
		{
			String sql = " insert or replace into t_chatstate (usercid,state) values (?,?) ";
			dbInstance.execSQL(sql, new Object[] { String.valueOf(usercid), String.valueOf(flag) });
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no row exists for usercid. Since usercid is the primary key, at most one row
	 * matches, so the loop reads at most once.
	 */
	public int getChatState(String usercid)
	{
		dbInstance.execSQL("create table if not exists t_chatstate  (usercid text primary key,state int) ;");
		int state = 0;
		String sql = "select state from t_chatstate where usercid = ? ";
		Cursor cursor = dbInstance.rawQuery(sql, new String[] { String.valueOf(usercid) });
		while (cursor.moveToNext())
		{
			state = cursor.getInt(cursor.getColumnIndex("state"));
		}
		cursor.close();
		return state;
	}

	public void deleteChatItem(ChatListEntity chatListEntity)
	{
		try
		{
			String sql = "delete from " + tablename + " where fromID = ?";
			Log.i("ChatListDB",tablename);
			dbInstance.execSQL(sql, new Object[] { String.valueOf(chatListEntity.getFromID()) });
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	public void deleteAllChatItem()
	{
		try
		{
			String sql = "delete from " + tablename + " ";
			Log.i("ChatListDB",tablename);
			dbInstance.execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Date is a text column, so "desc" compares strings, and the newest-first order holds only
	 * when dates are written in a sortable format. At most 100 rows come back.
	 */
	public List<ChatListEntity> getChatList()
	{

		System.out.println("创建数据库");
		Log.i("create table:", tableSQL);
		dbInstance.execSQL(tableSQL);

		List<ChatListEntity> chatlist = new ArrayList<ChatListEntity>();

		String sql = "select * from " + tablename + " order by date desc limit 100 ";
		Cursor cursor = dbInstance.rawQuery(sql, null);

		while (cursor.moveToNext())
		{
			ChatListEntity chatListEntity = new ChatListEntity();
			chatListEntity.setFromID(cursor.getString(cursor.getColumnIndex("fromID")));
			chatListEntity.setFromName(cursor.getString(cursor.getColumnIndex("fromName")));
			chatListEntity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
			chatListEntity.setDate(cursor.getString(cursor.getColumnIndex("date")));
			chatListEntity.setF1(cursor.getString(cursor.getColumnIndex("F1")));
			chatListEntity.setF2(cursor.getString(cursor.getColumnIndex("F2")));
			chatlist.add(chatListEntity);
		}
		cursor.close();

		return chatlist;
	}

	/**
	 * Works on the fixed table t_appinfo rather than this instance's table. Unlike the other
	 * deletes, it lets a SQLException reach the caller.
	 */
	public void deleteAppInfo(String packageName)
	{
		String sql = "delete from t_appinfo where PackageName = ? ";
		dbInstance.execSQL(sql, new Object[] { String.valueOf(packageName) });
	}

}
