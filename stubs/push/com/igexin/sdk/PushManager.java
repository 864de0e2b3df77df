package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the push service's SDK, which is not served: a plain replacement with only the
 * members the app calls. initialize() hands the app a client id the way the push service does,
 * as a broadcast with action 10002 to the app's receiver (action com.igexin.sdk.action.PUSH);
 * sendFeedbackMessage() only logs the receipt. No push server is reached.
 */
public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.PUSH";
	private static final PushManager INSTANCE = new PushManager();
	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.d("PushManager", "feedback " + taskid + "/" + messageid + ": " + actionid);
		return true;
	}
}
