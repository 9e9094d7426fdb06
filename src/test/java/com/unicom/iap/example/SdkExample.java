/*
 * Runs the SDK end to end against a local stub server under Robolectric. It points the SDK at the
 * stub, registers, prints the stored number, then queries user info. After each asynchronous call
 * it pumps the main looper until the shared done flag is set, then clears the flag for the next
 * call.
 */
package com.unicom.iap.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unicom.iap.sdk.IWoVideoSDKCallBack;
import com.unicom.iap.sdk.WoVideoSDKLogic;
import com.unicom.iap.stubs.VideoServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a host app registers, then asks for its number and user info.
 * Run with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/**
	 * Volatile because the callback may set it on an SDK thread while the test thread polls it.
	 */
	private volatile boolean done;

	@Test
	public void run() throws Exception {
		VideoServerStub server = new VideoServerStub();
		// The property must be set before registerSDK, so that the SDK sends its requests to the
		// stub.
		System.setProperty("unicom.iap.server", server.start());
		// Registration fetches the number the network reports, so one must be set for it to
		// succeed.
		server.setNetworkNumber("18612345678");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		IWoVideoSDKCallBack callback = new IWoVideoSDKCallBack() {
			@Override
			public void sdkCallback(boolean success, String code, String msg, Object info, int tag) {
				System.out.println("sdkCallback tag=" + tag + " success=" + success + " code=" + code
						+ " msg=" + msg + " info=" + info);
				done = true;
			}
		};
		WoVideoSDKLogic.registerSDK(VideoServerStub.SAMPLE_APPID, VideoServerStub.SAMPLE_CPID,
				VideoServerStub.SAMPLE_KEY, "1.0", activity, callback);
		waitForCallback();
		System.out.println("getPhoneNumber: " + WoVideoSDKLogic.getPhoneNumber(activity));
		WoVideoSDKLogic.queryUserInfo(activity, callback);
		waitForCallback();
		server.stop();
	}

	/** The SDK answers on the main looper or on its own threads: run the looper until it has. */
	private void waitForCallback() throws InterruptedException {
		// Polls at most 1000 times with 10 ms sleeps, about ten seconds, and returns quietly if no
		// callback came.
		for (int i = 0; i < 1000 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Cleared so that the next wait cannot return on this call's callback.
		done = false;
	}
}
