/*
 * Shows a one-to-one chat with the contact passed in the "chatlist" extra. It loads the history
 * from a ChatMsgDB opened for that contact and appends sent and received messages to the list the
 * adapter displays. Sending shows the new ChatMsgEntity at once, sends it as JSON through
 * SocketUtil and then stores it. Incoming messages arrive as "cn.com.scal.chatting" broadcasts:
 * MsgReceiver counts unread messages from other senders in AppCenter.userMessageCount and hands
 * each message through AnotherTask to receive. On finish the receiver is unregistered and the last
 * message is saved as this contact's entry in the user's ChatListDB.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.DB.ChatMsgDB;
import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.ChatMsgEntity;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.service.OnlineService;
import com.example.scalcontact.tool.ChatMsgViewAdapter;
import com.example.scalcontact.tool.MessageJson;
import com.example.scalcontact.tool.SocketUtil;
import com.example.scalcontact.tool.StringUtil;
import com.example.scalcontact.tool.SysApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ddpush.im.v1.client.appserver.Pusher;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends Activity implements View.OnClickListener {

	private ImageView mBtnBack;
	private Button mBtnSend;
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Replaced in initData together with a new adapter built over it, so the list and mAdapter
	 * keep referring to the same data; send and receive add to it and then notify the adapter.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatListEntity chatListEntity;
	private ChatMsgDB myDBhelper;
	private MsgReceiver msgReceiver;
	/**
	 * Current user's id from the MyUserInfo preferences, or an empty string when none is stored;
	 * it is used as the sender id and to filter incoming messages.
	 */
	private String userCid;
	private DBHelper dbHelper=null;
	private MyServiceConn conn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		SysApplication.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		if(intent!= null){	
			// 聊天对象
			 chatListEntity = (ChatListEntity) getIntent().getSerializableExtra("chatlist");
		}
		dbHelper=new DBHelper(this.getApplication());
		userCid=getUserCid();
		 // 新建的为专门为每个聊天建的数据库对象
		myDBhelper = new ChatMsgDB(getApplicationContext(),chatListEntity.getFromID());
		myDBhelper.openDatabase();
		
		initView();
		initData();
		
		// The receiver is registered only after initView and initData, so receive can use mAdapter
		// and mListView as soon as a broadcast arrives.
		msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter("cn.com.scal.chatting");
        registerReceiver(msgReceiver, filter);//注册一个广播
		
	}
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
	
		TextView name=(TextView)findViewById(R.id.chatting_name);
		// The title falls back to the contact id when the contact name is empty.
		if(!StringUtil.empty(chatListEntity.getFromName())){
			name.setText(chatListEntity.getFromName());
		}else{
			name.setText(chatListEntity.getFromID());
		}
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	public void initData() {
		mDataArrays=myDBhelper.getChatList();
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		// Jumps to the last row so the newest message is visible.
		mListView.setSelection(mAdapter.getCount() - 1);

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			System.out.println("执行finish方法");
			finish();
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	// 接收消息
	private void receive(String msg) {
		if (!StringUtil.empty(msg)) {
			// Both checks are substring tests on the whole raw text, not comparisons of parsed
			// fields; contact id "12" also matches text that contains "123".
			if (msg.contains(chatListEntity.getFromID())) {
				if (msg.contains(userCid)) {
					ChatMsgEntity comeMsg = MessageJson.getReceive(msg);	
					// A null result from MessageJson.getReceive leaves the list unchanged.
					if (comeMsg == null) return;
					mDataArrays.add(comeMsg);					
					mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
					mListView.setSelection(mListView.getCount() - 1);// 收到一条消息时，ListView显示选择最后一项
				}
			}
		}

	}
	@JavascriptInterface
	public String getUserCid() {
		SharedPreferences sharedPreferences = this
				.getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		// Returns an empty string when no cid has been saved.
		String cid = sharedPreferences.getString("cid", "");
		return cid;
	}

	// 发送消息
	private void send() {		
		String contString = mEditTextContent.getText().toString();
		System.out.println("发送消息的内容:"+contString);
		// Input that StringUtil.empty rejects sends nothing and leaves the edit box as it is.
		if (!StringUtil.empty(contString)) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFromID(userCid);
			// The sender name is the employee's name from DBHelper, or the cid when that name is
			// empty.
			Employee emp = dbHelper.getEmpByCid(userCid);
			String empname = emp.getName();
			if (StringUtil.empty(empname)) {
				entity.setFromName(userCid);
			} else {
				entity.setFromName(empname);
			}				
			entity.setToID(chatListEntity.getFromID());
			if(StringUtil.empty(chatListEntity.getFromName())){
				entity.setToName(chatListEntity.getFromID());
			}
			else{
				entity.setToName(chatListEntity.getFromName());
			}
			entity.setMessageType("text");
			entity.setDate(getDate());
			entity.setMessage(contString);
			// Marks the entry as outgoing; the flag is stored as a string.
			entity.setIsComMeg("false");
			// The message is shown before the network send. It is still stored by insertChatInfo
			// when building the JSON throws JSONException, because that exception is caught
			// inside.
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			mEditTextContent.setText("");// 清空编辑框数据
			mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
			// The JSON carries the same fields as the entity except the outgoing flag.
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("fromID", entity.getFromID());
				jsonObject.put("fromName", entity.getFromName());
				jsonObject.put("toID", entity.getToID());
				jsonObject.put("toName", entity.getToName());
				jsonObject.put("messageType", entity.getMessageType());
				jsonObject.put("message", entity.getMessage());
				jsonObject.put("date", entity.getDate());
				SocketUtil.sendMessage(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			myDBhelper.insertChatInfo(entity);
		}
	}
	class send0x20Task implements Runnable{
		private Context context;
		private String serverIp;
		private int port;
		private byte[] uuid;
		private byte[] msg;
		public send0x20Task(Context context,String serverIp,int port,byte[] uuid,byte[] msg) {
			this.context = context;
			this.serverIp = serverIp;
			this.port = port;
			this.uuid = uuid;
			this.msg = msg;
		}
		public void run() {
			Pusher pusher = null;
			Intent sendIntent = new Intent(context, OnlineService.class);
			sendIntent.putExtra("CMD", "TOAST");
			try{
				pusher = new Pusher(serverIp,port,5000);
				if(pusher.push0x20Message(uuid, msg)){
					sendIntent.putExtra("TEXT", "自定义信息发送成功");
				}else{
					sendIntent.putExtra("TEXT", "发送失败！格式有误");
				}

			}catch(Exception e){
				e.printStackTrace();
				sendIntent.putExtra("TEXT", "发送失败！" + e.getMessage());
			}finally{
				try{
					if(pusher!=null)pusher.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			context.startService(sendIntent);
		}
	}

	private String getDate() {
		// Local time to the millisecond in yyyy-MM-dd HH:mm:ss.SSS form; a new formatter is made
		// on each call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return format.format(new Date());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns, the views are rebound and the history is reloaded from the
		// database, replacing the in-memory list and the adapter.
		initView();
		initData();
		// 进入聊天界面后清零该联系人的未读消息数
		if (AppCenter.userMessageCount != null) {
			// The null check skips the reset when the shared count map has not been created.
			AppCenter.userMessageCount.put(chatListEntity.getFromID(), 0);
		}
	}
	
	
	/*
	 * 广播对象，实时接收每条消息，并判断是否在聊天当前聊天界面
	 */
		public class MsgReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				
				String msg = intent.getStringExtra("message");
				if (!StringUtil.empty(msg)) {
					try {
						JSONObject jsonObject=new JSONObject(msg);

						// Only messages from someone other than the open contact raise an unread
						// count: a first message sets that sender's count to 1, and a count of 3
						// becomes 4.
						if(!jsonObject.getString("fromID").equals(chatListEntity.getFromID())){
							if(!AppCenter.userMessageCount.containsKey(jsonObject.getString("fromID"))){
								AppCenter.userMessageCount.put(jsonObject.getString("fromID"), 1);
							}else{
								int count=AppCenter.userMessageCount.get(jsonObject.getString("fromID"));
								AppCenter.userMessageCount.put(jsonObject.getString("fromID"), count+1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String logout_message = intent.getStringExtra("logout_message");
				// When a logout_message extra is present, a dialog is shown; its button closes
				// both this screen and the chat list screen.
				if (!StringUtil.empty(logout_message)) {
					new AlertDialog.Builder(ChattingActivity.this)  
				    .setTitle("提示")  
				    .setMessage("您的叮咙功能已在另一台设备开启，您被迫下线。如果这不是您本人的操作，那么您的密码很可能已泄露。请登陆门户网站修改密码。")  
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) {  
				          ChattingActivity.this.finish();
				          ChatlistActivity.INSTANCE.finish();
				        }  
				    }).create().show(); 	
				}
				System.out.println("广播消息："+msg);
				// This runs for every broadcast, including those that only carry a logout; receive
				// drops any message that StringUtil.empty rejects.
				new AnotherTask().execute(msg);	

             }
	      }
		 /**
		  * doInBackground returns its argument unchanged, so the task only hands the message to
		  * onPostExecute, which runs receive on the UI thread.
		  */
		 private class AnotherTask extends AsyncTask<String,Void,String>{

				@Override
				protected void onPostExecute(String result) {
					Log.d("WWWWWWWW:","test123");
					receive(result);
				}

				@Override
				protected String doInBackground(String... params) {					
					return params[0];
				}
				 
			 }

		 /**
		  * Unregisters the receiver and saves a chat-list summary when the screen closes. Setting
		  * msgReceiver to null keeps onDestroy from unregistering the receiver a second time.
		  */
		 public void finish(){
		 
			 System.out.println("============== 进入finish方法 =============");
			 super.finish();
			 if(msgReceiver!=null){
				unregisterReceiver(msgReceiver);//取消注册广播接收器
				msgReceiver = null;
			 }
			 // With at least one row, the last message and its date replace this contact's entry
			 // in the user's ChatListDB; the stored name falls back to the contact id.
			 if (mListView.getCount()>=1) {
				 ChatListDB chatChatListDB = new ChatListDB(getApplicationContext(),userCid);
					chatChatListDB.openDatabase();
					ChatListEntity temp = new ChatListEntity();
					// Indexing by the ListView count works because the adapter is built over
					// mDataArrays, so both have the same size.
					ChatMsgEntity lastMsg= mDataArrays.get(mListView.getCount()-1);
					temp.setFromID(chatListEntity.getFromID());
					if(StringUtil.empty(chatListEntity.getFromName())){
						temp.setFromName(chatListEntity.getFromID());
					}else{
						temp.setFromName(chatListEntity.getFromName());
					}
					System.out.println("最新消息："+lastMsg.getMessage());
					temp.setMsgContent(lastMsg.getMessage());
					temp.setDate(lastMsg.getDate());
					chatChatListDB.replaceChatList(temp);
			  }		 
		 
		 }

		@Override
		protected void onDestroy() {
			// 未经finish销毁时（如屏幕旋转）注销广播接收器
			if(msgReceiver!=null){
				unregisterReceiver(msgReceiver);
				msgReceiver = null;
			}
			super.onDestroy();
		}
		public class MyServiceConn implements ServiceConnection{
			@Override
			public void onServiceConnected(ComponentName name, IBinder ibind) {
				
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {	
			}
		
		}

		
	}
