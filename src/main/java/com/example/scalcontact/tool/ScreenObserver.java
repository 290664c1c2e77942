/*
 * Registers one receiver for the screen-on and screen-off broadcasts and forwards each one to the
 * current listener. A request also reports the present state once, right after registering, so the
 * listener starts from a known state. Stopping must follow a request on the same context, because
 * unregistering a receiver that was never registered throws.
 */
package com.example.scalcontact.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells its listener whether the screen is on, then when it goes on and off.
 */
public class ScreenObserver
{
	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			{
				mListener.onScreenOn();
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				mListener.onScreenOff();
			}
		}
	};

	public interface ScreenStateListener
	{
		void onScreenOn();

		void onScreenOff();
	}

	public ScreenObserver(Context context)
	{
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener)
	{
		// Set before registering, so the receiver never meets a null listener.
		mListener = listener;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
		if (((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isScreenOn())
		{
			mListener.onScreenOn();
		}
		else
		{
			mListener.onScreenOff();
		}
	}

	public void stopScreenStateUpdate()
	{
		mContext.unregisterReceiver(mReceiver);
	}
}
