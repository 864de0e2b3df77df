/*
 * Shows a no-network screen whose button closes it only when the device reports an available
 * active network. Otherwise it shows a toast asking the user to reconnect and stays open.
 * isNetworkConnected does the check through ConnectivityManager.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.sollaza.airclass.R;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.pattern.SysApplication;

public class NetworkActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.network);
        
        Button button = (Button)findViewById(R.id.button);
        button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() returns to whatever screen opened this one. Staying here keeps the user
				// blocked until the connection is back.
				if(isNetworkConnected() == true){
					finish();
				}else{
					Prompt.Toast(NetworkActivity.this, "您当前网络不给力,请尝试重新连接网络!");
				}
			}
		});
    }
	
	/**
	 * 判断是否有网络连接 
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network. That case is
		// reported as not connected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// Uses isAvailable, which reports whether connecting is possible. It is not a check
			// that a connection is already established.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
}
