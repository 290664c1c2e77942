/*
 * Splash screen that makes sure the bundled contact database is in the app's database directory,
 * then after 100 ms opens either UserLogin or AppCenter and starts the push service. The route
 * depends on preferences written by UserLogin: "islogged" in "LogState" picks the target, and the
 * stored cid and cltpwd in "MyUserInfo" are used to repeat the login. startPush keeps a random
 * UUID as the push user name, writes the connection settings, and sends OnlineService a RESET
 * command.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.example.scalcontact.R;
import com.example.scalcontact.model.Encrypt;
import com.example.scalcontact.model.Params;
import com.example.scalcontact.service.OnlineService;
import com.example.scalcontact.tool.PreferencesUtil;
import com.example.scalcontact.tool.SysApplication;
import com.example.scalcontact.tool.WebServiceRequest;
import com.example.scalcontact.tool.connectionCheck;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Welcome extends Activity {
	private static final String LOG_STATE = "LogState";
	private static final String LOAD_STATE = "LoadState";

	private File file =null,dir=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_avtivity);
		SysApplication.getInstance().addActivity(this);
		/*复制数据库文件到应用目录下*/
		dir = getDatabasePath("contact").getParentFile();
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdir();
		}
		file = new File(dir, "contact");
		SharedPreferences spload = getSharedPreferences(LOAD_STATE, MODE_PRIVATE);
		SharedPreferences splogin = getSharedPreferences(LOG_STATE, MODE_PRIVATE);
		if (!file.exists()) {
			FileUtil.loadDbFile(R.raw.contact, file, getResources(), getPackageName());
		} else if(file.exists() && splogin.getBoolean("islogged", true) && spload.getBoolean("isloaded", true)){
			file.delete();
			FileUtil.loadDbFile(R.raw.contact, file, getResources(), getPackageName());
			SharedPreferences.Editor spEd = spload.edit();
			spEd.putBoolean("isloaded", false);
			spEd.commit();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				SharedPreferences sp = getSharedPreferences(LOG_STATE, MODE_PRIVATE);
				Boolean isLogged = sp.getBoolean("islogged", false);
				// Absent flag reads as false, so first launches go to UserLogin.
				if (isLogged) {
					//判断网络是否连接
					if(new connectionCheck(Welcome.this).isConnectingToInternet()){
						String loginStr = WebServiceRequest.login(getUserCid(), getCltPwd());
						// Only a reply containing "-1" returns the user to login; null or any
						// other reply still opens AppCenter.
						if (null != loginStr && loginStr.contains("-1")) {
							Toast toast = Toast.makeText(getApplicationContext(),
									"用户名和密码不匹配，请重新登陆！", Toast.LENGTH_LONG);
							toast.show();
							intent = new Intent(Welcome.this, UserLogin.class);
						} else {
							intent = new Intent(Welcome.this, AppCenter.class);
						}
					}else{
						Toast toast = Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络设置", Toast.LENGTH_LONG);
						toast.show();
						// When offline, a logged-in user goes straight to AppCenter without
						// re-checking the credentials.
						intent = new Intent(Welcome.this, AppCenter.class);
					}
				} else {
					intent = new Intent(Welcome.this, UserLogin.class);
				}
				startActivity(intent);
				// Finishes the splash so Back from the next screen does not return here.
				finish();
			}
		}, 100);
		// Runs right away, before the delayed navigation fires.
		startPush();//启动推送操作
	}

	private String getUserPwd() {
		SharedPreferences sp = getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		String md5pwd = sp.getString("md5pwd", "");
		return md5pwd;
	}

	public String getCltPwd() {
		SharedPreferences sp = getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		String cltpwd = sp.getString("cltpwd", "");
		// Decrypts with the cid as the second argument, matching how SaveUserData encrypted it;
		// with nothing stored, both values read as "".
		return Encrypt.jieMi(cltpwd, getUserCid());
	}

	private String getUserCid() {
		SharedPreferences sp = getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		String cid = sp.getString("cid", "");
		return cid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 启动消息推送操作
	 */
	protected void startPush() {
        // The UUID is generated once and kept, so the push user name stays the same across
        // launches.
        if (!PreferencesUtil.containKey("uuidKv", "uuid_uid")) {
            String uuid = UUID.randomUUID().toString();
            PreferencesUtil.save("uuidKv", "uuid_uid", uuid);
        }
        Map<String, String> initParams = new HashMap<String, String>();
        // Host comes from a system property, with a built-in default when it is unset.
        initParams.put(Params.SERVER_IP, System.getProperty("scalcontact.push.host", "203.0.113.235"));
        initParams.put(Params.SERVER_PORT, "9966");
        initParams.put(Params.PUSH_PORT, "9999");
        initParams.put(Params.USER_NAME, PreferencesUtil.get("uuidKv", "uuid_uid"));
        // Packet counters are reset to "0" on every launch.
        initParams.put(Params.SENT_PKGS, "0");
        initParams.put(Params.RECEIVE_PKGS, "0");
        PreferencesUtil.save(Params.DEFAULT_PRE_NAME, MODE_PRIVATE, initParams);

        Intent srvIt = new Intent(this,OnlineService.class);
        // The RESET extra tells OnlineService to restart with the settings just saved.
        srvIt.putExtra("CMD", "RESET");
        startService(srvIt);
    }

}
