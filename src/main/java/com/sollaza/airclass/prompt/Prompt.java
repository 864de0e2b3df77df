/*
 * Shows modal dialogs in two ways. Toast builds a titled, non-cancelable message box that has one
 * confirm button. jiazai and cloase open and close a loading dialog kept in one static field. Each
 * jiazai overwrites that field, so cloase can only reach the most recently opened loading dialog.
 */
package com.sollaza.airclass.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.airclass.custom.MyDialog;

/**
 * 提示
 */
public class Prompt {

	public static void Toast(Context context, String st) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("温馨提示！").setMessage(st)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setCancelable(false);
		dialog.create().show();

	}

	/**
	 * Shared by jiazai and cloase. A new jiazai call replaces it, so this class no longer holds
	 * the earlier dialog.
	 */
	private static MyDialog builder;

	public static void jiazai(Context context, String s) {
		// The context must be an Activity, because the cast is what gives access to its layout
		// inflater.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.myjindukuang, null);
		builder = new MyDialog(context, 300, 250, view, R.style.MyDialog);
		builder.show();
		builder.setCancelable(false);
		TextView t = (TextView) view.findViewById(R.id.genghuan);
		t.setText(s);
	}

	public static void cloase() {
		if (builder != null) {
			// Any exception from dismiss is swallowed, so closing never throws to the caller. The
			// field is not cleared, so a later call dismisses the same dialog again.
			try {
				builder.dismiss();
			} catch (Exception e) {

			}

		}
	}
}
