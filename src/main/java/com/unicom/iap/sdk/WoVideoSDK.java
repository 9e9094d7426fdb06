/*
 * Keeps product texts in static fields and reads the stored monthly order list through
 * DataManager.
 */
package com.unicom.iap.sdk;

import android.content.Context;

import com.unicom.iap.utils.DataManager;

/**
 * 产品文案缓存（queryProduct 返回的 ordertips、cancletips、busirange、busirules），进程内有效。
 */
public final class WoVideoSDK {

	/** 包月订购提示 */
	public static String orderMonthInfo;

	/** 退订提示 */
	public static String orderCancletips;

	/** 业务范围 */
	public static String busirange;

	/** 业务条款 */
	public static String termsOfService;

	/**
	 * 已保存的包月订购关系，未保存时为 null。
	 */
	public static String getMonthOrderInfo(Context context) {
		String monthOrderInfo = DataManager.getMonthOrderInfo(context);
		// An empty stored string is reported as null, so callers need to test only for null.
		return "".equals(monthOrderInfo) ? null : monthOrderInfo;
	}
}
