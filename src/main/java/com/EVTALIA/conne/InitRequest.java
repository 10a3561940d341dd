/*
 * Performs the registration post. It gathers device and app details through DeviceInfo, sends them
 * with the app id as a UTF-8 form to the given url, and returns the response body. execute runs on
 * the caller's thread and can block up to the timeouts. It returns the body on status 200, the
 * empty string when no network is available, and null after any other status or any exception,
 * since every exception is caught silently.
 */
package com.EVTALIA.conne;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.EVTALIA.device.DeviceInfo;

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
 * 初始化网络访问
 */
public final class InitRequest {
	private Context context;
	private String url;
	private String appId;

	/**
	 * 初始化
	 */
	public InitRequest(Context context, String url, String appId) {
		this.context = context;
		this.url = url;
		this.appId = appId;
	}

	
	/**
	 * Every device value is read at call time, so each call sends what DeviceInfo reports at that
	 * moment.
	 */
	public final String execute() {
		String ret = null;
		/*
		 * 获取手机当前可用的网络类型，离不开系统提供的另一个服务类：ConnectivityManager
		 */
		// 调用Context的getSystemService()
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context. CONNECTIVITY_SERVICE );
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// 网络是否可用
		boolean isAvailable = networkInfo != null && networkInfo.isAvailable();
		if (isAvailable) {
			try {
				// Connect and read timeouts here are 15000 ms each, three times those used for ad
				// requests.
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				HttpParams httpParameters = client.getParams();
				// 设置连接超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				// 设置套接字超时
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				// Field order in the form follows the add calls below, not the order of
				// construction; for example, appid is sent after n.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				BasicNameValuePair imei = new BasicNameValuePair("imei", DeviceInfo.getImei(context));// IMEI
				BasicNameValuePair imsi = new BasicNameValuePair("imsi", DeviceInfo.getImsi(context));
				BasicNameValuePair app = new BasicNameValuePair("appid", appId);// APPID
				BasicNameValuePair manufacturer = new BasicNameValuePair("n", DeviceInfo.getManufacturer());
				BasicNameValuePair model = new BasicNameValuePair("t", DeviceInfo.getModel());
				BasicNameValuePair phoneType = new BasicNameValuePair("lt", DeviceInfo.getPhoneType(context));
				BasicNameValuePair os = new BasicNameValuePair("os", DeviceInfo.getOsName());// 操作系统类型
				BasicNameValuePair osVersion = new BasicNameValuePair("osv", DeviceInfo.getOsVersion());// 操作系统版本号
				BasicNameValuePair language = new BasicNameValuePair("lg", DeviceInfo.getLanguage());// 手机使用的语言
				BasicNameValuePair mac = new BasicNameValuePair("m", DeviceInfo.getMacAddress(context));// mac地址
				// Screen dimensions are sent as decimal strings, so a width of 720 becomes "720".
				BasicNameValuePair width = new BasicNameValuePair("w", DeviceInfo.getScreenWidth(context)+"");// 屏幕宽度
				BasicNameValuePair height = new BasicNameValuePair("h", DeviceInfo.getScreenHeight(context)+"");// 屏幕高度
				BasicNameValuePair pkg = new BasicNameValuePair("p", context.getPackageName());// 包名
				params.add(imei);
				params.add(imsi);
				params.add(manufacturer);
				params.add(app);
				params.add(model);
				params.add(phoneType);
				params.add(os);
				params.add(osVersion);
				params.add(language);
				params.add(mac);
				params.add(width);
				params.add(height);
				params.add(pkg);
				// UTF-8 encoding keeps non-ASCII values intact, such as a model name or language.
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpResponse httpresponse = client.execute(post);

				/**
				 * 获取返回的状态码，如果返回200，则表示访问成功
				 */
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					// 读取服务器返回的内容
					StringBuilder strBuilder = new StringBuilder();
					HttpEntity httpEntity = httpresponse.getEntity();
					System.out.println("init success!");
					System.out.println("" + context.getPackageName());
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpEntity.getContent()));
					// Lines are concatenated with no newline between them.
					String line = reader.readLine();// 读取http返回内容
					while (line != null) {// 读取到字符串不为空，继续执行
						strBuilder.append(line);
						line = reader.readLine();
					}
					Log.i("cat", ">>>>>>" + strBuilder.toString());// 打印返回信息
					if (strBuilder.toString() == null) {
						ret = "";
					} else {
						ret = strBuilder.toString();
					}

					// This is the only path that yields a body, and a 200 response with an empty
					// body returns the empty string.
					return ret;// 将整个返回内容保存到ret中
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
		} else {// isAvailable 为false时联网状态不可用
			// No network gives the empty string, which differs from the null of a failed request,
			// although AdManager skips both alike.
			ret = "";
		}
		// Reached after a non-200 status or a swallowed exception, with ret still null.
		return ret;
	}
}
