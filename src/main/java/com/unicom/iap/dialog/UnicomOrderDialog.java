/*
 * Shows an ordering dialog for a video product and drives the order flow. The constructor greets
 * the user by phone number and loads product text, either from a same-day cache or from the
 * server, storing tips and rules in WoVideoSDK static fields. Tapping order sends an order
 * request. On success the user's orders are re-queried and cached before the SDK callback reports
 * success; on failure the server code is reported. Server replies arrive on another thread and are
 * forwarded through mHandler, whose message codes link the steps.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UnicomOrderDialog extends UnicomBaseDialog implements
		View.OnClickListener {
	private TextView unicom_tv_mobliePhone;

	private TextView unicom_btn_cancle;

	private TextView unicom_btn_order;

	private TextView unicom_tv_content;

	private Map<String, String> tempParaMap;

	private IWoVideoSDKCallBack sdkCallback;

	public UnicomOrderDialog(Context context, Map<String, String> paraMap,
                             IWoVideoSDKCallBack mSDKCallback) {
		super(context);

		// The key must exist before queryProductInfo below encrypts its request and decodes the
		// reply.
		if (DataManager.cpKey == null) {
			DataManager.cpKey = DataManager.getCpKey("", context);
		}
		setContentView(UICommonUtils.unicom_order_dialog);

		tempParaMap = paraMap;

		unicom_tv_mobliePhone = (TextView) findViewById(UICommonUtils.unicom_tv_mobliePhone);
		unicom_btn_cancle = (TextView) findViewById(UICommonUtils.unicom_btn_cancle);
		unicom_btn_order = (TextView) findViewById(UICommonUtils.unicom_btn_order);
		unicom_tv_content = (TextView) findViewById(UICommonUtils.unicom_tv_content);

		unicom_btn_cancle.setOnClickListener(this);
		unicom_btn_order.setOnClickListener(this);

		unicom_tv_content.setText("请稍后，产品信息加载中......");

		Mob mob = DataManager.getMob(getContext());
		String phoneNumber = mob.getPhoneNumber();
		String messageTemp = "亲爱的" + phoneNumber + "您好！";
		unicom_tv_mobliePhone.setText(messageTemp);

		sdkCallback = mSDKCallback;

		queryProductInfo(paraMap, null);

	}

	@Override
	public void onClick(View view) {

		if (view.getId() == UICommonUtils.unicom_btn_order) {
			orderProdcut();

		} else if (view.getId() == UICommonUtils.unicom_btn_cancle) {
			dismiss();
		}
	}

	private void queryProductInfo(Map<String, String> paraMap,
                                  final IWoVideoSDKCallBack callback) {
		Mob mob = DataManager.getMob(getContext());
		String userid = mob.getUserid();

		final Map<String, String> requestMap = DataManager
				.getGenerateContent("queryProduct");

		// Type "1" sends only the type. Any other type, including a missing one, sends type "0"
		// with the user id and the section from paraMap.
		if ("1".equals(paraMap.get("type"))) {
			requestMap.put("type", "1");
		} else {
			requestMap.put("type", "0");
			requestMap.put("userid", userid);
			requestMap.put("section", paraMap.get("section"));
		}
		// 获取当前时间
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// Dates are compared as yyyy-MM-dd text. A cache saved earlier today is reused, while one
		// saved yesterday triggers a new request.
		String curDate = dateformat.format(new Date());
		String synDate = DataManager.getProductsInfoTime(getContext(),
				"queryOrders", requestMap);

		if (curDate.equals(synDate)) {// 判断为同一天不同步直接获取缓存

			Map<String, String> productMap = DataManager.getProductsInfo(
					getContext(), "queryOrders", requestMap);

			String type = String.valueOf(requestMap.get("type"));
			if (type.equals("1")) {

				WoVideoSDK.orderMonthInfo = productMap.get("ordertips");
				WoVideoSDK.orderCancletips = productMap.get("cancletips");
				WoVideoSDK.busirange = productMap.get("busirange");
				WoVideoSDK.termsOfService = productMap.get("busirules");

			} else {
				WoVideoSDK.orderCancletips = productMap.get("cancletips");
				WoVideoSDK.busirange = productMap.get("busirange");
				WoVideoSDK.termsOfService = productMap.get("busirules");

			}
			// This branch runs on the constructor's thread, so the cached tips are set directly
			// without going through mHandler.
			unicom_tv_content.setText(productMap.get("ordertips"));

		} else {// 判断不是同一天直接请求
			ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

				public void serverCallback(boolean success, String code,
                                           String desc, Map<String, Object> data) {

					// This runs on the thread started by HttpResponseHandler, so results are
					// posted to mHandler rather than touching views here.
					Message msg = Message.obtain();
					if (success && data != null && data.get("products") != null) {

						Map<String, String> productMap = ServerEngine
								.decodeCmd((String) data.get("products"));
						// A products field that cannot be decrypted or parsed reports failure with
						// a fixed message and caches nothing.
						if (productMap == null) {
							msg.what = QUERYPRODUCT_INFO_FAIL;
							msg.obj = "获取数据异常！";
							mHandler.sendMessage(msg);
							return;
						}
						msg.what = QUERYPRODUCT_INFO_SUCCESS;
						String type = String.valueOf(requestMap.get("type"));

						if (type.equals("1")) {

							WoVideoSDK.orderMonthInfo = productMap
									.get("ordertips");
							WoVideoSDK.orderCancletips = productMap
									.get("cancletips");
							WoVideoSDK.busirange = productMap.get("busirange");
							WoVideoSDK.termsOfService = productMap
									.get("busirules");

						} else {
							WoVideoSDK.orderCancletips = productMap
									.get("cancletips");
							WoVideoSDK.busirange = productMap.get("busirange");
							WoVideoSDK.termsOfService = productMap
									.get("busirules");
						}
						msg.obj = productMap.get("ordertips");

						// Only a decoded reply is cached, which lets the next query on the same
						// day skip the server.
						DataManager.saveProductsInfo(getContext(),
								"queryOrders", requestMap,
								productMap);

					} else {
						// For network failures desc is the fixed code-1000 message from the
						// response handler.
						msg.what = QUERYPRODUCT_INFO_FAIL;
						msg.obj = desc;
					}
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	private final int QUERYPRODUCT_INFO_SUCCESS = 1;

	private final int QUERYPRODUCT_INFO_FAIL = 2;

	private final int ORDER_PRODUCT_SUCCESS = 3;

	private final int ORDER_PRODUCT_FAIL = 4;

	/**
	 * Code reported to the SDK on order failure. The default is kept only if no server code
	 * replaces it.
	 */
	private String resultOrderCode = "1006";

	/**
	 * Created without a Looper argument, so messages are handled on the thread that built the
	 * dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERYPRODUCT_INFO_SUCCESS:

				unicom_tv_content.setText((String) msg.obj);

				break;

			case QUERYPRODUCT_INFO_FAIL:
				unicom_tv_content.setText((String) msg.obj);
				break;

			// An accepted order does not close the dialog yet. The spinner stays up until
			// syncOrderShipSDK finishes.
			case ORDER_PRODUCT_SUCCESS:
				// 同步下订单
				syncOrderShipSDK(getContext());
				break;
			case ORDER_PRODUCT_FAIL:
				closeProgress();
				// Failure closes the spinner, reports resultOrderCode and cancels the dialog.
				sdkCallback.sdkCallback(false, resultOrderCode, "订购失败", null,
						IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
				cancel();
				break;

			default:
				break;
			}

		}

	};

	public void orderProdcut() {

		Mob mob = DataManager.getMob(getContext());
		String userid = mob.getUserid();

		final Map<String, String> requestMap = DataManager
				.getGenerateContent("order");
		requestMap.put("section", tempParaMap.get("section"));
		requestMap.put("videoid", tempParaMap.get("videoid"));
		requestMap.put("videoname", tempParaMap.get("videoname"));
		requestMap.put("videourl", tempParaMap.get("videourl"));
		requestMap.put("videoimage", tempParaMap.get("videoimage"));
		requestMap.put("type", tempParaMap.get("type"));
		requestMap.put("userid", userid);
		showProgress("订购中......");
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			public void serverCallback(boolean success, String code,
                                       String desc, Map<String, Object> data) {

				// Codes "0" and "1" both count as an accepted order and are reported as "2005".
				// For example, resultcode "1" arrives with success false and leaves here with
				// success true and code "2005". Any other code keeps the handler's verdict.
				if ("0".equals(code) || "1".equals(code)) {
					success = true;
					code = "2005";
				}

				Message msg = Message.obtain();
				if (success) {

					msg.what = ORDER_PRODUCT_SUCCESS;
					msg.obj = desc;
				} else {
					msg.what = ORDER_PRODUCT_FAIL;
					// Written before sendMessage, so handleMessage sees it when reporting the
					// failure.
					resultOrderCode = code;
					msg.obj = desc;
				}

				mHandler.sendMessage(msg);

			}
		});
	}

	/**
	 * Refreshes the locally saved order history after an order is accepted, then reports the order
	 * result and closes the dialog.
	 */
	private void syncOrderShipSDK(final Context context) {
		final Map<String, String> requestMap = DataManager
				.getGenerateContent("queryOrders");
		requestMap.put("userid", DataManager.getUserid(context));

		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {
			public void serverCallback(boolean success, String code,
                                       String desc, Map<String, Object> data) {
				// success is true only when a reply map was parsed, so data is non-null here. An
				// undecodable products field gives a null list.
				List<Map<String, String>> list = success ? ServerEngine
						.decodeCmdtoListMap((String) data.get("products")) : null;
				if (list != null) {
					List<Map<String, String>> montList = new ArrayList<Map<String, String>>();
					List<Map<String, String>> conList = new ArrayList<Map<String, String>>();

					for (int i = 0; i < list.size(); i++) {
						Map<String, String> tempMap = list.get(i);
						// String.valueOf lets non-string values compare by text. A missing type
						// becomes "null" and goes to the content list.
						String type = String.valueOf(tempMap.get("type"));
						if ("1".equals(type)) {
							montList.add(tempMap);
						} else {
							conList.add(tempMap);
						}

					}
					String montStr = JsonUtil.toJson(montList);
					String conStr = JsonUtil.toJson(conList);

					DataManager.saveMonthOrderInfo(context, montStr);

					DataManager.saveContentOrderInfo(context, conStr);
					DataManager.saveSynOrderHistroyDate(context);
					closeProgress();
					sdkCallback
							.sdkCallback(true, "2005", "订购成功", null,
									IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
					cancel();
					return;

				} else {
					// The order was already accepted, so a failed sync still reports success with
					// "2005"; it only skips updating the saved history.
					closeProgress();
					sdkCallback
							.sdkCallback(true, "2005", "订购成功", null,
									IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
					cancel();
				}
			}
		});
	}
}
