/*
 * Lists the apps that the web service offers and lets the user add them one at a time. onCreate
 * starts a worker thread that joins the IDs of apps already added and sends them with the request.
 * The thread downloads each offered app's icon into icons in the same order, then posts to
 * handler, which sets AppAdapter on the main thread. apps and icons are parallel lists: index i of
 * each belongs to the same app, and add removes from both at once to keep them aligned.
 */
package com.example.scalcontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.AppDBHelper;
import com.example.scalcontact.model.AppInfo;
import com.example.scalcontact.tool.AppListXmlParse;
import com.example.scalcontact.tool.SysApplication;
import com.example.scalcontact.tool.WebServiceRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表：列出服务器提供的应用，添加到应用中心
 */
@SuppressLint("InflateParams")
public class AppListActivity extends Activity {

	private AppDBHelper appDBHelper;
	/**
	 * Replaced by the worker thread only after every icon has been downloaded, so the adapter
	 * never sees an app without its icon at the same index.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Icon bytes, indexed like apps; an entry is an empty or short array when its download failed.
	 */
	private List<byte[]> icons = new ArrayList<byte[]>();
	private ListView listView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread once the worker finishes, whether the request succeeded or
			// not; a failed request leaves apps as the initial empty list, so the toast shows.
			if (apps.isEmpty()) {
				Toast.makeText(AppListActivity.this, "没有可添加的应用", Toast.LENGTH_SHORT).show();
			}
			listView.setAdapter(new AppAdapter());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list_activity);
		SysApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.app_list);
		appDBHelper = new AppDBHelper(getApplicationContext());
		findViewById(R.id.app_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder ids = new StringBuilder();
				// Builds a comma-separated ID list with no leading comma: for IDs 3 and 7 the
				// first pass appends "" then 3, the second "," then 7, giving "3,7"; an empty
				// table gives "".
				for (AppInfo app : appDBHelper.getInstaledAppList()) {
					ids.append(ids.length() == 0 ? "" : ",").append(app.getAppID());
				}
				try {
					List<AppInfo> list = AppListXmlParse.getAppList(WebServiceRequest.GetAppList(ids.toString()));
					for (AppInfo app : list) {
						// Downloads run one after another on this worker thread, since network
						// access must stay off the main thread.
						icons.add(download(app.getPicUrl()));
					}
					apps = list;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent outside the try so the list is filled, or the empty-list toast shown, even
				// when the request throws.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Reads the whole stream in 4 KB chunks; any failure is only logged and the bytes read so far
	 * are returned, so a failed download yields a short or empty array rather than an exception.
	 */
	private static byte[] download(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream is = new URL(url).openStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	// 添加应用：保存图标到AppCenter读取的位置，写入数据库
	private void add(int position) {
		// Both removals use the same index so apps and icons stay aligned; the row disappears when
		// notifyDataSetChanged runs below.
		AppInfo app = apps.remove(position);
		byte[] icon = icons.remove(position);
		try {
			// The icon file takes the app's picture name under AppCenter.ALBUM_PATH; a write
			// failure is only logged and the app is still inserted.
			FileOutputStream fos = new FileOutputStream(AppCenter.ALBUM_PATH + app.getPicName());
			fos.write(icon);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Once inserted, the app's ID is among the installed IDs sent with the request the next
		// time this screen loads.
		appDBHelper.insertAppInfo(app);
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		Toast.makeText(this, app.getAppName() + "已添加", Toast.LENGTH_SHORT).show();
	}

	private class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AppListActivity.this).inflate(R.layout.app_list_item, null);
			}
			// getCount uses apps.size(), and icons holds at least that many entries, so position
			// is valid for both lists.
			AppInfo app = apps.get(position);
			byte[] icon = icons.get(position);
			((ImageView) convertView.findViewById(R.id.app_icon)).setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
			((TextView) convertView.findViewById(R.id.app_name)).setText(app.getAppName());
			((TextView) convertView.findViewById(R.id.app_desc)).setText(app.getDescription());
			// The listener is set again on every getView call, so after add shifts the rows each
			// click uses the row's current position rather than a stale one from a recycled view.
			convertView.findViewById(R.id.app_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					add(position);
				}
			});
			return convertView;
		}
	}
}
