/*
 * Hosts the banner in a plain layout, then runs AdManager.init on a worker thread and only
 * afterwards, back on the main thread, asks the banner, interstitial and push parts for ads. The
 * order matters because each create() sends nothing until init has set AdManager.S_urls. At the
 * same time the support part is registered and sent one feedback message. The outcome lands in
 * feedbackResult for RunExample to read.
 */
package sdkexample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.EVTALIA.PushMessage.GetMessage;
import com.EVTALIA.banner.GetBanner;
import com.EVTALIA.conne.AdManager;
import com.EVTALIA.insert.GetInsert;
import com.fenlelin.utility.ZSupport;

/** An app's Activity that uses both parts of the SDK. */
public class ExampleActivity extends Activity {
	static final String APP_ID = "example-app";
	static final String APP_KEY = "example-key";
	GetBanner banner;
	String feedbackResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		banner = new GetBanner(this);
		layout.addView(banner);
		setContentView(layout);

		new Thread() {
			@Override
			public void run() {
				new AdManager(ExampleActivity.this, APP_ID).init();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						banner.create();
						new GetInsert(ExampleActivity.this).create();
						new GetMessage(ExampleActivity.this).create();
					}
				});
			}
		}.start();

		ZSupport.registSupportService(this, APP_KEY);
		ZSupport.feedback(this, "Hello from the example app", APP_KEY,
				new ZSupport.FeedbackListener() {
					@Override
					public void onSuccess() {
						feedbackResult = "sent";
					}

					@Override
					public void onFailure() {
						feedbackResult = "failed";
					}
				});
	}
}
