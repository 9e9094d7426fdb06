/*
 * Tests the SMS activation dialog. A number is entered and a code requested; the code the stub
 * sent is read back and entered, and activation is clicked. The tests check the countdown, a wrong
 * code, undecryptable orders after activation, a failed registration, badly formed input, and
 * registration first when no server key is held.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.unicom.iap.stubs.VideoServerStub;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.UICommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SmsNumberDialogTest extends SdkTestBase {

	private Dialog open(Recorder cb) {
		WoVideoSDKLogic.showSmsNumberDialog(activity, cb);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sets the text directly, as if it were typed.
	 */
	private static void enter(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** Enters the number and asks for a code; gives the code the stand-in sent. */
	private static String askCode(Dialog dialog) {
		enter(dialog, UICommonUtils.unicom_et_moblieNmuber, NUMBER);
		dialog.findViewById(UICommonUtils.unicom_btn_yzm).performClick();
		// The code is sent asynchronously, so the looper is pumped until the stub has recorded it.
		idleUntil(() -> stub.smsCodeSent(NUMBER) != null);
		return stub.smsCodeSent(NUMBER);
	}

	@Test
	public void smsCodeActivatesTheNumber() {
		// Registering with no network number leaves no number stored, which is the case this
		// dialog handles.
		register(null);
		Recorder cb = new Recorder();
		Dialog dialog = open(cb);
		String code = askCode(dialog);
		assertNotNull(code);
		TextView codeButton = (TextView) dialog.findViewById(UICommonUtils.unicom_btn_yzm);
		// After a code is requested, the button is disabled and shows a countdown in seconds.
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().contains("秒"));
		enter(dialog, UICommonUtils.unicom_et_yzm, code);
		dialog.findViewById(UICommonUtils.unicom_btn_activation).performClick();
		Reply r = cb.await();
		assertEquals("2006", r.code);
		assertEquals(2, r.tag);
		assertEquals(NUMBER, WoVideoSDKLogic.getPhoneNumber(activity));
		assertEquals("[]", WoVideoSDKLogic.getMonthOrderInfo(activity));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void wrongCodeIsRefusedWithTheServersCode() {
		register(null);
		Recorder cb = new Recorder();
		Dialog dialog = open(cb);
		// Picks a six-digit code different from the one sent, so the server refuses it.
		String wrong = "000000".equals(askCode(dialog)) ? "111111" : "000000";
		enter(dialog, UICommonUtils.unicom_et_yzm, wrong);
		dialog.findViewById(UICommonUtils.unicom_btn_activation).performClick();
		Reply r = cb.await();
		assertEquals("9004", r.code);
		assertEquals(2, r.tag);
		// The refusal is also shown as a toast, and no number is stored.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", WoVideoSDKLogic.getPhoneNumber(activity));
	}

	@Test
	public void undecryptableOrdersAfterActivationAreASyncFailure() {
		register(null);
		stub.garble("products");
		Recorder cb = new Recorder();
		Dialog dialog = open(cb);
		enter(dialog, UICommonUtils.unicom_et_yzm, askCode(dialog));
		dialog.findViewById(UICommonUtils.unicom_btn_activation).performClick();
		// Activation stores the number, but the order sync after it fails, reported as 2007.
		assertEquals("2007", cb.await().code);
		assertEquals(NUMBER, WoVideoSDKLogic.getPhoneNumber(activity));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failedRegistrationClosesTheSpinner() {
		DataManager.appid = VideoServerStub.SAMPLE_APPID;
		// An unknown cpid makes the registration done inside activation fail with 9001.
		DataManager.cpid = "cp-unknown";
		DataManager.jiesuoKey = VideoServerStub.SAMPLE_KEY;
		DataManager.appversion = "1.0";
		Recorder cb = new Recorder();
		Dialog dialog = open(cb);
		enter(dialog, UICommonUtils.unicom_et_moblieNmuber, NUMBER);
		enter(dialog, UICommonUtils.unicom_et_yzm, "123456");
		dialog.findViewById(UICommonUtils.unicom_btn_activation).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress spinner shows until the reply, and both it and the dialog close after the
		// failure.
		assertTrue(progress.isShowing());
		Reply r = cb.await();
		assertEquals("9001", r.code);
		assertEquals(2, r.tag);
		assertFalse(progress.isShowing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void badlyFormedNumberOrCodeOnlyToasts() {
		register(null);
		Recorder cb = new Recorder();
		Dialog dialog = open(cb);
		// Ten digits is rejected as a number and five digits as a code; each only shows a toast,
		// with no callback and no SMS sent.
		enter(dialog, UICommonUtils.unicom_et_moblieNmuber, "1861234567");
		dialog.findViewById(UICommonUtils.unicom_btn_yzm).performClick();
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.findViewById(UICommonUtils.unicom_btn_yzm).isEnabled());
		enter(dialog, UICommonUtils.unicom_et_yzm, "12345");
		dialog.findViewById(UICommonUtils.unicom_btn_activation).performClick();
		assertEquals("请输入正确的验证码!", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(cb.replies.isEmpty());
		assertNull(stub.smsCodeSent("1861234567"));
	}

	@Test
	public void registersFirstWhenNoServerKeyIsHeld() {
		// No cpKey is set, so requesting a code registers first, and that registration stores the
		// key.
		DataManager.appid = VideoServerStub.SAMPLE_APPID;
		DataManager.cpid = VideoServerStub.SAMPLE_CPID;
		DataManager.jiesuoKey = VideoServerStub.SAMPLE_KEY;
		DataManager.appversion = "1.0";
		assertNotNull(askCode(open(new Recorder())));
		assertNotNull(DataManager.cpKey);
	}
}
