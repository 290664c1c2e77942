/*
 * Presents a login form for a work ID (cid) and password, then checks the login against the server
 * on a worker thread. A tap on the login button checks connectivity, shows a progress dialog,
 * writes the credentials to the "MyUserInfo" preferences and starts the request. The worker stores
 * the server reply in loginresult and posts UPDATE to the handler, which passes it to ShowMessage
 * on the main thread. A reply containing the success text sets "islogged" in "LogState" and opens
 * AppCenter, a reply containing "-1" shows a mismatch alert, and any other reply shows a
 * connection-failure alert.
 */
package com.example.scalcontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.scalcontact.R;
import com.example.scalcontact.model.Encrypt;
import com.example.scalcontact.tool.WebServiceRequest;
import com.example.scalcontact.tool.connectionCheck;

import java.security.MessageDigest;

public class UserLogin extends Activity {
	/**
	 * Sole message code the worker thread posts and the handler checks.
	 */
	private static final int UPDATE = 0x00;
	private static final String PREFS_NAME = "MyUserInfo";
	private static final String LOG_STATE = "LogState";
	private Button button_login;
	private EditText getCIDText,getPasswordText;
	private CheckBox rememberCID;
	private ProgressDialog progressDialog = null;
	/**
	 * Written by the worker thread and read by the handler; null means the request threw.
	 */
	private String loginresult = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE){
				// ShowMessage dismisses progressDialog in every branch, so it needs a dialog to
				// exist.
				if(null != progressDialog){
					if(null != loginresult){
						ShowMessage(loginresult);
					}else{
						// Passing "" instead of null keeps message.contains from failing, and ""
						// matches neither the success text nor "-1".
						ShowMessage("");//没有结果时按连接失败处理
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		button_login = (Button) findViewById(R.id.bt_login);
		getCIDText = (EditText) findViewById(R.id.etname);
		getPasswordText = (EditText) findViewById(R.id.etpwd);
		LoadUserData();
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only an alert is shown: no progress dialog, no saved data, no
				// request.
				if(!new connectionCheck(UserLogin.this).isConnectingToInternet()){
					new AlertDialog.Builder(UserLogin.this)
					.setTitle("网络错误").setCancelable(false)
					.setMessage("网络未连接，请检查网络")
					.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
				}else{
					progressDialog = ProgressDialog.show(UserLogin.this, "登录中...","正在登录,请稍候...");
					// Runs before the empty-field check, so the fields are stored even when the
					// alert below rejects them.
					SaveUserData();
					if(!"".equals(getCIDText.getText().toString())&&!"".equals(getPasswordText.getText().toString())){
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									loginresult = WebServiceRequest.login(getCIDText.getText().toString(), getPasswordText.getText().toString());
								} catch (Exception e) {
									loginresult = null;
									e.printStackTrace();
								}
								// Posted on success and on exception alike, so the progress dialog
								// is always closed by ShowMessage.
								Message msg = new Message();
								msg.what = UPDATE;
								handler.sendMessage(msg);
							}
						}).start();
					}else{
						// The dialog was already shown above, so this path must dismiss it itself.
						progressDialog.dismiss();
						new AlertDialog.Builder(UserLogin.this)
						.setTitle("登录错误").setCancelable(false)
						.setMessage("工号和密码不能为空！")
						.setPositiveButton("返回",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
					}
				}
			}
		});
	}

	private void ShowMessage(String message){
		// Uses contains, not equals, and is tested before "-1", so a reply holding both counts as
		// success.
		if (message.contains("登陆成功")) {
			SharedPreferences sp = getSharedPreferences(LOG_STATE, MODE_PRIVATE);
			SharedPreferences.Editor spEd = sp.edit();
			spEd.putBoolean("islogged", true);
			// commit writes synchronously, so "islogged" is stored before AppCenter starts;
			// Welcome reads it on the next launch to skip this screen.
			spEd.commit();
			Intent OpenAppCenterActivity = new Intent();
			OpenAppCenterActivity.setClass(UserLogin.this, AppCenter.class);
			startActivity(OpenAppCenterActivity);
			progressDialog.dismiss();
			// Removes the login screen from the back stack once AppCenter is open.
			finish();
		}else if(message.contains("-1")){
			progressDialog.dismiss();
			new AlertDialog.Builder(UserLogin.this)
			.setTitle("登录错误").setCancelable(false)
			.setMessage("工号和密码不匹配！")
			.setPositiveButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create().show();
		}else{
			progressDialog.dismiss();
			new AlertDialog.Builder(UserLogin.this)
			.setTitle("登录错误").setCancelable(false)
			.setMessage("服务器连接失败！")
			.setPositiveButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create().show();
		}
	}

	/**
	 * Stores the cid, the MD5 hex of the password, and Encrypt.jiaMi(password, cid);
	 * Welcome.getCltPwd reverses the last one with Encrypt.jieMi and the same cid to log in again
	 * at startup.
	 */
	private void SaveUserData(){
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putString("cid", getCIDText.getText().toString());
        String passwd = getPasswordText.getText().toString();
		spEd.putString("md5pwd", MD5(passwd));
		spEd.putString("cltpwd", Encrypt.jiaMi(passwd, getCIDText.getText().toString()));
		spEd.commit();
	}

	@SuppressLint("DefaultLocale")
	private void LoadUserData(){
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		Boolean isSaved = sp.getBoolean("isSave", false);
		if(isSaved){
			String usercid = sp.getString("cid", "");
			if(!"".equals(usercid)){
				getCIDText.setText(usercid);
				rememberCID.setChecked(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back launches the home screen instead of finishing, so the activity stays in its task,
		// and returns true to consume the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			Intent i = new Intent(Intent.ACTION_MAIN);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.addCategory(Intent.CATEGORY_HOME);
	        startActivity(i);
	        flag = true;
		}else{  
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Returns the 16-byte MD5 digest of s (default charset bytes) as 32 uppercase hex characters,
	 * or null if the digest cannot be created.
	 */
	public final static String MD5(String s) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};       
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> promotes the byte to int first, so the mask is needed: 0xA5 (-91) becomes
                // 0xFFFFFFA5, shifts to 0x0FFFFFFA, masks to 0xA, giving 'A', and the low nibble
                // gives '5'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
