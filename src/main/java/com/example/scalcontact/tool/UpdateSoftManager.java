package com.example.scalcontact.tool;

import android.content.Context;

import com.example.scalcontact.R;

/**
 * Downloads the new version of this app, then asks the system to install it.
 */
public class UpdateSoftManager
{
	private Context mContext;

	public UpdateSoftManager(Context context)
	{
		this.mContext = context;
	}

	public void checkUpdateInfo(String url)
	{
		new DownloadManager(mContext, mContext.getString(R.string.app_name)).DownLoadUrl(url);
	}
}
