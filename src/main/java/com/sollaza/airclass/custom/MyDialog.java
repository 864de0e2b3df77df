/*
 * Builds a dialog with the given theme and content view, then sizes its window to the given pixel
 * width and height and centres it.
 */
package com.sollaza.airclass.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框：给定宽高（px）、内容视图和样式
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		// The changed attributes take effect only once they are written back to the window.
		window.setAttributes(params);
	}
}
