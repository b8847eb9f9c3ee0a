// Stand-in for the Baidu push service and its client (com.baidu.android.pushservice, not to be had here).
// startWork binds this install to the push service: it keeps a channel id for the app and delivers the bind result
// to the app's PushMessageReceiver declared in its manifest (action RECEIVE, method "method_bind"). The service
// itself listens on 127.0.0.1 (port: system property baidu.push.port, else any free one; its address is published
// as baidu.push.service): a sender POSTs /push?channel_id=<id> with title, description and custom_content, and a
// notification for this install reaches the receiver as arrived (method "notification_arrived").
package com.baidu.android.pushservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final int ERROR_NO_API_KEY = 30602;

	private static HttpServer sService;

	/** loginType 0: apiKey is the app's API key. */
	public static void startWork(Context context, int loginType, String apiKey) {
		startService(context.getApplicationContext());
		Intent bind = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
		bind.putExtra("method", "method_bind");
		bind.putExtra("request_id", UUID.randomUUID().toString());
		if (apiKey == null || apiKey.isEmpty()) {
			bind.putExtra("error_msg", ERROR_NO_API_KEY);
		} else {
			bind.putExtra("error_msg", 0);
			bind.putExtra("app_id", apiKey);
			// loginType is ignored here, and the user id and channel id are made up on this device
			// and kept in the pushservice preferences; the library gets them from the push server.
			bind.putExtra("user_id", id(context, "user_id"));
			bind.putExtra("channel_id", getChannelId(context));
		}
		context.sendBroadcast(bind);
	}

	private static synchronized void startService(final Context context) {
		if (sService != null)
			sService.stop(0);
		try {
			sService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("baidu.push.port", 0)), 4);
		} catch (IOException e) {
			sService = null;
			return;
		}
		sService.createContext("/push", (HttpExchange e) -> {
			String token = e.getRequestURI().getQuery().replaceFirst("^channel_id=", "");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = e.getRequestBody()) {
				for (int b; (b = in.read()) >= 0;)
					body.write(b);
			}
			boolean ours = token.equals(getChannelId(context));
			if (ours) {
				Intent arrived = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
				arrived.putExtra("method", "notification_arrived");
				for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
					int i = pair.indexOf('=');
					if (i > 0)
						arrived.putExtra(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
				context.sendBroadcast(arrived);
			}
			e.sendResponseHeaders(ours ? 200 : 404, -1);
			e.close();
		});
		sService.start();
		System.setProperty("baidu.push.service", "127.0.0.1:" + sService.getAddress().getPort());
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
