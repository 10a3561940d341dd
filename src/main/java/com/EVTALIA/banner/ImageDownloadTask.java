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

	ImageDownloadTask(BannerAdapter paramBannerAdapter, View paramView) {
		this.host = paramBannerAdapter;
		this.view = paramView;
	}

	/**
	 * 后台下载图片
	 */
	private Bitmap downloadBitmap(String... paramString) {
		Bitmap localBitmap = null;
		try {
			URLConnection localURLConnection = new URL(paramString[0]).openConnection();
			localURLConnection.connect();
			InputStream localInputStream = localURLConnection.getInputStream();
			localBitmap = BitmapFactory.decodeStream(localInputStream);
			localInputStream.close();

			GetBanner.imagesCache.put(paramString[0], localBitmap);

			Message localMessage = new Message();
			localMessage.what = 0;
			this.host.handler.sendMessage(localMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localBitmap;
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
