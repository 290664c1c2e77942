/*
 * Shows the signed-in user's recent chats from a per-user ChatListDB. From here the user can open
 * a chat, swipe-delete one, clear them all, search employees to start a new chat, and switch
 * between the chat list and a "more" page. onCreate opens the database, registers a receiver for
 * the "cn.com.scal.chatlist" broadcast and wires the search box and tab buttons. onResume re-reads
 * the list and rebuilds the adapter, swipe menu and listeners, so code here calls onResume
 * directly to refresh. Per-contact counts live in the shared AppCenter.userMessageCount map, which
 * the adapter receives and which is zeroed when a chat is opened.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.DB.ChatMsgDB;
import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.tool.ChatListViewAdapter;
import com.example.scalcontact.tool.StringUtil;
import com.example.scalcontact.tool.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatlistActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the most recently created instance in onCreate and never cleared in the code shown.
     */
    public static ChatlistActivity INSTANCE;
    private ImageView mBtnBack;
    private SwipeMenuListView mListView;
    private ListView listSearch = null;
    private EditText et_input;
    private List<Employee> empList = null;
    /**
     * Rows for the search results list, one map per employee, keyed by the Chinese column labels
     * that the SimpleAdapter binds to views.
     */
    private List<Map<String, Object>> listInfo = null;
    private String userCid;
    /**
     * Replaced on every onResume. The swipe-menu and item-click listeners index into it by
     * position, so it must hold the same entries the adapter shows.
     */
    private List<ChatListEntity> mChatList;
    private ChatListViewAdapter mAdapter;
    private DBHelper dbHelper;
    private ChatListDB chatChatListDB;
    private MyServiceConn conn;
    /**
     * Reassigned once per contact while clearing all chats, so afterwards it holds only the last
     * contact's store.
     */
    ChatMsgDB chatMsgDB = null;
    @Override 
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.activity_chatlist);
        SysApplication.getInstance().addActivity(this);
        dbHelper = new DBHelper(ChatlistActivity.this.getApplicationContext());
        INSTANCE = this;

        // The user id must be read before ChatListDB is built, because the list database is opened
        // per user.
        this.userCid = this.getUserCid();
        chatChatListDB = new ChatListDB(getApplicationContext(), this.userCid);
        // Opened here because onResume, which always follows onCreate, calls getChatList on it
        // straight away.
        chatChatListDB.openDatabase();

        msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter("cn.com.scal.chatlist");
        // Stays registered until finish or onDestroy unregisters it, whichever runs first.
        registerReceiver(msgReceiver, filter);

        conn = new MyServiceConn();//服务连接;

        //更多
        final TextView clear = (TextView)findViewById(R.id.clear);
        final TextView tv_more = (TextView)findViewById(R.id.tv_more);
        final TextView tv_center = (TextView)findViewById(R.id.tv_center);
        final View appGridView = findViewById(R.id.appGridView);
        final View morePageView = findViewById(R.id.morepageView);
        final ImageView group = (ImageView)findViewById(R.id.group);

        View appmoreView = findViewById(R.id.moreView);

        listSearch = (ListView)findViewById(R.id.lv_search);
        AdapterView.OnItemClickListener searchlistener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recovers the employee id from the row map's toString text. It takes everything
                // after "工号=" up to the next comma, or up to the closing brace when 工号 is the last
                // entry, since HashMap order is not fixed. For example, "{手机=139, 工号=00123}" has
                // no comma after the id, so the brace branch yields "00123".
                String str=parent.getItemAtPosition(position).toString();
                str=str.substring(str.indexOf("工号=")+3, str.length());
                if(str.contains(",")){
                    str=str.substring(0, str.indexOf(","));//工号
                }else{
                    str=str.substring(0, str.indexOf("}"));//工号
                }
                Intent intent = new Intent();
                intent.setClass(ChatlistActivity.this, ChattingActivity.class);
                Bundle b = new Bundle();
                ChatListEntity entity = new ChatListEntity();
                entity.setFromID(str);
                // The display name is looked up again by id, so the new chat entity carries both
                // fromID and fromName.
                entity.setFromName(dbHelper.getEmpByCid(str).getName());
                b.putSerializable("chatlist", entity);
                intent.putExtras(b);
                ChatlistActivity.this.startActivity(intent);
                // Puts the screen back into the same chat-list tab state that the appcenterView
                // click sets.
                tv_more.setTextColor(0xff939393);
                tv_center.setTextColor(0xffe9423c);
                appGridView.setVisibility(View.VISIBLE);
                morePageView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                group.setVisibility(View.GONE);
                clear.setVisibility(View.VISIBLE);
            }
        };
        listSearch.setOnItemClickListener(searchlistener);
        //输入框监听
        et_input = (EditText)findViewById(R.id.et_input);
        et_input.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            public void afterTextChanged(Editable editable) {
                // When the box is emptied, no query runs, so the previous results stay on screen.
                if(!"".equals(et_input.getText().toString())){
                    try{
                        System.out.println(et_input.getText().toString());
                        listInfo = new ArrayList<Map<String, Object>>();
                        empList = new ArrayList<Employee>();//用于获取搜到的员工列表
                        empList=dbHelper.getEmployee(et_input.getText().toString());//模糊查询
                        for(Employee emp : empList){
                            Map<String, Object> item = new HashMap<String, Object>();
                            // Employees whose department number is 000027003 or 000024 are left
                            // out of the search results.
                            if(emp.getDepNo().equals("000027003") || emp.getDepNo().equals("000024")){
                            }else{
                                item.put("姓名", emp.getName());
                                item.put("电话", emp.getOfficePhone());
                                // Each result costs a second lookup to turn the department number
                                // into its name.
                                item.put("部门", dbHelper.getOrganByDepNo(emp.getDepNo()).getDepName());
                                item.put("手机", emp.getMobile());
                                item.put("工号", emp.getCid());
                                listInfo.add(item);
                            }
                        }
                        if(listInfo.size()==0){
                            listInfo.clear();
                        }
                        // 生成适配器的Item和动态数组对应的元素
                        listSearch.setAdapter(new SimpleAdapter(ChatlistActivity.this,listInfo, R.layout.contact_list_item, new String[] {
                                "姓名", "电话","部门","手机","工号"}, new int[] {
                                R.id.tv1, R.id.tv2, R.id.tv3 ,R.id.tv4,R.id.tv5}) );


                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });


        View appcenterView = findViewById(R.id.appcenterView);
        // The "more" tab marks tv_more red, hides the chat list and clear button, and shows the
        // more page and the group button.
        appmoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                tv_more.setTextColor(0xffe9423c);
                tv_center.setTextColor(0xff939393);
                appGridView.setVisibility(View.GONE);
                morePageView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                group.setVisibility(View.VISIBLE);
                clear.setVisibility(View.GONE);
            }
        });
        // The chat-list tab reverses the "more" tab state.
        appcenterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_more.setTextColor(0xff939393);
                tv_center.setTextColor(0xffe9423c);
                appGridView.setVisibility(View.VISIBLE);
                morePageView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                group.setVisibility(View.GONE);
                clear.setVisibility(View.VISIBLE);
            }
        });

        // The group button is visible only on the "more" tab and opens the group-chat organisation
        // screen.
        group.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChatlistActivity.this, GroupChatOrganOne.class);
                ChatlistActivity.this.startActivity(intent);
            }
        });
        //清空最近联系人
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by back or outside taps. The confirming "确定"
                // action sits in the negative button slot and "返回" in the positive one.
                new AlertDialog.Builder(ChatlistActivity.this).setTitle("提示")
                        .setCancelable(false)
                        .setMessage("是否清空最近联系人？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // First deletes each contact's message history from the list as
                                // last loaded by onResume, then all list rows. After that it
                                // empties the shared count map and calls onResume so the now-empty
                                // list is reloaded and shown.
                                for(ChatListEntity entity:mChatList) {
                                    chatMsgDB = new ChatMsgDB(ChatlistActivity.this, entity.getFromID());
                                    chatMsgDB.deleteChatting();
                                }
                                chatChatListDB.deleteAllChatItem();
                                AppCenter.userMessageCount.clear();
                                ChatlistActivity.this.onResume();
                            }
                        })
                        .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private MsgReceiver msgReceiver;
    public class MsgReceiver extends BroadcastReceiver{
        //将广播中的消息写入聊天列表并刷新
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two extras are handled independently. logout_message shows a forced-logout dialog
            // whose button finishes the activity, and message carries a JSON chat entry.
            String message = intent.getStringExtra("message");
            String logout_message = intent.getStringExtra("logout_message");
            if (!StringUtil.empty(logout_message)) {
                new AlertDialog.Builder(ChatlistActivity.this)
                        .setTitle("提示")
                        .setMessage("您的叮咚功能已在另一台设备开启，您被迫下线。如果这不是您本人的操作，那么您的密码很可能已泄露。请登陆门户网站修改密码。")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int whichButton) {
                                        ChatlistActivity.this.finish();
                                    }
                                })
                        .create().show();
            }
            JSONObject jsonObject;
            ChatListEntity chatList = null;
            if (message != null && !"".equals(message)) {
                try {
                    // A missing fromID, fromName, message or date key throws JSONException, which
                    // is printed, and no row is written.
                    jsonObject = new JSONObject(message);
                    chatList = new ChatListEntity();
                    chatList.setFromID(jsonObject.getString("fromID"));
                    chatList.setFromName(jsonObject.getString("fromName"));
                    chatList.setMsgContent(jsonObject.getString("message"));
                    chatList.setDate(jsonObject.getString("date"));
                    // The parsed entry is passed to replaceChatList before onResume reloads the
                    // list from the database, so the new entry shows at once.
                    chatChatListDB.replaceChatList(chatList);
                    onResume();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("广播消息message："+message);
        }
    }

    /**
     * Both callbacks are empty. An instance is created in onCreate and kept in conn.
     */
    public class MyServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override 
    public void onClick(View v) {    
        // Only the back button is handled, and it is registered with this listener in onResume.
        switch(v.getId()){    
            case R.id.btn_back:    
                finish();    
                break; 
            default:    
                break;    
        }    
    }
    @JavascriptInterface
    public String getUserCid(){
        SharedPreferences sp = getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        String cid = sp.getString("cid", "");
        return cid;
    }
    /**
     * Converts density-independent pixels using the display metrics, truncating on the int cast.
     * For example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up entries written by broadcasts or other screens, at
        // the cost of a new adapter and new listeners each time.
        mChatList = chatChatListDB.getChatList();
        mListView = (SwipeMenuListView) findViewById(R.id.listView);
        // The shared count map is handed to the adapter by reference, so later changes to it show
        // on the next redraw.
        mAdapter = new ChatListViewAdapter(this, mChatList, AppCenter.userMessageCount);
        mListView.setAdapter(mAdapter);

        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x8F,
                        0x8F, 0x8F)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The entity is read before removal, so dt still refers to the swiped contact when
                // its rows are deleted.
                ChatListEntity dt = mChatList.get(position);
                ChatMsgDB myDBhelper = new ChatMsgDB(ChatlistActivity.this, dt.getFromID());
                // The contact's message store is opened before deleteChatting is called on it.
                myDBhelper.openDatabase();
                // Both cases do the same work: remove from memory, redraw, delete the list row,
                // then delete that contact's messages.
                switch (index) {
                    case 0:// delete
                        // delete
                        mChatList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        chatChatListDB.deleteChatItem(dt);
                        myDBhelper.deleteChatting();
                        break;
                    case 1:
                        // delete
                        mChatList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        chatChatListDB.deleteChatItem(dt);
                        myDBhelper.deleteChatting();
                        break;
                }
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // open the chat on item click
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ChatlistActivity.this, ChattingActivity.class);
                Bundle b = new Bundle();
                // The whole entity is passed as a Serializable under the "chatlist" key, the same
                // key the search result path uses.
                b.putSerializable("chatlist", mChatList.get(position));
                intent.putExtras(b);
                // The contact's count is zeroed before the chat opens, so the list shows 0 for it
                // when it is next rebuilt.
                if (AppCenter.userMessageCount != null) {
                    AppCenter.userMessageCount.put(mChatList.get(position).getFromID(), 0);
                }
                ChatlistActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        try {
            // The receiver is unregistered and nulled here, so onDestroy later skips it and does
            // not unregister it twice. Any exception is only printed.
            super.finish();
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
                msgReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish(), e.g. on rotation: the receiver is still registered.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        // The platform onDestroy runs after the receiver is released.
        super.onDestroy();
    }
    /**
     * doInBackground returns its first argument unchanged, so it needs at least one parameter, and
     * onPostExecute does nothing with the result.
     */
    private class AnotherTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }
    }
}
