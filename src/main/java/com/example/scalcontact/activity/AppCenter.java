/*
 * Shows the signed-in user's app grid and a "more" page, and runs the chat feature, update checks
 * and a login check around them. onCreate opens the chat-list, app and employee databases,
 * registers a broadcast receiver and a screen observer, and starts a phone listener service. When
 * online, it asks the server for update and login results on a worker thread, and handler shows
 * them on the main thread. onResume rebuilds appsList with fixed tiles at positions 0 and 1 and an
 * add tile at the end; AppsAdapter, the tap listener and the long-press listener all index into
 * that one list. The static FLAG and userMessageCount hold the chat state and the unread counts,
 * and the switch, the receiver, the screen callbacks and onDestroy read or change them.
 */
package com.example.scalcontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.DB.ChatMsgDB;
import com.example.scalcontact.R;
import com.example.scalcontact.dao.AppDBHelper;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.AppInfo;
import com.example.scalcontact.model.AppUpdateXml;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.ChatMsgEntity;
import com.example.scalcontact.model.Encrypt;
import com.example.scalcontact.model.ErrorXml;
import com.example.scalcontact.service.RegisterIntentService;
import com.example.scalcontact.tool.AppUpdateXmlParse;
import com.example.scalcontact.tool.DownloadManager;
import com.example.scalcontact.tool.ErrorXmlParse;
import com.example.scalcontact.tool.ScreenObserver;
import com.example.scalcontact.tool.SocketUtil;
import com.example.scalcontact.tool.StringUtil;
import com.example.scalcontact.tool.SwitchButton;
import com.example.scalcontact.tool.SysApplication;
import com.example.scalcontact.tool.UpdateSoftManager;
import com.example.scalcontact.tool.WebServiceRequest;
import com.example.scalcontact.tool.connectionCheck;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用中心
 * 
 */
@SuppressLint("InflateParams")
public class AppCenter extends Activity {

	/**
	 * Directory for downloaded app icons. onCreate creates it when absent, and getView builds each
	 * icon path by appending the entry's picture name, so the trailing slash is needed.
	 */
	static final String ALBUM_PATH = "data/data/com.example.scalcontact/appicon/";
	/**
	 * Whether chat is on; static so other code can read it. onCreate loads it from the chat-list
	 * database, and the switch and the logout-broadcast branch change it.
	 */
	public static boolean FLAG = false;
	/**
	 * Sum of all unread counts, rewritten each time getCount runs; readers such as onResume call
	 * getCount first so they do not show a stale total.
	 */
	public static int count = 0;
	private List<AppInfo> mlistAppInfo = null;
	private List<AppInfo> appsList = null;
	private GridView mGridView;
	private AppDBHelper appDBhelper;
	/**
	 * Position saved by the long-press handler, because its confirm callback runs later and has no
	 * position of its own; -1 until the first long press.
	 */
	private int ItemNum = -1;
	private int localVersion = 0;// 当前版本号
	private AppUpdateXml appUpdateXMl = null;
	private ErrorXml errorXML = null;
	/**
	 * Raw update response written by the startup worker thread and read by handler once the UPDATE
	 * message arrives; stays null if the request threw.
	 */
	private String result = null;
	/**
	 * Badge and icon of the 叮咚 tile, captured in getView so that the receiver, onResume and the
	 * switch can update them without redrawing the grid; both are null until that tile has been
	 * drawn.
	 */
	private TextView textView;
	private ImageView imageView;
	private DBHelper dbHelper;
	private ScreenObserver mScreenObserver;
	private String TAG = "AppCenter";
	private ChatListDB chatChatListDB;
	private MsgReceiver msgReceiver;
	private MyServiceConn conn;
	private SwitchButton sb;
	private connectionCheck cc;
	private Context instance;
	/**
	 * Unread message count per sender id. Created in onCreate, filled by MsgReceiver, summed by
	 * getCount, cleared when chat is switched off or a logout notice arrives, and set to null in
	 * onDestroy, which is why readers check for null.
	 */
	public static Map<String, Integer> userMessageCount;

	private static final String LOG_STATE = "LogState";// 存放登录信息的XML文件名

