package com.unicom.iap.sdk;

/**
 * 功能点回调接口
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_REGISTER
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_SMSNUMBER
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_ORDER
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_UNSUBSCRIBLE
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_QUERYUSERINFO
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_IDENTIFY
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_QUERYORDESHIP
 * @see com.unicom.iap.sdk.IWoVideoSDKCallBack#WOVIDEOSDK_QUERYPRDOUCTINFO
 */

public interface IWoVideoSDKCallBack {
	
	/** 注册 */
	public static final int WOVIDEOSDK_REGISTER = 0x01;

	/** 鉴权获取手机号码 */
	public static final int WOVIDEOSDK_SMSNUMBER = 0x02;

	/** 订购 */
	public static final int WOVIDEOSDK_ORDER = 0x03;

	/** 退订 */
	public static final int WOVIDEOSDK_UNSUBSCRIBLE = 0x04;

	/** 获取用户信息 */
	public static final int WOVIDEOSDK_QUERYUSERINFO = 0x05;

	/** 鉴权 */
	public static final int WOVIDEOSDK_IDENTIFY = 0x06;

	/** 查询订购关系 */
	public static final int WOVIDEOSDK_QUERYORDESHIP = 0x07;

	/** 获取产品信息 */
	public static final int WOVIDEOSDK_QUERYPRDOUCTINFO = 0x08;
	
	/**上传*/
	public static final int WOVIDEOSDK_UPLOAD = 0x0B;


	/**
	 * Reports the end of one operation. operateType is one of the WOVIDEOSDK_ codes above, so a
	 * single listener can tell which call finished. info is typed Object, so receivers cast it by
	 * operateType.
	 */
	public void sdkCallback(boolean success, String responseCode, String responseMsg, Object info, int operateType);

}
