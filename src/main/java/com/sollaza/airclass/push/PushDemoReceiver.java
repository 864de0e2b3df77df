/*
 * Handles push SDK broadcasts by switching on the integer "action" extra. Pass-through messages
 * are acknowledged with their task and message ids. When their payload is JSON carrying a link and
 * a link type, they start MainActivity with both as extras. Client-id broadcasts store the id in
 * the static cid, which the login fragment sends with its request.
 */
package com.sollaza.airclass.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
	/**
	 * Shared by the whole app and read by the login request. It stays null until a client-id
	 * broadcast has arrived.
	 */
	public static String cid;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid=bundle.getString("taskid");
			String messageid=bundle.getString("messageid");
			// 第三方回执调用接口
		    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			System.out.println("数据"+payload);
			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);
				System.out.println("数据"+data);
				
				if(data!=null&&!data.equals("")){
					try {
						Intent i=new Intent();
						// Both keys are required. If l_link or link_type is missing, getString
						// throws, the catch below prints it, and no activity starts.
						JSONObject json=new JSONObject(data);
						String link=json.getString("l_link");
						String type=json.getString("link_type");
						i.putExtra("push_link", link);
						i.putExtra("push_type", type);
						i.setClassName("com.sollaza.airclass",
								"com.sollaza.airclass.activity.MainActivity");
						// NEW_TASK is needed to start an activity from a receiver's context.
						// CLEAR_TOP brings an existing MainActivity to the front and closes the
						// activities above it.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			break;

		case 10002:
			// 获取clientid
			cid = bundle.getString("clientid");
			 byte[] payload2 = bundle.getByteArray("payload");
			 System.out.println("数据2："+payload2);
			break;

		case 10006:
			// 第三方回执反馈
			byte[] payload3 = bundle.getByteArray("payload");
			System.out.println("数据3："+payload3);
			break;

		default:
			break;
		}
	}
}
