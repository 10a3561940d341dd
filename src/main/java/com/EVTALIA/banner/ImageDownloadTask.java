/*
 * Downloads one image off the UI thread, stores it in GetBanner's shared image cache under its
 * URL, signals the BannerAdapter handler with message 0, and then attaches the bitmap to the view
 * as its tag.
 */
package com.EVTALIA.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 异步图片加载器
 */
final class ImageDownloadTask extends AsyncTask {

	final BannerAdapter host;
	private View view;

	ImageDownloadTask(BannerAdapter host, View view) {
		this.host = host;
		this.view = view;
	}

	/**
	 * 后台下载图片
	 */
	private Bitmap downloadBitmap(String... urls) {
		Bitmap bitmap = null;
		try {
			// Only urls[0] is used, and any further arguments are ignored.
			URLConnection connection = new URL(urls[0]).openConnection();
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();

			// The cache entry and the handler message come only after a successful read, so any
			// exception skips both and returns null, which onPostExecute then sets as the tag.
			GetBanner.imagesCache.put(urls[0], bitmap);

			Message message = new Message();
			message.what = 0;
			this.host.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		return downloadBitmap((String[]) objects);
	}

	@Override
	protected final void onPostExecute(Object object) {
		Bitmap bitmap = (Bitmap) object;
		this.view.setTag(bitmap);
	}
}
