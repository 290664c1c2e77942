/*
 * Opens the directory at its top-level units, read from the local database, and lets the user
 * drill down: a unit with sub-units opens the next unit list, one without opens its staff. When
 * the device is online, a worker thread sends the stored data versions to the web service and
 * posts to handler. On the main thread, handler starts the update flow only when the reply flags a
 * unit or staff change.
 */
package com.example.scalcontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ContactUpdateInfo;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.ContactUpdateXmlParse;
import com.example.scalcontact.tool.SysApplication;
import com.example.scalcontact.tool.UpdateDataManager;
import com.example.scalcontact.tool.WebServiceRequest;
import com.example.scalcontact.tool.connectionCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录首页：列出一级部门；有网络时检查员工数据更新
 */
public class OrganLevelOne extends Activity {

	private DBHelper dbHelper;
	private ContactUpdateInfo updateInfo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// updateInfo stays null when the request threw, and each flag must be the exact string
			// "true"; any other value skips the update.
			if (updateInfo != null && ("true".equals(updateInfo.getUpdateIPOrg()) || "true".equals(updateInfo.getUpdateEmp()))) {
				new UpdateDataManager(OrganLevelOne.this).checkUpdateInfo(updateInfo, dbHelper);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_activity);
		SysApplication.getInstance().addActivity(this);
		dbHelper = new DBHelper(getApplicationContext());
		((TextView) findViewById(R.id.last_name)).setText("通讯录");

		// Kept final so the click listener can map a row position back to its unit; the rows
		// follow this list's order because info is built from it in order.
		final List<Organ> list = dbHelper.getLevelOneOrgan();
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		for (Organ org : list) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("部门", org.getDepName());
			item.put("部门号", org.getDepNo());
			info.add(item);
		}
		ListView listView = (ListView) findViewById(R.id.lv);
		// Each map key binds to the view id at the same array index: "部门" to tv1, "部门号" to tv2.
		listView.setAdapter(new SimpleAdapter(this, info, R.layout.organ_list_item,
				new String[] {"部门", "部门号"}, new int[] {R.id.tv1, R.id.tv2}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String depNo = list.get(position).getDepNo();
				Intent intent = new Intent();
				intent.putExtra("depNo", depNo);
				//有子部门进入OrganLevelTwo，否则进入ContactActivity
				intent.setClass(OrganLevelOne.this,
						dbHelper.getNextLevelOrgan(depNo).size() == 0 ? ContactActivity.class : OrganLevelTwo.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Offline, the version check is skipped; the screen still works from the local database.
		if (new connectionCheck(this).isConnectingToInternet()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The versions are read on this worker thread and passed in the order
						// staff, units, IP; getAppVersion returns the staff data version.
						updateInfo = ContactUpdateXmlParse.getUpdateInfo(WebServiceRequest.check(
								dbHelper.getAppVersion(), dbHelper.getOrgVersion(), dbHelper.getIPVersion()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}
}
