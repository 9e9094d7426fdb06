/*
 * Tests registerSDK and netGetNumber against the stub. Registration fetches the number, syncs
 * orders and stores messages and the notice, and it passes on argument errors and server refusals.
 * With a stored number, only the orders are synced.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.unicom.iap.stubs.VideoServerStub;
import com.unicom.iap.utils.DataManager;

import java.lang.reflect.Field;

import org.junit.Test;

public class RegisterTest extends SdkTestBase {

	@Test
	public void registerFetchesNumberAndSyncsOrders() throws Exception {
		Reply r = register(NUMBER);
		assertEquals("2006", r.code);
		// A successful registration ends with an order sync, so it reports the sync's 2006 and tag
		// 1.
		assertEquals(1, r.tag);
		assertEquals(NUMBER, WoVideoSDKLogic.getPhoneNumber(activity));
		assertEquals("[]", WoVideoSDKLogic.getMonthOrderInfo(activity));
		assertEquals("欢迎使用视频免流量服务", DataManager.getMessages(activity));
		assertEquals("当前版本：android1.0", DataManager.getNotice(activity));
		// After a restart the user's line is read back from storage.
		Field mob = DataManager.class.getDeclaredField("mMob");
		mob.setAccessible(true);
		mob.set(null, null);
		assertEquals("广东", DataManager.getMob(activity).getProvince());
	}

	@Test
	public void registerWithStoredNumberOnlySyncsOrders() {
		register(NUMBER);
		syncedLongAgo();
		addOrder(NUMBER, "1", "0", null);
		// With no network number, a second number lookup would fail with 9003.
		Reply r = register(null);
		assertEquals("2006", r.code);
		assertEquals(1, r.tag);
		assertEquals(1, com.alibaba.fastjson.JSON.parseArray(WoVideoSDKLogic.getMonthOrderInfo(activity)).size());
	}

	@Test
	public void registerRejectsAnEmptyArgumentOnce() {
		Recorder cb = new Recorder();
		// An empty appid fails with 1002 before any request is made, and exactly one reply is
		// sent.
		WoVideoSDKLogic.registerSDK("", VideoServerStub.SAMPLE_CPID, VideoServerStub.SAMPLE_KEY,
				"1.0", activity, cb);
		Reply r = cb.await();
		assertEquals("1002", r.code);
		assertEquals(1, r.tag);
	}

	@Test
	public void registerPassesOnTheServersRefusal() {
		Recorder cb = new Recorder();
		WoVideoSDKLogic.registerSDK("no-such-app", VideoServerStub.SAMPLE_CPID,
				VideoServerStub.SAMPLE_KEY, "1.0", activity, cb);
		Reply r = cb.await();
		assertFalse(r.success);
		// An appid the server does not know is refused with 9001, and that code is passed on.
		assertEquals("9001", r.code);
		assertEquals(1, r.tag);
	}

	@Test
	public void netGetNumberFetchesTheNumberTheNetworkSees() {
		Reply r = register(null);
		// With no network number the lookup fails with 9003 and no number is stored.
		assertEquals("9003", r.code);
		assertEquals("", WoVideoSDKLogic.getPhoneNumber(activity));
		stub.setNetworkNumber(NUMBER);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.netGetNumber(activity, cb);
		assertEquals("2006", cb.await().code);
		assertEquals(NUMBER, WoVideoSDKLogic.getPhoneNumber(activity));
		// The display form masks the middle four digits.
		assertEquals("186****5678", DataManager.getDisplayPhoneNumber(activity));
	}
}
