/*
 * Runs a two-step SMS flow in a dialog. The code button checks the typed number against
 * ZZBDS_ISMOBLIEPHONE, starts a 60-second countdown and asks the server to send a code. The
 * activation button checks the typed code against ZZBDS_ISYZM, shows a progress dialog and submits
 * both fields. Both buttons go through registerSDK, which calls initSdk first when DataManager
 * reports no registration; switchButtonEnter then picks the step from its flag. A successful
 * submission saves the decoded mob data and IMSI, and syncOrderShipSDK then fetches orders and
 * reports the final outcome before the dialog is dismissed.
 */
package com.unicom.iap.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.iap.dataengine.ServerCallback;
import com.unicom.iap.dataengine.ServerEngine;
import com.unicom.iap.sdk.IWoVideoSDKCallBack;
import com.unicom.iap.utils.AESUtil;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.JsonUtil;
import com.unicom.iap.utils.UICommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicomSmsNumberDialog extends UnicomBaseDialog implements
		View.OnClickListener {
	/**
	 * Used with Matcher.matches, so the whole text must be exactly eleven digits. For example,
	 * "1234567890" has ten digits, fails, and shows the toast.
	 */
	private String ZZBDS_ISMOBLIEPHONE = "^\\d{11}$";
	/**
	 * Also a full match: exactly six digits, so "12345" or "123456 " is rejected.
	 */
	private String ZZBDS_ISYZM = "^\\d{6}$";
	private Context mContext;
	/**
	 * Receives every final outcome of this dialog, always with the type WOVIDEOSDK_SMSNUMBER.
	 */
	private IWoVideoSDKCallBack woSDKCallback;

	public EditText unicom_et_moblieNmuber;
	public EditText unicom_et_yzm;
	public TextView unicom_btn_yzm;
	public TextView unicom_btn_activation;
	/**
	 * The views are looked up only after setContentView, because findViewById before it would find
	 * nothing. Both buttons share this instance as listener, and onClick tells them apart by id.
	 */
	public UnicomSmsNumberDialog(Context context,
			IWoVideoSDKCallBack mWoVideoMainHostCallBack) {
		super(context);
		mContext = context;
		setContentView(UICommonUtils.unicom_smsnumber_dialog);
		unicom_et_moblieNmuber = (EditText) findViewById(UICommonUtils.unicom_et_moblieNmuber);
		unicom_et_moblieNmuber.setTextColor(Color.BLACK);
		unicom_et_yzm = (EditText) findViewById(UICommonUtils.unicom_et_yzm);
		unicom_et_yzm.setTextColor(Color.BLACK);
		unicom_btn_yzm = (TextView) findViewById(UICommonUtils.unicom_btn_yzm);
		unicom_btn_activation = (TextView) findViewById(UICommonUtils.unicom_btn_activation);
		unicom_btn_yzm.setOnClickListener(this);
		unicom_btn_activation.setOnClickListener(this);
		woSDKCallback = mWoVideoMainHostCallBack;
	}

	/**
	 * A state of 0 requests a code and any other value submits the code. When registration is
	 * missing, the step runs only after initSdk succeeds.
	 */
	private void registerSDK(final int state) {
		boolean isRegistration = DataManager.isRegistration();
		if (isRegistration) {
			switchButtonEnter(state);
		} else {
			initSdk(state);
		}
	}

	/**
	 * Registers, then runs the requested step. On failure it closes the progress dialog, reports
	 * through the callback with type 2 and closes, and the step is not run.
	 */
	private void initSdk(final int state) {
		// appversion is apptype and appversion joined with no separator.
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("appid", DataManager.appid);
		resultMap.put("cpid", DataManager.cpid);
		resultMap.put("appversion", DataManager.apptype
				+ DataManager.appversion);
		ServerEngine.serverRegisterCallAsync(resultMap, new ServerCallback() {
			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				if(result){
					Map<String,String> reqData = (Map<String, String>) data.get("data");
					// The key is decrypted with jiesuoKey and stored in cpKey before messages and
					// notice are decrypted, because those two are decrypted with cpKey. Swapping
					// the order would decrypt them with the previously held key.
					String decKey = AESUtil.decrypt(reqData.get("key"), DataManager.jiesuoKey);
					DataManager.cpKey=decKey;
					String message = AESUtil.decrypt(reqData.get("messages"), DataManager.cpKey);
					String notice = AESUtil.decrypt(reqData.get("notice"), DataManager.cpKey);
					DataManager.saveCpKey(decKey,
							getContext());
					DataManager.saveNoticeAndMessage(notice, message,
							getContext());
					switchButtonEnter(state);
				} else{
					// This message only closes the progress dialog. The failure itself reaches the
					// caller through woSDKCallback.
					mHandler.sendEmptyMessage(SMS_REJESTRE_FAIL);
					woSDKCallback.sdkCallback(false, resultCode , errorInfo, null,
							IWoVideoSDKCallBack.WOVIDEOSDK_SMSNUMBER);
					dismiss();
				}
			}
		});
	}
	/**
	 * 
	 * 描述：判断如何进行
	 * 
	 * @param flag
	 */
	public void switchButtonEnter(int flag) {

		// The fields are read at call time, which may be after initSdk finishes, so edits made in
		// between are what gets sent.
		if (flag == 0) {
			getYzm();
		} else {
			smsGetPhoneNumber(unicom_et_moblieNmuber.getText().toString(),
					unicom_et_yzm.getText().toString());
		}
	}
	
	//提交短信验证码到服务端获取手机号
		final private void smsGetPhoneNumber(String moblieNmuber,String yzm){
			
			
			
			// getGenerateContent supplies the base request for the smsNumber command. userid
			// carries the typed number and vcode the typed code.
			Map<String, String> requestMap = DataManager.getGenerateContent("smsNumber");
			requestMap.put("userid", moblieNmuber);
			requestMap.put("vcode", yzm);
			ServerEngine.serverCallAsync(requestMap, new ServerCallback() {
				
				@Override
				public void serverCallback(boolean result, String resultCode,
						String errorInfo, Map<String, Object> data) {
					Message msg=Message.obtain();
					if(result){
						// SMS_PHONENUM_OK is sent before the mob data is saved, so the progress
						// dialog closes while the order sync is still pending. The dialog itself
						// stays open until syncOrderShipSDK's callback dismisses it.
						msg.what = SMS_PHONENUM_OK;
						mHandler.sendMessage(msg);
						Map<String, String> mob = ServerEngine.decodeCmd((String) data.get("mob"));
						DataManager.saveMob(mob,mContext);
						//取imsi卡号
						DataManager.saveImsi(getContext());
						syncOrderShipSDK(mContext, woSDKCallback);
					}else{
						// errorInfo rides in msg.obj for the toast, and the caller gets the
						// server's resultCode.
						msg.what =SMS_PHONENUM_FAIL;
						msg.obj = errorInfo;
						mHandler.sendMessage(msg);
						woSDKCallback.sdkCallback(false, resultCode , errorInfo, null,
								IWoVideoSDKCallBack.WOVIDEOSDK_SMSNUMBER);
						dismiss();
					}
				}
			});
		}
		/**
		 * 
		 * 描述：同步订购关系
		 * @param context1
		 * @param woSDKCallback1
		 */
		private void syncOrderShipSDK(final Context context1,final IWoVideoSDKCallBack woSDKCallback1){
			Map<String, String> requestMap = DataManager
					.getGenerateContent("queryOrders");
			requestMap.put("userid", DataManager.getUserid(context1));
			ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

				@Override
				public void serverCallback(boolean result, String resultCode,
						String errorInfo, Map<String, Object> data) {
					// A failed call and a null decode both leave list null, so both take the
					// failure branch.
					List<Map<String, String>> list = result ? ServerEngine
							.decodeCmdtoListMap((String) data.get("products")) : null;
					if (list != null) {
						// 调用成功
						List<Map<String, String>> monthlist = new ArrayList<Map<String, String>>();
						List<Map<String, String>> contentlist = new ArrayList<Map<String, String>>();
						for (int i = 0; i < list.size(); i++) {
							Map<String, String> mp = list.get(i);
							// String.valueOf turns a missing type into "null", so only an exact
							// "1" goes to monthlist and everything else to contentlist.
							String type = String.valueOf(mp.get("type"));
							if ("1".equals(type)) {
								// type为1，包月订购关系
								monthlist.add(mp);
							} else {
								// 按次订购
								contentlist.add(mp);
							}
						}
						String monthorderinfo = JsonUtil.toJson(monthlist);
						String contentorderinfo = JsonUtil.toJson(contentlist);
						// 保存包月订购关系
						DataManager
								.saveMonthOrderInfo(context1, monthorderinfo);
						// 保存按次订购关系
						DataManager.saveContentOrderInfo(context1,
								contentorderinfo);
						// 更新当前时间
						DataManager.saveSynOrderHistroyDate(context1);
						// Both branches report and dismiss. Success returns true with 2006; a
						// failed sync returns false with 2007 even though the number has already
						// been saved.
						woSDKCallback1.sdkCallback(true, "2006",
								"激活成功，取号成功，同步订购关系成功!",	null,
								IWoVideoSDKCallBack.WOVIDEOSDK_SMSNUMBER);
						dismiss();
					} else {
						// 调用失败
						woSDKCallback1.sdkCallback(false, "2007",
								"激活成功，网络取号成功，同步订购关系失败!",	null,
								IWoVideoSDKCallBack.WOVIDEOSDK_SMSNUMBER);
						dismiss();
					}
				}
			});
			
		}

	@Override
	public void onClick(View v) {
		if (v.getId() == UICommonUtils.unicom_btn_yzm) {
			boolean isPhone = matchStr(unicom_et_moblieNmuber.getText()
					.toString(), ZZBDS_ISMOBLIEPHONE);
			if (isPhone) {
				// The countdown starts and the button is disabled before the request, so the
				// disabled button ignores further taps. It is enabled again when the countdown
				// reaches zero or when SMS_YZM_FAIL arrives.
				startTimerCount();
				unicom_btn_yzm.setEnabled(false);
				registerSDK(0);
			} else {
				Toast.makeText(mContext, "请输入正确的手机号码!", Toast.LENGTH_SHORT)
						.show();

			}
		} else if (v.getId() == UICommonUtils.unicom_btn_activation) {
			boolean isYzm = matchStr(unicom_et_yzm.getText().toString(),
					ZZBDS_ISYZM);
			if (isYzm) {
				// The progress dialog is closed by the SMS_PHONENUM_OK, SMS_PHONENUM_FAIL or
				// SMS_REJESTRE_FAIL message.
				showProgress("正在激活，请稍后……");
				registerSDK(1);
			} else {
				Toast.makeText(mContext, "请输入正确的验证码!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 
	 * 描述：判断字符串是否完整匹配正则表达式
	 * 
	 * @param strPhoneNumber
	 * @param str
	 * @return
	 */
	private boolean matchStr(String strPhoneNumber, String str) {
		// The pattern is compiled again on each call. matches requires the entire string to match,
		// unlike find.
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(strPhoneNumber);
		return m.matches();
	}

	/**
	 * Sends the typed number as userid with the smsCode command.
	 */
	private void getYzm() {
		// 第一步 获取手机号码
		String moblieNmuber = unicom_et_moblieNmuber.getText().toString();
		// 获取短信验证码
		Map<String, String> requestMap = DataManager
				.getGenerateContent("smsCode");
		requestMap.put("userid", moblieNmuber);
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {
			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				Message msg = Message.obtain();
				// Only failure is handled here. On success nothing is posted and the countdown
				// keeps running.
				if (!result) {
					msg.what = SMS_YZM_FAIL;
					mHandler.sendMessage(msg);
				}
			}

		});
	}
	

	/**
	 * 
	 * 描述：验证码按钮倒计时
	 */
	private int mCount = 60;
	/**
	 * Reused when present. StopTimerCount nulls it so the next start creates a new one, because a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer mTimer;
	/**
	 * Replaced on every start, since a TimerTask can be scheduled only once.
	 */
	private TimerTask mTask;

	/**
	 * Trace: mCount starts at 60 and the label shows 60. The first tick at 1000 ms shows 59, and
	 * so on. On the 60th tick mCount reaches 0, the button is enabled, and StopTimerCount restores
	 * the label and resets mCount to 60.
	 */
	private void startTimerCount() {
		unicom_btn_yzm.setText("       " + String.valueOf(mCount) + "秒"
				+ "       ");
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTask = new TimerTask() {

			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so the view updates are posted
				// to mHandler and run on the thread mHandler is bound to.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCount = mCount - 1;
						// Equality with 0 ends the countdown at the tick where mCount reaches
						// exactly 0.
						if (mCount != 0) {

							unicom_btn_yzm.setText("       "
									+ String.valueOf(mCount) + "秒"
									+ "       ");
						} else {
							unicom_btn_yzm.setEnabled(true);

							StopTimerCount();
						}
					}
				});

			}
		};
		mTimer.schedule(mTask, 1000, 1000);
	}

	/**
	 * Cancels both the timer and the task and clears them. It also resets mCount, so a later start
	 * counts from 60 again.
	 */
	private void StopTimerCount() {
		unicom_btn_yzm.setText("获取短信验证码");
		mCount = 60;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * Values for msg.what, handled only by mHandler below.
	 */
	private final int SMS_YZM_FAIL = 0x02;
	private final int SMS_PHONENUM_OK = 0x03;
	private final int SMS_PHONENUM_FAIL = 0x04;

	private final int SMS_REJESTRE_FAIL = 0x05;

	/**
	 * Constructed with no Looper argument, so it is bound to the thread that creates the dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SMS_YZM_FAIL:
				unicom_btn_yzm.setEnabled(true);
				StopTimerCount();
				Toast.makeText(mContext, "获取验证码失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case SMS_PHONENUM_FAIL:
				closeProgress();
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case SMS_PHONENUM_OK:
			// Both cases only close the progress dialog opened by onClick. Callbacks and dismissal
			// happen elsewhere.
			case SMS_REJESTRE_FAIL:
				closeProgress();
				break;
			default:
				break;
			}
		}
	};



}
