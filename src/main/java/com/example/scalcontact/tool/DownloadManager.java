/*
 * Shows a non-cancelable horizontal progress dialog, then downloads the URL on a new thread into
 * the cache directory as appName.apk. Every UI change is posted back to the main looper through
 * the shared handler. On success the dialog is dismissed and an ACTION_VIEW intent with the
 * package-archive type is started for the file; on any exception the dialog is dismissed and a
 * failure toast is shown. The dialog is created before the thread starts, so every posted runnable
 * finds it set.
 */
package com.example.scalcontact.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app's package with a progress dialog, then asks the system to install it.
 */
public class DownloadManager
{
	private Context mContext;
	private String appName;
	private ProgressDialog dialog;
	/**
	 * Bound to the main looper so the download thread can update the dialog and start activities.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownloadManager(Context context, String appName)
	{
		this.mContext = context;
		this.appName = appName;
	}

	public void DownLoadUrl(final String url)
	{
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("正在下载" + appName);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final File file = new File(mContext.getCacheDir(), appName + ".apk");
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length, and the progress then stays at
					// 0.
					final int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n, count = 0;
					while ((n = is.read(buf)) > 0)
					{
						fos.write(buf, 0, n);
						count += n;
						// The 100L keeps the product in long, because count*100 in int would
						// overflow past about 21 MB. For example, 4096 of 8192 bytes gives 50.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						handler.post(new Runnable()
						{
							public void run()
							{
								dialog.setProgress(progress);
							}
						});
					}
					fos.close();
					is.close();
					handler.post(new Runnable()
					{
						public void run()
						{
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Lets the start succeed when mContext is not an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
					handler.post(new Runnable()
					{
						public void run()
						{
							dialog.dismiss();
							Toast.makeText(mContext, appName + "下载失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
