/*
 * Shows one employee's details, looked up by the empNo extra, with the department chain, SMS and
 * call buttons, and a note that is saved back through DBHelper. onCreate fills the views. It also
 * copies the name, the department chain and the title into fields that the inner TelListener
 * reads. A call button sets outcall and type before it starts the call intent. The listener then
 * adds a floating button with that contact text when the call goes off-hook, and removes it when
 * the line returns to idle. The listener is registered in onCreate and unregistered in onDestroy.
 */
package com.example.scalcontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.tool.SysApplication;

//员工详细信息界面
public class EmployeeDetail extends Activity{
	//声明type成员变量
	private boolean outcall=false;
	/**
	 * -1 means no overlay is pending or showing. 2 is set by the call buttons and again after the
	 * overlay is added, and only 2 lets the IDLE branch remove the overlay.
	 */
	private int type=-1;
	private String callname=null;
	/**
	 * Department chain shown in the overlay, top level first with one name per line, for example
	 * "Top\nMiddle\nOwn" for a three-level chain.
	 */
	private String callorgan=null;
	private String callposition=null;
	private Button but;
	private ImageView message;//发送短信按钮
	private ImageView call_mobile;//拨号到员工手机
	private ImageView call_office;//拨号到座机
	private TextView tv_office;//办公电话
	/**
	 * Own department, its parent and its grandparent. organ2 and organ3 stay null when the chain
	 * is shorter than that.
	 */
	private Organ organ;
	private Organ organ2;
	private Organ organ3;
	private String empNo;//当前员工的工号，接上页面传送管来的参数
	private DBHelper dbHelper;//数据库连接的helper类
	private EditText edit_text;//输入备注信息
	private Employee employee;//当前员工
	private TextView tv_name;//员工名字
	private TextView tv_mobile;//手机号码
	private TextView detail_pos;//员工所在职位
	private TextView detail_dep3;//员工第一级别归口单位
	private TextView detail_dep2;//员工第二级别归口单位
	private TextView detail_dep1;//员工第三级别归口单位
	private ImageView img = null;//标题返回按钮图像
	private TelListener telListener;//电话状态监听器，在onDestroy中注销
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_detail_activity);
		//添加进activity栈中
		SysApplication.getInstance().addActivity(this);
		ScrollView mScrollView = (ScrollView)findViewById(R.id.detail_scroll);  
        // Starts the page at its top rather than wherever the layout would first scroll.
        mScrollView.smoothScrollTo(0, 0); /* 滚动至0,0点 */ 
		//注册电话状态监听器
		TelephonyManager telM=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    // The listener reads outcall, type, callname, callorgan and callposition from this activity,
	    // so those fields must be set before a call goes off-hook.
	    telM.listen(telListener = new TelListener(getApplicationContext()),PhoneStateListener.LISTEN_CALL_STATE);    
		Bundle bundle=this.getIntent().getExtras();//得到传过来的bundle
		if(bundle!=null){
			empNo=bundle.getString("empNo");//获取传送过来的参数
		}
		dbHelper=new DBHelper(getApplicationContext());
		dbHelper.openDatabase();
		// employee and organ are used below with no null check, so empNo must match a stored
		// employee whose depNo matches a stored department.
		employee=dbHelper.getEmpByCid(empNo);//根据员工id得到员工信息
		organ=dbHelper.getOrganByDepNo(employee.getDepNo());//根据单位编号得到单位信息
		tv_name=(TextView)findViewById(R.id.detail_name);
		tv_name.setText(employee.getName());//填入名字
		tv_mobile=(TextView)findViewById(R.id.detail_mobile);
		//以下员工不显示手机号码
		if(employee.getName().equals("赵一")||employee.getName().equals("钱二")||employee.getName().equals("孙三")||employee.getName().equals("周四")){
			tv_mobile.setText("");
		}else{
			tv_mobile.setText(employee.getMobile());
		}
		tv_office=(TextView)findViewById(R.id.detail_office);
		tv_office.setText(employee.getOfficePhone());
		
		detail_pos = (TextView)findViewById(R.id.detail_pos);
		detail_pos.setText(employee.getTitle());
		// A title of 25 or more characters is shrunk to 15sp so it fits.
		if(detail_pos.getText().toString().length()>=25){
			detail_pos.setTextSize(15);
		}
		//编辑部门关系
		detail_dep3 = (TextView)findViewById(R.id.detail_dep3);
		callorgan=organ.getDepName();
		detail_dep2 = (TextView)findViewById(R.id.detail_dep2);
		detail_dep1 = (TextView)findViewById(R.id.detail_dep1);
		// A department whose upLevel is "none" is top-level, and the chain is read at most three
		// levels deep. With three levels, dep1 shows the top, dep2 the middle and dep3 the
		// employee's own department; with two, only dep1 and dep2 are filled; with one, only dep1.
		if(!"none".equals(organ.getUpLevel())){
			organ2=dbHelper.getOrganByDepNo(organ.getUpLevel());
			callorgan=organ2.getDepName()+"\n"+organ.getDepName();
			if(!"none".equals(organ2.getUpLevel())){
				organ3=dbHelper.getOrganByDepNo(organ2.getUpLevel());
				detail_dep3.setText(organ.getDepName());
				detail_dep2.setText(organ2.getDepName());
				detail_dep1.setText(organ3.getDepName());
				callorgan=organ3.getDepName()+"\n"+organ2.getDepName()+"\n"+organ.getDepName();
			}else{
				detail_dep2.setText(organ.getDepName());
				detail_dep1.setText(organ2.getDepName());
			}
		}else{
			detail_dep1.setText(organ.getDepName());
		}
		// TelListener reads these later, when the call goes off-hook.
		callname=employee.getName();
		callposition=employee.getTitle();
		message = (ImageView)findViewById(R.id.imageView2);
		// This tests the shown text rather than employee.getMobile(), so a number blanked above
		// also hides the button.
		if("".equals(tv_mobile.getText().toString())){
			message.setVisibility(View.INVISIBLE);
		}else{
			message.setOnClickListener(new View.OnClickListener() {//发送短信
				public void onClick(View v) {
					String msg=tv_mobile.getText().toString();
					// smsto: together with ACTION_SENDTO opens an SMS composer addressed to the
					// number.
					Uri uri = Uri.parse("smsto:"+msg);
		            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		            it.setData(uri); 
		            EmployeeDetail.this.startActivity(it);
				}
			});
		}
		
		call_mobile = (ImageView)findViewById(R.id.call_office1);//拨打员工手机
		if("".equals(tv_mobile.getText().toString())){
			call_mobile.setVisibility(View.INVISIBLE);
		}else{
			call_mobile.setOnClickListener(new View.OnClickListener() {//电话拨打
				public void onClick(View v) {
					String msg=tv_mobile.getText().toString();
					// outcall must be set before the call starts so the OFFHOOK callback shows the
					// overlay. type=2 marks an overlay that IDLE may remove.
					outcall=true;
					type=2;
					// ACTION_CALL places the call at once instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					Uri uri = Uri.parse("tel:"+msg); 
					Intent it= new Intent(); 
					it.setAction("android.intent.action.CALL"); 
					it.setData(uri); 
					EmployeeDetail.this.startActivity(it);
				}
			});
		}
		
		call_office = (ImageView)findViewById(R.id.call_office2);//拨打员工办公电话
		// The button is hidden only when the stored office phone equals the empty string.
		if("".equals(employee.getOfficePhone())){
			call_office.setVisibility(View.INVISIBLE);
		}else{
			call_office.setOnClickListener(new View.OnClickListener() {//电话拨打
				public void onClick(View v) {
					String msg=tv_office.getText().toString();
					outcall=true;
					type=2;
					Uri uri = Uri.parse("tel:"+msg); 
					Intent it= new Intent(); 
					it.setAction("android.intent.action.CALL"); 
					it.setData(uri); 
					EmployeeDetail.this.startActivity(it);
				}
			});
		}
		img = (ImageView) findViewById(R.id.detail_back);
		img.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_text = (EditText) findViewById(R.id.detail_et);
		but = (Button) findViewById(R.id.but);
		// The stored note is shown as a hint, so the box starts empty and the user types a new
		// note from scratch.
		edit_text.setHint(employee.getComment());
		but.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Saves whatever the box holds under empNo, including an empty string.
				dbHelper.updateComment(edit_text.getText().toString(), empNo);
				// show() does not block, so the re-read and the hint refresh below run while the
				// dialog is still up.
				new AlertDialog.Builder(EmployeeDetail.this)
					.setTitle("保存结果")
					.setCancelable(false)
					.setMessage("保存备注信息成功！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//do nothing
						}
					}).create().show();
				// Reading the employee back from the database makes the hint show the note as it
				// was stored.
				Employee emp = dbHelper.getEmpByCid(empNo);
				edit_text.setHint(emp.getComment());
				edit_text.clearFocus();
			}
		});

	}


    @Override
    protected void onDestroy()
    {
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(telListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
        System.gc();
    }

    /**电话状态监听器
	 *去电时显示联系人信息悬浮窗，挂机时移除
	 */ 
	public class TelListener extends PhoneStateListener{
		//电话上下文
		Context context;
		/**
		 * Both are kept between callbacks so the IDLE event can remove the view that the OFFHOOK
		 * event added.
		 */
		WindowManager wm=null;
		Button floatButton=null;
		public TelListener(Context context) {
		    super();
			this.context = context;
		}
		@SuppressLint("InlinedApi")
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
			case TelephonyManager.CALL_STATE_RINGING://响铃状态
			    break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			    // outcall is true only after a call button on this screen was tapped. It is reset
			    // below, so a later off-hook with no tap adds nothing.
			    if(outcall){//打开去电悬浮窗
					wm=(WindowManager)context.getApplicationContext().getSystemService(WINDOW_SERVICE);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					// NOT_TOUCH_MODAL passes touches outside the button to the windows beneath it,
					// and NOT_FOCUSABLE keeps key input away from the overlay.
					params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//悬浮框不获得焦点
					params.width = WindowManager.LayoutParams.FILL_PARENT; //定义悬浮窗的宽度
					DisplayMetrics dm=EmployeeDetail.this.getResources().getDisplayMetrics();
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;//定义悬浮窗的高度
					params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;   //设置浮层类型
					params.format = PixelFormat.RGBA_8888;//设置像素格式
					//定义悬浮按钮
					floatButton = new Button(context);
					floatButton.setGravity(Gravity.CENTER);
					// AbsoluteSizeSpan takes pixels, so the size is scaled by density. At density
					// 2.0 the name is drawn at 50 px and the lines after it at 40 px.
					int textsize=(int)(25*dm.density);//字体大小
					String nameString=callname;
					String titleName=callposition;
					// Only the part before the first slash is shown, so "Manager/Engineer" becomes
					// "Manager".
					if(callposition.indexOf("/")!=-1){
						titleName=titleName.substring(0,titleName.indexOf("/"));
					}
					String stringForShow = nameString + "\n" +callorgan+ "\n" + titleName;
					Spannable wordtoSpan = new SpannableString(stringForShow);
					// The name, from index 0 to its length, gets the large size and the colour
					// rgb(138,43,226). The department and title lines that follow get a size 10 px
					// smaller.
					wordtoSpan.setSpan(new AbsoluteSizeSpan(textsize), 0, nameString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(138,43,226)), 0, nameString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(new AbsoluteSizeSpan(textsize-10), nameString.length(),stringForShow.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					floatButton.setText(wordtoSpan);//显示悬浮框的文字
					wm.addView(floatButton, params);
					type=2;//设置type
					outcall=false;
				}
			    break;
			case TelephonyManager.CALL_STATE_IDLE://挂机状态
				// Both are null until the first overlay has been added.
				if(wm!=null&&floatButton!=null){//关闭去电悬浮窗
					// The view is removed only when it was added (type==2). Resetting type to -1 keeps a
					// second IDLE event from removing it again.
					if(type==2){
						wm.removeView(floatButton);//删除悬浮窗口  
						type=-1;
					}
				}
				break;
			default:
			    break;
			}
		}
	
	}
}
