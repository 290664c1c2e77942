/*
 * Opens a SQLite database by name and builds its schema by running one SQL statement when the file
 * is first created.
 */
package com.example.scalcontact.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database dbName and runs tableSQL when it is created.
 */
public class MyDBHelper extends SQLiteOpenHelper
{
	private String tableSQL;

	public MyDBHelper(Context context, String dbName, int version, String tableSQL)
	{
		super(context, dbName, null, version);
		this.tableSQL = tableSQL;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(tableSQL);
	}

	/**
	 * Empty, so raising the version runs no statements and the existing tables stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
