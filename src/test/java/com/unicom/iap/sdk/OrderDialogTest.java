/*
 * Tests the order dialog opened by showOrderDialog. It covers the greeting and tips text, ordering
 * monthly and single-content products, the daily tips cache, undecryptable product data, and
 * invalid arguments. Each test registers against the stub server first, then drives the dialog's
 * buttons and reads the single callback through Recorder.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.UICommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderDialogTest extends SdkTestBase {

	private static final String MONTH_TIPS = "视频包月 10元/月，订购后当月可免流量观看全部视频";

	/**
	 * Returns the latest shown dialog, which stays null when the call showed none.
	 */
	private Dialog open(Recorder cb, String type, String videoid) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("type", type);
		para.put("videoid", videoid);
		para.put("section", "第一集");
		WoVideoSDKLogic.showOrderDialog(activity, para, cb);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void unpaidOrderIsRefusedWithTheServersCode() {
		register(NUMBER);
		Recorder cb = new Recorder();
		Dialog dialog = open(cb, "1", null);
		// The greeting masks the middle four digits: 18612345678 becomes 186****5678.
		assertEquals("亲爱的186****5678您好！", text(dialog, UICommonUtils.unicom_tv_mobliePhone));
		// The tips arrive from the server asynchronously, so the main looper is pumped until they
		// appear.
		idleUntil(() -> MONTH_TIPS.equals(text(dialog, UICommonUtils.unicom_tv_content)));
		assertEquals(MONTH_TIPS, text(dialog, UICommonUtils.unicom_tv_content));
		dialog.findViewById(UICommonUtils.unicom_btn_order).performClick();
		Reply r = cb.await();
		assertFalse(r.success);
		assertEquals("9010", r.code);
		assertEquals("订购失败", r.msg);
		// Tag 3 is the operate type the SDK reports for ordering.
		assertEquals(3, r.tag);
	}

	@Test
	public void paidContentOrderIsSynced() {
		register(NUMBER);
		// With paid set, the stub accepts the order; without it, the order is refused with 9010.
		stub.setPaid(true);
		Recorder cb = new Recorder();
		Dialog dialog = open(cb, "0", "v1");
		idleUntil(() -> text(dialog, UICommonUtils.unicom_tv_content).contains("第一集"));
		assertEquals("单片点播《第一集》 2元/部，48小时内有效", text(dialog, UICommonUtils.unicom_tv_content));
		dialog.findViewById(UICommonUtils.unicom_btn_order).performClick();
		Reply r = cb.await();
		assertEquals("2005", r.code);
		assertEquals(3, r.tag);
		// The successful order syncs orders again, so the content list now holds the ordered
		// video.
		assertEquals("v1", JSON.parseArray(WoVideoSDKLogic.getContentOrderInfo(activity))
				.getJSONObject(0).get("videoid"));
	}

	@Test
	public void tipsComeFromTheDaysCacheWhenOpenedAgain() {
		register(NUMBER);
		Dialog first = open(new Recorder(), "1", null);
		idleUntil(() -> MONTH_TIPS.equals(text(first, UICommonUtils.unicom_tv_content)));
		first.findViewById(UICommonUtils.unicom_btn_cancle).performClick();
		assertFalse(first.isShowing());
		// Clearing the in-process copy shows that the second dialog reads the tips from the stored
		// cache, which then refills this field.
		WoVideoSDK.orderMonthInfo = null;
		// The cached tips are shown as the dialog opens, with no reply to wait for.
		Dialog again = open(new Recorder(), "1", null);
		assertEquals(MONTH_TIPS, text(again, UICommonUtils.unicom_tv_content));
		assertEquals(MONTH_TIPS, WoVideoSDK.orderMonthInfo);
	}

	@Test
	public void tipsCacheKeysTellChineseTextApart() {
		Map<String, String> first = new HashMap<String, String>();
		first.put("section", "第一集");
		Map<String, String> other = new HashMap<String, String>(first);
		other.put("section", "第一季");
		// "第一集" and "第一季" differ in one character, and the cache keys must still differ, or one
		// request's tips would be shown for the other.
		assertNotEquals(DataManager.getMD5FromRequest("queryOrders", first),
				DataManager.getMD5FromRequest("queryOrders", other));
	}

	@Test
	public void undecryptableProductsShowAnErrorAndTheOrderStillSucceeds() {
		register(NUMBER);
		stub.setPaid(true);
		// Garbling makes the products data unreadable, so the dialog shows DATA_ERROR instead of
		// tips.
		stub.garble("products");
		Recorder cb = new Recorder();
		Dialog dialog = open(cb, "0", "v1");
		idleUntil(() -> DATA_ERROR.equals(text(dialog, UICommonUtils.unicom_tv_content)));
		assertEquals(DATA_ERROR, text(dialog, UICommonUtils.unicom_tv_content));
		dialog.findViewById(UICommonUtils.unicom_btn_order).performClick();
		// Clicking order shows a progress dialog, which must be closed by the time the callback
		// arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("2005", cb.await().code);
		assertFalse(progress.isShowing());
		assertFalse(dialog.isShowing());
		// The order still reports 2005, but the follow-up sync could not read the orders, so the
		// content list stays empty.
		assertEquals("[]", WoVideoSDKLogic.getContentOrderInfo(activity));
	}

	@Test
	public void wrongTypeOrMissingVideoidOpensNoDialog() {
		register(NUMBER);
		Recorder cb = new Recorder();
		// Type "2" is neither "0" nor "1", and type "0" needs a videoid; both fail with 1002 and
		// show no dialog.
		assertNull(open(cb, "2", "v1"));
		assertEquals("1002", cb.await().code);
		cb = new Recorder();
		assertNull(open(cb, "0", null));
		assertEquals("1002", cb.await().code);
	}
}
