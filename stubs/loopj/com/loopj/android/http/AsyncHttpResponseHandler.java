/* Stand-in for com.loopj.android.http (see AsyncHttpClient): the callbacks of a text request. */
package com.loopj.android.http;

public abstract class AsyncHttpResponseHandler {
	public abstract void onSuccess(AsynHttpResponse response);

	public abstract void onFailure(Throwable error, String content);
}
