/*
 * On each touch-down in the interstitial WebView, once an ad URL has been parsed, starts
 * AppDetector with the ad's app name and key. It then opens the ad URL through GetInsert's shared
 * Intent.
 */
package com.EVTALIA.insert;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.EVTALIA.appcheck.AppDetector;

/**
 * 打开插屏广告中的url
 */
final class OpenUrlTouchListener implements View.OnTouchListener {

	final GetInsert owner;

	OpenUrlTouchListener(GetInsert owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (owner.adUrl != null)) {

			new AppDetector().start(owner.context, owner.appName,
					owner.appKey);

			owner.intent.setAction(Intent.ACTION_VIEW);
			owner.intent.setData(Uri.parse(owner.adUrl));
			owner.context.startActivity(owner.intent);
		}
		// Returning false leaves the event unconsumed, so the WebView still receives it.
		return false;
	}
}
