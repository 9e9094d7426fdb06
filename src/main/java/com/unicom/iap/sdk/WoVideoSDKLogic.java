/*
 * Static entry points of an SDK whose calls all report back through
 * IWoVideoSDKCallBack.sdkCallback, with a success flag, a code string, a message, an optional
 * payload and a constant naming the operation. registerSDK must run first: it stores the app
 * credentials in DataManager statics, obtains the decryption key, then the user's number, then
 * syncs order records, all chained through asynchronous ServerEngine callbacks. Most other methods
 * first check DataManager.isInitCPinfo and isGetNumber and return early with 1003 or 1004. Order
 * records are split into monthly and per-content JSON strings held by DataManager. Product text is
 * cached in static fields of WoVideoSDK.
 */
package com.unicom.iap.sdk;

import android.content.Context;

import com.unicom.iap.bean.Mob;
import com.unicom.iap.dataengine.ServerCallback;
import com.unicom.iap.dataengine.ServerEngine;
import com.unicom.iap.dialog.UnicomOrderDialog;
import com.unicom.iap.dialog.UnicomSmsNumberDialog;
import com.unicom.iap.dialog.UnicomUnsubscribeDialog;
import com.unicom.iap.utils.AESUtil;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.JsonUtil;
import com.unicom.iap.utils.SharedDB;
import com.unicom.iap.utils.UICommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A final holder of static methods only; it keeps no state of its own, since everything it shares
 * lives in DataManager, SharedDB and WoVideoSDK statics.
 */
