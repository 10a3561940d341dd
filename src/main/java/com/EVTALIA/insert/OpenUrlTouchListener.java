package com.EVTALIA.insert;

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
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		if ((paramMotionEvent.getAction() == 0) && (owner.adUrl != null)) {

			new AppDetector().start(owner.context, owner.appName,
					owner.appKey);

			owner.intent.setAction("android.intent.action.VIEW");
			Uri localUri = Uri.parse(owner.adUrl);
			owner.intent.setData(localUri);
			owner.context.startActivity(owner.intent);
		}
		return false;
	}
}
