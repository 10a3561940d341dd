/*
 * Turns a push message into a system notification. create() asks for one through AdRequestTask,
 * and setStr(result) parses the JSON answer into a notification whose tap opens the answer's url.
 * The constructor stores itself as the static instance, so getIns() returns the most recently
 * built GetMessage.
 */
package com.EVTALIA.PushMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.EVTALIA.conne.AdManager;
import com.EVTALIA.conne.AdRequestTask;
import com.EVTALIA.conne.AdSize;
import com.EVTALIA.insert.GetInsert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息, 以通知显示, 点击打开其网址
 */
public class GetMessage {

	private static final String CHANNEL = "push";
	private static GetMessage instance;
	private AdSize adSize;// 广告尺寸
	private int adType = 0;// 广告类型
	private Context context;

	public static GetMessage getIns() {
		return instance;
	}

	public GetMessage(Context context) {
		this.context = context;
		this.adSize = AdSize.SIZE_320x50;
		instance = this;
	}

	public void create() {
		AdRequestTask adRequestTask = new AdRequestTask(this.context,
				this.adSize, adType);
		// Before AdManager.init has set S_urls nothing is sent; the task object is built but never
		// run.
		if (AdManager.S_urls != null) {
			adRequestTask.execute(new String[] { "http://p.ads.example/sys/v.php" });
		}
	}

	public void setStr(String result) {
		if (result == null || result.length() == 0 || result.contains("ERR:8")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(GetInsert.stripByteOrderMark(result));
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(json.getString("url")));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_IMMUTABLE);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// Notification channels exist from API 26. There the builder must name a channel, and
			// creating the same id again does not add a second one.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(
						CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(json.getString("title"))
					.setContentText(json.getString("text"))
					.setContentIntent(pendingIntent).setAutoCancel(true);
			// adType is always 0 here, so every message uses notification id 0 and a later message
			// replaces the earlier one.
			manager.notify(adType, builder.build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
