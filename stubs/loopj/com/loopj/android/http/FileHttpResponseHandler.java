/*
 * Stand-in for com.loopj.android.http (see AsyncHttpClient): the callbacks of a download into a
 * file. AsyncHttpClient.download writes the file before onSuccess is called.
 */
package com.loopj.android.http;

public class FileHttpResponseHandler {
	final String filePath;

	public FileHttpResponseHandler(String filePath) {
		this.filePath = filePath;
	}

	public void onSuccess(byte[] binaryData) {
	}

	public void onFailure(Throwable error, byte[] binaryData) {
	}

	/** Called right after download() starts; a download in progress is never cancelled here. */
	public void setInterrupt(boolean interrupt) {
	}
}
