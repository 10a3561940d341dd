/*
 * Stand-in for the com.loopj.android.http client that the support SDK was built against (a fork
 * with AsynHttpResponse, FileHttpResponseHandler and download(), which the published library
 * lacks). Only the members that ZSupport and AppInfo call: each request runs on a background
 * thread over HttpURLConnection, and its callback runs on the calling thread's Looper (the main
 * Looper where it has none).
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AsyncHttpClient {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		request("GET", url, null, handler);
	}

	public void post(String url, AsyncHttpResponseHandler handler) {
		request("POST", url, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		request("POST", url, params, handler);
	}

	/** Saves the body to the handler's file, then calls its onSuccess with the body. */
	public void download(final String url, final FileHttpResponseHandler handler) {
		final Handler caller = callerHandler();
		// Each call starts its own thread, unlike loopj, which runs requests on a shared thread
		// pool.
		new Thread() {
			@Override
			public void run() {
				try {
					final byte[] body = fetch("GET", url, null);
					try (OutputStream out = new FileOutputStream(handler.filePath)) {
						out.write(body);
					}
					caller.post(() -> handler.onSuccess(body));
				} catch (final IOException e) {
					caller.post(() -> handler.onFailure(e, null));
				}
			}
		}.start();
	}

	private void request(final String method, final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		final Handler caller = callerHandler();
		new Thread() {
			@Override
			public void run() {
				try {
					final String body = new String(fetch(method, url, params), StandardCharsets.UTF_8);
					caller.post(() -> handler.onSuccess(new AsynHttpResponse(body)));
				} catch (final IOException e) {
					caller.post(() -> handler.onFailure(e, e.toString()));
				}
			}
		}.start();
	}

	private static Handler callerHandler() {
		Looper looper = Looper.myLooper();
		return new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	private byte[] fetch(String method, String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(params.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			// Any status other than 200 fails here, including other 2xx codes; loopj counts every
			// status below 300 as success.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			conn.disconnect();
		}
	}
}
