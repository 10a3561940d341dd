/*
 * Runs HTTP requests through Apache HttpClient or HttpURLConnection, either on the calling thread
 * or on one of two background looper threads, and reports each run to a single registered
 * listener. Background requests are packed into Messages whose Bundle holds the url, method, file
 * name and stream flag. addRequestQueue holds them in a list until startAsyncQueue sends them to
 * the queue thread, while requestAsync sends at once. The handler runs request when byStream is
 * set and the private requestSync otherwise. Each run calls preRequest, then onSuccess or
 * onFailure, then doRequestFinished. When a file name is given, the body streams to disk and the
 * reported result is the file's absolute path.
 */
package com.fenlelin.utils;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AbsHttpRequest {
	private static final boolean LOGABLE = false;
	private static final String TAG = "AbsHttpRequest";
	/**
	 * Bundle keys that addRequestQueue and requestAsync write and handleMessage reads back; the
	 * "params" key holds the HTTP method string, not the parameters.
	 */
	private static final String URL_FLAG = "url";
	private static final String METHOD_FLAG = "params";
	private static final String FILE_NAME_FLAG = "file_name";
	private static final String CACHABLE_FLAG = "cachable";
	private static final String REQUEST_BY_STREAM = "request_by_stream";
	/**
	 * Message.what values; handleMessage never checks them, but abortAllReqeust removes only
	 * REQUEST_BY_QUEUE messages.
	 */
	private static final int REQUEST_BY_QUEUE = 0x55;
	private static final int REQUEST_ASYNC = 0x60;
	/**
	 * Chunk size for stream reads, so each onReceiveData call gets at most 2048 bytes.
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 2048;
	/**
	 * Thread priorities for setThreadPriority, which only changes the queue thread.
	 */
	public static final int LOW_PRIORITY = Thread.MIN_PRIORITY;
	public static final int DEFAULT_PRIORITY = Thread.NORM_PRIORITY;
	public static final int HEIGH_PRIORITY = Thread.MAX_PRIORITY;
	/**
	 * Body of the last request run by the public requestSync or by request; getResponseBody and
	 * getResponseData read it.
	 */
	private byte[] responseData = null;
	private HttpClient httpClient = null;
	private boolean requestState = false;
	private OnRequestListener listener;
	/**
	 * threadHandler runs queued and withQueue requests on handlerThread; asyncHandler runs the
	 * others on asyncThread.
	 */
	private AsyncHttpRequestHandler threadHandler;
	private AsyncHttpRequestHandler asyncHandler;
	private HandlerThread handlerThread;
	private HandlerThread asyncThread;
	private String encoding = "UTF-8";
	private boolean withCache = false;
	private HashMap<String, Object> tag;
	/**
	 * Base directory on external storage; the private requestSync puts its default file here, and
	 * getDownloadFilePath joins it with downloadFileName.
	 */
	private String downloadCache = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/sskj";
	private String downloadFileName = "download.download";
	/**
	 * When set and a listener exists, downloaded chunks go only to onReceiveData and nothing is
	 * written to the file.
	 */
	private boolean shouldHandleDataByReceived = false;
	/**
	 * Messages built by addRequestQueue that wait here until startAsyncQueue sends them.
	 */
	private ArrayList<Message> task;
	/**
	 * Volatile because the caller's thread writes it while download loops on the worker threads
	 * read it once per chunk.
	 */
	private volatile boolean requestCanceled = false;
	private int indexId = 0;
	/**
	 * When true, downloads go to "<name>.cache" and are renamed to the target name afterwards.
	 */
	private boolean useTempFile = true;

	/**
	 * Both threads are started before their handlers are built, because HandlerThread.getLooper
	 * returns null for a thread that has not started.
	 */
	public AbsHttpRequest(HttpClient client) {
		this.httpClient = client;
		handlerThread = new HandlerThread("AsyncHttpRequestHandler");
		asyncThread = new HandlerThread("AsyncSingleRequest");
		handlerThread.setPriority(DEFAULT_PRIORITY);
		handlerThread.start();
		asyncThread.start();
		threadHandler = new AsyncHttpRequestHandler(this,
				handlerThread.getLooper());
		asyncHandler = new AsyncHttpRequestHandler(this,
				asyncThread.getLooper());
		task = new ArrayList<Message>();
		tag = new HashMap<String, Object>();
	}

	/**
	 * Callbacks run on whichever thread performs the request, in this order: preRequest,
	 * onReceiveData once per chunk for file downloads, onSuccess or onFailure, then
	 * doRequestFinished.
	 */
	public static interface OnRequestListener {
		public void preRequest(AbsHttpRequest request, int id, int pid);

		public void onReceiveData(byte[] data, int count, int id, int pid);

		public void onSuccess(AbsHttpRequest request, byte data[], int id,
				int pid);

		public void onFailure(AbsHttpRequest request, int id, int pid);

		public void doRequestFinished(AbsHttpRequest request, int id, int pid);
	}

	public AbsHttpRequest setOnRequestListener(OnRequestListener listener) {
		this.listener = listener;
		return this;
	}

	public void setShouldHandleDataByReceived(boolean flag) {
		shouldHandleDataByReceived = flag;
	}

	public AbsHttpRequest setResultEncoding(String encoding) {
		this.encoding = encoding;
		return this;
	}

	public AbsHttpRequest setCacheable(boolean withCache) {
		this.withCache = withCache;
		return this;
	}

	public AbsHttpRequest setCacheFileName(String cacheFile) {
		downloadFileName = cacheFile;
		return this;
	}

	public AbsHttpRequest setThreadPriority(int priority) {
		handlerThread.setPriority(priority);
		return this;
	}

	/**
	 * For example, downloadCache ".../sskj" and the default name give
	 * ".../sskj/download.download".
	 */
	public String getDownloadFilePath() {
		return downloadCache + "/" + downloadFileName;
	}

	public String getDownloadPath() {
		return downloadCache;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public int getDownloadIndex() {
		return indexId;
	}

	public void setUseTempFile(boolean flag) {
		this.useTempFile = flag;
	}

	/**
	 * 发送同步请求
	 * 
	 * @param url
	 * @param params
	 * @param method
	 * @param id
	 * @return
	 */
	public boolean requestSync(String url, List<NameValuePair> params,
			String method, int id) {
		// Runs on the caller's thread; callbacks get pid -1, except onReceiveData, which gets 0.
		HttpResponse httpResponse = null;

		// A null client passed to the constructor is replaced by a DefaultHttpClient on first use.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}

		if (listener != null) {
			listener.preRequest(this, id, -1);
		}

		try {
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost httpPost = new HttpPost(url);
				// Form parameters are encoded as UTF-8 whatever the encoding field holds.
				httpPost.setEntity(new UrlEncodedFormEntity(params,
						"UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else if ("GET".equalsIgnoreCase(method)) {
				HttpGet httpGet = new HttpGet(url);
				LogInfo.d(TAG, "before execute: " + url + ", method : "
						+ method, LOGABLE);
				httpResponse = httpClient.execute(httpGet);
			}

			// A method other than POST or GET leaves httpResponse null, and the resulting
			// exception is reported through onFailure.
			HttpEntity temp = httpResponse.getEntity();
			if (temp != null) {
				// Buffering lets the content be read twice: once into responseData here and again
				// through getContent for the cache file.
				HttpEntity entity = new BufferedHttpEntity(temp);
				responseData = EntityUtils.toByteArray(entity);
				if (withCache && responseData != null
						&& Utility.isExistSDcard()) {
					FileOutputStream fos;
					// downloadFileName is used as a path as it stands and is not joined with
					// downloadCache.
					File df = new File(downloadFileName);
					File file = useTempFile ? new File(downloadFileName + ".cache") : df;
					// If the listener will take the data, the target file is opened directly,
					// without creating its directories or deleting an old copy.
					if (shouldHandleDataByReceived && listener != null) {
						fos = new FileOutputStream(df);
					} else {
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						if (file.exists()) {
							file.delete();
						}
						if (!file.createNewFile()) {
							LogInfo.d(TAG, "file alread exist");
						}
						fos = new FileOutputStream(file);
					}
					InputStream is = entity.getContent();
					byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
					int len;
					int total = 0;
					// total is cumulative; for example, chunks of 2048 and 500 bytes report totals
					// 2048 and then 2548.
					while ((len = is.read(buffer)) != -1) {
						if (shouldHandleDataByReceived) {
							total += len;
							if (listener != null) {
								byte[] mdata = new byte[len];
								System.arraycopy(buffer, 0, mdata, 0, len);
								listener.onReceiveData(mdata, total, id, 0);
							} else {
								fos.write(buffer, 0, len);
							}
						} else {
							fos.write(buffer, 0, len);
							total += len;
							if (listener != null) {
								byte[] mdata = new byte[len];
								System.arraycopy(buffer, 0, mdata, 0, len);
								listener.onReceiveData(mdata, total, id, 0);
							}
						}
					}
					// The temp file is renamed only when it was the one written to.
					if (useTempFile
							&& (!shouldHandleDataByReceived || listener == null)) {
						file.renameTo(df);
					}
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				}
			}
			// If the response has no entity, responseData keeps its value from the previous
			// request.
			requestState = true;
			if (listener != null) {
				listener.onSuccess(this, responseData, id, -1);
			}
		} catch (Exception e) {
			requestState = false;
			if (listener != null) {
				listener.onFailure(this, id, -1);
			}
			LogInfo.e(TAG, e.getMessage());
		}
		// doRequestFinished follows both success and failure.
		if (listener != null) {
			listener.doRequestFinished(this, id, -1);
		}
		return requestState;
	}

	/**
	 * 执行请求(HttpClient)
	 * 
	 * @param url
	 * @param params
	 * @param method
	 * @param downloadFilename
	 * @param id
	 * @param pid
	 * @param cachable
	 * @return
	 */
	private synchronized boolean requestSync(String url,
			List<NameValuePair> params, String method, String downloadFilename,
			int id, int pid, boolean cachable) {
		// Synchronized on this instance, so HttpClient requests from the queue thread and from the
		// single-request thread run one at a time; request is not synchronized.
		HttpResponse httpResponse = null;

		// Records pid for getDownloadIndex.
		indexId = pid;

		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}

		if (listener != null) {
			listener.preRequest(this, id, pid);
		}

		if (method == null) {
			method = "GET";
		}

		// A cachable request with an empty name, "" for instance, downloads to downloadCache +
		// "/download.cache".
		if (cachable && (downloadFilename == null || downloadFilename.length() == 0)) {
			downloadFilename = downloadCache+"/download.cache";
		}

		LogInfo.d(
				TAG,
				"thread name = " + Thread.currentThread().getName()
						+ ", tid = " + Thread.currentThread().getId(), LOGABLE);

		// This local shadows the field, so the result reaches callers only through onSuccess, and
		// getResponseData does not change here.
		byte[] responseData = null;
		try {
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params,
						"UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else if ("GET".equalsIgnoreCase(method)) {
				HttpGet httpGet = new HttpGet(url);
				LogInfo.i(TAG, "before execute: " + url + ", method : "
						+ method, LOGABLE);
				httpResponse = httpClient.execute(httpGet);
			}

			HttpEntity temp = httpResponse.getEntity();
			if (temp != null) {
				if (!cachable) {
					HttpEntity entity = new BufferedHttpEntity(temp);
					responseData = EntityUtils.toByteArray(entity);
				} else {
					FileOutputStream fos = null;
					// The stream is read directly, without buffering, so a large body never sits
					// in memory.
					InputStream is = temp.getContent();
					if (cachable && is != null) {
						// the target file is the one passed in, or its default
						File df = new File(downloadFilename);
						File file = df;
						if (useTempFile) {
							file = new File(downloadFilename + ".cache");
						}
						if (shouldHandleDataByReceived && listener != null) {
							fos = new FileOutputStream(df);
						} else {
							if (file.getParentFile() != null) {
								file.getParentFile().mkdirs();
							}
							if (file.exists()) {
								file.delete();
							}
							if (!file.createNewFile()) {
								LogInfo.d(TAG, "file alread exist");
							}
							fos = new FileOutputStream(file);
						}
						int len;
						int total = 0;
						byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
						while ((len = is.read(buffer)) != -1) {
							// Cancellation is checked after each chunk; throwing here ends the
							// download through the catch block, and the partly written file stays
							// on disk.
							if (requestCanceled) {
								throw new HttpException();
							}
							total += len;
							if (shouldHandleDataByReceived && listener != null) {
								byte[] mdata = new byte[len];
								System.arraycopy(buffer, 0, mdata, 0, len);
								listener.onReceiveData(mdata, total, id, pid);
							} else {
								fos.write(buffer, 0, len);
								if (listener != null) {
									byte[] mdata = new byte[len];
									System.arraycopy(buffer, 0, mdata, 0, len);
									listener.onReceiveData(mdata, total, id,
											pid);
								}
							}
						}
						if (!shouldHandleDataByReceived || listener == null) {
							file.renameTo(df);
						}
						if (fos != null) {
							fos.flush();
							fos.close();
						}
						if (is != null) {
							is.close();
						}
						if (!shouldHandleDataByReceived || listener == null) {
							file.renameTo(df);
						}
						// The success result is the target file's absolute path in the platform
						// charset, not the body.
						responseData = df.getAbsolutePath().getBytes();
					}
				}
			}
			requestState = true;
			if (listener != null) {
				listener.onSuccess(this, responseData, id, pid);
			}
		} catch (Exception e) {
			requestState = false;
			if (listener != null) {
				listener.onFailure(this, id, pid);
			}
			LogInfo.e(TAG, e.getMessage() + "");
		}
		if (listener != null) {
			listener.doRequestFinished(this, id, pid);
		}
		return requestState;
	}

	/**
	 * 执行请求(HttpURLConnection)
	 * 
	 * @param url
	 * @param requestParams
	 * @param method
	 * @param downloadFileName
	 * @param id
	 * @param pid
	 * @param cachable
	 * @return
	 */
	private boolean request(String url, Map<String, String> requestParams,
			String method, String downloadFileName, int id, int pid,
			boolean cachable) {

		// Unlike the private requestSync, this path keeps the body in the responseData field and
		// treats any status other than 200 as a failure.
		indexId = pid;

		if (listener != null) {
			listener.preRequest(this, id, pid);
		}

		if (method == null) {
			method = "GET";
		}

		// Here the default name is relative, "download.cache", whereas the HttpClient path puts it
		// under downloadCache.
		if (cachable
				&& (downloadFileName == null || downloadFileName.length() == 0)) {
			downloadFileName = "download.cache";
		}

		LogInfo.d(
				TAG,
				"thread name = " + Thread.currentThread().getName()
						+ ", tid = " + Thread.currentThread().getId(), LOGABLE);

		byte[] data = null;
		// Builds "k=v&k=v" with values URL-encoded in the encoding field and the trailing "&"
		// removed; for example, {a: "x y"} gives "a=x+y".
		StringBuilder params = new StringBuilder();
		if (requestParams != null) {
			for (Map.Entry<String, String> entry : requestParams.entrySet()) {
				params.append(entry.getKey());
				params.append("=");
				try {
					params.append(URLEncoder.encode(entry.getValue(), encoding));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				params.append("&");
			}
			if (params.length() > 0) {
				params.deleteCharAt(params.length() - 1);
			}
			// With no parameters map, data stays null and no body is sent; handleMessage always
			// passes null here.
			data = params.toString().getBytes();
		}
		HttpURLConnection conn = null;
		int code = 0;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect timeout is 15 seconds and the read timeout 30 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (data != null) {
				conn.setRequestProperty("Content-Length",
						String.valueOf(data.length));
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				DataOutputStream outStream = new DataOutputStream(
						conn.getOutputStream());
				outStream.write(data);
				outStream.flush();
				if (outStream != null) {
					outStream.close();
				}
			}
			code = conn.getResponseCode();
			// Any other status ends in onFailure.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				// The file handling matches the HttpClient path, with the same cancel check on
				// every chunk.
				if (cachable) {
					FileOutputStream fos = null;
					int len;
					int total = 0;
					File df = new File(downloadFileName);
					File file = df;
					if (useTempFile) {
						file = new File(downloadFileName + ".cache");
					}
					if (shouldHandleDataByReceived && listener != null) {
						fos = new FileOutputStream(df);
					} else {
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						if (file.exists()) {
							file.delete();
						}
						if (!file.createNewFile()) {
							LogInfo.d(TAG, "file alread exist");
						}
						fos = new FileOutputStream(file);
					}
					byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
					while ((len = is.read(buffer)) != -1) {
						if (requestCanceled) {
							throw new HttpException();
						}
						total += len;
						if (shouldHandleDataByReceived && listener != null) {
							byte[] mdata = new byte[len];
							System.arraycopy(buffer, 0, mdata, 0, len);
							listener.onReceiveData(mdata, total, id, pid);
						} else {
							fos.write(buffer, 0, len);
							if (listener != null) {
								byte[] mdata = new byte[len];
								System.arraycopy(buffer, 0, mdata, 0, len);
								listener.onReceiveData(mdata, total, id, pid);
							}
						}
					}
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (is != null) {
						is.close();
					}
					if (!shouldHandleDataByReceived || listener == null) {
						file.renameTo(df);
					}
					responseData = df.getAbsolutePath().getBytes();
				} else {
					// Without a file name, the whole body is collected in memory.
					byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int len;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					responseData = bos.toByteArray();
					buffer = null;
					LogInfo.i(TAG, "length = " + conn.getContentLength(),
							LOGABLE);
				}
				requestState = true;
				if (listener != null) {
					listener.onSuccess(this, responseData, id, pid);
				}
			} else {
				throw new HttpException();
			}
		} catch (Exception e) {
			requestState = false;
			if (listener != null) {
				listener.onFailure(this, id, pid);
			}
			LogInfo.e(TAG,
					e.getMessage() + " connect failure: " + code);
			e.printStackTrace();
		} finally {
			// The connection is released whether the request succeeded or failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (listener != null) {
			listener.doRequestFinished(this, id, pid);
		}
		return requestState;
	}

	/**
	 * 添加异步请求
	 * 
	 * @param url
	 * @param params
	 * @param method
	 * @param downloadFileName
	 * @param byStream
	 * @param id
	 * @param pid
	 */
	public void addRequestQueue(String url, List<NameValuePair> params,
			String method, String downloadFileName, boolean byStream, int id,
			int pid) {
		// Builds the message but only stores it; nothing runs until startAsyncQueue, and a
		// non-null file name marks the request as cachable.
		LogInfo.d(TAG, "request url : " + url, LOGABLE);
		Message msg = threadHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(URL_FLAG, url);
		bundle.putString(METHOD_FLAG, method);
		bundle.putString(FILE_NAME_FLAG, downloadFileName);
		bundle.putBoolean(REQUEST_BY_STREAM, byStream);
		if (downloadFileName != null) {
			bundle.putBoolean(CACHABLE_FLAG, true);
		} else {
			bundle.putBoolean(CACHABLE_FLAG, false);
		}
		msg.obj = params;
		msg.arg1 = id;
		msg.arg2 = pid;
		msg.setData(bundle);
		msg.what = REQUEST_BY_QUEUE;
		task.add(msg);
	}

	/**
	 * Drops pending and unstarted queue messages and sets the cancel flag so running downloads
	 * stop at their next chunk; messages already on the single-request thread are not removed.
	 */
	public void abortAllReqeust() {
		task.clear();
		threadHandler.removeMessages(REQUEST_BY_QUEUE);
		requestCanceled = true;
		if (httpClient != null) {
			// closeExpiredConnections closes only idle connections whose keep-alive has run out,
			// not one that is being read.
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}

	public void startAsyncQueue() {
		// Clears any earlier abort, then sends the held messages in the order they were added, and
		// the queue thread runs them one after another.
		requestCanceled = false;
		if (task.size() > 0) {
			for (Message msg : task) {
				msg.sendToTarget();
			}
			task.clear();
		}
	}

	/**
	 * Once the request is dropped, its two looper threads have nothing left to run.
	 */
	@Override
	protected void finalize() throws Throwable {
		// quit stops each looper, and any messages still waiting on it are dropped.
		handlerThread.quit();
		asyncThread.quit();
		super.finalize();
	}

	private static class AsyncHttpRequestHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep the request object alive.
		 */
		private WeakReference<AbsHttpRequest> absHttpRequest;

		public AsyncHttpRequestHandler(AbsHttpRequest request, Looper looper) {
			super(looper);
			absHttpRequest = new WeakReference<AbsHttpRequest>(request);
		}

		/**
		 * The stream path passes null for the parameters, so params in msg.obj are used only by
		 * the HttpClient path.
		 */
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			boolean cachable = bundle.getBoolean(CACHABLE_FLAG);
			String url = bundle.getString(URL_FLAG);
			String method = bundle.getString(METHOD_FLAG);
			String fileName = bundle.getString(FILE_NAME_FLAG);
			boolean byStream = bundle.getBoolean(REQUEST_BY_STREAM);
			@SuppressWarnings("unchecked")
			List<NameValuePair> params = (List<NameValuePair>) msg.obj;
			int id = msg.arg1;
			int pid = msg.arg2;
			if (byStream) {
				absHttpRequest.get().request(url, null, method, fileName, id,
						pid, cachable);
			} else {
				absHttpRequest.get().requestSync(url, params, method, fileName,
						id, pid, cachable);
			}
		}
	}

	/**
	 * Sent immediately. withQueue picks the shared queue thread; otherwise the dedicated
	 * single-request thread is used. Resetting requestCanceled also affects any download already
	 * running.
	 */
	public void requestAsync(String url, List<NameValuePair> params,
			String method, String downloadFileName, boolean byStream, int id,
			int pid, boolean withQueue) {
		LogInfo.d(TAG, "request url : " + url, LOGABLE);
		requestCanceled = false;
		Message msg;
		// withQueue requests share the queue thread with queued work and run in turn with it.
		if (withQueue) {
			msg = threadHandler.obtainMessage();
		} else {
			msg = asyncHandler.obtainMessage();
		}
		Bundle bundle = new Bundle();
		bundle.putString(URL_FLAG, url);
		bundle.putString(METHOD_FLAG, method);
		bundle.putString(FILE_NAME_FLAG, downloadFileName);
		bundle.putBoolean(REQUEST_BY_STREAM, byStream);
		if (downloadFileName != null) {
			bundle.putBoolean(CACHABLE_FLAG, true);
		} else {
			bundle.putBoolean(CACHABLE_FLAG, false);
		}
		msg.obj = params;
		msg.arg1 = id;
		msg.arg2 = pid;
		// Marked REQUEST_ASYNC, so abortAllReqeust does not remove this message if it is still
		// waiting.
		msg.what = REQUEST_ASYNC;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	public void setTag(String key, Object tag) {
		this.tag.put(key, tag);
	}

	/**
	 * Reading removes the entry, so a second getTag for the same key returns null.
	 */
	public Object getTag(String key) {
		Object obj = tag.get(key);
		removeTag(key);
		return obj;
	}

	public Object removeTag(String key) {
		return tag.remove(key);
	}

	public void clearTag() {
		tag.clear();
	}

	/**
	 * Decodes with the encoding field; returns null when there is no data or the encoding is not
	 * supported.
	 */
	public String getResponseBody() {
		String str = null;
		if (responseData != null) {
			try {
				str = new String(responseData, encoding);
			} catch (UnsupportedEncodingException e) {
				LogInfo.e(TAG, e.getMessage() + "");
			}
		}
		return str;
	}

	public byte[] getResponseData() {
		if (responseData == null) {
			LogInfo.d(TAG, "data is null", LOGABLE);
		}
		return responseData;
	}

	public boolean getRequestState() {
		return requestState;
	}
}
