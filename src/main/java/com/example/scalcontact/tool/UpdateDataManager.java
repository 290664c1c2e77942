/*
 * Downloads contact update data from the web service on a worker thread while a non-cancelable
 * dialog shows its progress, then writes the result to SQLite on a second thread. checkUpdateInfo
 * must run first, because it stores the update info and database helper that both threads and the
 * handler read. The worker fills organList and empList and posts progress and completion codes to
 * mHandler. The handler runs on the thread that built the manager, updates the dialogs, and starts
 * the write thread once the download ends.
 */
package com.example.scalcontact.tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.scalcontact.R;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.ContactUpdateInfo;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;

import java.util.List;

@SuppressLint("InflateParams")
public class UpdateDataManager
{
	private Context mContext;
	private DBHelper dbHelper;
	private int ipVersion;
	private int orgVersion;
	/**
	 * Written by the download thread and read by the handler when DOWN_UPDATE arrives, so the bar
	 * shows whatever value is current at that moment.
	 */
	private int progress;
	private int empVersion;
	private ProgressBar mProgress;
	private String reOrgIP;
	/*** 下载中 */
	private static final int DOWN_UPDATE = 1;
	/*** 下载结束 */
	private static final int DOWN_OVER = 2;
	
	/*** 写入数据库结束 */
	private static final int WRITE_OVER = 3;
	/*** 下载或写入失败 */
	private static final int UPDATE_FAIL = 4;
	private Dialog downloadDialog;
	/**
	 * Counts records already fetched. The organization and IP part is counted as one block and
	 * employees one by one, and the download ends when this equals the update total.
	 */
	private int count=0;
	private ContactWebToLocalXML wtl=new ContactWebToLocalXML();
	
	private ContactUpdateInfo updateInfo=null;
	//检查是否中断的标志位
	private boolean interceptFlag=false;
	/**
	 * Filled by parsing the downloaded replies and passed to dbHelper.writeUpdateData by the write
	 * thread. Each employee batch assigns empList anew.
	 */
	private List<Employee> empList=null;
	private List<Organ> organList=null;

	public UpdateDataManager(Context context){
		this.mContext=context;	
	}
	
	/*
	 * 配置更新的信息并开始下载
	 */
	public void checkUpdateInfo(ContactUpdateInfo update,DBHelper dbhelper){
		updateInfo=update;
		dbHelper=dbhelper;
			showDownloadDialog();

	}
	
	private void showDownloadDialog(){
		// 构造数据下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("数据下载中...");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 不可取消
		builder.setCancelable(false);
		// 显示下载对话框
		downloadDialog = builder.create();
		downloadDialog.show();
		
		// The local versions are read before the worker starts, so every request uses the versions
		// stored before this update.
		orgVersion=dbHelper.getOrgVersion();
		ipVersion=dbHelper.getIPVersion();
		empVersion=dbHelper.getAppVersion();
		
		downLoadThread=new Thread(downDataRunnable);
		
		downLoadThread.start();
	}
	  @SuppressLint("HandlerLeak")
		private Handler mHandler=new Handler(){
	            public void handleMessage(Message msg){
		            switch (msg.what){
			         case DOWN_UPDATE:
			              mProgress.setProgress(progress);
				          break;
				           
			        // The write thread starts before progressDialog exists. Its WRITE_OVER message
			        // is queued on this same thread and handled only after this case returns, so
			        // progressDialog is set by then.
			        case DOWN_OVER:
			        	 //加入写入数据库
			        	  new Thread(writeIntoSqlite).start();
			        	 //关闭下载Dialog
			             downloadDialog.dismiss();
				        progressDialog=new ProgressDialog(mContext);
		        	    progressDialog.setTitle("更新数据库");
		        	    progressDialog.setCancelable(false);
		        	    progressDialog.setMessage("正在写入数据库,请稍候！");
		        	    progressDialog.show();
				          break;
			        case WRITE_OVER:
			        	progressDialog.dismiss();
			        	new AlertDialog.Builder(mContext).setTitle("提示")  
                        .setCancelable(false)
                         .setMessage("本次共更新"+updateInfo.getUpdateTotal()+"数据！")  
                           .setPositiveButton("知道了", new DialogInterface.OnClickListener() {  
                               @Override 
                               public void onClick(DialogInterface dialog, int which) {  
  
                              }  
                         }).create().show();
			        	break;
			        // progressDialog is null here when the download itself failed, hence the
			        // check.
			        case UPDATE_FAIL:
			        	downloadDialog.dismiss();
			        	if(progressDialog!=null)
			        		progressDialog.dismiss();
			        	new AlertDialog.Builder(mContext).setTitle("提示").setCancelable(false)
			        		.setMessage("数据更新失败，请稍后再试！").setPositiveButton("知道了", null).create().show();
			        	break;
		           default:
			           break;	
			         }
	            }
	    };
		
