/*
 * Tests how order relations are synced from the server and stored. The stub is seeded with orders
 * through addOrder, a sync call is made, and the tests check its callback code and tag and the
 * month and content lists it stores. They also cover the once-a-day rule kept through the stored
 * sync date, server refusals, undecryptable data, syncing for another number, isMonthlyUser,
 * SharedDB storing a class, and clear.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.SharedDB;

import org.junit.Test;

public class OrderSyncTest extends SdkTestBase {

	/**
	 * A second number, distinct from NUMBER, used to check that syncing for a given number stores
	 * that number.
	 */
	private static final String OTHER = "13012345678";

	@Test
	public void syncFromServiceSplitsMonthlyAndContentOrders() {
		register(NUMBER);
		// Type "1" is a monthly order and type "0" a content order; the sync must split them into
		// the two stored lists.
		addOrder(NUMBER, "1", "0", null);
		addOrder(NUMBER, "0", "0", "v9");
		Recorder cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromService(activity, cb);
		Reply r = cb.await();
		assertEquals("2006", r.code);
		// Tag 7 is what sysGetOrderShipFromService reports, while register and
		// selectSigleContentOrder report tag 1.
		assertEquals(7, r.tag);
		JSONArray month = JSON.parseArray(WoVideoSDKLogic.getMonthOrderInfo(activity));
		JSONArray content = JSON.parseArray(WoVideoSDKLogic.getContentOrderInfo(activity));
		assertEquals(1, month.size());
		assertEquals("1", month.getJSONObject(0).get("type"));
		assertEquals(1, content.size());
		assertEquals("v9", content.getJSONObject(0).get("videoid"));
		// The synced monthly order at the first position makes this user monthly.
		assertTrue(DataManager.isMonthlyUser(activity));
	}

	@Test
	public void sysGetOrderShipSyncsOnceADay() {
		register(NUMBER);
		addOrder(NUMBER, "1", "0", null);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShip(activity, cb);
		// Registration already synced today, so this call reports 2006 without fetching again, and
		// the order added afterwards is not stored.
		assertEquals("2006", cb.await().code);
		assertEquals("[]", WoVideoSDKLogic.getMonthOrderInfo(activity));

		// An old stored sync date makes the next sysGetOrderShip fetch from the server.
		syncedLongAgo();
		cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShip(activity, cb);
		assertEquals(7, cb.await().tag);
		assertEquals(1, JSON.parseArray(WoVideoSDKLogic.getMonthOrderInfo(activity)).size());
	}

	@Test
	public void selectSigleContentOrderSyncsBothLists() {
		register(NUMBER);
		addOrder(NUMBER, "0", "0", "v2");
		Recorder cb = new Recorder();
		WoVideoSDKLogic.selectSigleContentOrder(activity, cb);
		Reply r = cb.await();
		assertEquals("2006", r.code);
		assertEquals(1, r.tag);
		assertEquals("v2", JSON.parseArray(WoVideoSDKLogic.getContentOrderInfo(activity))
				.getJSONObject(0).get("videoid"));
	}

	@Test
	public void syncPassesOnTheServersRefusal() {
		register(NUMBER);
		// A key different from the one the server issued makes the server refuse the request with
		// 9002.
		DataManager.cpKey = "not-the-server-key";
		Recorder cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromService(activity, cb);
		Reply r = cb.await();
		assertFalse(r.success);
		assertEquals("9002", r.code);
	}

	@Test
	public void undecryptableOrdersAreASyncFailure() {
		register(NUMBER);
		syncedLongAgo();
		// With products garbled, every sync path must fail; selectSigleContentOrder and register
		// report 2000 instead.
		stub.garble("products");
		Recorder cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShip(activity, cb);
		assertFalse(cb.await().success);
		cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromService(activity, cb);
		assertFalse(cb.await().success);
		cb = new Recorder();
		WoVideoSDKLogic.selectSigleContentOrder(activity, cb);
		assertEquals("2000", cb.await().code);
		cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromServiceForYouKu(activity, OTHER, cb);
		assertFalse(cb.await().success);
		assertEquals("2000", register(null).code);
		// The failed registration keeps the number stored earlier and leaves the month list empty.
		assertEquals(NUMBER, WoVideoSDKLogic.getPhoneNumber(activity));
		assertEquals("[]", WoVideoSDKLogic.getMonthOrderInfo(activity));
	}

	@Test
	public void syncForAGivenNumberStoresItsOrdersAndNumber() {
		register(NUMBER);
		addOrder(OTHER, "0", "0", "v3");
		Recorder cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromServiceForYouKu(activity, OTHER, cb);
		assertEquals("2006", cb.await().code);
		// Syncing for OTHER also stores OTHER as the current number, replacing NUMBER.
		assertEquals(OTHER, WoVideoSDKLogic.getPhoneNumber(activity));
		assertEquals("[]", WoVideoSDKLogic.getMonthOrderInfo(activity));
		assertEquals(1, JSON.parseArray(WoVideoSDKLogic.getContentOrderInfo(activity)).size());

		cb = new Recorder();
		// A blank number is rejected with 1004.
		WoVideoSDKLogic.sysGetOrderShipFromServiceForYouKu(activity, " ", cb);
		assertEquals("1004", cb.await().code);
	}

	@Test
	public void isMonthlyUserReadsTheFirstMonthlyOrdersStatus() {
		// With nothing stored, with an empty array and with status "2", the user is not monthly;
		// status "1" in the first monthly order is.
		assertFalse(DataManager.isMonthlyUser(activity));
		DataManager.saveMonthOrderInfo(activity, "[]");
		assertFalse(DataManager.isMonthlyUser(activity));
		DataManager.saveMonthOrderInfo(activity, "[{\"type\":\"1\",\"status\":\"1\"}]");
		assertTrue(DataManager.isMonthlyUser(activity));
		DataManager.saveMonthOrderInfo(activity, "[{\"type\":\"1\",\"status\":\"2\"}]");
		assertFalse(DataManager.isMonthlyUser(activity));
	}

	@Test
	public void aClassIsStoredByItsName() {
		SharedDB db = SharedDB.getInstance(activity);
		db.putValue("mode", String.class);
		db.closeEditor();
		// A Class value is stored as its name, so it reads back as "java.lang.String".
		assertEquals("java.lang.String", db.getValue("mode", ""));
	}

	@Test
	public void clearForgetsTheUserAndOrders() {
		register(NUMBER);
		addOrder(NUMBER, "1", "0", null);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromService(activity, cb);
		cb.await();
		// After clear, the number and the month list read back as empty strings, not "[]".
		WoVideoSDKLogic.clear(activity);
		assertEquals("", WoVideoSDKLogic.getPhoneNumber(activity));
		assertEquals("", WoVideoSDKLogic.getMonthOrderInfo(activity));
		assertFalse(DataManager.isMonthlyUser(activity));
	}
}
