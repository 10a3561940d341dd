package com.fenlelin.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.loopj.android.http.AsynHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenlelin.utils.LogInfo;
import com.fenlelin.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ZSupport {

	private static final String TAG = "ZSupport";
	private static final String LOCATION_CITY = "_x_current_support_city_";
	private static final String RECOMMEND_FLAG = "_x_current_support_recommend_";

	public static int platform = 2;

	private static LocationManager locationManager;

	private static SharedPreferences sharedPreference;
	static String city = null;
	private static Handler handler = new Handler();

	private static GpsStatus gpsStatus;

	private static GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {

			gpsStatus = locationManager.getGpsStatus(null);
			// getGpsStatus方法获取卫星状态实例。gpsstatus可帮助我们获取GPS各种信息。
			switch (event) {
			// GPS_EVENT_STOPPED ：GPS停止
			case GpsStatus.GPS_EVENT_STOPPED:
				LogInfo.d("Location", "GPS_EVENT_STOPPED");
				break;
			// GPS_EVENT_SATELLITE_STATUS ：卫星状态会改变时，调用此方法。
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Iterable<GpsSatellite> allSatellites = gpsStatus
						.getSatellites();

				// 获取所有导航卫星
				Iterator<GpsSatellite> it = allSatellites.iterator();
				// 迭代器
				int count = 0;
				while (it.hasNext()) {
					it.next();
					count++;
				}
				LogInfo.d("ZSupport", "Satellite Count:" + count);
				break;
			}
		}
	};

	// 定义一个位置监听器
	private static LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			LogInfo.d("Location", "onLocationChanged");
			LogInfo.d("Location",
					"onLocationChanged Latitude" + location.getLatitude());
			LogInfo.d("Location",
					"onLocationChanged location" + location.getLongitude());
		}

		public void onProviderDisabled(String provider) {
			LogInfo.d("Location", "onProviderDisabled");
		}

		public void onProviderEnabled(String provider) {
			LogInfo.d("Location", "onProviderEnabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogInfo.d("Location", "onStatusChanged");
		}
	};

	private static final String feedbackURL = "http://port.vendor.example/?m=Client&a=advice";

	public static String getServerURL(Context context, String appKey) {

		String uuid = Utility.getDeviceUuid(context);
		String version = Utility.getDeviceVersion();
		String type = Utility.getDeviceModel();

		String urlStr = "http://port.vendor.example/?m=Client&a=receive&device_id="
				+ uuid
				+ "&appkey="
				+ appKey
				+ "&device_sort="
				+ type
				+ "&system="
				+ version + "&area=" + city;
		return Utility.encodingURL(urlStr);
	}

	public static String getRecommendURL(String appKey) {
		return "http://port.vendor.example/?m=Client&a=recommend&platform=android&num=50&appkey="
				+ appKey;
	}

	public static void registSupportService(final Context context,
			final String appKey) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				registToServer(context, appKey);
			}
		}, 5000);
	}

	private static void initSharedPreference(Context context) {
		if (sharedPreference == null) {
			sharedPreference = context.getSharedPreferences("configure_infos",
					Context.MODE_PRIVATE);
		}
	}

	private static void registToServer(final Context context,
			final String appKey) {
		initSharedPreference(context);
		city = sharedPreference.getString(LOCATION_CITY, "");
		String url = getServerURL(context, appKey);
		LogInfo.d(TAG, "url: " + url);
		if (url == null) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(AsynHttpResponse response) {
				LogInfo.d(TAG, "response: " + response.getResponseBody());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogInfo.e(TAG, "failure: " + content);
			}

		});
	}

	public static void getGpsLocation(Context context) {
		Location location = null;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
			return;
		}
		String currentProvider = locationManager
				.getProvider(LocationManager.GPS_PROVIDER).getName();
		location = locationManager.getLastKnownLocation(currentProvider);

		if (location == null) {
			locationManager.requestLocationUpdates(currentProvider, 0, 0,
					locationListener);
		}
		locationManager.addGpsStatusListener(gpsListener);

		while (true) {
			location = locationManager.getLastKnownLocation(currentProvider);
			// 获取当前的地理位置信息
			if (location != null) {
				LogInfo.d("Location",
						"Latitude: " + location.getLatitude());
				LogInfo.d("Location", "location: "
						+ location.getLongitude());

				break;
			} else {
				LogInfo.d("Location", "Latitude: 0");
				LogInfo.d("Location", "location: 0");
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					LogInfo.e("Location", e.getMessage());
					break;
				}
			}
		}
		locationManager.removeUpdates(locationListener);
	}

	public static void getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setSpeedRequired(false);

		String currentProvider = locationManager.getBestProvider(criteria, true);
		LogInfo.d("Location", "currentProvider: " + currentProvider);
		if (currentProvider == null) {
			return;
		}

		Location location = locationManager
				.getLastKnownLocation(currentProvider);

		if (location == null) {
			locationManager.requestLocationUpdates(currentProvider, 0, 0,
					locationListener);
		}
		if (sharedPreference == null) {
			sharedPreference = context.getSharedPreferences("configure_infos",
					Context.MODE_PRIVATE);
		}
		

		while (true) {

			location = locationManager.getLastKnownLocation(currentProvider);
			if (location != null) {
				LogInfo.d("Location",
						"Latitude: " + location.getLatitude());
				LogInfo.d("Location", "location: "
						+ location.getLongitude());
				break;
			} else {
				LogInfo.d("Location", "Latitude: 0");
				LogInfo.d("Location", "location: 0");
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					LogInfo.e("Location", e.getMessage());
					break;
				}
			}
		}
		locationManager.removeUpdates(locationListener);
		if (location != null) {
			parseLocation(location);
		}
	}

	private static void parseLocation(Location location) {

		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ location.getLatitude() + "," + location.getLongitude()
				+ "&sensor=false";
		LogInfo.d(TAG, "url: " + url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept-Language", "zh-CN");
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(AsynHttpResponse response) {
				String json = response.getResponseBody();
				JSONObject jsonObject;
				try {
					JSONTokener jsonParser = new JSONTokener(
							response.getResponseBody());
					jsonObject = (JSONObject) jsonParser.nextValue();

					JSONArray jsonArray = jsonObject.getJSONArray("results");
					jsonObject = jsonArray.getJSONObject(0);
					json = jsonObject.getString("formatted_address");
					LogInfo.d(TAG, "json: " + json);
					if (json != null) {
						sharedPreference.edit()
								.putString(LOCATION_CITY, json).commit();
						city = json;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
			}

		});

	}

	public static String getCurrentLocation() {
		return city;
	}

	public static void recommendApps(final Context context,
			String appKey, final RecommendAppListener recommendAppListener) {
		String url = getRecommendURL(appKey);
		LogInfo.d(TAG, "url: " + url);
		initSharedPreference(context);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(AsynHttpResponse response) {
				ArrayList<AppInfo> apps = null;
				if(response.getResponseBody() != null && response.getResponseBody().length()>0){
					apps = parseJson(response.getResponseBody());
					saveRecommendApps(context, response.getResponseBody()); //保存起来
				}else{
					apps = getRecommendApps(); // 获取已经保存的recommendApp
				}
				if(recommendAppListener != null){
					recommendAppListener.onSuccess(apps);
				}
					
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(recommendAppListener != null){
					recommendAppListener.onFailure(getRecommendApps()); //获取保存本地的recommendApp
				}
			}
			
		});
	}

	private static void saveRecommendApps(Context context, String json) {
		sharedPreference.edit().putString(RECOMMEND_FLAG, json).commit();
	}

	private static ArrayList<AppInfo> getRecommendApps(){
		String json = sharedPreference.getString(RECOMMEND_FLAG, "");
		return parseJson(json);
	}
	
	private static ArrayList<AppInfo> parseJson(String json) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONArray jsonArray = (JSONArray) jsonParser.nextValue();
			LogInfo.d(TAG, "json: " + jsonArray);
			if(jsonArray != null){
				
				for(int i=0; i<jsonArray.length(); i++){
					AppInfo appInfo = new AppInfo(jsonArray.getJSONObject(i));
					list.add(appInfo); 
					LogInfo.i("ZSupport", "appInfo: " + appInfo.appInfo);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void feedback(Context context, String feedtext,
			String appKey, final FeedbackListener listener) {
		if (feedtext == null || feedtext.length() <= 0) {
			return;
		}
		String uuid = Utility.getDeviceUuid(context);
		String version = Utility.getDeviceVersion();
		String system = Utility.getDeviceModel();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appkey", appKey);
		params.put("system", system);
		params.put("version", version);
		params.put("device", uuid);
		params.put("message", feedtext);
		client.post(feedbackURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(AsynHttpResponse response) {
				LogInfo.d(TAG, "feedback: " + response.getResponseBody());
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(listener != null){
					listener.onFailure();
				}
			}

		});

	}

	public interface RecommendAppListener {
		void onSuccess(ArrayList<AppInfo> appInfoList);

		void onFailure(ArrayList<AppInfo> appInfoList);
	}
	
	public interface FeedbackListener{
		void onSuccess();
		void onFailure();
	}
}