public final class WoVideoSDKLogic {
	/**
	 * Reports exactly once, at the end of the chain: either here on bad input, in the registration
	 * failure branch, in netGetNumber's failure branch, or when syncOrderShipSDKInit finishes. If
	 * a number is already known, registration and number lookup are skipped and the chain goes
	 * straight to the order sync.
	 */
	public static void registerSDK(String appid, String cpid, String key,
			String appversion, final Context context,
			final IWoVideoSDKCallBack callBack) {
		// If any of the four strings is empty, the call fails with 1002 before anything is stored,
		// so the DataManager values from an earlier registration stay in place.
		if (UICommonUtils.checkStringIsNull(appid)
				|| UICommonUtils.checkStringIsNull(cpid)
				|| UICommonUtils.checkStringIsNull(key)
				|| UICommonUtils.checkStringIsNull(appversion)) {
			callBack.sdkCallback(false, "1002", "参数格式有问题!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);
			return;
		}
		UICommonUtils.initResourcesID(context);

		// These statics are set before any request is built, because the map below reads appid,
		// cpid and appversion, and the registration callback decrypts the key with jiesuoKey.
		DataManager.appid = appid;
		DataManager.cpid = cpid;
		DataManager.jiesuoKey = key;
		DataManager.appversion = appversion;

		final Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("appid", DataManager.appid);
		resultMap.put("cpid", DataManager.cpid);
		// The sent version is apptype and appversion joined with no separator; for example "a" and
		// "2.1" give "a2.1".
		resultMap.put("appversion", DataManager.apptype + DataManager.appversion);
		// Fast path: the number is already known, so cpKey is derived locally from the caller's
		// key and no registration request is sent.
		if (DataManager.isGetNumber(context)) {
			DataManager.cpKey = DataManager.getCpKey(key, context);
			syncOrderShipSDKInit(context, callBack);
		} else {
			// cpKey is seeded from getCpKey("") only while it is still null. A key already in
			// memory is kept until the server response below replaces it.
			if(DataManager.cpKey == null){
				DataManager.cpKey = DataManager.getCpKey("", context);
			}
			ServerEngine.serverRegisterCallAsync(resultMap,
					new ServerCallback() {
						@Override
						public void serverCallback(boolean result,
								String resultCode, String errorInfo,
								Map<String, Object> data) {
							if (result) {
								@SuppressWarnings("unchecked")
								Map<String, String> reqData = (Map<String, String>) data
										.get("data");
								// The order matters: the server key is decrypted with jiesuoKey
								// and assigned to cpKey first, because messages and notice are
								// decrypted with cpKey. Reading them before the assignment would
								// use the old key.
								String decKey = AESUtil.decrypt(
										reqData.get("key"),
										DataManager.jiesuoKey);
								DataManager.cpKey = decKey;
								String message = AESUtil.decrypt(
										reqData.get("messages"),
										DataManager.cpKey);
								String notice = AESUtil.decrypt(
										reqData.get("notice"),
										DataManager.cpKey);
								// Nothing is reported to the caller here; success is reported only
								// after netGetNumber and the order sync have also run.
								DataManager.saveCpKey(decKey, context);
								DataManager.saveNoticeAndMessage(notice,
										message, context);
								netGetNumber(context, callBack);
							} else {
								// On failure the server's code and message are passed through
								// unchanged.
								callBack.sdkCallback(result, resultCode,
										errorInfo, null,
										IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);
							}
						}
					});
		}

	}

	/**
	 * Builds the netNumber request by hand rather than through getGenerateContent. On success it
	 * stores the decoded "mob" data and the IMSI, then continues into the order sync. A failure is
	 * tagged WOVIDEOSDK_REGISTER even when this method is called on its own.
	 */
	public static void netGetNumber(final Context context,
			final IWoVideoSDKCallBack callBack) {
		final Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("busiid", "netNumber");
		requestMap.put("version", "1.0");
		requestMap.put("timestamp", DataManager.getTimestamp());
		requestMap.put("sdkversion", DataManager.SDkVersion);
		requestMap.put("appversion", DataManager.apptype + DataManager.appversion);
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				if (result) {
					Map<String, String> jsonMap = ServerEngine
							.decodeCmd((String) data.get("mob"));
					DataManager.getMob(context);
					DataManager.saveMob(jsonMap, context);
					DataManager.saveImsi(context);
					syncOrderShipSDKInit(context, callBack);
				} else {
					callBack.sdkCallback(result, resultCode, errorInfo, null,
							IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);
				}
			}
		});

	}

	/**
	 * Runs the network sync at most once per calendar day. It formats today's date as yyyy-MM-dd
	 * in the device time zone and compares it with the stored sync date; if the two strings are
	 * equal, it reports 2006 at once with no request.
	 */
	private static void syncOrderShipSDKInit(final Context context, final IWoVideoSDKCallBack callback){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String curDate = dateformat.format(new Date());
		String synDate = DataManager.getSynOrderHistoryDate(context);
		if (curDate.equals(synDate)) {
			callback.sdkCallback(true, "2006", "登陆成功，取号成功，同步订购关系成功!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);
			return;
		}
		Map<String, String> requestMap = DataManager.getGenerateContent("queryOrders");
		requestMap.put("userid", DataManager.getUserid(context));
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				// data is read only when result is true. A failed call, or a decode that yields
				// null, both lead to the failure branch.
				List<Map<String, String>> list = result ? ServerEngine
						.decodeCmdtoListMap((String) data
								.get("products")) : null;
				if (list != null) {
					List<Map<String, String>> monthList = new ArrayList<Map<String, String>>();
					List<Map<String, String>> contentList = new ArrayList<Map<String, String>>();
					// Records with type "1" go to the monthly list, and every other record goes to
					// the content list. A missing type becomes the string "null" through
					// String.valueOf and lands in the content list. Example: types "1", "0" and
					// absent give one monthly record and two content records.
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> map = list.get(i);
						String type = String.valueOf(map.get("type"));
						if ("1".equals(type)) {
							monthList.add(map);
						} else {
							contentList.add(map);
						}
					}
					// Both lists are serialized and saved even when empty, so earlier stored
					// records are overwritten. The sync date is saved only after both writes, so
					// the daily skip starts only after a complete save.
					String monthStr = JsonUtil.toJson(monthList);
					String contentStr = JsonUtil.toJson(contentList);
					DataManager.saveMonthOrderInfo(context, monthStr);
					DataManager.saveContentOrderInfo(context, contentStr);
					DataManager.saveSynOrderHistroyDate(context);
					callback.sdkCallback(true, "2006", "登陆成功，取号成功，同步订购关系成功!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);
				} else {
					// The failure always reports 2000, and the server's own code and message are
					// dropped.
					callback.sdkCallback(false, "2000", "登陆成功，网络取号成功，同步订购关系失败!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);			
				}

			}
		});
	}
	
	
	/**
	 * 查询用户信息
	 * 
	 * @param context
	 * @param callback
	 */
	public static void queryUserInfo(final Context context,
			final IWoVideoSDKCallBack callback) {
		// Each guard returns right after reporting, so at most one callback fires per call.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致获取用信息错误，提示短信取号!",
					null, IWoVideoSDKCallBack.WOVIDEOSDK_QUERYUSERINFO);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致获取用信息错误，提示短信取号!",
					null, IWoVideoSDKCallBack.WOVIDEOSDK_QUERYUSERINFO);
			return;
		}
		Map<String, String> requestMap = DataManager.getGenerateContent("queryUserInfo");
		requestMap.put("userid", DataManager.getUserid(context));
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {
			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				if (result) {
					// The decoded "userinfo" string is the payload on success with code 2001. A
					// server failure passes the server's code and message through.
					String userInfo = ServerEngine.decodeCmdToString((String) data
							.get("userinfo"));
					callback.sdkCallback(true, "2001", "查询用户信息成功!", userInfo,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYUSERINFO);
				} else {
					callback.sdkCallback(false, resultCode, errorInfo, null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYUSERINFO);
				}
			}
		});
	}

	/**
	 * The guards run in a fixed order: registration, number, null map, then the required fields.
	 * Each failure returns after a single callback, and no request is sent.
	 */
	public static void identifyWoVideoSDK(final Context context,
			Map<String, String> paraMap,
			final IWoVideoSDKCallBack callback) {
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致获取免流地址失败，提示短信激活!",
					null, IWoVideoSDKCallBack.WOVIDEOSDK_IDENTIFY);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致获取免流地址失败，提示短信激活!",
					null, IWoVideoSDKCallBack.WOVIDEOSDK_IDENTIFY);
			return;
		}
		if (paraMap == null) {
			callback.sdkCallback(false, "1002", "传入的参数有错误！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_IDENTIFY);
			return;
		}

		// The userid comes from the stored Mob object rather than from DataManager.getUserid,
		// which the other query methods use.
		Mob mob = DataManager.getMob(context);
		String userid = mob.getUserid();
		// The request map is built before the required fields are checked, so when videoid,
		// videourl or tag is missing, the map is simply dropped.
		Map<String, String> requestMap = DataManager
				.getGenerateContent("queryPlayUrl");
		requestMap.put("userid", userid);
		if (UICommonUtils.checkStringIsNull(paraMap.get("videoid"))
				|| UICommonUtils.checkStringIsNull(paraMap.get("videourl"))
				|| UICommonUtils.checkStringIsNull(paraMap.get("tag"))) {
			callback.sdkCallback(false, "1002", "传入的参数有错误！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_IDENTIFY);
			return;
		}
		requestMap.put("videoid", paraMap.get("videoid"));
		requestMap.put("videourl", paraMap.get("videourl"));
		requestMap.put("tag", paraMap.get("tag"));
		// Optional fields are copied only when non-empty, so the server never receives blank
		// values for them.
		if (!UICommonUtils.checkStringIsNull(paraMap.get("videoname"))) {
			requestMap.put("videoname", paraMap.get("videoname"));
		}
		if (!UICommonUtils.checkStringIsNull(paraMap.get("phoneversion"))) {
			requestMap.put("phoneversion", paraMap.get("phoneversion"));
		}
		if (!UICommonUtils.checkStringIsNull(paraMap.get("phonetype"))) {
			requestMap.put("phonetype", paraMap.get("phonetype"));
		}
		if (!UICommonUtils.checkStringIsNull(paraMap.get("modelnumber"))) {
			requestMap.put("modelnumber", paraMap.get("modelnumber"));
		}

		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {
			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				if (result) {
					String userInfo = ServerEngine
							.decodeCmdToString((String) data.get("playurl"));
					// The decoded play URL is both appended to the message text and passed as the
					// payload, with code 2002.
					callback.sdkCallback(true, "2002", "获取免流地址成功!" + userInfo,
							userInfo, IWoVideoSDKCallBack.WOVIDEOSDK_IDENTIFY);
				} else {
					callback.sdkCallback(false, resultCode, errorInfo, null,
							IWoVideoSDKCallBack.WOVIDEOSDK_IDENTIFY);
				}
			}
		});

	}

	/**
	 * Follows the same guard, build and send pattern as identifyWoVideoSDK. It requires url and
	 * filename, accepts an optional modelnumber, and returns the decoded "uploadurl" with code
	 * 2009.
	 */
	public static void getUploadFileUrlWoVideoSDK(final Context context,
			Map<String, String> paraMap, final IWoVideoSDKCallBack callback) {
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致获取上传地址失败，提示短信激活!",
					null, IWoVideoSDKCallBack.WOVIDEOSDK_UPLOAD);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致获取上传地址失败，提示短信激活!",
					null, IWoVideoSDKCallBack.WOVIDEOSDK_UPLOAD);
			return;
		}
		if (paraMap == null) {
			callback.sdkCallback(false, "1002", "传入的参数有错误！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_UPLOAD);
			return;
		}

		Mob mob = DataManager.getMob(context);
		String userid = mob.getUserid();
		Map<String, String> requestMap = DataManager
				.getGenerateContent("fileUploadUrl");
		requestMap.put("userid", userid);
		if (UICommonUtils.checkStringIsNull(paraMap.get("url"))
				|| UICommonUtils.checkStringIsNull(paraMap.get("filename"))) {
			callback.sdkCallback(false, "1002", "传入的参数有错误！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_UPLOAD);
			return;
		}

		requestMap.put("url", paraMap.get("url"));
		requestMap.put("filename", paraMap.get("filename"));

		if (!UICommonUtils.checkStringIsNull(paraMap.get("modelnumber"))) {
			requestMap.put("modelnumber", paraMap.get("modelnumber"));
		}

		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {
			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				if (result) {
					String userInfo = ServerEngine
							.decodeCmdToString((String) data.get("uploadurl"));
					callback.sdkCallback(true, "2009", "获取上传地址成功!" + userInfo,
							userInfo, IWoVideoSDKCallBack.WOVIDEOSDK_UPLOAD);
				} else {
					callback.sdkCallback(false, resultCode, errorInfo, null,
							IWoVideoSDKCallBack.WOVIDEOSDK_UPLOAD);
				}
			}
		});

	}

	/**
	 * 
	 * @param context
	 * @param paraMap
	 *            类型并且次订购类型，当：0为包内容，1为包月。
	 */
	public static void showOrderDialog(Context context, Map<String,String> paraMap, IWoVideoSDKCallBack callback) {
		// Only validates and opens the dialog; success or failure of the order itself is reported
		// by UnicomOrderDialog through the callback handed to it.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致订购失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致订购失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		if (paraMap == null) {
			callback.sdkCallback(false, "1002", "传入的参数有错误！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		String type = paraMap.get("type");
		String videoid = paraMap.get("videoid");
		// The type must be exactly "0" or "1". Type "0" also needs a videoid, but only null is
		// checked, so an empty id passes. Examples: "2" fails with 1002; "0" without a videoid
		// fails with 1002; "1" without a videoid opens the dialog.
		if (type == null || !(type.equals("0") || type.equals("1"))) {
			callback.sdkCallback(false, "1002", "传入的类型必须为 0 或者 1！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		} else if(type.equals("0") && videoid == null){
			callback.sdkCallback(false, "1002", "类型为包内容，请传入视频的ID！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		new UnicomOrderDialog(context, paraMap, callback).show();


	}

	/**
	 * 
	 * @param context
	 * @param callback
	 */
	public static void showSmsNumberDialog(Context context,
			IWoVideoSDKCallBack callback) {
		// Unlike the order and unsubscribe dialogs, this one needs only the registration data, not
		// an obtained number.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "请初始化sdk信息!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_SMSNUMBER);
			return;
		}

		new UnicomSmsNumberDialog(context, callback).show();
	}

	/**
	 * 
	 * @param context
	 * @param callback
	 */
	public static void showUnssbscribeDialog(Context context,
			IWoVideoSDKCallBack callback) {
		// Failures here are tagged WOVIDEOSDK_ORDER, the same constant the order dialog uses.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致退订失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致退订失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		new UnicomUnsubscribeDialog(context, callback).show();
	}


	/**
	 * Adds the registration guards in front of the same once-per-day sync as syncOrderShipSDKInit.
	 * Results are tagged WOVIDEOSDK_QUERYORDESHIP, and a failure keeps the server's code but uses
	 * a fixed message.
	 */
	public static void sysGetOrderShip(final Context context, final IWoVideoSDKCallBack callback) {
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致同步订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致同步订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String curDate = dateformat.format(new Date());
		String synDate = DataManager.getSynOrderHistoryDate(context);
		if (curDate.equals(synDate)) {
			callback.sdkCallback(true, "2006", "同步订购关系成功!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		Map<String, String> requestMap = DataManager.getGenerateContent("queryOrders");
		requestMap.put("userid", DataManager.getUserid(context));
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				List<Map<String, String>> list = result ? ServerEngine
						.decodeCmdtoListMap((String) data
								.get("products")) : null;
				if (list != null) {
					List<Map<String, String>> monthList = new ArrayList<Map<String, String>>();
					List<Map<String, String>> contentList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> map = list.get(i);
						String type = String.valueOf(map.get("type"));
						if ("1".equals(type)) {
							monthList.add(map);
						} else {
							contentList.add(map);
						}
					}
					String monthStr = JsonUtil.toJson(monthList);
					String contentStr = JsonUtil.toJson(contentList);
					DataManager.saveMonthOrderInfo(context, monthStr);
					DataManager.saveContentOrderInfo(context, contentStr);
					DataManager.saveSynOrderHistroyDate(context);
					callback.sdkCallback(true, "2006", "同步订购关系成功!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
				} else {
					callback.sdkCallback(false, resultCode, "同步订购关系失败!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
				}

			}
		});
	}

	/**
	 * Has no daily check, so it always queries the server. It still saves the sync date, so a
	 * later sysGetOrderShip or registration sync on the same day skips the request.
	 */
	public static void sysGetOrderShipFromService(final Context context, final IWoVideoSDKCallBack callback){
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致同步订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致同步订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		Map<String, String> requestMap = DataManager.getGenerateContent("queryOrders");
		requestMap.put("userid", DataManager.getUserid(context));
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				List<Map<String, String>> list = result ? ServerEngine
						.decodeCmdtoListMap((String) data
								.get("products")) : null;
				if (list != null) {
					List<Map<String, String>> monthList = new ArrayList<Map<String, String>>();
					List<Map<String, String>> contentList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> map = list.get(i);
						String type = String.valueOf(map.get("type"));
						if ("1".equals(type)) {
							monthList.add(map);
						} else {
							contentList.add(map);
						}
					}
					String monthStr = JsonUtil.toJson(monthList);
					String contentStr = JsonUtil.toJson(contentList);
					DataManager.saveMonthOrderInfo(context, monthStr);
					DataManager.saveContentOrderInfo(context, contentStr);
					DataManager.saveSynOrderHistroyDate(context);
					callback.sdkCallback(true, "2006", "同步订购关系成功!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
				} else {
					callback.sdkCallback(false, resultCode, "同步订购关系失败!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
				}

			}
		});
	}
	
	
	/**
	 * Queries orders for a caller-supplied number instead of the stored userid. It skips the
	 * isGetNumber guard, so it works before any number has been obtained.
	 */
	public static void sysGetOrderShipFromServiceForYouKu(final Context context, final String userPhone, final IWoVideoSDKCallBack callback){
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致同步订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		// 手机号码判断
		if (userPhone == null || userPhone.trim().length() == 0) {
			callback.sdkCallback(false, "1004", "传入的用户号码为空！", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
			return;
		}
		Map<String, String> requestMap = DataManager.getGenerateContent("queryOrders");
		// userid 为手机号码
		requestMap.put("userid", userPhone);
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				List<Map<String, String>> list = result ? ServerEngine
						.decodeCmdtoListMap((String) data
								.get("products")) : null;
				if (list != null) {
					List<Map<String, String>> monthList = new ArrayList<Map<String, String>>();
					List<Map<String, String>> contentList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> map = list.get(i);
						String type = String.valueOf(map.get("type"));
						if ("1".equals(type)) {
							monthList.add(map);
						} else {
							contentList.add(map);
						}
					}
					String monthStr = JsonUtil.toJson(monthList);
					String contentStr = JsonUtil.toJson(contentList);
					DataManager.saveMonthOrderInfo(context, monthStr);
					DataManager.saveContentOrderInfo(context, contentStr);
					DataManager.saveSynOrderHistroyDate(context);
					// 保存用户号码
					SharedDB db = SharedDB.getInstance(context);
					db.OpenEditor();
					db.putValue("isSaveMob", true);
					db.putValue("userid", userPhone);
					db.commitEditor();
					db.closeEditor();
					callback.sdkCallback(true, "2006", "同步订购关系成功!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
				} else {
					callback.sdkCallback(false, resultCode, "同步订购关系失败!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYORDESHIP);
				}

			}
		});
	
	}

	/**
	 * 清除数据
	 * 
	 * @param context
	 */
	public static void clear(final Context context) {
		// Delegates entirely to DataManager.clear.
		DataManager.clear(context);
	}

	/**
	 * 获取包月的订购信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getMonthOrderInfo(final Context context) {
		// Returns the monthly-records string as stored by the sync methods through
		// saveMonthOrderInfo.
		return DataManager.getMonthOrderInfo(context);
	}

	/**
	 * 获取包内容的订购信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getContentOrderInfo(final Context context) {
		// Returns the content-records string as stored by the sync methods through
		// saveContentOrderInfo.
		return DataManager.getContentOrderInfo(context);
	}
	/**
	 * 获取用户号码
	 * 
	 * @param context
	 * @return
	 */
	public static  String getPhoneNumber(Context context){
		// Returns DataManager.getUserid, the same value the order queries send as userid.
		return DataManager.getUserid(context);
	}
	/**
	 * 获得业务条款
	 * @param callback
	 */
	public static void getTermsOfService(final IWoVideoSDKCallBack callback) {
		// The guard failure is tagged WOVIDEOSDK_QUERYUSERINFO, while every other result from this
		// method uses WOVIDEOSDK_QUERYPRDOUCTINFO.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致取得服务条款信息失败!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYUSERINFO);
			return;
		}
		
		// A cached non-null value is returned with code 2222 and no request. A response without
		// "busirules" leaves the cache null, so the next call queries again.
		if (WoVideoSDK.termsOfService!=null) {
			callback.sdkCallback(true, "2222", "获取业务条款成功", WoVideoSDK.termsOfService,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
			return;
		}
		
		Map<String, String> requestMap = DataManager.getGenerateContent("queryProduct");
		requestMap.put("type", "1");
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result,
					String resultCode, String errorInfo,
					Map<String, Object> data) {
				// products is decoded before result is checked, so a failure response without
				// usable data can throw. Any exception is reported as 3333 with a null payload.
				try {
					Map<String, String> productMap = ServerEngine
							.decodeCmd((String) data.get("products"));
					if (result) {
						// One response fills all four WoVideoSDK product fields. A successful call
						// here therefore also serves sysBusirange from its cache.
						WoVideoSDK.orderMonthInfo = productMap.get("ordertips");
						WoVideoSDK.orderCancletips = productMap.get("cancletips");
						WoVideoSDK.busirange = productMap.get("busirange");
						WoVideoSDK.termsOfService = productMap.get("busirules");
						callback.sdkCallback(result,
								resultCode, errorInfo,
								WoVideoSDK.termsOfService,
								IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
					} else {
						// On failure the payload is whatever termsOfService currently holds,
						// normally null, since the cache was empty when the call began.
						callback.sdkCallback(result,
								resultCode, errorInfo,
								WoVideoSDK.termsOfService,
								IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
					}
			
				} catch (Exception e) {
					callback.sdkCallback(false,
							"3333", "获取数据异常！", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
				}
			}
		});

	}

	/**
	 * 获得业务范围
	 * @param callback
	 */
	public static void sysBusirange(final IWoVideoSDKCallBack callback) {
		// Mirrors getTermsOfService but caches and returns busirange, with code 2223 on a cache
		// hit.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致取得业务范围信息失败!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYUSERINFO);
			return;
		}
		if (WoVideoSDK.busirange!=null) {
			callback.sdkCallback(true, "2223", "获取业务范围成功", WoVideoSDK.busirange, 
					IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
			return;
		}
		
		Map<String, String> requestMap = DataManager.getGenerateContent("queryProduct");
		requestMap.put("type", "1");
	
		
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result,
					String resultCode, String errorInfo,
					Map<String, Object> data) {
				// As in getTermsOfService, the decode runs before the result check, and any
				// exception becomes 3333.
				try {
					Map<String, String> productMap = ServerEngine
							.decodeCmd((String) data.get("products"));
					if (result) {
						WoVideoSDK.orderMonthInfo = productMap.get("ordertips");
						WoVideoSDK.orderCancletips = productMap.get("cancletips");
						WoVideoSDK.busirange = productMap.get("busirange");
						WoVideoSDK.termsOfService = productMap.get("busirules");
						callback.sdkCallback(result,
								resultCode, errorInfo,
								WoVideoSDK.busirange,
								IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
					} else {
						callback.sdkCallback(result,
								resultCode, errorInfo,
								WoVideoSDK.busirange,
								IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
					}
				
				} catch (Exception e) {
					callback.sdkCallback(false,
							"3333", "获取数据异常！", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_QUERYPRDOUCTINFO);
				}
			}
		});


	}

	/**
	 * 查询用户单内容
	 * @param context
	 * @param callback
	 */
	public static void selectSigleContentOrder(final Context context, final IWoVideoSDKCallBack callback) {
		// Performs the same full order query and split as sysGetOrderShipFromService, including
		// saving the sync date. It does not filter to content records; callers read them
		// afterwards through getContentOrderInfo.
		if (!DataManager.isInitCPinfo()) {
			callback.sdkCallback(false, "1003", "因为注册失败导致查询用户单内容订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		if (!DataManager.isGetNumber(context)) {
			callback.sdkCallback(false, "1004", "因为取号失败导致查询用户单内容订购关系失败，提示短信激活!", null,
					IWoVideoSDKCallBack.WOVIDEOSDK_ORDER);
			return;
		}
		Map<String, String> requestMap = DataManager.getGenerateContent("queryOrders");
		requestMap.put("userid", DataManager.getUserid(context));
		ServerEngine.serverCallAsync(requestMap, new ServerCallback() {

			@Override
			public void serverCallback(boolean result, String resultCode,
					String errorInfo, Map<String, Object> data) {
				List<Map<String, String>> list = result ? ServerEngine
						.decodeCmdtoListMap((String) data
								.get("products")) : null;
				if (list != null) {
					List<Map<String, String>> monthList = new ArrayList<Map<String, String>>();
					List<Map<String, String>> contentList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> map = list.get(i);
						String type = String.valueOf(map.get("type"));
						if ("1".equals(type)) {
							monthList.add(map);
						} else {
							contentList.add(map);
						}
					}
					String monthStr = JsonUtil.toJson(monthList);
					String contentStr = JsonUtil.toJson(contentList);
					DataManager.saveMonthOrderInfo(context, monthStr);
					DataManager.saveContentOrderInfo(context, contentStr);
					DataManager.saveSynOrderHistroyDate(context);
					// The results reuse the registration codes 2006 and 2000 and the
					// WOVIDEOSDK_REGISTER tag, while the guard failures above use
					// WOVIDEOSDK_ORDER.
					callback.sdkCallback(true, "2006", "登陆成功，取号成功，同步订购关系成功!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);
				} else {
					callback.sdkCallback(false, "2000", "登陆成功，网络取号成功，同步订购关系失败!", null,
							IWoVideoSDKCallBack.WOVIDEOSDK_REGISTER);			
				}

			}
		});
		
	}
}
