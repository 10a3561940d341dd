/*
 * Shows interstitial ads. create starts an AdRequestTask of type 2 once AdManager has an init
 * response, and the task's reply returns through setData. getInsert then parses the JSON, builds a
 * dialog around a WebView that loads the preview page, and sizes the dialog from the screen
 * resolution. The last constructed instance is kept statically so the task can reach it. The
 * parsed fields and context are package-visible for the listeners that close the dialog and open
 * the ad.
 */
package com.EVTALIA.insert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.EVTALIA.conne.AdManager;
import com.EVTALIA.conne.AdRequestTask;
import com.EVTALIA.conne.AdSize;
import com.EVTALIA.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInsert {

	private static GetInsert instance;
	private AdSize adSize;// 广告尺寸
	private int adType = 2;// 广告类型
	
	private int closeIconRes = android.R.drawable.presence_offline;
	private String previewUrl;
	String adUrl;
	Context context;
	private WebView webView;
	String appName;
	String appKey;
	Intent intent;

	/**
	 * Removes one leading U+FEFF so that JSONObject can parse a body beginning with a byte order
	 * mark. Null and other strings pass through unchanged.
	 */
	public static String stripByteOrderMark(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	public static GetInsert getIns() {
		return instance;
	}

	/**
	 * 初始化
	 */
	public GetInsert(Context context) {
		this.context = context;
		this.adSize = AdSize.SIZE_300x250;
		instance = this;
		this.intent = new Intent();

	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * 
	 * @param pxValue
	 *            px值
	 * @return dip值
	 */
	public static int px2dip(Context context, float pxValue) {

		final float scale = context.getResources().getDisplayMetrics().density;
		

		System.out.println("$$$$$$$$$$" + scale);
		// Divides by the display density and rounds half up by adding 0.5 before truncating; for
		// example, 300 px at density 1.5 gives 200.5, which truncates to 200.
		return (int) (pxValue / scale + 0.5f);

	}

	public int changeH(int i) {
		// Scales to 52.5% with truncation; for example, 1920 becomes 1008.
		return (int) (i * 0.525);

	}

	public int changeW(int i) {

		// Scales to 80% with truncation; for example, 1080 becomes 864.
		return (int) (i * 0.8);

	}

	public void create() {
		

		AdRequestTask adRequestTask = new AdRequestTask(this.context,
				this.adSize, adType);
		// Without an init response no request is made, and no interstitial appears.
		if (AdManager.S_urls != null) {
			adRequestTask.execute(new String[] { "http://p.ads.example/sys/v.php" });
		}
	}

	public void getInsert(String result) {// 获取返回广告的json数据
		try {

			// All four keys are required. A missing key throws JSONException, which is logged and
			// ends the method before any dialog is built.
			JSONObject jsonObject = new JSONObject(stripByteOrderMark(result));

			previewUrl = jsonObject.getString("vurl");
			adUrl = jsonObject.getString("url");
			appName = jsonObject.getString("appname");
			appKey = jsonObject.getString("key");

			String json = "预览网址" + previewUrl + ", 广告网址：" + adUrl + ",包名："
					+ appName + "\n";
			System.out.println("this json String ==" + json);

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// 初始化dialog
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		webView = new WebView(context);

		// 添加关闭按钮
		ImageButton closeImageButton = new ImageButton(context);
		closeImageButton.setBackgroundResource(closeIconRes);
		closeImageButton.setOnClickListener(new DismissClickListener(this,
				dialog));

		// The close button sits inside the WebView at 40 by 40 pixels.
		webView.addView(closeImageButton, 40, 40); // 添加关闭按钮
		webView.loadUrl(previewUrl); // 预览url
		// 点击打开广告网页
		webView.setOnTouchListener(new OpenUrlTouchListener(this));
		// dialog的相关设置
		int screenWidth = DeviceInfo.getScreenWidth(context);
		int screenHeight = DeviceInfo.getScreenHeight(context);

		float density = context.getResources().getDisplayMetrics().density;
		System.out.println("this W:" + screenWidth + "H" + screenHeight + "s"
				+ density);

		dialog.setCanceledOnTouchOutside(false); // 点击空白处不关闭
		dialog.setView(webView, 8, 8, 8, 8); // 设置 view 和 padding
		dialog.show(); // 显示对话框
		// 按屏幕分辨率设置对话框大小
		if (screenHeight == 854 || screenWidth == 854) {
			if (density < 1.5) {
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.drawable.dialog_frame);

			}
			dialog.getWindow().setLayout(490, 395); // 设置对话框大小

		} else if (screenHeight == 720 || screenWidth == 720) {
			
			// Branches are tried in order and match either dimension. For example, a 720x1280
			// screen takes this branch and gets 670 by 590; it never reaches the 1280 branch.
			dialog.getWindow().setLayout(670, 590); // 设置对话框大小
		} else if (screenWidth == 1280 || screenHeight == 1280) {
			dialog.getWindow().setLayout(340, 380); // 设置对话框大小
		} else if (screenHeight == 800 || screenWidth == 800) {
			// 设置dialog的大小，
			dialog.getWindow().setLayout(515, 395); // 设置对话框大小
		} else if (screenHeight == 480 || screenWidth == 480) {
			// Widths and heights in these fixed branches are raw pixel values and do not depend on
			// density.
			dialog.getWindow().setLayout(400, 300);
		}

		else if (screenHeight == 1920 || screenWidth == 1920) {
			// 设置dialog的大小，
			dialog.getWindow().setLayout(changeH(screenHeight),
					changeW(screenWidth)); // 设置对话框大小
		} else if (screenHeight == 1080 || screenWidth == 1080) {
			// 设置dialog的大小，
			dialog.getWindow().setLayout((int) (screenHeight * 0.565), screenWidth); // 设置对话框大小
		} else {

			// 设置dialog的大小，
			if (screenHeight > screenWidth) {
				// For unlisted resolutions the longer side drives width at 52.5% and the shorter
				// side drives height at 80%; for example, a 600x1024 screen gives 537 by 480.
				dialog.getWindow().setLayout(changeH(screenHeight),
						changeW(screenWidth)); // 设置对话框大小
			} else {
				dialog.getWindow().setLayout(changeH(screenWidth),
						changeW(screenHeight)); // 设置对话框大小
			}

		}
	}

	public void setData(String result) {
		// Empty replies, which mean no network, and replies containing ERR:8 show nothing.
		if ((result != null) && (!"".equals(result))
				&& (!result.contains("ERR:8"))) {
			getInsert(result);
		}
	}

}
