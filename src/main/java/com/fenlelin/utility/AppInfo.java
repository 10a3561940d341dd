package com.fenlelin.utility;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileHttpResponseHandler;
import com.fenlelin.utils.LogInfo;
import com.fenlelin.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	
	private String baseURL = "http://port.vendor.example";
	public String appKey;
	public String appName;
	public String appLinkedURL;
	public String appXid;
	public String appIcon;
	public String appInfo;
	public String appCost;
	public String appLanguage;
	public String appSort;
	public String appId;
	public String appBundle;
	
	@SuppressWarnings("all")
	public AppInfo(Map<String, String> info){
		appKey = info.get("appkey");
		appName = info.get("appname");
		appCost = info.get("cost");
		appLinkedURL = info.get("downurl");
		appXid = info.get("id");
		appIcon = info.get("image");
		appInfo = info.get("info");
		appLanguage = info.get("language");
		appSort = info.get("sort");
		appId = info.get("appid");
		appBundle = info.get("bundleid");
	}
	
	public AppInfo(JSONObject json){
		try {
			appKey = json.getString("appkey");
			appName = json.getString("appname");
			appCost = json.getString("cost");
			appLinkedURL = json.getString("downurl");
			appXid = json.getString("id");
			appIcon = json.getString("image");
			appInfo = json.getString("info");
			appLanguage = json.getString("language");
			appSort = json.getString("sort");
			appId = json.getString("appid");
			appBundle = json.getString("bundleid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getIconURL(){
		return baseURL + appIcon;
	}
	
	public String toString(){
		return "appKey: " + appKey + ", appBundle: " + appBundle + ", appName: " + appName + ", appCost: " + appCost + ", appLinkedURL: " + appLinkedURL + ", appIcon: " + appIcon + ", appXid: "+ appXid + ", appLanguage: " + appLanguage + ", appSort: " + appSort + ", appId: " + appId;
	}
	
	private boolean imageCacheExist(String imageFile){
		File file = new File(imageFile);
		return file.exists();
	}
	
	public void getIcon(Context context, final LoadIconListener listener){
		String cacheDir = Utility.getApplicationCacheDirectory(context)
				+ "/recommend_app/";
		String cache = cacheDir + cacheFileName();
		LogInfo.d("AppInfo", "cache: " + cache);
		File file = new File(cache);
		if (!isInsideDirectory(new File(cacheDir), file)) {
			if(listener != null){
				listener.onFailure();
			}
			return;
		}
		file.getParentFile().mkdirs();
		LogInfo.d("AppInfo", "exists: " + file.exists());
		if (file.exists()) {
			if(listener != null){
				listener.onSuccess(cache);
			}
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = getIconURL();
			LogInfo.d("AppInfo", "url: " + url);
			FileHttpResponseHandler fHandler = new FileHttpResponseHandler(
					cache) {
				@Override
				public void onSuccess(byte[] binaryData) {
					super.onSuccess(binaryData);

					LogInfo.d("AppInfo", "download success");
					if(listener != null){
						listener.onSuccess(cache);
					}
				}

				@Override
				public void onFailure(Throwable error, byte[] binaryData) {
					super.onFailure(error, binaryData);
					LogInfo.d("AppInfo", "failure");
					if(listener != null){
						listener.onFailure();
					}
				}
			};
			client.download(url, fHandler);
			fHandler.setInterrupt(true);
		}
	}
	
	private String cacheFileName() {
		return appKey + "";
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	public interface LoadIconListener{
		void onSuccess(String filePath);
		void onFailure();
	}
	
}
