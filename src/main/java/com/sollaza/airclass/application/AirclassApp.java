/*
 * Converts between dp and px using the screen density of the given context.
 */
package com.sollaza.airclass.application;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class AirclassApp {

	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
		// px.
		return (int) (dp * scale + 0.5f);
	}

	public static float Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return px / scale;
	}
}
