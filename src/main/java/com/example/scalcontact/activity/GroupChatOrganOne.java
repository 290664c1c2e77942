/*
 * Lets the user start a group chat by picking from the top-level departments read from the
 * database. The static contactMap holds the selection and is shared with the department pages
 * opened from here. Setting the map to null signals that the selection was abandoned, and
 * GroupChatOrganTwo checks for this when it resumes. Complete opens GroupChat when the map holds
 * entries and otherwise closes the page, while cancel and the back key empty and null the map
 * before closing.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.ContactAdapter;
import com.example.scalcontact.tool.SysApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatOrganOne extends Activity {
	private ListView listView;
	private DBHelper dbHelper;
	// 一级部门列表
	private List<Organ> list;
	// contactMap保存要建立群组会话的用户列表
	public static Map<String, String> contactMap;
	/**
	 * Holds the latest instance, so the cancel button on GroupChatOrganTwo can close this page as
	 * well.
	 */
	public static GroupChatOrganOne INSTANCE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_organ_first);
		SysApplication.getInstance().addActivity(this);
		INSTANCE = this;
		contactMap = new HashMap<String, String>();
		listView = (ListView) findViewById(R.id.lv_organ);

		// 完成
		TextView complete = (TextView) findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected there is no chat to create, so the map is nulled and the
				// page closes instead of opening GroupChat.
				if (contactMap.size() == 0) {
					contactMap = null;
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(GroupChatOrganOne.this, GroupChat.class);
					startActivity(intent);
				}
			}
		});

		// 取消
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contactMap != null) {
					contactMap.clear();
					contactMap = null;
				}
				finish();
			}
		});

		dbHelper = new DBHelper(this.getApplicationContext());
		dbHelper.openDatabase();
		// 查询根组织部门 并去掉公司领导
		list = dbHelper.getLevelOneOrgan();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDepName().equals("公司领导")) {
				list.remove(i);
			}
		}

		ContactAdapter adapter = new ContactAdapter(this, list);
		listView.setAdapter(adapter);

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			/*
			 * 点击后显示子级部门
			 */
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Organ organ = list.get(position);
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				// 跳转页面时 将点击的checkbox设置为false
				checkbox.setChecked(false);
				Intent intent = new Intent();
				intent.setClass(GroupChatOrganOne.this, GroupChatOrganTwo.class);
				intent.putExtra("depNo", organ.getDepNo());
				// Opening a department drops it from the selection, so it is not kept as a whole
				// while the user picks inside it on the next page.
				if (contactMap.containsKey(organ.getDepNo())) {
					contactMap.remove(organ.getDepNo());
					Log.i("listener", contactMap.size() + "");
				}
				startActivity(intent);
			}
		};
		listView.setOnItemClickListener(listener);
	}

	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret;

	        // Only the first press of back acts here, and returning false after finish reports the
	        // key as not handled; held repeats go to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				contactMap.clear();
				contactMap = null;
	            this.finish();
	            ret = false;
	        } else {
	            ret = super.onKeyDown(keyCode, event);
	        }

	        return ret;
	    }
}