	private static final int UPDATE = 0;// 异步消息处理
	private DownloadManager myDwonManeger;
	private UpdateSoftManager myUpdate;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread after the startup thread has filled result and loginresult. Both
		// the update check and the login check sit inside the test that result is non-null and
		// lacks "failed", so a failed update request also skips the login check.
		@Override
		public void handleMessage(Message msg) {
			if ((msg.what == UPDATE) && (result != null)) {
				if (!result.contains("failed")) {
					try {
						// If parsing throws, errorXML keeps its earlier value, null on the first
						// run, so the check below guards against it; a null appUpdateXMl makes the
						// next block throw, and its catch only logs.
						errorXML = ErrorXmlParse.getError(result);
						appUpdateXMl = AppUpdateXmlParse.getAppUpdate(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// An error code of "-101" suppresses the prompt. Otherwise, an update flag
						// of "true" offers to start UpdateSoftManager with the server's update
						// URL.
						if (errorXML != null
								&& !("-101".equals(errorXML.getErrorCode()))) {
							if ("true".equals(appUpdateXMl.getUpdateResult())) {
								new AlertDialog.Builder(AppCenter.this)
										.setTitle("软件更新")
										.setMessage("办公助手软件有新版本，建议在Wifi环境中进行更新！")
										.setCancelable(false)
										.setPositiveButton(
												"现在更新",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 更新
														myUpdate = new UpdateSoftManager(
																AppCenter.this);
														myUpdate.checkUpdateInfo(appUpdateXMl
																.getUpdateUrl());
													}
												})
										.setNegativeButton(
												"下次再说",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs whatever the update outcome was. A null loginresult means the login
					// request threw, and no prompt appears; any response without "登陆成功" sends the
					// user back to UserLogin and finishes this activity.
					if(loginresult != null && !loginresult.contains("登陆成功")){
						new AlertDialog.Builder(AppCenter.this)
						.setTitle("提示")
						.setCancelable(false)
						.setMessage("工号和密码不匹配,请重新登录...")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent OpenLoginrActivity = new Intent();
										OpenLoginrActivity.setClass(AppCenter.this,
												UserLogin.class);
										startActivity(OpenLoginrActivity);
										finish();
									}
								}).create().show();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Written by the startup worker thread from WebServiceRequest.login and read once by handler.
	 */
	protected String loginresult = null;

	// 点击图标打开对应的应用
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		// Dispatches a tap on the chosen entry of appsList. The 通讯录 tile opens OrganLevelOne; the
		// 叮咚 tile opens ChatlistActivity; type "2" entries open in WebViewActivity; the 添加 tile
		// opens AppListActivity; anything else is launched as an installed app or offered for
		// download. Checks run in this order, so a type "2" entry named 添加 would be treated as a
		// web entry.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if ("通讯录".equals(appsList.get(position).getAppName())) {
				Intent intent = new Intent(AppCenter.this, OrganLevelOne.class);
				AppCenter.this.startActivity(intent);
			} else if ("叮咚".equals(appsList.get(position).getAppName())) {
				try {
					System.out.println("FLAG:" + FLAG);
					// The network is checked before FLAG, so with no connection the network dialog
					// appears even when chat is on.
					if (!cc.isConnectingToInternet()) {
						new AlertDialog.Builder(AppCenter.this)
								.setTitle("网络错误")
								.setCancelable(false)
								.setMessage("网络未连接，请检查网络!")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create().show();
					} else if (FLAG) {
						Intent intent = new Intent(AppCenter.this,
								ChatlistActivity.class);
						AppCenter.this.startActivity(intent);
					} else {
						new AlertDialog.Builder(AppCenter.this)
								.setTitle("私信已关闭")
								.setCancelable(false)
								.setMessage("使用私信请去更多页面打开私信!")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("2".equals(appsList.get(position).getType())) {
				connectionCheck breakNet = new connectionCheck(AppCenter.this);
				if (!breakNet.isConnectingToInternet()) {
					new AlertDialog.Builder(AppCenter.this)
							.setTitle("网络错误")
							.setCancelable(false)
							.setMessage("网络未连接，请您检查网络设置!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				} else if (appsList.get(position).getPackageName() != null) {
					Intent intent = new Intent(AppCenter.this,
							WebViewActivity.class);
					intent.putExtra("weburl", appsList.get(position)
							.getPackageName());
					intent.putExtra("webname", appsList.get(position)
							.getAppName());
					AppCenter.this.startActivity(intent);
				}

			} else if ("添加".equals(appsList.get(position).getAppName())) {
				connectionCheck breakNet = new connectionCheck(AppCenter.this);
					if (!breakNet.isConnectingToInternet()) {
						new AlertDialog.Builder(AppCenter.this)
								.setTitle("网络错误")
								.setCancelable(false)
								.setMessage("网络未连接，请检查网络设置!")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create().show();
					} else {
						Intent intent = new Intent(AppCenter.this,
								AppListActivity.class);
						AppCenter.this.startActivity(intent);
					}
			} else {
				// Lists the activities the launcher can start and scans them for one whose package
				// equals the entry's packageName.
				PackageManager packageManager = getPackageManager();
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> pkgAppsList = packageManager
						.queryIntentActivities(mainIntent,
								PackageManager.GET_SIGNATURES);
				int i = 0;
				for (i = 0; i < pkgAppsList.size(); i++) {
					ResolveInfo resolveInfo = pkgAppsList.get(i);
					String packname = resolveInfo.activityInfo.packageName;
					if (appsList.get(position).getPackageName().equals(packname)) {
						Intent it = new Intent();
						String classname = resolveInfo.activityInfo.name;
						// A launcher activity named <package>.activity.LoginAvtivity receives the
						// stored cid and the value under "md5pwd" as its CID and PWD extras; any
						// other matching activity is started without extras.
						if (classname.equals(packname
								+ ".activity.LoginAvtivity")) {
							it.setComponent(new ComponentName(packname, packname
									+ ".activity.LoginAvtivity"));
							it.putExtra("CID", getUserCid());
							it.putExtra("PWD", getUserPwd());
							AppCenter.this.startActivity(it);
						} else {
							it.setComponent(new ComponentName(packname, classname));
							AppCenter.this.startActivity(it);
						}
						// break leaves i below the list size, which is how the check below tells a
						// found app from a missing one.
						break;
					}
				}
				// 未找到已安装的应用时提示下载
				if (i == pkgAppsList.size()) {
					// The dialog's callback runs after this listener returns, so the position is
					// kept in a field for it.
					appposition = position;
					new AlertDialog.Builder(AppCenter.this)
							.setCancelable(false)
							.setTitle("提示")
							.setMessage("应用未安装，下载安装应用？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// DownloadManager here is the app's own tool class,
												// built with the entry's name and given its Android
												// download URL; failures in either call are only
												// logged.
												myDwonManeger = new DownloadManager(
														AppCenter.this,
														appsList.get(appposition)
																.getAppName());
												try {
													myDwonManeger
															.DownLoadUrl(appsList
																	.get(appposition)
																	.getAndroidDownloadUrl());
												} catch (Exception e) {
													e.printStackTrace();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		}
	};
	/**
	 * Position of the tapped entry that had no installed app, read later by the download dialog's
	 * callback.
	 */
	private int appposition;
	// 长按监听事件：启动删除diaLog_删除图标并卸载应用
	private AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {

		// Positions 0 and 1 are the 通讯录 and 叮咚 tiles that loadAllApps always inserts first, so
		// they only get a notice and the method returns false. Any other position asks for
		// confirmation. Type "1" entries start the system uninstaller for their package, and their
		// database row is deleted at once. Type "2" entries only lose the row. Other types, such
		// as the trailing 添加 tile, are left unchanged. Returning true marks the long press as
		// handled.
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (0 == position) {
				new AlertDialog.Builder(AppCenter.this).setCancelable(false)
						.setTitle("提示").setMessage("通讯录不能卸载。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
				return false;
			} else if (1 == position) {
				new AlertDialog.Builder(AppCenter.this).setCancelable(false)
						.setTitle("提示").setMessage("叮咚不能卸载。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
				return false;
			} else {
				ItemNum = position;
				new AlertDialog.Builder(AppCenter.this).setCancelable(false)
						.setTitle("提示").setMessage("删除图标并卸载应用？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ItemNum is read rather than position because this callback runs
								// after the listener has returned.
								if (appsList.get(ItemNum).getType().equals("1")) {
									Uri u = Uri.parse("package:"
											+ appsList.get(ItemNum)
													.getPackageName());
									Intent intent = new Intent(
											Intent.ACTION_DELETE, u);
									AppCenter.this.startActivity(intent);
									appDBhelper.deleteAppInfo(appsList
											.get(ItemNum).getPackageName());
								} else if (appsList.get(ItemNum).getType().equals(
										"2")) {
									appDBhelper.deleteAppInfo(appsList
											.get(ItemNum).getPackageName());
								}
								// Calling onResume directly reloads appsList from the database and
								// sets a fresh adapter, so a deleted entry disappears at once.
								onResume();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
				return true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the phone listener service started in onCreate and the chat service, then goes
		// offline when chat is on, as the logout button and the screen-off callback also do.
		Intent intent = new Intent(getBaseContext(),
				PhoneListenerService.class);
		getBaseContext().stopService(intent);

		intent = new Intent(getBaseContext(), RegisterIntentService.class);
		getBaseContext().stopService(intent);
		System.out.println("停止聊天服务！！！");
		if (FLAG) {
			SocketUtil.offline();
		}
		mScreenObserver.stopScreenStateUpdate();
		// msgReceiver is null once a logout notice has unregistered it, and unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		appDBhelper.close();
		dbHelper.close();
		// The map is static, so it would outlive this activity; it is cleared and dropped here,
		// and getCount and the receiver check for null.
		if (userMessageCount != null) {
			userMessageCount.clear();
			userMessageCount = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Order matters here. The chat-list database is opened before the chat state is read from it
	 * and before the switch is set to that state. userMessageCount exists before the receiver is
	 * registered. SQLCipher's native libraries are loaded before the database helpers open their
	 * databases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(
				this);
		chatChatListDB = new ChatListDB(getApplicationContext(),
				getUserCid());
		// 打开数据库
		chatChatListDB.openDatabase();
		// 获取私信状态
		FLAG = chatChatListDB.getChatState(getUserCid()) != 0;
		setContentView(R.layout.app_center_activity);// 设置主页面

		// The application context, which the switch callback later passes to
		// RegisterIntentService.
		instance = AppCenter.this.getApplicationContext();
		cc = new connectionCheck(getApplicationContext());
		sb = (SwitchButton) this.findViewById(R.id.wiperSwitch1);
		sb.setStatus(FLAG);
		sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				cc = new connectionCheck(getApplicationContext());
				if (cc.isConnectingToInternet()) {
					Log.d("switchButton", (state ? "开" : "关"));
					FLAG = state;
					chatChatListDB.updateChatState(AppCenter.this.getUserCid(),
							(state ? 1 : 0));
					if (!FLAG) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", getUserCid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AppCenter.this.imageView.setAlpha(50);
						SocketUtil.closePush(jsonObject);
						SocketUtil.offline();

						Intent intent = new Intent(getBaseContext(),
								RegisterIntentService.class);
						getBaseContext().stopService(intent);
						System.out.println("停止聊天服务！！！");
						if (userMessageCount != null) {
							userMessageCount.clear();
						}
					} else {
						RegisterIntentService.startActionRegisterAndOnline(AppCenter.this.instance);
						AppCenter.this.imageView.setAlpha(255);
					}
					Toast.makeText(AppCenter.this, state ? "使用私信" : "关闭私信",
							Toast.LENGTH_SHORT).show();
				} else {
					sb.setStatus(FLAG);
					new AlertDialog.Builder(AppCenter.this)
							.setTitle("网络错误")
							.setCancelable(false)
							.setMessage("网络未连接，请检查网络!")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				}

			}
		});
		conn = new MyServiceConn();// 用来获取服务连接成功与否的状态
		userMessageCount = new HashMap<String, Integer>();
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.com.scal.appcenter");
		this.registerReceiver(msgReceiver, intentFilter);
		// SQLCipher needs its native code loaded before it opens any database, so this comes
		// before the two helpers below.
		SQLiteDatabase.loadLibs(AppCenter.this);/* 加载SQLCipher本地库 */
		appDBhelper = new AppDBHelper(getApplicationContext());
		appDBhelper.openDatabase();
		dbHelper = new DBHelper(getApplicationContext());
		dbHelper.openDatabaseForService();
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
					@Override
					public void onScreenOn() {
						doSomethingOnScreenOn();// 如果私信处于开启状态，则重新开启聊天服务
					}

					@Override
					public void onScreenOff() {
						doSomethingOnScreenOff();// 如果私信处于开启状态，则重新关闭(只关闭长链接)
					}
				});

		Intent intent = new Intent(getBaseContext(),
				PhoneListenerService.class);
		getBaseContext().startService(intent);
		// getView reads downloaded icons from this directory, so it is created up front when
		// missing.
		File destDir = new File(ALBUM_PATH);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		mlistAppInfo = new ArrayList<AppInfo>();
		mGridView = (GridView) findViewById(R.id.gridview);// 初始化gridView主界面
		TextView versionText = (TextView) findViewById(R.id.version_textview);
		// GetVersionName returns null when the package lookup fails, which shows as "version
		// null".
		versionText.setText("version " + GetVersionName());
		// The startup check runs only when online; offline, no thread starts and handler never
		// receives UPDATE.
		if (cc.isConnectingToInternet()) {
			new Thread(new Runnable() { // 获取服务器最新版本信息
				@Override
				public void run() {
					try {
						// A throw stops the remaining requests and leaves their fields null, but
						// the UPDATE message is still sent, so handler runs exactly once.
						localVersion = GetVersion();// 获取当前版本号
						result = WebServiceRequest.appUpdate(localVersion);
						loginresult = WebServiceRequest.login(getUserCid(), getCltPwd());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = UPDATE;
					handler.sendMessage(msg);
				}
			}).start();
		}

		// 定义切换卡的视图资源
		final ImageView iv_more = (ImageView) findViewById(R.id.iv_more);
		final TextView tv_more = (TextView) findViewById(R.id.tv_more);
		final ImageView iv_center = (ImageView) findViewById(R.id.iv_center);
		final TextView tv_center = (TextView) findViewById(R.id.tv_center);
		final View appGridView = findViewById(R.id.appGridView);
		final View morePage = findViewById(R.id.morepage);
		// 设置切换卡视图
		View appmoreView = findViewById(R.id.moreView);
		View moremain = findViewById(R.id.scroll);
		moremain.setVerticalScrollBarEnabled(true);
		View appcenterView = findViewById(R.id.appcenterView);
		// 添加更多按钮监听器
		appmoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				iv_more.setImageResource(R.drawable.more2);
				tv_more.setTextColor(0xffe9423c);
				iv_center.setImageResource(R.drawable.appcenter1);
				tv_center.setTextColor(0xff939393);
				appGridView.setVisibility(View.GONE);
				morePage.setVisibility(View.VISIBLE);
			}
		});
		// 添加应用中心按钮监听器
		appcenterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				iv_more.setImageResource(R.drawable.more1);
				tv_more.setTextColor(0xff939393);
				iv_center.setImageResource(R.drawable.appcenter2);
				tv_center.setTextColor(0xffe9423c);
				appGridView.setVisibility(View.VISIBLE);
				morePage.setVisibility(View.GONE);
			}
		});
		// 添加注销按钮监听器
		Button but3 = (Button) this.findViewById(R.id.more_b3);
		// Logging out sets "islogged" to false in the LogState preferences, goes offline when chat
		// is on, opens UserLogin and finishes this activity; the values in MyUserInfo are left in
		// place.
		but3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(AppCenter.this)
						.setTitle("是否退出当前账号？")
						.setCancelable(false)
						.setPositiveButton(
								"退出",
								new DialogInterface.OnClickListener() {// 销毁activity
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences sp = getSharedPreferences(
														LOG_STATE,
														MODE_PRIVATE);
												SharedPreferences.Editor spEd = sp.edit();
												spEd.putBoolean("islogged",
														false);
												spEd.commit();
												Intent intent = new Intent(
														AppCenter.this,
														UserLogin.class);
												if (FLAG) {
													SocketUtil.offline();
												}
												startActivity(intent);
												AppCenter.this.finish();
											}
										})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										/* 取消 */
									}
								}).show();
			}
		});
		// 添加APP更新按钮监听器 绑定一个点击事件
		Button ButtonAPPUpdateButton = (Button) this
				.findViewById(R.id.more_b2);
		ButtonAPPUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 首先判断网络是否连接
				connectionCheck cc = new connectionCheck(
						getApplicationContext());
				if (!cc.isConnectingToInternet()) {
					new AlertDialog.Builder(AppCenter.this)
							.setTitle("网络错误")
							.setCancelable(false)
							.setMessage("网络未连接，请检查网络")
							.setPositiveButton(
									"知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				} else {
					// 在后台线程请求，结果交给界面线程显示
					new Thread(new Runnable() {
						@Override
						public void run() {
							// localVersion is also written by the startup thread; both store the
							// same version code.
							localVersion = GetVersion();// 获取当前版本号
							final String result = WebServiceRequest.appUpdate(localVersion);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										errorXML = ErrorXmlParse.getError(result);
										appUpdateXMl = AppUpdateXmlParse.getAppUpdate(result);
									} catch (Exception e) {
										// 解析失败时不沿用上次的结果
										errorXML = null;
										e.printStackTrace();
									}
									try {
										// A failed parse leaves errorXML null, so this call throws
										// and the catch below shows the failure toast. Error code
										// "-101" shows the server's error message; otherwise the
										// update flag chooses between the update prompt and the
										// up-to-date notice.
										if (!("-101".equals(errorXML.getErrorCode()))) {
											if ("true".equals(appUpdateXMl.getUpdateResult())) {
												new AlertDialog.Builder(AppCenter.this)
														.setTitle("更新提示")
														.setMessage("办公助手有新版本，现在更新吗？")
														.setCancelable(false)
														.setPositiveButton(
																"更新",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// 更新
																		myUpdate = new UpdateSoftManager(
																				AppCenter.this);
																		myUpdate.checkUpdateInfo(appUpdateXMl
																				.getUpdateUrl());
																	}
																})
														.setNegativeButton(
																"以后再说",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																	}
																}).show();
											} else {
												new AlertDialog.Builder(AppCenter.this)
														.setTitle("更新提示")
														.setCancelable(false)
														.setMessage("您当前使用的是最新版本！")
														.setPositiveButton(
																"知道了",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {

																	}
																}).create().show();
											}
										} else {
											new AlertDialog.Builder(AppCenter.this)
													.setTitle("更新提示")
													.setCancelable(false)
													.setMessage(errorXML.getErrorMessage())
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																}
															}).create().show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(AppCenter.this, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
				}
			}
		});

	}

	/*
	 * 当屏幕点亮时，私信开启，需要重联服务
	 */
	private void doSomethingOnScreenOn() {
		// Called by ScreenObserver each time the screen turns on; with chat off it only logs.
		Log.i(TAG, "Screen is on");
		// 如果私信处于开启状态，则开启私信推送
		if (FLAG) {
			RegisterIntentService.startActionRegisterAndOnline(this);
		}
	}

	/*
	 * 当屏幕息屏时，只关闭长连接
	 */
	private void doSomethingOnScreenOff() {
		// Called each time the screen turns off; only the connection is dropped, FLAG and the
		// stored state are kept, so screen-on reconnects.
		Log.i(TAG, "Screen is off");
		// 如果私信处于开启状态，则关闭连接(只关闭长链接)
		if (FLAG) {
			SocketUtil.offline();
		}
	}

	/*
	 * 获取未读消息数量
	 */
	public int getCount() {
		// Adds every sender's unread count; for example {"A"=2, "B"=3} gives 5. The total is
		// stored in the static count as well as returned, and a null or empty map gives 0.
		// onResume and the receiver read the field rather than the return value.
		count = 0;
		if ((userMessageCount != null) && (userMessageCount.size() > 0)) {
			Iterator<String> it = userMessageCount.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				count += userMessageCount.get(key);
			}
		}
		return count;
	}

	/**
	 * 获取当前版本信息：versionCode
	 */
	public int GetVersion() {
		// Returns 0 when the package lookup throws, and that 0 is then sent as the local version
		// to the update request.
		int i = 0;
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (packInfo != null) {
			i = packInfo.versionCode;
		}
		return i;
	}

	/**
	 * 获取当前版本信息：versionName
	 */
	public String GetVersionName() {
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packInfo != null ? packInfo.versionName : null;
	}

	/**
	 * Rebuilds the whole grid each time the activity comes to the front, so added or removed apps
	 * appear. It also refreshes the chat badge through textView once that tile has been drawn; the
	 * new adapter's getView resets the badge as well.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		appsList = loadAllApps();
		AppsAdapter mAdapter = new AppsAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(listener);
		mGridView.setOnItemLongClickListener(longclick);
		getCount();
		if (textView != null) {
			textView.setText(" " + count + " ");
			if (count != 0) {
				textView.setVisibility(TextView.VISIBLE);
			}
		}

	}

	/**
	 * The result of getInstaledAppList replaces mlistAppInfo, so clear() only empties the previous
	 * list. The 通讯录 and 叮咚 tiles are then inserted at 0 and 1 and the 添加 tile appended, all of
	 * type "0". For example, three stored apps give six entries, with the stored ones at positions
	 * 2 to 4; the long-press handler relies on this layout.
	 */
	private List<AppInfo> loadAllApps() {
		mlistAppInfo.clear();
		mlistAppInfo = appDBhelper.getInstaledAppList();

		AppInfo rowInfo = new AppInfo();
		rowInfo.setAppName("通讯录");
		rowInfo.setType("0");
		mlistAppInfo.add(0, rowInfo);

		AppInfo rowInfo2 = new AppInfo();
		rowInfo2.setAppName("叮咚");
		rowInfo2.setType("0");
		mlistAppInfo.add(1, rowInfo2);

		AppInfo rowInfo3 = new AppInfo();
		rowInfo3.setAppName("添加");
		rowInfo3.setType("0");
		mlistAppInfo.add(mlistAppInfo.size(), rowInfo3);

		return mlistAppInfo;
	}

	/**
	 * 按返回键时回到桌面，而不退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen instead of finishing, so this activity, its receiver and its
		// chat connection stay alive; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
			launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launcherIntent.addCategory(Intent.CATEGORY_HOME);
			this.startActivity(launcherIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// An exception from the default finish is logged instead of reaching callers such as the
		// dialog callbacks.
		try {
			super.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Grid adapter that reads appsList directly in getCount, getItem and getView, so appsList must
	 * be set before the adapter is attached, as onResume does.
	 */
	public class AppsAdapter extends BaseAdapter {

		Context mContext;

		LayoutInflater mInflater;

		public AppsAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return appsList.size();
		}

		@Override
		public Object getItem(int position) {
			return appsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the InfoHelper tag. Known tiles get bundled drawables. The 叮咚
		 * tile also hands its icon and badge to the activity's imageView and textView fields, dims
		 * the icon while chat is off, and shows the unread total when it is nonzero. Any other
		 * entry loads its icon from ALBUM_PATH plus its picture name; BitmapFactory.decodeFile
		 * returns null for a missing file, which leaves the icon empty.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			InfoHelper helper;
			if (convertView == null) {
				helper = new InfoHelper();
				convertView = mInflater.inflate(R.layout.app_center_item, null);
				helper.imageView = (ImageView) convertView
						.findViewById(R.id.ItemImage);

				helper.textView = (TextView) convertView
						.findViewById(R.id.ItemText);
				helper.msgCount = (TextView) convertView
						.findViewById(R.id.msg_count);
				convertView.setTag(helper);
			} else {
				helper = (InfoHelper) convertView.getTag();
			}
			helper.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// A recycled view may come from the chat item: undim it and hide its badge.
			helper.imageView.setAlpha(255);
			helper.msgCount.setVisibility(View.GONE);

			if ("通讯录".equals(appsList.get(position).getAppName())) {
				helper.imageView
						.setImageDrawable(getNewDrawable(R.drawable.phonebook));
			} else if ("叮咚".equals(appsList.get(position).getAppName())) {
				helper.imageView
						.setImageDrawable(getNewDrawable(R.drawable.scalchat));
				imageView = helper.imageView;
				if (!FLAG) {
					imageView.setAlpha(50);
				}
				textView = helper.msgCount;
				getCount();
				helper.msgCount.setText(" " + count + " ");
				if (count != 0) {
					helper.msgCount.setVisibility(TextView.VISIBLE);
				}
			} else if ("工资查询".equals(appsList.get(position).getAppName())) {
				helper.imageView
						.setImageDrawable(getNewDrawable(R.drawable.salarycheck));
			} else if ("生产数据".equals(appsList.get(position).getAppName())) {
				helper.imageView
						.setImageDrawable(getNewDrawable(R.drawable.osd));
			} else if ("移动OA".equals(appsList.get(position).getAppName())) {
				helper.imageView.setImageDrawable(getNewDrawable(R.drawable.oa));
			} else if ("添加".equals(appsList.get(position).getAppName())) {
				helper.imageView
						.setImageDrawable(getNewDrawable(R.drawable.applist));
			} else {
				String pathName = ALBUM_PATH
						+ appsList.get(position).getPicName();
				helper.imageView.setImageBitmap(BitmapFactory
						.decodeFile(pathName));
			}
			helper.textView.setText(appsList.get(position).getAppName());
			return convertView;
		}

		/**
		 * Row view holder stored as the view's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		class InfoHelper {
			ImageView imageView;
			TextView textView;
			TextView msgCount;
		}
	}

	/**
	 * 获取密码
	 */
	public String getUserPwd() {
		// Returns the value stored under "md5pwd", or an empty string when none is stored; the tap
		// listener passes it as the PWD extra.
		SharedPreferences preferences = this.getSharedPreferences(
				"MyUserInfo", MODE_PRIVATE);
		String pwd = preferences.getString("md5pwd", "");
		return pwd;
	}

	/**
	 * 获取明码密码
	 */
	public String getCltPwd() {
		// Reads "cltpwd" and decrypts it with Encrypt.jieMi using the cid; the startup thread
		// sends the result to WebServiceRequest.login.
		SharedPreferences preferences = this.getSharedPreferences(
				"MyUserInfo", MODE_PRIVATE);
		String cltpwd = preferences.getString("cltpwd", "");
		//用工号解密密码
		String jmpwd = Encrypt.jieMi(cltpwd,getUserCid());
		return jmpwd;
	}

	/**
	 * 获取EmpCid
	 */
	public String getUserCid() {
		// Returns an empty string rather than null when no cid is stored; the chat-list database,
		// the switch and the web requests all use this value as the user's key.
		SharedPreferences preferences = this.getSharedPreferences(
				"MyUserInfo", MODE_PRIVATE);
		String ecid = preferences.getString("cid", "");
		return ecid;
	}

	/**
	 * Looks up the employee by cid through DBHelper and dereferences the returned record at once.
	 */
	public String getUserName() {
		String name = dbHelper.getEmpByCid(getUserCid()).getName();
		System.out.println("userName:" + name);
		return name;
	}

	/**
	 * Decodes a raw resource as RGB_565, which takes two bytes per pixel instead of the default
	 * four and keeps no alpha channel. It then closes the stream and wraps the bitmap with the
	 * activity's resources.
	 */
	public BitmapDrawable getNewDrawable(int drawID) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = this.getResources().openRawResource(drawID);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(getResources(), bmp);
	}

	/*
	 * 接收广播消息
	 */
	public class MsgReceiver extends BroadcastReceiver {
		/**
		 * Handles three optional extras in one broadcast: "logout_message", "message" holding one
		 * chat message as JSON, and "messages" holding an array of them. The top task's activity
		 * class name is split on dots and its last part compared; for example,
		 * com.example.scalcontact.activity.AppCenter gives AppCenter.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			ActivityManager mAm = (ActivityManager) AppCenter.this
					.getSystemService(AppCenter.ACTIVITY_SERVICE);
			String runningActivity[] = mAm.getRunningTasks(1).get(0).topActivity
					.getClassName().split("\\.");

			String message = intent.getStringExtra("message");
			String messages = intent.getStringExtra("messages");
			String logout_message = intent.getStringExtra("logout_message");
			// A logout notice turns chat off in memory, in the chat-list database and on the
			// switch. It also goes offline, stops the chat service, unregisters this receiver and
			// clears unread counts. The rest of this call still runs.
			if (!StringUtil.empty(logout_message)) {
				// 收到下线通知，关闭聊天服务
				FLAG = false;
				chatChatListDB.updateChatState(AppCenter.this.getUserCid(), 0);
				sb.setStatus(FLAG);
				SocketUtil.offline();
				Intent chatintent = new Intent(getBaseContext(),
						RegisterIntentService.class);
				getBaseContext().stopService(chatintent);
				AppCenter.this.unregisterReceiver(msgReceiver);
				// Set to null so onDestroy does not unregister it a second time.
				msgReceiver = null;
				System.out.println("停止聊天服务！！！");
				if (userMessageCount != null) {
					userMessageCount.clear();
				}
				// 当用户在本界面时，直接提示用户被强制下线；
				if (runningActivity[runningActivity.length - 1]
						.equals("AppCenter")) {
					new AlertDialog.Builder(AppCenter.this)
							.setTitle("提示")
							.setMessage(
									"您的叮咚功能已在另一台设备开启，您被迫下线。如果这不是您本人的操作，那么您的密码很可能已泄露。请登陆门户网站修改密码。")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											AppCenter.this.finish();// 结束本Activity
											Intent jumpActivity = new Intent(
													AppCenter.this,
													AppCenter.class);
											startActivity(jumpActivity);
										}
									}).create().show();
				}
			}
			if (message != null && !"".equals(message)) {
				try {
					JSONObject jsonObject = new JSONObject(message);

					System.out.println("runningActivity:"
							+ runningActivity[runningActivity.length - 1]);
					// Messages are not counted while ChattingActivity is on top, but they are
					// still saved below. For example, two messages from sender "A" received
					// elsewhere take its count from absent to 1, then 2.
					if (!runningActivity[runningActivity.length - 1]
							.equals("ChattingActivity")) {
						// 统计来信数量
						if (!userMessageCount.containsKey(jsonObject
								.getString("fromID"))) {
							userMessageCount.put(
									jsonObject.getString("fromID"), 1);
						} else {
							int a = userMessageCount.get(jsonObject
									.getString("fromID"));
							userMessageCount.put(
									jsonObject.getString("fromID"), a + 1);
						}
					}
					ChatListEntity chatList = new ChatListEntity();
					chatList.setFromID(jsonObject.getString("fromID"));
					// The raw JSON text is searched for "fromName"; when it is absent, the sender
					// id stands in as the name.
					if (message.contains("fromName")) {
						chatList.setFromName(jsonObject
								.getString("fromName"));
					} else {
						chatList.setFromName(jsonObject.getString("fromID"));
					}
					chatList.setMsgContent(jsonObject.getString("message"));
					chatList.setDate(jsonObject.getString("date"));
					// 更新消息列表
					chatChatListDB.replaceChatList(chatList);
					// 保存聊天信息
					ChatMsgDB myDBhelper = new ChatMsgDB(AppCenter.this,
							jsonObject.getString("fromID"));
					myDBhelper.openDatabase();
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					chatMsgEntity.setMessage(jsonObject
							.getString("message"));
					if (message.contains("fromName")) {
						chatMsgEntity.setFromName(jsonObject
								.getString("fromName"));
					} else {
						chatMsgEntity.setFromName(jsonObject.getString("fromID"));
					}
					chatMsgEntity
							.setFromID(jsonObject.getString("fromID"));
					chatMsgEntity.setToID(jsonObject.getString("toID"));
					chatMsgEntity.setToName(jsonObject.getString("toName"));
					chatMsgEntity.setMessageType(jsonObject
							.getString("messageType"));
					chatMsgEntity.setDate(jsonObject.getString("date"));
					chatMsgEntity.setIsComMeg("true");
					myDBhelper.insertChatInfo(chatMsgEntity);

					// 更新未读消息数
					getCount();
					if (textView != null) {
						textView.setText(" " + count + " ");
						if (count != 0) {
							textView.setVisibility(TextView.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			System.out.println("广播消息：" + messages);
			JSONArray jsonArray = null;
			// A "messages" array replaces all unread counts: the map is cleared, then each element
			// adds one for its sender. For example, three entries from A and one from B leave A=3
			// and B=1. Unlike the single-message path, fromName is required here, and a JSON error
			// ends the loop, keeping the elements already saved and counted.
			if (messages != null && !"".equals(messages)) {
				if (userMessageCount != null) {
					userMessageCount.clear();
				}
				try {
					jsonArray = new JSONArray(messages);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// If the array failed to parse, jsonArray is null and the loop runs zero
					// times, leaving the counts empty.
					for (int i = 0; i < (jsonArray != null ? jsonArray
							.length() : 0); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						// 统计来信数量
						if (!userMessageCount.containsKey(object
								.getString("fromID"))) {
							userMessageCount.put(
									object.getString("fromID"), 1);
						} else {
							int a = userMessageCount.get(object
									.getString("fromID"));
							userMessageCount.put(
									object.getString("fromID"), a + 1);
						}

						ChatListEntity chatList = new ChatListEntity();
						chatList.setFromID(object.getString("fromID"));
						chatList.setFromName(object.getString("fromName"));
						chatList.setMsgContent(object.getString("message"));
						chatList.setDate(object.getString("date"));
						// 更新消息列表
						chatChatListDB.replaceChatList(chatList);
						// 保存聊天信息
						ChatMsgDB myDBhelper = new ChatMsgDB(
								AppCenter.this, object.getString("fromID"));
						myDBhelper.openDatabase();
						ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
						chatMsgEntity.setMessage(object
								.getString("message"));
						chatMsgEntity.setFromName(object
								.getString("fromName"));
						chatMsgEntity.setFromID(object.getString("fromID"));
						chatMsgEntity.setToID(object.getString("toID"));
						chatMsgEntity.setToName(object
								.getString("toName"));
						chatMsgEntity.setMessageType(object
								.getString("messageType"));
						chatMsgEntity.setDate(object.getString("date"));
						chatMsgEntity.setIsComMeg("true");
						myDBhelper.insertChatInfo(chatMsgEntity);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getCount();
				if (textView != null) {
					textView.setText(" " + count + " ");
					if (count != 0) {
						textView.setVisibility(TextView.VISIBLE);
					}
				}

			}
			// getCount runs again here, so count is refreshed even when neither message extra was
			// present.
			System.out.println("未读消息数量为：" + AppCenter.this.getCount());
		}
	}

	/**
	 * Both connection callbacks do nothing; onCreate only creates an instance and stores it in
	 * conn.
	 */
	public class MyServiceConn implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

}
