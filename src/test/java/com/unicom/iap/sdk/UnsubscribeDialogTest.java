/*
 * Tests the unsubscribe dialog. Each test registers, optionally seeds and syncs a monthly order of
 * a given status, then opens the dialog and clicks unsubscribe. It checks the greeting, the cancel
 * tips, the updated stored status, unreadable products, and the codes for an order already
 * cancelled or not held.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.unicom.iap.utils.UICommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UnsubscribeDialogTest extends SdkTestBase {

	private static final String CANCEL_TIPS = "退订后本月仍可使用，下月起不再扣费";

	/** Registers with a monthly order of the given status (or none) synced, then opens the dialog. */
	private Dialog open(Recorder cb, String status) {
		// The order is added after registration, so a separate sync is needed to store it before
		// the dialog opens.
		register(NUMBER);
		if (status != null) {
			addOrder(NUMBER, "1", status, null);
		}
		Recorder sync = new Recorder();
		WoVideoSDKLogic.sysGetOrderShipFromService(activity, sync);
		sync.await();
		WoVideoSDKLogic.showUnssbscribeDialog(activity, cb);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void unsubscribeCancelsTheMonthlyOrder() {
		Recorder cb = new Recorder();
		Dialog dialog = open(cb, "0");
		// This dialog's greeting differs in wording from the order dialog's.
		assertEquals("亲爱的186****5678用户您好!", text(dialog, UICommonUtils.unicom_tv_mobliePhone));
		idleUntil(() -> CANCEL_TIPS.equals(text(dialog, UICommonUtils.unicom_tv_content)));
		assertEquals(CANCEL_TIPS, text(dialog, UICommonUtils.unicom_tv_content));
		dialog.findViewById(UICommonUtils.unicom_btn_unsubscribe).performClick();
		Reply r = cb.await();
		assertEquals("2004", r.code);
		assertEquals(4, r.tag);
		// After unsubscribing, the stored monthly order reads status "1".
		assertEquals("1", JSON.parseArray(WoVideoSDKLogic.getMonthOrderInfo(activity))
				.getJSONObject(0).get("status"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alreadyUnsubscribedGives9006WithNoRequest() {
		Recorder cb = new Recorder();
		// Had a request gone out, the stand-in would refuse it: it holds no order to cancel.
		Dialog dialog = open(cb, "1");
		dialog.findViewById(UICommonUtils.unicom_btn_unsubscribe).performClick();
		Reply r = cb.await();
		assertEquals("9006", r.code);
		// This reply uses tag 3, not the 4 of an unsubscribe request.
		assertEquals(3, r.tag);
	}

	@Test
	public void undecryptableProductsShowAnErrorAndStillUnsubscribe() {
		stub.garble("products");
		Recorder cb = new Recorder();
		Dialog dialog = open(cb, "0");
		idleUntil(() -> DATA_ERROR.equals(text(dialog, UICommonUtils.unicom_tv_content)));
		assertEquals(DATA_ERROR, text(dialog, UICommonUtils.unicom_tv_content));
		dialog.findViewById(UICommonUtils.unicom_btn_unsubscribe).performClick();
		Reply r = cb.await();
		assertEquals("2004", r.code);
		// The unsubscribe succeeds even though the follow-up sync fails, and the message says so.
		assertEquals("退订成功，同步订购关系失败", r.msg);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void refusalPassesTheServersCode() {
		Recorder cb = new Recorder();
		// No order is seeded, so the server refuses with 9011 and the code is passed on with tag
		// 4.
		Dialog dialog = open(cb, null);
		dialog.findViewById(UICommonUtils.unicom_btn_unsubscribe).performClick();
		Reply r = cb.await();
		assertFalse(r.success);
		assertEquals("9011", r.code);
		assertEquals(4, r.tag);
	}
}
