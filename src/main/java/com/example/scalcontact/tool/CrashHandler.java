/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It logs each crash
 * with the package and thread name, then passes it to the handler that was installed before.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.util.Log;

/**
 * The uncaught-exception handler: logs the crash, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler()
	{
	}

	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	public void init(Context context)
	{
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed keeps a repeated init from recording itself as the
		// previous handler, which would make uncaughtException call itself forever.
		if (current != this)
		{
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// context is set only by init, so init must run before any crash reaches here.
		Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
		// With no earlier handler the crash is only logged.
		if (defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
