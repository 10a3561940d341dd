/* Stand-in for com.loopj.android.http (see AsyncHttpClient): a received answer. */
package com.loopj.android.http;

public class AsynHttpResponse {
	private final String responseBody;

	AsynHttpResponse(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
