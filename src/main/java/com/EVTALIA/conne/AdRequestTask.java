/*
 * Requests one ad in the background and hands the reply to the component that matches the type:
 * push message, banner or interstitial. doInBackground posts type, width, height and the session
 * string from AdManager.S_urls as a form. onPostExecute then routes the body on the UI thread to
 * GetMessage, GetBanner or GetInsert through their static getIns instances, so the matching
 * instance must already exist.
 */
package com.EVTALIA.conne;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.EVTALIA.PushMessage.GetMessage;
import com.EVTALIA.banner.GetBanner;
import com.EVTALIA.device.DeviceInfo;
import com.EVTALIA.insert.GetInsert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 后台请求
 */
public final class AdRequestTask extends AsyncTask {
	private int adHeight;//广告栏的高度
	private int adWidth;//广告栏的宽度
	int status = 0;

	private Context context;
	/**0 表示推送消息；1 表示Banner广告；2表示插屏广告*/
	private int adType;
	/**
	 * 操作系统的版本号
	 */
	private String osVersion = DeviceInfo.getOsVersion().replace(".", "");
	
	/**
	 * Captures the ad dimensions and type once, and they are sent unchanged as the w, h and t form
	 * fields.
	 */
	public AdRequestTask(Context context, AdSize adSize,
			int type) {
		this.context = context;
		adWidth = adSize.getAdWidth();
		adHeight = adSize.getAdHeight();
		adType= type;
	}

	private String sendRequest(String... urls) {
		String result = null;
		// The network check comes first. With no active or available network the post is skipped,
		// and the result is the empty string rather than null.
		boolean isAvailable = false;

		/*
		 * 获取手机当前可用的网络类型，离不开系统提供的另一个服务类：ConnectivityManager
		 */
		// 调用Context的getSystemService()
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		/**
		 * 获取GPRS, WIFI联网状态 ，这种方法使用较为简单，根据程序的情况，获取3G, GPRS, WIFI这几种状态基本够用啦
		 */
		if (networkInfo != null && networkInfo.isAvailable()) {

			isAvailable = true;
		}
		String url = urls[0];

		if (isAvailable) {
			try {

				HttpClient client = new DefaultHttpClient();
				// Both connect and read timeouts are 5000 ms, so a stalled server fails within
				// about five seconds per phase and produces a null result.
				HttpParams httpParameters = client.getParams();
				// 设置连接超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				// 设置套接字超时
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);

				HttpPost post = new HttpPost(url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				BasicNameValuePair type = new BasicNameValuePair("t",  adType+"");
				BasicNameValuePair width = new BasicNameValuePair("w",  adWidth+"");
				BasicNameValuePair height = new BasicNameValuePair("h",  adHeight+"");
				// s carries the init response, and GetInsert.create only starts this task when
				// that value is non-null.
				BasicNameValuePair session = new BasicNameValuePair("s", AdManager.S_urls);
				params.add(type);
				params.add(width);
				params.add(height);
				params.add(session);

				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpresponse = client.execute(post);
				// 返回参数
				if (httpresponse.getStatusLine().getStatusCode() == 200) {

					// Only status 200 produces a body. Any other status, or a protocol or IO
					// exception, leaves result null.
					StringBuilder strBuilder = new StringBuilder();
					HttpEntity httpEntity = httpresponse.getEntity();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpEntity.getContent()));
					// Lines are appended without separators, so a reply of two lines, "a" and "b",
					// arrives as "ab".
					String line = reader.readLine();
					while (line != null) {
						strBuilder.append(line);
						line = reader.readLine();
					}
					result = strBuilder.toString();
					Log.i("cat", ">>>>>>" + strBuilder.toString());
				}

			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = "";
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		return sendRequest((String[]) objects);
	}

	@Override
	protected final void onPostExecute(Object object) {
		String result = (String) object;
		super.onPostExecute(result);
		// A null result, meaning the request failed, dispatches nothing. An empty result, meaning
		// no network, is still passed on for the receiver to handle.
		if (result != null) {
			switch (adType) {
			case 0:
				GetMessage.getIns().setStr(result);

				break;
			case 1:
				// A reply containing ERR:8 hides the banner instead of loading it; for example,
				// the body "ERR:8" makes GetBanner invisible.
				if (!result.contains("ERR:8")) {
					GetBanner.getIns().getData(result);
				} else {

					GetBanner.getIns().setVisibility(View.INVISIBLE);

				}
				break;
			case 2:
				GetInsert.getIns().setData(result);
				break;
			// Replies for any other type value are dropped.
			default:
				break;
			}
		}
	}

}
