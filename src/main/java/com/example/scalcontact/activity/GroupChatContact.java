/*
 * Lists the employees of the department whose depNo arrives in the intent extras, shows that
 * department's name as the title, and renders the employees with ContactAdapter. Cancel finishes
 * the two earlier selection screens through their INSTANCE fields as well as this one, while the
 * back arrow finishes only this screen.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.ContactAdapter;
import com.example.scalcontact.tool.SysApplication;

import java.util.List;

/**第三层列表显示类--单选群聊单选
 * 
 */
public class GroupChatContact extends Activity{
	List<Employee> emplist;
	private DBHelper dbHelper;
	private String depNo;
	/**
	 * Set in onCreate and used by GroupChat and the cancel button to close this screen. It is
	 * cleared in onDestroy, so it does not keep a finished screen.
	 */
	public static GroupChatContact INSTANCE = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_organ_third);
		//添加进activity栈中
		SysApplication.getInstance().addActivity(this);
		// Published so GroupChat can finish this screen after a successful send.
		INSTANCE = GroupChatContact.this;
		ListView listView = (ListView)findViewById(R.id.emplist);
		TextView textView = (TextView)findViewById(R.id.last_name);
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GroupChatOrganOne.INSTANCE != null)
					GroupChatOrganOne.INSTANCE.finish();
				if(GroupChatOrganTwo.INSTANCE != null)
					GroupChatOrganTwo.INSTANCE.finish();
				GroupChatContact.this.finish();
			}
		});
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			depNo=bundle.getString("depNo");
		}
		dbHelper=new DBHelper(getApplicationContext());
		dbHelper.openDatabase();
		// organ is used with no null check, so depNo must name a stored department.
		Organ organ = dbHelper.getOrganByDepNo(depNo);
		textView.setText(organ.getDepName());
		// Only the employees returned by getEmpByOrg for depNo are listed.
		emplist = dbHelper.getEmpByOrg(depNo);
		ContactAdapter adapter = new ContactAdapter(this, emplist);
		listView.setAdapter(adapter);
		ImageView img = (ImageView)findViewById(R.id.list_back);//标题返回
		img.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only while it still points here. If an older screen is destroyed
		// after a newer one was created, the newer reference stays in place.
		if(INSTANCE == this)
			INSTANCE = null;
		super.onDestroy();
	}
}
