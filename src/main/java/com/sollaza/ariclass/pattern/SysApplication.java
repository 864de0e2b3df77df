/*
 * Lazily created singleton that keeps activities in the order they were added; exit calls finish
 * on each one. getInstance is synchronized, but the list itself has no locking.
 */
package com.sollaza.ariclass.pattern;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开过的 Activity
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭保存的所有 Activity，退出应用 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
}
