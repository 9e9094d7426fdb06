/*
 * Shows an unsubscribe prompt for the stored phone number and loads product tips from the server
 * while WoVideoSDK.orderCancletips is null. On confirmation it sends a cancelOrder request, unless
 * the stored first month order already has status 1, which is reported as already unsubscribed
 * without a request. Server callbacks post numbered messages to mHandler. mHandler closes the
 * progress dialog on every message and updates the text. After a successful cancel it runs
 * syncOrderShipSDK, which stores fresh orders, reports through sdkcallBack and dismisses.
 */
package com.unicom.iap.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.unicom.iap.bean.Mob;
import com.unicom.iap.dataengine.ServerCallback;
import com.unicom.iap.dataengine.ServerEngine;
import com.unicom.iap.sdk.IWoVideoSDKCallBack;
import com.unicom.iap.sdk.WoVideoSDK;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.JsonUtil;
import com.unicom.iap.utils.UICommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnicomUnsubscribeDialog extends UnicomBaseDialog implements
		View.OnClickListener {
	/**
	 * Values for msg.what, handled only by mHandler.
	 */
	private static final int UNSUBSCRIBE_SUCCESS = 1;
	private static final int UNSUBSCRIBE_FAIL = 2;
	private static final int UNSUBSCRIBE_SYS_SUCCESS = 3;
	private static final int UNSUBSCRIBE_SYS_FAIL = 4;
	private TextView unicom_tv_mobliePhone;
	private TextView unicom_tv_content;
	private IWoVideoSDKCallBack sdkcallBack;
	public UnicomUnsubscribeDialog(Context context,IWoVideoSDKCallBack callBack) {
		super(context);
		setContentView(UICommonUtils.unicom_unsubscribe_dialog);
		// Filled from DataManager.getCpKey only when no key is held yet.
		if (DataManager.cpKey == null) {
			DataManager.cpKey = DataManager.getCpKey("", context);
		}
        sdkcallBack = callBack;
		
		unicom_tv_mobliePhone = (TextView) findViewById(UICommonUtils.unicom_tv_mobliePhone);
		unicom_tv_content = (TextView) findViewById(UICommonUtils.unicom_tv_content);
		// phoneNumber may be null here. The greeting built from it is then replaced by the
		// fallback text in the else branch further down.
		Mob mob = DataManager.getMob(context);
		String phoneNumber = mob.getPhoneNumber();
		String message = "亲爱的" + phoneNumber + "用户您好!";
		unicom_tv_mobliePhone.setText(message);
		unicom_tv_content.setText(WoVideoSDK.orderCancletips);
		// The tips are shown first. When they are null, a loading text replaces them, and
		// queryProductInfo later fills the view through UNSUBSCRIBE_SYS_SUCCESS.
		if (WoVideoSDK.orderCancletips == null) {
			unicom_tv_content.setText("请稍后，产品信息加载中......");
			queryProductInfo();
		}

		TextView tv = (TextView) findViewById(UICommonUtils.unicom_btn_unsubscribe);
		TextView cancle = (TextView) findViewById(UICommonUtils.unicom_btn_cancle);
		// Without a number unsubscribe gets no listener and is disabled; cancel always closes.
		cancle.setOnClickListener(this);
		if(phoneNumber!=null){
			tv.setOnClickListener(this);
		}else{
			unicom_tv_mobliePhone.setText("您还未取号，请通过短信取号方式取号后，再次操作");
			tv.setEnabled(false);
		}
		
		
	}
	
	/**
	 * 查询云端
	 */
	private void queryProductInfo(){
		// requestMap is final because the callback reads type back from it. type is set to "1"
		// here, so the first branch there is the one taken.
		final Map<String, String> requestMap = DataManager
				.getGenerateContent("queryProduct");
		requestMap.put("type", "1");
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				Message msg = Message.obtain();
				// All three checks must pass. A missing products entry is treated like a failed
				// call and shows errorInfo.
				if (result && data != null && data.get("products") != null) {
					msg.what = UNSUBSCRIBE_SYS_SUCCESS;
					Map<String, String> product = ServerEngine
							.decodeCmd((String) data.get("products"));
					// When decoding yields null, the fail message is sent and the method returns,
					// so the same Message is not sent a second time below.
					if (product == null) {
						msg.what = UNSUBSCRIBE_SYS_FAIL;
						msg.obj = "获取数据异常！";
						mHandler.sendMessage(msg);
						return;
					}
					String type = String.valueOf(requestMap.get("type"));
					// 封装到对应产品
					if (type.equals("1")) {
						WoVideoSDK.orderMonthInfo = product.get("ordertips");
						WoVideoSDK.orderCancletips = product.get("cancletips");
						WoVideoSDK.busirange = product.get("busirange");
						WoVideoSDK.termsOfService = product.get("busirules");
					} else {
						WoVideoSDK.orderCancletips = product.get("cancletips");
						WoVideoSDK.busirange = product.get("busirange");
						WoVideoSDK.termsOfService = product.get("busirules");
					}

					// The handler shows cancletips in the content view.
					msg.obj = product.get("cancletips");
				} else {
					msg.what = UNSUBSCRIBE_SYS_FAIL;
					msg.obj = errorInfo;
				}
				mHandler.sendMessage(msg);

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == UICommonUtils.unicom_btn_unsubscribe) {
			boolean isUnsubscribeMonthOrderIap = false; 
			// Only the first element of the stored month orders is inspected. For example, a
			// stored list whose first entry has status "1" skips the server and reports code 9006.
			String responsestring = WoVideoSDK
					.getMonthOrderInfo(getContext());
			if (responsestring != null) {
				ArrayList list = (ArrayList) JsonUtil.fromJson(responsestring,
						ArrayList.class);
				if (list.size() > 0) {
					Map<String, String> mp = (Map<String, String>) list.get(0);
					// A missing status becomes "null" and counts as not unsubscribed.
					String status = String.valueOf(mp.get("status"));
					if ("1".equals(status)) {
						// 已退订
						isUnsubscribeMonthOrderIap=true;
					}
				}
			}
			if(isUnsubscribeMonthOrderIap){
				sdkcallBack.sdkCallback(false, "9006", "已退订成功，请不要重复退订",
						null, IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
				dismiss();
			}else{
				// 退订
				showProgress("正在退订中，请稍后.......");
				unsubscribe(sdkcallBack);
			}
		} else if (v.getId() == UICommonUtils.unicom_btn_cancle) {
			dismiss();
		}
	}
	

	/**
	 * 
	 * 描述：退订产品
	 * 
	 * @param woVideoMainHostCallBack
	 */
	private void unsubscribe(final IWoVideoSDKCallBack woVideoMainHostCallBack) {
		// The userid comes from the stored mob, the same source as the greeting number.
		Mob mob = DataManager.getMob(getContext());
		String userid = mob.getUserid();
		Map<String, String> requestMap = DataManager
				.getGenerateContent("cancelOrder");
		requestMap.put("userid", userid);
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				Message msg = Message.obtain();
				// These codes override result, so the success text is shown whatever result the
				// server reported.
				if ("0".equals(resultCode) || "1".equals(resultCode)) {
					// 返回码为0或1时按退订成功处理
					result = true;
					resultCode = "2004";
				}
				if (result) {
					msg.what = UNSUBSCRIBE_SUCCESS;
					msg.obj = "退订成功，将在下月失效，本月您可以继续使用本产品";
				} else {
					// The code and the error text are joined with "&" for UNSUBSCRIBE_FAIL to
					// split.
					msg.obj = resultCode + "&" + errorInfo;
					msg.what = UNSUBSCRIBE_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	
	/**
	 * 
	 * 描述：同步订购关系
	 * @param context
	 */
	private void syncOrderShipSDK(final Context context){
		// Both branches report true with 2004 because the cancel has already succeeded. Only the
		// message says whether the order sync worked.
		Map<String, String> requestMap = DataManager
				.getGenerateContent("queryOrders");
		requestMap.put("userid", DataManager.getUserid(context));
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				List<Map<String, String>> list = result ? ServerEngine
						.decodeCmdtoListMap((String) data.get("products")) : null;
				if (list != null) {
					// 调用成功
					List<Map<String, String>> monthlist = new ArrayList<Map<String, String>>();
					List<Map<String, String>> contentlist = new ArrayList<Map<String, String>>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> mp = list.get(i);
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
					DataManager.saveMonthOrderInfo(context, monthorderinfo);
					// 保存按次订购关系
					DataManager.saveContentOrderInfo(context, contentorderinfo);
					// 更新当前时间
					DataManager.saveSynOrderHistroyDate(context);
					sdkcallBack.sdkCallback(true, "2004",
							"退订成功", null, IWoVideoSDKCallBack.WOVIDEOSDK_UNSUBSCRIBLE);
					dismiss();
				} else {
					// 调用失败
					sdkcallBack.sdkCallback(true, "2004",
							"退订成功，同步订购关系失败",	null,
							IWoVideoSDKCallBack.WOVIDEOSDK_UNSUBSCRIBLE);
					dismiss();
				}
			}
		});
		
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, including the product-info ones, which arrive without a
			// progress dialog from onClick.
			closeProgress();
			switch (msg.what) {
			case UNSUBSCRIBE_SYS_SUCCESS:
				unicom_tv_content.setText(msg.obj.toString());
				break;
			case UNSUBSCRIBE_SYS_FAIL:
				unicom_tv_content.setText(msg.obj.toString());
				break;
			case UNSUBSCRIBE_SUCCESS:
				if (msg.obj != "") {
					unicom_tv_content.setText(msg.obj.toString());
					// The content view shows the success text while the order sync runs. The
					// dialog closes in that sync's callback.
					syncOrderShipSDK(getContext());
				}
				break;
			case UNSUBSCRIBE_FAIL:
				// 只拆分第一个"&"，错误信息为空时也保留两段
				String[] strarray = msg.obj.toString().split("&", 2);
				unicom_tv_content.setText(strarray[1]);
				sdkcallBack.sdkCallback(false, strarray[0], strarray[1], null,
						IWoVideoSDKCallBack.WOVIDEOSDK_UNSUBSCRIBLE);
				dismiss();
				break;
			default:
				break;
			}
		};
	};

}
