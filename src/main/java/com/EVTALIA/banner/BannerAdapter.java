/*
 * Feeds GetBanner one ImageView per entry of the ad JSON array. getView shows the image cached in
 * GetBanner.imagesCache under the entry's vurl, and on a miss starts an ImageDownloadTask with
 * this adapter. A what 0 message on handler makes the flipper rebind its views, picking up newly
 * cached images. A tap starts an AppDetector for the entry's appname and key, then opens its url.
 */
package com.EVTALIA.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.EVTALIA.appcheck.AppDetector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner广告的图片, 点击打开广告网址
 */
final class BannerAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray ads;
	/** 图片下载完成(what 0)时刷新 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyDataSetChanged();
			}
		}
	};

	BannerAdapter(Context context, JSONArray ads) {
		this.context = context;
		this.ads = ads;
	}

	@Override
	public int getCount() {
		return ads.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null for a position out of range or for an entry that is not an
		// object.
		return ads.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView
				: new ImageView(context);
		final JSONObject ad = ads.optJSONObject(position);
		String image = ad.optString("vurl");
		Bitmap bitmap = GetBanner.imagesCache.get(image);
		// On a miss the null bitmap clears whatever image a reused view still showed.
		view.setImageBitmap(bitmap);
		if (bitmap == null) {
			new ImageDownloadTask(this, view).execute(new String[] { image });
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AppDetector().start(context, ad.optString("appname"),
						ad.optString("key"));
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(ad.optString("url"))));
			}
		});
		return view;
	}
}
