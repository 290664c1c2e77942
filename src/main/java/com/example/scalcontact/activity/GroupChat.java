/*
 * Builds the recipient list for a group send from GroupChatOrganOne.contactMap, whose keys are
 * department numbers or employee cids and whose values are display names. Departments are expanded
 * into their employees, duplicates and the user are dropped, and the list view shows departments
 * first and then single picks. Tapping send runs send() on a worker thread. send() stores a copy
 * of the message for each recipient locally, then sends one JSON object naming every recipient
 * through SocketUtil. The handler then reports on the main thread, opens ChatlistActivity and
 * closes the selection screens.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.DB.ChatMsgDB;
import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.ChatMsgEntity;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.tool.SocketUtil;
import com.example.scalcontact.tool.StringUtil;
import com.example.scalcontact.tool.SysApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**多选群发单聊
 */
public class GroupChat extends Activity{
	//通过list进行封装
	private EditText et_sendmessage;
	private List<Employee> empList;
	//群发的发送数据
	private DBHelper dbHelper;
	private ChatMsgDB myDBhelper;
	private ChatListDB chatChatListDB;
	private ProgressDialog progressDialog;
	
	/**
	 * The handler is created with this activity on the main thread, so handleMessage can touch
	 * dialogs. what==1 is the only code the send thread posts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				new AlertDialog.Builder(GroupChat.this)
				.setTitle("提示")
				.setCancelable(false)
				.setMessage("群发消息发送成功！")
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(GroupChat.this, ChatlistActivity.class);
						startActivity(intent);
						// Each selection screen clears its INSTANCE when it is destroyed, so a
						// null check means that screen is already gone.
						if(GroupChatOrganOne.INSTANCE != null)
							GroupChatOrganOne.INSTANCE.finish();
						if(GroupChatOrganTwo.INSTANCE != null)
							GroupChatOrganTwo.INSTANCE.finish();
						if(GroupChatContact.INSTANCE != null)
							GroupChatContact.INSTANCE.finish();
						GroupChat.this.finish();
					}
				}).create().show();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_contact);
		SysApplication.getInstance().addActivity(this);
		ListView listView = (ListView)findViewById(R.id.emplist);
		Button btn_send=(Button) findViewById(R.id.btn_send);//发送消息的按钮
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);//发送消息的内容
		dbHelper = new DBHelper(this.getApplicationContext());
		dbHelper.openDatabase();
		chatChatListDB = new ChatListDB(getApplicationContext(),getUserCid());
		chatChatListDB.openDatabase();
		final List<Map<String,String>> infoList  = new ArrayList<Map<String,String>>();// 声明一个map集合
		Map<String,String> map = GroupChatOrganOne.contactMap;
		empList = new ArrayList<Employee>();
		Iterator<String> keyIterator = map.keySet().iterator();
		while(keyIterator.hasNext()){
			String key = keyIterator.next();
			// A key counts as a department when it resolves to an Organ; any other key is treated
			// as an employee cid.
			if(dbHelper.getOrganByDepNo(key) != null){
				// All employees of the department are added, and a department's row goes into the
				// list now, so departments come before single picks.
				List<Employee> list = dbHelper.getAllEmpByOrg(key);
				empList.addAll(list);
				Map<String,String> it = new HashMap<String,String>();
				it.put("姓名",map.get(key));
				it.put("工号",key);
				infoList.add(it);
			}else{
				Employee employee = dbHelper.getEmpByCid(key);
				empList.add(employee);
			}
		}
		
		// An employee chosen alone and through a department, or through two departments, is sent to
		// once: Employee equality keeps the first of each cid.
		empList = new ArrayList<Employee>(new LinkedHashSet<Employee>(empList));
		//---------------去除掉自己----------------
		Employee emp = dbHelper.getEmpByCid(getUserCid());
		// This depends on Employee equality.
		if(empList.contains(emp)){
			empList.remove(emp);
		}
		
		//------------遍历添加所有单选默认发送对象----------------
		keyIterator = map.keySet().iterator();
		while(keyIterator.hasNext()){
			String key = keyIterator.next();
			Map<String,String> it = new HashMap<String,String>();
			if(dbHelper.getOrganByDepNo(key) == null){
				it.put("姓名",map.get(key));
				it.put("工号",key);
				infoList.add(it);
			}
		}
		//给列表关联适配器
        SimpleAdapter adapter = new SimpleAdapter(
        		this,
        		infoList,
        		R.layout.organ_list_item_group1,
        		new String[] {"姓名","工号"},
        		new int[] {R.id.tv1,R.id.tv2});
		
		listView.setAdapter(adapter);
		
		////////////////发送消息
		btn_send.setOnClickListener(new View.OnClickListener() {//导航栏的发送
			@Override
			public void onClick(View v) {
				// Each key adds exactly one row in one of the two passes, so an empty list means
				// nothing was selected.
				if(infoList.size()==0){ //用户选择为空
					new AlertDialog.Builder(GroupChat.this)
					.setTitle("提示")
					.setCancelable(false)
					.setMessage("未选择任何联系人！")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_sendmessage.setText("");
						}
					}).create().show();
				}else{ //发送消息
					progressDialog = ProgressDialog.show(GroupChat.this, "消息发送中...", "正在群发消息,请稍候...", false);
					// The send runs on a worker thread because it does database and socket work.
					// The handler is signalled after send() returns in every case, including empty
					// text or a JSONException.
					new Thread(new Runnable() {
						@Override
						public void run() {
							send();
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}).start();
				}
			}
		});
		
	}
	
	///////////////////////////////////////////////////群发
	private void send() {
		//存入服务器端
		String contString = et_sendmessage.getText().toString();//获取录入的聊天内容
		System.out.println("发送消息的内容:"+contString);
		String userCid = getUserCid();
		// Nothing is stored or sent when StringUtil.empty reports the text empty.
		if (!StringUtil.empty(contString)) {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				jsonObject.put("fromID", userCid);
				jsonObject.put("fromName", dbHelper.getEmpByCid(userCid).getName());
				for(Employee en : empList){
					//单发消息需要存入的信息
					JSONObject obj = new JSONObject();
					obj.put("toID", en.getCid());
					obj.put("toName", en.getName());
					jsonArray.put(obj);
					//封装上传的消息串
					myDBhelper=new ChatMsgDB(getApplicationContext(),en.getCid());
					myDBhelper.openDatabase();
					ChatMsgEntity entity=new ChatMsgEntity();
					entity.setFromID(userCid);
					entity.setFromName(dbHelper.getEmpByCid(userCid).getName());
					entity.setToID(en.getCid());
					entity.setToName(en.getName());
					entity.setMessageType("text");
					entity.setDate(getDate());
					entity.setMessage(contString);
					entity.setIsComMeg("false");
					myDBhelper.insertChatInfo(entity);
					//聊天列表的封装
					ChatListEntity chatList=new ChatListEntity();
					// fromID and fromName hold the recipient here, so the chat-list row stands for
					// the conversation with that person.
					chatList.setFromID(en.getCid());
					chatList.setFromName(en.getName());
					chatList.setMsgContent(contString);
					chatList.setDate(getDate());
					chatChatListDB.replaceChatList(chatList);
				}
				// The payload has the shape {fromID, fromName, to:[{toID,toName},...],
				// messageType:"text", message, date}. getDate() is called again here, so this
				// timestamp can differ by milliseconds from the stored copies.
				jsonObject.put("to", jsonArray);
				jsonObject.put("messageType", "text");
				jsonObject.put("message", contString);
				jsonObject.put("date", getDate());
				Log.i("listener-json", jsonObject.toString());
				SocketUtil.sendGroupMessage(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@JavascriptInterface
	public String getUserCid() {
		SharedPreferences userInfo = getSharedPreferences("MyUserInfo",
				MODE_PRIVATE);
		// Returns the empty string when no cid has been saved.
		String cid = userInfo.getString("cid", "");
		return cid;
	}
	private String getDate(){
		// Local time with millisecond precision, always 23 characters long.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date();
		return sdf.format(curDate);
	}
}
