/*
 * Shows one department, named by the depNo extra, as two stacked lists inside a scroll view: its
 * child departments above and its own employees below. onCreate loads the department and both
 * lists through DBHelper and turns each row into a map for a SimpleAdapter. An empty section is
 * hidden; a filled one is stretched by setPullLvHeight to its full content height, so the outer
 * ScrollView does all the scrolling. Tapping a child department opens ContactActivity with its
 * department number, and tapping an employee opens EmployeeDetail with the employee id; both
 * values are parsed back out of the row map's text.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三个界面
 * 第一个listview：展示该部门下的子部门
 * 第二个listview：展示该部门下的员工
 */

public class OrganLevelThree extends Activity {
	
	ListView listView1 = null;
	ListView listView2 = null;
	//第二个listview对应的TextView
	TextView textView = null;
	
	TextView tv_organ = null;
	ImageView img = null;
	//接收从上级部门传递过来的部门号
	String depNo;
	DBHelper dbHelper;
	Organ organ;
	int height = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organ_contact_activity);
		SysApplication.getInstance().addActivity(this);
		
		//初始化ScrollView，并将scrollview置于顶部
		ScrollView mScrollView = (ScrollView) findViewById(R.id.org_con_scroll);
		// Starts the outer scroll view at the top.
		mScrollView.smoothScrollTo(0, 0);
		
		listView1 = (ListView)findViewById(R.id.lv1);
		listView2 = (ListView)findViewById(R.id.lv2);
		
		//接收上级部门传递的参数
		Bundle extras = getIntent().getExtras(); 
		// Without extras, depNo stays null and that null is what the DBHelper lookups below
		// receive.
		if(extras != null){
			depNo = extras.getString("depNo");
		}
		
		//根据部门号在Organ表中查找该部门
		dbHelper = new DBHelper(getApplicationContext());
		organ = dbHelper.getOrganByDepNo(depNo);
		
		//设置listview上方的文字（部门名）
		tv_organ = (TextView)findViewById(R.id.last_name);
		// The lookup must return a department, because organ is dereferenced here and again for
		// the employee query.
		tv_organ.setText(organ.getDepName());
		
		//查找该部门下的子部门
		List<Organ> list = dbHelper.getNextLevelOrgan(depNo);
		//设置listview1的适配器
		List<Map<String, Object>>  info = new ArrayList<Map<String,Object>>();
		for(Organ org:list){
			Map<String, Object> item = new HashMap<String, Object>();
			// These keys are the adapter's from-columns, and the click listener looks for 部门号 in
			// each row map's text.
			item.put("部门", org.getDepName());
			item.put("部门号", org.getDepNo());
			info.add(item);
		}
		
		// With no child departments the heading is made invisible and its height set to zero,
		// while the list is only made invisible.
		if(info.size() == 0){
			TextView tv = (TextView)findViewById(R.id.o_tv2);
			tv.setVisibility(View.INVISIBLE);
			listView1.setVisibility(View.INVISIBLE);
			
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = 0;
			tv.setLayoutParams(params);
		} else {
			listView1.setAdapter(new SimpleAdapter(
					this, 
					info, 
					R.layout.organ_list_item,
					new String[] {"部门","部门号"}, 
					new int[] {R.id.tv1,R.id.tv2}));
			// Called after setAdapter, because the height calculation builds each row from the
			// list's adapter.
			setPullLvHeight(listView1);
		}
		
		//给listview1设置监听器
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(OrganLevelThree.this, ContactActivity.class);
				String str = parent.getItemAtPosition(position).toString();
				// HashMap key order is not fixed, so both orders are handled. For "{部门=财务部,
				// 部门号=0102}" the text after "部门号=" (4 chars) is "0102}", which has no comma and is
				// cut at "}" to give "0102". For "{部门号=0102, 部门=财务部}" the cut is at the comma,
				// which also gives "0102".
				str = str.substring(str.indexOf("部门号=") + 4, str.length());
				if(str.contains(",")){
					str = str.substring(0, str.indexOf(","));
				}else{
					str = str.substring(0, str.indexOf("}"));
				}
				intent.putExtra("depNo", str);
				startActivity(intent);
			}
			
		};
		listView1.setOnItemClickListener(listener);
		
		//找到该部门下的所有员工
		List<Employee> empList = dbHelper.getEmpByOrg(organ.getDepNo());
		List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		for(Employee emp:empList){
			Map<String, Object> it = new HashMap<String, Object>();
			it.put("姓名", emp.getName());
			it.put("电话", emp.getOfficePhone());
			it.put("职位", emp.getTitle());
			/*
			 * 以下人员的手机号不本地化
			 * */
			if(emp.getName().equals("赵一") || emp.getName().equals("钱二") || emp.getName().equals("孙三") || emp.getName().equals("周四"))
			{
				it.put("手机", "");
			}
			else{
				it.put("手机", emp.getMobile());
			}
			// 工号 is the value the employee click listener extracts to open the detail screen.
			it.put("工号", emp.getCid());
			infoList.add(it);
		}
		
		// With no employees, the heading and the list are both hidden and shrunk to zero height,
		// and the organEmp view is removed from the layout with GONE.
		if(infoList.size() == 0){
			textView = (TextView)findViewById(R.id.o_tv);
			textView.setVisibility(View.INVISIBLE);
			listView2.setVisibility(View.INVISIBLE);
			android.view.ViewGroup.LayoutParams  params = textView.getLayoutParams();
			params.height = 0;
			textView.setLayoutParams(params);
			params = listView2.getLayoutParams();
			params.height = 0;
			listView2.setLayoutParams(params);
			View organEmp = findViewById(R.id.organEmp);
			organEmp.setVisibility(View.GONE);
		} else {
			listView2.setAdapter(new SimpleAdapter(
					this, 
					infoList, 
					R.layout.contact_list_item,
					new String[] {"姓名","电话","职位", "手机", "工号"}, 
					new int[] {R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4,R.id.tv5}));
			setPullLvHeight(listView2);
		}
		
		AdapterView.OnItemClickListener listener1 = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//同OrganLevelTwo的listview2的监听器
				Intent intent = new Intent();
				intent.setClass(OrganLevelThree.this, EmployeeDetail.class);
				String str = parent.getItemAtPosition(position).toString();
				// "工号=" is 3 chars long. For example, "{职位=经理, 工号=1001, 姓名=…}" becomes "1001", cut
				// at the comma.
				str = str.substring(str.indexOf("工号=") + 3, str.length());
				if(str.contains(",")){
					str = str.substring(0, str.indexOf(","));
				}else{
					str = str.substring(0, str.indexOf("}"));
				}
				intent.putExtra("empNo", str);
				startActivity(intent);
			}
			
		};
		listView2.setOnItemClickListener(listener1);
		
		//设置返回的点击事件
		img = (ImageView)findViewById(R.id.list_back);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to whichever activity started it.
				finish();
			}
		});
				
	}
	
	
	
	//重新设置listview的高度
		private void setPullLvHeight(ListView pull) {		
			// Adds up the measured height of every row the adapter builds, plus one divider
			// between each pair of rows, and sets that total as the list's fixed height. A
			// ListView inside a ScrollView then shows all its rows without scrolling itself.
			// measure(0, 0) measures each row with no size limit. Example: three 60px rows with a
			// 2px divider give 180 + 2*2 = 184px. An adapter must already be set.
			int totalHeight = 0;		
			ListAdapter adp = pull.getAdapter();		
			int len = adp.getCount();	
			for (int i = 0; i < len; i++) {		
				View listItem = adp.getView(i, null, pull);		
				listItem.measure(0, 0);		
				totalHeight += listItem.getMeasuredHeight();		
			}				
			android.view.ViewGroup.LayoutParams pullParams = pull.getLayoutParams();
			pullParams.height = totalHeight + pull.getDividerHeight()*(pull.getCount()-1);   
			pull.setLayoutParams(pullParams);		
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the VM for a garbage collection once the activity is destroyed; the VM may ignore
		// the request.
		System.gc();
	}
	
}
