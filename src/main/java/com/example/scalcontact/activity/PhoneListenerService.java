/*
 * Runs as a foreground service that watches the phone's call state. When an incoming call rings
 * from a number DBHelper matches to an employee, it shows a full-width overlay button with the
 * employee's name, up to three levels of department names and the title. onCreate first restores
 * the web service id and password from the MyUserInfo preferences, then posts the foreground
 * notification and registers MyPhoneStateListener. That listener owns its own database handle,
 * which onDestroy closes after unregistering it. The listener keeps the WindowManager and the
 * button between callbacks: a ringing state sets them, and a later idle or off-hook state removes
 * the overlay and clears them.
 */
package com.example.scalcontact.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.ContactWebToLocalXML;
import com.example.scalcontact.tool.WebServiceRequest;

/**
 * 当打电话来的时候通过实现监听电话状态，将对来电所绑定的联系人信息以悬浮窗口的形式进行显示。
 */
public class PhoneListenerService extends Service {
	private Notification notification;
	private MyPhoneStateListener phoneListener;
	ContactWebToLocalXML wtl = new ContactWebToLocalXML();
	static boolean needDataUpdate;
	

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {	
			// If either method is missing, getMethod throws NoSuchMethodException and the
			// credential setup in the rest of this block is skipped. The startForeground call
			// further down still runs.
			PhoneListenerService.class.getMethod("startForeground", mStartForegroundSignature);
			PhoneListenerService.class.getMethod("stopForeground",  mStopForegroundSignature);
			
			// The id and password come from this app's private preferences under the keys cid and
			// password.
			SharedPreferences sp = this.getSharedPreferences("MyUserInfo", MODE_PRIVATE);  
			WebServiceRequest.setId(sp.getString("cid","") );
			
			//解码
			char temp;
			
			String temppas = sp.getString("password", "");
			String password = "";
			// Rebuilds the password by adding 20 to each stored char code (a stored code of 77
			// becomes 97), then hands the result to WebServiceRequest.
			for (int i = 0; i < temppas.length(); i++) {
				temp = temppas.charAt(i);
				temp = (char) ((temp) + 20);
				password += temp;
			}
			WebServiceRequest.setPasswd(password);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		
		
		//设置为强制在前台显示
		notification = new Notification(R.drawable.logo,
						"Foreground Service Started.",
						 System.currentTimeMillis());
		// Tapping the notification opens OrganLevelOne.
		Intent notificationIntent = new Intent(this, OrganLevelOne.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "Foreground Service",
				 "Foreground Service Started.", pendingIntent);
		
		// Notification id 1 is tied to this service while it stays in the foreground.
		startForeground(1, notification);
		
		//开启监听电话
		   TelephonyManager telManager = 
		         (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		    // Keeps the listener in phoneListener so onDestroy can unregister it and close its
		    // database.
		    telManager
		     .listen(phoneListener = new MyPhoneStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
		
	}

	@Override
	public void onDestroy() {
		//停止监听电话并关闭数据库
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// The listener's private db field is reachable here because the listener is an inner
		// class.
		phoneListener.db.close();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressLint("InlinedApi") public class MyPhoneStateListener extends PhoneStateListener{
		private WindowManager wm = null;
		private  Button floatButton = null;
		private Context context;
		private DBHelper db;
		
		/**
		 * The database is opened once per listener and stays open until the service's onDestroy.
		 */
		public MyPhoneStateListener(Context context){
			this.context = context;
			db = new DBHelper(context);
		    db.openDatabaseForService();
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			//来电时显示通讯录悬浮窗
			if(state==TelephonyManager.CALL_STATE_RINGING){
				//根据来电号码查找来电人的信息
				Employee emp = db.getEmpByPhoneNum(incomingNumber);
				
				// A number with no matching employee shows no overlay.
				if(emp != null){
					wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();

					//悬浮窗的属性设置
					params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
					params.format = PixelFormat.RGBA_8888;
					floatButton = new Button(context);
					floatButton.setGravity(Gravity.CENTER);
					
					//文字大小设置
					float density = getResources().getDisplayMetrics().density;
					// The size is in pixels scaled by screen density. At density 2.0 the name is
					// 50px and the rest of the text is 40px (textsize - 10).
					int textsize = (int)(25*density);
					
					//开始显示悬浮窗的文字
					String level1 = null, level2 = null, level3 = null;
					// Walks up at most two parent levels from the employee's own department,
					// stopping at any null parent number or failed lookup.
					Organ deptOrgan = db.getOrganByDepNo(emp.getDepNo());
					level3 = deptOrgan != null ? deptOrgan.getDepName() : null;
					
					if(deptOrgan != null && deptOrgan.getUpLevel() != null){
						Organ upOrgan = db.getOrganByDepNo(deptOrgan.getUpLevel());
						if(upOrgan != null){
							level2 = upOrgan.getDepName();
							if(upOrgan.getUpLevel() != null){
								Organ upupOrgan = db.getOrganByDepNo(upOrgan.getUpLevel());
								if(upupOrgan != null){
									level1 =  upupOrgan.getDepName();
								}
							}
						}
					}
					// At levels two and three, a department named 部门领导 is left out; level one is
					// added whenever it was found. Example: levels "A", "部门领导", "B" give "A\nB\n".
					String deptConstant = "部门领导";
					String upOrganName = "";
					if(level1 != null)
						upOrganName += level1 + "\n";
					if(level2 != null && !level2.equals(deptConstant))
						upOrganName += level2 + "\n";
					if(level3 != null && !level3.equals(deptConstant))
						upOrganName += level3 + "\n";
					
					String nameString = emp.getName();
					
					//这块主要是处理员工头衔中既是xx处负责人，又是xx分厂负责人
					String titleName = emp.getTitle();
					// Keeps only the text before the first slash. For example, "X处负责人/Y分厂负责人"
					// becomes "X处负责人".
					int index = titleName.indexOf("/");
					if(index != -1)
						titleName = titleName.substring(0, index);
					
					// The name comes first, then one line per department name kept, then the
					// title.
					String stringForShow = nameString+ "\n" + upOrganName + titleName;
					Spannable wordtoSpan = new SpannableString(stringForShow);
					// The name is drawn larger and in colour; everything after it, from the end of
					// the name to the end of the text, uses the smaller size.
					wordtoSpan.setSpan(new AbsoluteSizeSpan(textsize), 
							0, nameString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(138,43,226)), 
							0, nameString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(new AbsoluteSizeSpan(textsize-10), 
							nameString.length(), stringForShow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					floatButton.setText(wordtoSpan);
					//结束显示悬浮窗的文字
					
					wm.addView(floatButton, params);
				}
			}
			//挂断以及通话中时都移除悬浮窗
			else if(state==TelephonyManager.CALL_STATE_IDLE 
					|| state==TelephonyManager.CALL_STATE_OFFHOOK){
				// Removes the overlay only when one was added, then clears both fields so a later
				// idle or off-hook state does nothing.
				if(wm!=null && floatButton!=null){
					wm.removeView(floatButton);
					wm = null;
					floatButton = null;
				}
			}
		}
	}
	
	/**
	 * This and the next array are parameter lists used only by the reflection check in onCreate:
	 * (int, Notification) for startForeground and (boolean) for stopForeground.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] {
		int.class, Notification.class};
	
	private static final Class[] mStopForegroundSignature = new Class[] {
		boolean.class};
	
}
