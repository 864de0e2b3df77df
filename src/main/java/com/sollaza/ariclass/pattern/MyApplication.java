/*
 * Loads the shared typeface once in onCreate and keeps it in a static field, which is null until
 * then.
 */
package com.sollaza.ariclass.pattern;

import android.app.Application;
import android.graphics.Typeface;

import com.sollaza.airclass.typeface.Fontlibrary;

/**
 * 应用入口：加载全局字体
 */
public class MyApplication extends Application {
	public static Typeface fontFace;

	@Override
	public void onCreate() {
		super.onCreate();
		fontFace = Fontlibrary.getInstance().mTypeface(this);
	}
}
