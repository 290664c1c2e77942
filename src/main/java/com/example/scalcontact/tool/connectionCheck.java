/*
 * Answers true only when the connectivity service exists and reports an active network that is
 * connected; anything else gives false.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class connectionCheck
{
	private Context context;

	public connectionCheck(Context context)
	{
		this.context = context;
	}

	public boolean isConnectingToInternet()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
