/*
 * Holds the shared fixture for the SDK tests. Before each test it starts the stub server if needed
 * and resets it, clears the SharedDB singleton, the stored data and the static SDK fields, and
 * builds a fresh activity. After each test it closes the dialogs left open. The helpers register,
 * seed orders, backdate the sync, and pump the main looper while waiting; Recorder collects
 * callbacks and checks that exactly one arrives.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.unicom.iap.stubs.VideoServerStub;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.SharedDB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stand-in once, points the SDK at it and resets the SDK's static state per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected static final String NUMBER = "18612345678";

	/** What a dialog shows when the server's data can't be read. */
	protected static final String DATA_ERROR = "获取数据异常！";

	/**
	 * Static so that the server starts once and is only reset between tests.
	 */
	protected static VideoServerStub stub;

	protected Activity activity;

	@Before
	public void resetSdk() throws Exception {
		if (stub == null) {
			stub = new VideoServerStub();
			// Set before any SDK call, so that requests go to the stub.
			System.setProperty("unicom.iap.server", stub.start());
		}
		stub.reset();
		// Clearing the singleton makes the next getInstance bind to the new activity instead of
		// the previous test's.
		Field instance = SharedDB.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager.clear(activity);
		// These static values survive between tests, so they are nulled to start each test
		// unregistered.
		DataManager.appid = null;
		DataManager.cpid = null;
		DataManager.cpKey = null;
		DataManager.appversion = null;
		WoVideoSDK.orderMonthInfo = null;
		WoVideoSDK.orderCancletips = null;
		WoVideoSDK.busirange = null;
		WoVideoSDK.termsOfService = null;
	}

	/** Closes the dialogs a test left open, so that their late updates reach no other test. */
	@After
	public void closeDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// Runs the tasks the dismissals queued, so that they finish within this test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers the stand-in's sample app, the network seeing networkNumber (or none). */
	protected Reply register(String networkNumber) {
		// Passing null leaves the network with no number, so the number lookup fails with 9003.
		stub.setNetworkNumber(networkNumber);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.registerSDK(VideoServerStub.SAMPLE_APPID, VideoServerStub.SAMPLE_CPID,
				VideoServerStub.SAMPLE_KEY, "1.0", activity, cb);
		return cb.await();
	}

	/** Stores an old sync date, as if the orders were last synced on another day. */
	protected void syncedLongAgo() {
		SharedDB db = SharedDB.getInstance(activity);
		db.OpenEditor();
		// Any date other than today makes the SDK treat the orders as stale; the editor is opened,
		// committed and closed in that order.
		db.putValue("synDate", "2000-01-01");
		db.commitEditor();
		db.closeEditor();
	}

	/** Adds an order of the given type and status for a number on the stand-in. */
	protected static void addOrder(String userid, String type, String status, String videoid) {
		Map<String, String> order = new HashMap<String, String>();
		order.put("type", type);
		order.put("status", status);
		// videoid may be null for monthly orders.
		order.put("videoid", videoid);
		stub.addOrder(userid, order);
	}

	/** The text of a dialog's view. */
	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Stops when the condition holds or after ten seconds; it does not fail itself, the
		// caller's assertions do.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs whatever was queued after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a moment, for whatever a call may still send. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 300;
		// Pumps the looper for about 300 ms, so a late second callback is caught by await.
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	protected static class Reply {
		public boolean success;
		public String code;
		public String msg;
		public Object info;
		public int tag;
	}

	/** Records each sdkCallback. */
	protected static class Recorder implements IWoVideoSDKCallBack {
		/**
		 * Synchronized, since callbacks may come from SDK threads while the test thread reads the
		 * list.
		 */
		public final List<Reply> replies = Collections.synchronizedList(new ArrayList<Reply>());

		@Override
		public void sdkCallback(boolean success, String responseCode, String responseMsg,
				Object info, int operateType) {
			Reply r = new Reply();
			r.success = success;
			r.code = responseCode;
			r.msg = responseMsg;
			r.info = info;
			r.tag = operateType;
			replies.add(r);
		}

		/** Waits for the first reply, then a moment more, and fails if none or a second came. */
		public Reply await() {
			idleUntil(() -> !replies.isEmpty());
			settle();
			// Two replies to one call fail the test, so a double callback is caught.
			assertTrue("replies: " + replies.size(), replies.size() == 1);
			return replies.get(0);
		}
	}
}
