/*
 * Drives AbsHttpRequest against the local HTTP server started before each test and records every
 * listener callback as a short string in calls, so tests can assert the sequence or presence of
 * events. JUnit builds a new instance for each test, so calls and request are fresh every time.
 * Each test sets the finished latch before starting requests, and doRequestFinished counts it
 * down; async tests wait on it, while the sync test reads calls after requestSync returns.
 */
package com.fenlelin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AbsHttpRequestTest {
	private static final String INIT = "http://p.ads.example/sys/c.php";
	private static final String RECOMMEND = "http://port.vendor.example/?m=Client&a=recommend&appkey=http";
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private CountDownLatch finished;
	private final AbsHttpRequest request = new AbsHttpRequest(new DefaultHttpClient())
			.setOnRequestListener(new AbsHttpRequest.OnRequestListener() {
				public void preRequest(AbsHttpRequest r, int id, int pid) {
					calls.add("pre " + id);
				}

				public void onReceiveData(byte[] data, int count, int id, int pid) {
					// Consecutive chunks of one request collapse into a single entry: three chunks
					// for id 2 leave one "data 2". It reads the last entry, so preRequest must
					// have added one first.
					if (!calls.get(calls.size() - 1).equals("data " + id)) {
						calls.add("data " + id);
					}
				}

				public void onSuccess(AbsHttpRequest r, byte[] data, int id, int pid) {
					// data is decoded with the platform charset; for async requests given a file
					// name, the test expects it to hold that file's absolute path.
					calls.add("success " + id + " " + new String(data));
				}

				public void onFailure(AbsHttpRequest r, int id, int pid) {
					calls.add("failure " + id);
				}

				public void doRequestFinished(AbsHttpRequest r, int id, int pid) {
					calls.add("finished " + id);
					finished.countDown();
				}
			});
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

	@Before
	public void setUp() throws Exception {
		// start returns at once if the server already runs, so calling it before every test opens
		// the port only once per JVM.
		StandInServer.start();
	}

	private static List<NameValuePair> appid(String appid) {
		return Collections.<NameValuePair>singletonList(new BasicNameValuePair("appid", appid));
	}

	/**
	 * Same formula as the server's session(), so the /sys/c.php answer expected for an app id can
	 * be built locally.
	 */
	private String session(String appid) {
		return "S" + Integer.toHexString(appid.hashCode());
	}

	@Test
	public void requestSyncByGetAndPostWithAndWithoutCache() throws Exception {
		finished = new CountDownLatch(3);
		assertTrue(request.requestSync(INIT, appid("sync"), "POST", 1));
		assertEquals(session("sync"), request.getResponseBody());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(dir, "sync/recommend.json");
		request.setCacheable(true).setCacheFileName(cache.getPath());
		assertTrue(request.requestSync(RECOMMEND, null, "GET", 2));
		// The server's recommend answer for appkey "http" begins with the entry "http-app1", built
		// as appkey + "-app" + 1.
		assertTrue(request.getResponseBody().startsWith("[{\"appkey\":\"http-app1\""));
		assertEquals(request.getResponseBody(), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
		File direct = new File(dir, "sync/direct.json");
		request.setCacheFileName(direct.getPath()).setUseTempFile(false);
		assertTrue(request.requestSync(RECOMMEND, null, "GET", 2));
		assertEquals(request.getResponseBody(), new String(Files.readAllBytes(direct.toPath()), "UTF-8"));

		// Nothing is expected to listen on port 1 of the loopback address, so this request must
		// fail and return false.
		assertFalse(request.requestSync("http://127.0.0.1:1/", null, "GET", 3));
		// Expected events of one id-2 request, used twice: its data chunks show as one entry, and
		// the failed request shows none.
		String cached = ", pre 2, data 2, success 2 " + request.getResponseBody() + ", finished 2";
		assertEquals("[pre 1, success 1 " + session("sync") + ", finished 1" + cached + cached
				+ ", pre 3, failure 3, finished 3]", calls.toString());
	}

	@Test
	public void asyncRequestsByClientAndByStreamSaveToTheNameGiven() throws Exception {
		finished = new CountDownLatch(4);
		File byClient = new File(dir, "async/client.txt");
		File byStream = new File(dir, "async/stream.txt");
		request.requestAsync(INIT, appid("async"), "POST", null, false, 1, 0, false);
		request.requestAsync(RECOMMEND, null, "GET", byClient.getPath(), false, 2, 0, false);
		request.requestAsync(RECOMMEND, null, "GET", byStream.getPath(), true, 3, 0, true);
		// An empty appkey misses the server's recommend branch and gets a 404, which the test
		// expects as failure 4.
		request.requestAsync("http://port.vendor.example/?m=Client&a=recommend&appkey=", null, "GET", null,
				true, 4, 0, true);
		assertTrue(finished.await(10, TimeUnit.SECONDS));

		// Only presence is checked, since these calls fix no order between requests.
		assertTrue(calls.contains("success 1 " + session("async")));
		assertTrue(calls.contains("success 2 " + byClient.getAbsolutePath()));
		assertTrue(calls.contains("success 3 " + byStream.getAbsolutePath()));
		assertTrue(calls.contains("failure 4"));
		assertTrue(new String(Files.readAllBytes(byClient.toPath()), "UTF-8").startsWith("[{\"appkey\":\"http-app1\""));
		assertEquals(new String(Files.readAllBytes(byClient.toPath()), "UTF-8"),
				new String(Files.readAllBytes(byStream.toPath()), "UTF-8"));
	}

	@Test
	public void queueRunsInOrderAfterStartAndNotAfterAbort() throws Exception {
		finished = new CountDownLatch(2);
		request.addRequestQueue(INIT, appid("queue1"), "POST", null, false, 1, 7);
		request.addRequestQueue(INIT, appid("queue2"), "POST", null, false, 2, 7);
		// Aborting before startAsyncQueue must drop both queued requests so nothing runs;
		// abortAllReqeust on a request built with a null client must not throw.
		request.abortAllReqeust();
		new AbsHttpRequest(null).abortAllReqeust();
		request.startAsyncQueue();
		Thread.sleep(500);
		assertTrue(calls.isEmpty());

		request.addRequestQueue(INIT, appid("queue1"), "POST", null, false, 1, 7);
		request.addRequestQueue(INIT, appid("queue2"), "POST", null, false, 2, 7);
		request.startAsyncQueue();
		assertTrue(finished.await(10, TimeUnit.SECONDS));
		// The queue must run one request to its finish before the next preRequest.
		assertEquals("[pre 1, success 1 " + session("queue1") + ", finished 1, pre 2, success 2 "
				+ session("queue2") + ", finished 2]", calls.toString());
		assertEquals(7, request.getDownloadIndex());

		request.setTag("k", "v");
		assertEquals("v", request.getTag("k"));
		// The test expects getTag to remove the tag, so a second read gives null.
		assertNull(request.getTag("k"));
	}

	@Test
	public void droppedRequestEndsItsThreads() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// The two threads this constructor starts must end once the dropped request is collected;
		// the loop runs the collector every 50 ms, up to 100 times (5 s), until none is alive.
		new AbsHttpRequest(null);
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		for (int i = 0; i < 100 && started.stream().anyMatch(Thread::isAlive); i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertEquals(2, started.size());
		assertFalse(started.stream().anyMatch(Thread::isAlive));
	}
}
