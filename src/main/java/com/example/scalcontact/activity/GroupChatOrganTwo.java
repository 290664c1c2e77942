/*
 * Shows one department from the group-chat picker: its name, its child departments in one list and
 * its employees in a second, both inside a scroll view. Tapping a child department opens another
 * copy of this page if that child has children of its own, or GroupChatContact if it has none, so
 * one page stacks per level. The selection lives in GroupChatOrganOne.contactMap. Cancel clears
 * and nulls the map and closes the first page too, and each copy that resumes and finds the map
 * null closes, so the stack unwinds.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.ContactAdapter;
import com.example.scalcontact.tool.SysApplication;

import java.util.List;

public class GroupChatOrganTwo extends Activity {

	public static GroupChatOrganTwo INSTANCE;
	private ListView listView1, listView2;
	private DBHelper dbHelper;
	private String depNo;
	List<Organ> list;
	// 查询组织的员工
	List<Employee> empList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_organ_second);
		SysApplication.getInstance().addActivity(this);
		INSTANCE = this;
		listView1 = (ListView) findViewById(R.id.lv1);
		listView2 = (ListView) findViewById(R.id.lv2);
		// 部门名称
		TextView depName = (TextView) findViewById(R.id.last_name);
		// 取消按钮
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GroupChatOrganOne.contactMap != null) {
					GroupChatOrganOne.contactMap.clear();
					GroupChatOrganOne.contactMap = null;
				}
				if (GroupChatOrganOne.INSTANCE != null) {
					GroupChatOrganOne.INSTANCE.finish();
				}
				finish();
			}
		});

		ScrollView mScrollView = (ScrollView) findViewById(R.id.org_con_scroll);
		// Starts the outer scroll view at the top of the page.
		mScrollView.smoothScrollTo(0, 0);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			depNo = extras.getString("depNo");
		}
		dbHelper = new DBHelper(this.getApplicationContext());
		dbHelper.openDatabase();
		Organ organ = dbHelper.getOrganByDepNo(depNo);
		depName.setText(organ.getDepName());
		// 查询下级部门 如没有下级则显示该部门人员
		final List<Organ> list = dbHelper.getNextLevelOrgan(depNo);
		// INVISIBLE still reserves space, so the title and list are also given zero height to
		// collapse the empty section.
		if (list.size() == 0) {
			// 下级组织标题页面不显示
			TextView tv = (TextView) findViewById(R.id.o_tv2);
			tv.setVisibility(View.INVISIBLE);
			listView1.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = 0;
			tv.setLayoutParams(params);
			ViewGroup.LayoutParams params1 = listView1.getLayoutParams();
			params1.height = 0;
			listView1.setLayoutParams(params1);
		} else {
			ContactAdapter adapter = new ContactAdapter(this, list);
			listView1.setAdapter(adapter);
			setPullLvHeight(listView1);
		}
		// The listener reads the final local list declared above, which hides the list field of
		// the same name.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			/* 
			* 列表条目点击事件监听
			*/
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				Organ organ = list.get(position);
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				// 跳转页面时 将点击的checkbox设置为false
				checkbox.setChecked(false);
				// 如果要点击的部门已经在待选列表中移除该部门
				if (GroupChatOrganOne.contactMap.containsKey(organ.getDepNo())) {
					GroupChatOrganOne.contactMap.remove(organ.getDepNo());
					Log.i("listener", GroupChatOrganOne.contactMap.size() + "");
				}
				intent.putExtra("depNo", organ.getDepNo());
				// The child's sub-departments decide the target: none gives the employee picker,
				// and one or more gives another copy of this page with that child's depNo.
				if (dbHelper.getNextLevelOrgan(organ.getDepNo()).size() == 0) {

					intent.setClass(GroupChatOrganTwo.this,
							GroupChatContact.class);
				} else if (dbHelper.getNextLevelOrgan(organ.getDepNo()).size() > 0) {
					intent.setClass(GroupChatOrganTwo.this,
							GroupChatOrganTwo.class);
				}

				startActivity(intent);
			}
		};
		listView1.setOnItemClickListener(listener);
		// 组织人员
		empList = dbHelper.getEmpByOrg(depNo);
		if (empList.size() == 0) {
			// 该部门没有人员 组织人员标题页面不显示
			TextView textView = (TextView) findViewById(R.id.o_tv);
			textView.setVisibility(View.INVISIBLE);
			// The employee list's container is removed with GONE, and the title, which stays
			// INVISIBLE, is set to zero height so neither takes space.
			findViewById(R.id.organEmp).setVisibility(View.GONE);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			params.height = 0;
			textView.setLayoutParams(params);
		} else {
			ContactAdapter adapter = new ContactAdapter(this, empList);
			listView2.setAdapter(adapter);
			setPullLvHeight(listView2);
		}
		ImageView img = (ImageView) findViewById(R.id.list_back);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back keeps the selection, since contactMap is left untouched.
				finish();
				
			}
		});
	}
	/**
	 * 计算listview总高度并设置为其高度
	 * @param pull
	 */
	private void setPullLvHeight(ListView pull) {
 
		// Sizes the list to all its rows so it shows in full inside the outer scroll view instead
		// of scrolling on its own. Each row is built and measured with an unspecified spec, and
		// the row heights plus the dividers between rows are summed; 3 rows of 60 px with 2 px
		// dividers give 180 + 2 × 2 = 184. It is called only after a non-empty adapter is set, so
		// the divider count is never negative.
		int totalHeight = 0;
		ListAdapter adapter = pull.getAdapter();
		int len = adapter.getCount();
		for (int size = 0; size < len; size++) {
			View listItem = adapter.getView(size, null, pull);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
 
		ViewGroup.LayoutParams params = pull.getLayoutParams();
		params.height = totalHeight
				+ (pull.getDividerHeight() * (pull.getCount() - 1));
		pull.setLayoutParams(params);
 
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Cancel on a deeper copy of this page drops the selection: this copy closes with it.
		if (GroupChatOrganOne.contactMap == null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Several copies can be stacked, so the field is cleared only when it still refers to this
		// one, leaving a newer copy's reference in place.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}
}
