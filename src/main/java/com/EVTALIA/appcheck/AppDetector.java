/*
 * Watches for one package install after an ad is tapped. start() registers this receiver for
 * package-added broadcasts on the application context. On the first broadcast naming appName,
 * onReceive unregisters itself, so a later install of the same package is not reported again. It
 * then posts k, p and s, with s being AdManager.S_urls as it stands at that moment, on a new
 * thread.
 */
package com.EVTALIA.appcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.EVTALIA.conne.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 安装检测: 广告的应用装好后向服务器报告一次
 */
public class AppDetector extends BroadcastReceiver {
	private String appName;// 包名
	private String appKey;

	public void start(Context context, String appName, String appKey) {
		this.appName = appName;
		this.appKey = appKey;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry package: data URIs, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme("package");
		context.getApplicationContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!appName.equals(intent.getData().getSchemeSpecificPart())) {
			return;
		}
		context.getApplicationContext().unregisterReceiver(this);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("k", appKey));
		params.add(new BasicNameValuePair("p", appName));
		params.add(new BasicNameValuePair("s", AdManager.S_urls));
		new Thread() {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost("http://p.ads.example/sys/i.php");
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					// Runs off the main thread, where onReceive is called and network calls are
					// refused. The answer is not read, and a failure is only logged.
					new DefaultHttpClient().execute(post);
				} catch (Exception e) {
					Log.e("AppDetector", "report failed", e);
				}
			}
		}.start();
	}
}
