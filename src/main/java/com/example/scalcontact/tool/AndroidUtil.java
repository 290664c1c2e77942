/*
 * Reports whether the task on top of the device's task stack is showing an activity from the
 * package named in the method.
 */
package com.example.scalcontact.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidUtil {

	/**
	 * 当前的activity是不是在前台运行
	 */

	protected static boolean isTopActivity(Activity activty) {
		
		
		String packageName = "com.example.scalcontact";
		
		ActivityManager am = (ActivityManager) activty.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		// An empty task list returns false; the passed activity is used only to reach the system
		// service.
		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
