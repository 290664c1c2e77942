/*
 * Holds one eager singleton whose list gains every activity passed to addActivity, in call order,
 * with duplicates kept.
 */
package com.example.scalcontact.tool;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens that are open.
 */
public class SysApplication
{
	private static final SysApplication INSTANCE = new SysApplication();
	private List<Activity> activities = new LinkedList<Activity>();

	public static SysApplication getInstance()
	{
		return INSTANCE;
	}

	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}
}
