/*
 * Fixed ad slot sizes, each holding a width then a height; banner and push requests both use
 * SIZE_320x50.
 */
package com.EVTALIA.conne;

/**
 * 广告尺寸
 */
public enum AdSize {
	SIZE_320x50(320, 50), SIZE_300x250(300, 250);

	private final int adWidth;// 广告栏的宽度
	private final int adHeight;// 广告栏的高度

	AdSize(int adWidth, int adHeight) {
		this.adWidth = adWidth;
		this.adHeight = adHeight;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}
}
