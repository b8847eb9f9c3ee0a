// Stand-in for the Baidu push service client (com.baidu.android.pushservice, not to be had here).
// startWork binds this install to the push service: it keeps a channel id for the app and delivers the bind result
// to the app's PushMessageReceiver declared in its manifest (action RECEIVE, method "method_bind").
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final int ERROR_NO_API_KEY = 30602;

	/** loginType 0: apiKey is the app's API key. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent bind = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
		bind.putExtra("method", "method_bind");
		bind.putExtra("request_id", UUID.randomUUID().toString());
		if (apiKey == null || apiKey.isEmpty()) {
			bind.putExtra("error_msg", ERROR_NO_API_KEY);
		} else {
			bind.putExtra("error_msg", 0);
			bind.putExtra("app_id", apiKey);
			bind.putExtra("user_id", id(context, "user_id"));
			bind.putExtra("channel_id", getChannelId(context));
		}
		context.sendBroadcast(bind);
	}

	/** This install's channel id (the token a sender addresses). */
	public static String getChannelId(Context context) {
		return id(context, "channel_id");
	}

	private static synchronized String id(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}
