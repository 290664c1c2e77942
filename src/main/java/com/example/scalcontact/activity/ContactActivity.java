/*
 * Lists the employees of the department whose depNo arrives in the intent extras, reading the
 * department and its employees through DBHelper. Each employee becomes a map of display fields,
 * which a SimpleAdapter shows. Tapping a row cuts the employee number back out of that map's
 * string form and opens EmployeeDetail with it as "empNo". The back image closes the screen.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ContactActivity extends Activity {

	private ListView listView=null;
	private String depNo=null;
	private Organ organ=null;
	private Employee emp=null;
	private DBHelper dbHelper=null;
	private TextView tv=null;
    private ImageView img=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_list_activity);
		SysApplication.getInstance().addActivity(this);
		listView=(ListView)findViewById(R.id.lv);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			depNo = bundle.getString("depNo");
		}
		dbHelper=new DBHelper(getApplicationContext());
		// depNo stays null when the intent has no extras; the title below is taken from the
		// returned organ's name.
		organ=dbHelper.getOrganByDepNo(depNo);
		
		tv=(TextView)findViewById(R.id.last_name);
		
		// Two departments get fixed titles instead of their stored name: one matched by its name,
		// the other by its department number.
		if(organ.getDepName().equals("公司领导及高管")){
			tv.setText("集团公司领导");
		}
		else if ("000024".equals(depNo)){
			tv.setText("股份公司领导");
		}
		else{
			tv.setText(organ.getDepName());
		}
		
		
		List<Employee> list=dbHelper.getEmpByOrg(depNo);
		List<Map<String,Object>> info=new ArrayList<Map<String,Object>>();
		for(Employee e:list)
		{
			emp=e;
			// Keys are the Chinese field labels; the adapter binds the same keys, in order, to tv1
			// through tv5.
			Map<String,Object> map=new HashMap<String,Object>();
			
			map.put("姓名", emp.getName());
			map.put("电话", emp.getOfficePhone());
			map.put("职位",emp.getTitle());
			map.put("工号", emp.getCid());
			// 这几位的手机号不对外显示
			if(emp.getName().equals("陈一")||emp.getName().equals("刘二")
					||emp.getName().equals("周三")||emp.getName().equals("吴四")){
			map.put("手机", "");
			} else {
				map.put("手机", emp.getMobile());
			}
			info.add(map);
		}
		SimpleAdapter adapter=new SimpleAdapter(
				this,
				info,
				R.layout.contact_list_item,
				new String[]{"姓名","电话","职位","手机","工号"},
				new int[]{R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4,R.id.tv5});
		listView.setAdapter(adapter);
		
		AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(ContactActivity.this, EmployeeDetail.class);
				// 从条目的Map字符串中截取工号
				String content=(adapter.getItemAtPosition(position)).toString();
				// Map.toString gives text such as {工号=1001, 姓名=...}. Skipping the three characters
				// of "工号=" leaves "1001, 姓名=...}", which is cut at the first comma, or at "}" when
				// 工号 is the last entry. HashMap entry order is not fixed, so both cases are
				// handled.
				content=content.substring(content.indexOf("工号=")+3, content.length());
				if(content.contains(",")){
					content=content.substring(0,content.indexOf(","));
				}else{
				     content=content.substring(0,content.indexOf("}"));
				}
				intent.putExtra("empNo",content);
				startActivity(intent);
			}		
		};
		listView.setOnItemClickListener(listener);
		
		img=(ImageView)findViewById(R.id.list_back);
        onBackBtnClickListener listener3=new onBackBtnClickListener();
        img.setOnClickListener(listener3);
		
	}
	
	class onBackBtnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
