/*
 * Banner ad view that flips through the ads of one answer. It starts invisible, and create()
 * requests ads through AdRequestTask only once AdManager.S_urls is set. getData(result) parses the
 * answer as a JSON array, installs a BannerAdapter and only then shows the view and starts
 * flipping, so an unparsable answer leaves the banner hidden.
 */
package com.EVTALIA.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterViewFlipper;

import com.EVTALIA.conne.AdManager;
import com.EVTALIA.conne.AdRequestTask;
import com.EVTALIA.conne.AdSize;
import com.EVTALIA.insert.GetInsert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Banner广告, 收到广告前隐藏
 */
public class GetBanner extends AdapterViewFlipper {

	private static GetBanner instance;
	/** 图片网址 -> 图片 */
	public static Map<String, Bitmap> imagesCache = new ConcurrentHashMap<String, Bitmap>();
	private AdSize adSize;// 广告尺寸
	private int adType = 1;// 广告类型

	public static GetBanner getIns() {
		return instance;
	}

	public GetBanner(Context context) {
		super(context);
		this.adSize = AdSize.SIZE_320x50;
		instance = this;
		setVisibility(View.INVISIBLE);
	}

	public void create() {
		AdRequestTask adRequestTask = new AdRequestTask(getContext(),
				this.adSize, adType);
		if (AdManager.S_urls != null) {
			adRequestTask.execute(new String[] { "http://p.ads.example/sys/v.php" });
		}
	}

	public void getData(String result) {// 获取返回广告的json数据
		try {
			JSONArray ads = new JSONArray(GetInsert.stripByteOrderMark(result));
			setAdapter(new BannerAdapter(getContext(), ads));
			setVisibility(View.VISIBLE);
			startFlipping();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