	    /*
	     * 更新的线程
	     */
	    private Runnable downDataRunnable= new Runnable() {	    	
			
		@Override
		public void run() {
			String reEMP="";
			
			try {
				// Example: a total of 450 with 430 employees and the organization flag set gives
				// count 20 after the organization step. The batches are then 1-200 (count 220,
				// 48%), 201-400 (count 420, 93%) and 401-430 (count 450), and the last one posts
				// DOWN_OVER.
				int length=updateInfo.getUpdateTotal();
				count=0;
       			// This is the 1-based index of the next employee record to request.
       			int empUpdate=1;
				do{					
					//先组织和IP
					if(count==0&&"true".equals(updateInfo.getUpdateIPOrg()))
					{	
						// Runs only on the first pass. count then jumps to the non-employee share
						// of the total.
						reOrgIP=WebServiceRequest.updateOrgAndIp(orgVersion,ipVersion);
						organList=wtl.InsertOrgIpToLocal(reOrgIP,updateInfo.getOrgMaxVer(),dbHelper);
						count=length-updateInfo.getEmpCount();
					}
					if("true".equals(updateInfo.getUpdateEmp()))					
					{						
						if(updateInfo.getEmpCount()-empUpdate>200)
						{
							reEMP=WebServiceRequest.updateEmp(empVersion,empUpdate,empUpdate+199);
							try {
								empList=wtl.InsertEmpToLocal(reEMP);
							} catch (Exception e) {
								e.printStackTrace();
								// Rethrown so that the outer catch posts UPDATE_FAIL and the loop
								// stops.
								throw e;
							}
							empUpdate=empUpdate+200;
							count=count+200;
						}
						else if(updateInfo.getEmpCount()-empUpdate>-1)
						{
							// Final batch, from empUpdate through empCount. Adding empCount -
							// empUpdate + 1 brings count up to the total.
							reEMP=WebServiceRequest.updateEmp(empVersion,empUpdate,updateInfo.getEmpCount());
							try {
								empList=wtl.InsertEmpToLocal(reEMP);
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
							count=count+updateInfo.getEmpCount()-empUpdate+1;
						}
					}
	                  
					//每次count的计算和显示进度条的改变
					
					progress = (int) (((float) count / length) * 100);
					//通知handler更新UI
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// Exact equality ends the loop. DOWN_OVER is queued after the last
					// DOWN_UPDATE, so the bar reaches its final value first.
					if(count==length)
					{
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					
					if(interceptFlag)
						break;
				}while(true);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Failures reach the dialogs only through the handler, never directly from this
				// thread.
				mHandler.sendEmptyMessage(UPDATE_FAIL);
			}
		}
	};
	
		//写入数据库的线程
	private Runnable writeIntoSqlite=new Runnable() {
		
		@Override
		public void run() {
	       try {
			// WRITE_OVER is posted only when this call returns without throwing.
			dbHelper.writeUpdateData(organList,empList,updateInfo);
			Message msg=new Message();
			msg.what=WRITE_OVER;
			mHandler.sendMessage(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(UPDATE_FAIL);
		}
			
		}
	};
	ProgressDialog progressDialog=null;

	private Thread downLoadThread;

	

}
