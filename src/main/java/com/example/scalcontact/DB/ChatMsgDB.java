/*
 * Stores the message history of one conversation per table in the "chatrecord" database, appending
 * each message as a new row with an autoincrement ID. As in the list store, the open handle is a
 * static field shared by all instances of this class. openDatabase or openDatabaseForService must
 * therefore run before inserts, reads or the drop. Inserting and reading recreate the table if it
 * is missing, which lets a conversation removed by deleteChatting start again empty.
 */
package com.example.scalcontact.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.scalcontact.model.ChatMsgEntity;
import com.example.scalcontact.model.MyDBHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgDB
{

	/**
	 * Separate from ChatListDB's handle, so closing one class's handle leaves the other open.
	 */
	public static SQLiteDatabase dbInstance;
	public static final String DB_DBNAME = "chatrecord";
	public static final int VERSION = 1;
	private MyDBHelper myDBHelper;
	public String tableSQL = null;
	private Context context;
	private String tablename;

	/**
	 * ID follows insertion order, and getChatList sorts by it rather than by the text date column.
	 */
	public ChatMsgDB(Context contxt, String tabname)
	{
		context = contxt;
		tablename = "t_" + tabname;
		tableSQL = "create table if not exists " + tablename
				+ " (ID INTEGER primary key autoincrement,isComMeg text,fromID text,fromName text,toID text,toName text,messageType text,message text,date text,F1 text,F2 text);";
	}

	/**
	 * Replaces the shared handle unconditionally, so any handle opened earlier by openDatabase is
	 * no longer referenced here.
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

	public void openDatabase()
	{
		if (dbInstance == null)
		{
			myDBHelper = new MyDBHelper(context, DB_DBNAME, VERSION, tableSQL);
			dbInstance = myDBHelper.getWritableDatabase();
		}

	}

	/**
	 * Never replaces a row: storing the same message twice yields two rows with different IDs.
	 */
	public void insertChatInfo(ChatMsgEntity chatMsgEntity)
	{
		try
		{
			System.out.println("创建数据库");
			Log.i("create table:", tableSQL);
			dbInstance.execSQL(tableSQL);
			System.out.println("打开表名：" + tablename);
			String msg = chatMsgEntity.getMessage();
			String sql = "insert into " + tablename
					+ " (isComMeg, fromID, fromName, toID, toName, messageType,message, date, F1, F2) values (?,?,?,?,?,?,?,?,?,?) ";
			// An unset field is stored as NULL.
			dbInstance.execSQL(sql, new Object[] { chatMsgEntity.getIsComMeg(), chatMsgEntity.getFromID(),
					chatMsgEntity.getFromName(), chatMsgEntity.getToID(), chatMsgEntity.getToName(),
					chatMsgEntity.getMessageType(), msg, chatMsgEntity.getDate(),
					chatMsgEntity.getF1(), chatMsgEntity.getF2() });
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * With IDs 1 to 150 stored, the inner query takes 150 down to 51 and the outer one returns 51
	 * to 150. With fewer than 100 rows, all of them are returned.
	 */
	public List<ChatMsgEntity> getChatList()
	{

		List<ChatMsgEntity> chatlist = new ArrayList<ChatMsgEntity>();
		System.out.println("创建数据库");
		Log.i("create table:", tableSQL);
		dbInstance.execSQL(tableSQL);
		System.out.println("打开表名：" + tablename);
		// The newest 100 messages, oldest first.
		String sql = "select * from (select * from " + tablename + " order by ID desc limit 100) order by ID ";
		Cursor cursor = dbInstance.rawQuery(sql, null);

		while (cursor.moveToNext())
		{
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setIsComMeg(cursor.getString(cursor.getColumnIndex("isComMeg")));
			chatMsgEntity.setFromID(cursor.getString(cursor.getColumnIndex("fromID")));
			chatMsgEntity.setFromName(cursor.getString(cursor.getColumnIndex("fromName")));
			chatMsgEntity.setToID(cursor.getString(cursor.getColumnIndex("toID")));
			chatMsgEntity.setToName(cursor.getString(cursor.getColumnIndex("toName")));
			chatMsgEntity.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
			chatMsgEntity.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			chatMsgEntity.setDate(cursor.getString(cursor.getColumnIndex("date")));
			chatMsgEntity.setF1(cursor.getString(cursor.getColumnIndex("F1")));
			chatMsgEntity.setF2(cursor.getString(cursor.getColumnIndex("F2")));

			chatlist.add(chatMsgEntity);

		}

		cursor.close();


		return chatlist;

	}

	/**
	 * Drops the whole table, not just its rows, and a later insert or read recreates it empty. If
	 * the table was never created, the resulting SQLException is caught and printed.
	 */
	public void deleteChatting()
	{
		try
		{
			String sql = "drop table " + tablename + " ";
			Log.i("ChatListDB-Msg", tablename);
			dbInstance.execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

}
