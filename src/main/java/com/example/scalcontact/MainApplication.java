/*
 * Application subclass that publishes its own instance and application context through static
 * fields and installs a crash handler when the process starts.
 */
package com.example.scalcontact;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.example.scalcontact.tool.CrashHandler;

public class MainApplication extends Application
{

	private static Context context;
	private static MainApplication mInstance;

	public static final String TAG = MainApplication.class.getSimpleName();

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate()
	{
		super.onCreate();
		mInstance = this;
		MainApplication.context = getApplicationContext();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

	}

	/**
	 * Returns null until onCreate has run, since mInstance is set only there.
	 */
	public static synchronized MainApplication getInstance()
	{
		return mInstance;
	}

}
