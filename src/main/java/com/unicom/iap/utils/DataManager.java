/*
 * Holds the SDK's credentials and cached user, order and product data in static fields, and
 * persists them in the shared preferences behind the SharedDB singleton. Every method that
 * persists follows the same order: OpenEditor, put or remove, commitEditor, closeEditor, because
 * SharedDB keeps one editor for all callers. Product responses are cached under an MD5 key built
 * from the command id plus the JSON of its parameters, with a companion key ending in "_time" that
 * holds the save date. getMob restores the user record lazily from storage, and clear resets the
 * in-memory keys and removes the stored user, order and notice entries.
 */
package com.unicom.iap.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unicom.iap.bean.Mob;
import com.unicom.iap.sdk.WoVideoSDK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataManager {
	

	//接口名称
	public static final String INITSDK = "initSdk";
	public static final String ORDER = "order";
	public static final String QUERYORDERS = "queryOrders";
	public static final String CANCELORDER = "cancelOrder";
	public static final String QUERYUSERORDERS = "queryUserOrders";
	public static final String QUERYPRODUCTS = "queryProduct";
	public static final String NETNUMBER = "netNumber";
	public static final String SMSCODE = "smsCode";
	public static final String SMSNUMBER = "smsNumber";
	public static final String QUERYPLAYURL = "queryPlayUrl";
	public static final String QUERYUSERINFO = "queryUserInfo";
	public static final String UPLOAD = "fileUploadUrl";




	
	/**
	 * Credentials stay null until assigned; isInitCPinfo and isRegistration test only for null, so
	 * an empty string still counts as set.
	 */
	public static String appid ;
	public static String cpid ;
	public static String cpKey ;
	public static String jiesuoKey ;
	
	public static String appversion;
	/**
	 * Reset to false by clear.
	 */
	public static boolean isSaveSdkKeyInfo = false;
	
	public static String apptype = "android";
	/**
	 * Sent to the server as "sdkversion" by getGenerateContent.
	 */
	public static String SDkVersion = "1.0.8";
	
	private static Mob mMob;


	//获取时间戳
	public static final String getTimestamp(){
		// Whole seconds since the epoch, truncated by integer division; for example 12345678 ms
		// becomes "12345".
		long timestamp = System.currentTimeMillis()/1000;
		return String.valueOf(timestamp);
	}
	
	
	/**
	 * Loads the user record from storage only on the first call after startup or after clear, and
	 * afterwards returns the cached object. It stays null while the "isSaveMob" flag is unset.
	 */
	public static Mob getMob(Context context){
		if (mMob == null) {
			SharedDB db = SharedDB.getInstance(context);
			db.OpenEditor();
			if(db.getValue("isSaveMob",false)){
				mMob = new Mob();
				mMob.setUserid(db.getValue("userid", ""));
				mMob.setArea(db.getValue("area", ""));
				mMob.setProvince(db.getValue("province", ""));
				mMob.setPhoneNumber(db.getValue("usermob", ""));
			}
			db.closeEditor();
		}
		return mMob;
	}
	/**
	 * Parses the JSON into a Mob and stores its four fields, but does not set the "isSaveMob" flag
	 * that getMob checks before it restores from storage.
	 */
	public static void setMob(String jsonMob,Context context){
		mMob = (Mob) JsonUtil.fromJson(jsonMob, Mob.class);
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("userid", mMob.getUserid());
		db.putValue("area", mMob.getArea());
		db.putValue("province", mMob.getProvince());
		db.putValue("usermob", mMob.getPhoneNumber());
		db.commitEditor();
		db.closeEditor();
	}
	
	public static void saveMob(Map<String, String> map,Context context){
		// The "sequence" value goes into the in-memory Mob only; only userid, area, province and
		// usermob are persisted, together with the flag that lets getMob restore them.
		mMob = new Mob(map.get("userid"),map.get("sequence"),map.get("usermob"),map.get("province"),map.get("area"));
		mMob.setPhoneNumber(map.get("usermob"));
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("isSaveMob", true);
		db.putValue("userid", mMob.getUserid());
		db.putValue("area", mMob.getArea());
		db.putValue("province", mMob.getProvince());
		db.putValue("usermob", mMob.getPhoneNumber());
		db.commitEditor();
		db.closeEditor();
	}
	
	///保存cpKey
	public static void saveCpKey(String cpKey,Context context){
		DataManager.cpKey = cpKey;
		SharedDB db = SharedDB.getInstance(context);
        db.OpenEditor();
        db.putValue("isSaveCpKey", true);
        db.putValue("cpKey", cpKey);
        db.commitEditor();
        db.closeEditor();
	}
	
	/**
	 * 保存通知文本和跑马灯文本
	 * @param notice
	 */
	public static void saveNoticeAndMessage(String notice, String msg,Context context){
		// If either value is null, both are stored as "", so a notice is never kept without its
		// message.
		if(notice == null || msg == null){
			notice = "";
			msg = "";
		}
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("notice", notice);
		db.putValue("messages", msg);
		db.commitEditor();
		db.closeEditor();
	}
	
	public static String getNotice(Context context){
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		String notice = db.getValue("notice", "");
		return notice;
	}
	
	public static String getMessages(Context context){
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		String messages = db.getValue("messages", "");
		return messages;
	}
	
	/**
	 * Returns "" unless saveCpKey has stored the "isSaveCpKey" flag.
	 */
	public static String getCpKey(String cpid,Context context){
		SharedDB db = SharedDB.getInstance(context);
        db.OpenEditor();
        String cpKey = "";
        if(db.getValue("isSaveCpKey",false)){
            cpKey = db.getValue("cpKey", "");
        }
        return cpKey;
	}
    
	
	//判断appid,cpid,jiesuoKey是否为空。为空，返回false，不为空，返回true
	public static boolean isInitCPinfo(){
		// True only when all three are non-null.
		return appid != null && cpid != null && jiesuoKey != null;
	}
	
	
	//判断cpKey,appid,cpid,jiesuoKey是否为空。为空，返回false，不为空，返回true
	public static boolean isRegistration(){
		return cpKey != null && appid != null && cpid != null && jiesuoKey != null;
	}
	
	/**
	 * True only when a non-empty userid is stored, as written by setMob or saveMob.
	 */
	public static boolean isGetNumber(Context context){
		String userid = getUserid(context);
		return userid != null && !"".equals(userid);
	}
	
	public static String getUserid(Context context){
		SharedDB db = SharedDB.getInstance(context);
		String userid = "" ;
		db.OpenEditor();
		userid = db.getValue("userid","");
		db.closeEditor();
		return userid;
	}
	
	public static String getDisplayPhoneNumber(Context context){
		SharedDB db = SharedDB.getInstance(context);
		String usermob = "";
		db.OpenEditor();
		usermob = db.getValue("usermob","");
		db.closeEditor();
		return usermob;
		
	}
    
	public static final int WOINTERFACE_SMSNUMBER = 1 ;
	/**
	 * Base parameters for a request. "appversion" is apptype joined to appversion with no
	 * separator, for example "android" plus "2.3" gives "android2.3".
	 */
	public static Map<String, String> getGenerateContent(String busiid) {
    	Map<String, String> requestMap = new HashMap<String, String>();
    	requestMap.put("version", "1.0");
		requestMap.put("busiid", busiid);
        requestMap.put("sdkversion", SDkVersion);
        requestMap.put("appversion", apptype+appversion);
    	return requestMap;
    }
	
    //保存获取订购关系历史记录
	public static void saveSynOrderHistroyDate(Context context){
		 // Day precision only, so two syncs on the same day store the same value.
		 SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String synDate = dateformat.format(new Date());
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("synDate", synDate);
		db.commitEditor();
		db.closeEditor();
	}
	public static String getSynOrderHistoryDate(Context context){
		SharedDB db = SharedDB.getInstance(context);
		String synDate = "";
		db.OpenEditor();
		synDate = db.getValue("synDate","");
		db.closeEditor();
		return synDate;
	}
	
	
	//存储包月产品订购关系信息
	public static void saveMonthOrderInfo(Context context,String strMonth){
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("monthOrderInfo", strMonth);
		db.commitEditor();
		db.closeEditor();
	}
	public static String getMonthOrderInfo(Context context){
		SharedDB db = SharedDB.getInstance(context);
		String strMonth = "";
		db.OpenEditor();
		strMonth = db.getValue("monthOrderInfo","");
		db.closeEditor();
		return strMonth;
	}

	//存储按次产品订购关系信息
	public static void saveContentOrderInfo(Context context,String strContent){
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("contentOrderInfo", strContent);
		db.commitEditor();
		db.closeEditor();
	}
	public static String getContentOrderInfo(Context context){
		SharedDB db = SharedDB.getInstance(context);
		String strContent = "";
		db.OpenEditor();
		strContent = db.getValue("contentOrderInfo","");
		db.closeEditor();
		return strContent;
	}

    public static String getNativeIMSI(Context context){
    	TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getSubscriberId needs the phone-state permission and may return null
        // when no SIM data is available.
        String imsi = mTelephonyMgr.getSubscriberId(); 
        return imsi;
    }
    public static void saveImsi(Context context){
    	String imsi = getNativeIMSI(context);
    	SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.putValue("IMSI", imsi);
		db.commitEditor();
		db.closeEditor();
    }
    public static String getDBIMSI(Context context){
    	SharedDB db = SharedDB.getInstance(context);
		String imsi = "";
		db.OpenEditor();
		imsi = db.getValue("IMSI","");
		db.closeEditor();
		return imsi;
    }
    /**
     * Clears jiesuoKey and the cached Mob in memory; appid, cpid and cpKey keep their in-memory
     * values.
     */
    public static void clear(Context context){
    	DataManager.jiesuoKey = null;
    	DataManager.isSaveSdkKeyInfo = false;
    	mMob = null;
    	SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		db.remove("contentOrderInfo");
		db.remove("monthOrderInfo");
		db.remove("synDate");
		db.remove("cpKey");
		db.remove("notice");
		db.remove("messages");
		db.remove("userid");
		db.remove("area");
		db.remove("province");
		db.remove("mob");
		db.remove("usermob");
		db.remove("syncShipTime");
		db.commitEditor();
		db.closeEditor();
    }
    public static boolean isMonthlyUser(Context context){
    	
    	String monthJson = WoVideoSDK.getMonthOrderInfo(context);
    	if(monthJson != null){
    		// The JSON is expected to be an array of objects; only the first entry decides the
    		// result.
    		ArrayList<?> list = (ArrayList<?>) JsonUtil.fromJson(monthJson, ArrayList.class);
			if(list.size() > 0){
				Map<String, String> map = (Map<String, String>) list.get(0);
				// For example, [{"status":"2"}] gives false, [{"status":"1"}] gives true, and an
				// empty array falls through to false.
				if("2".equals(map.get("status"))){
					return false;
				}
				return true;
			}
    	}
    	return false;
    }
    
    
    /**
     * Looks up the cache entry that saveProductsInfo wrote for the same cmd_id and params. The
     * result may be null when nothing is cached or the stored text does not parse.
     */
    public static Map getProductsInfo(Context context,String cmd_id,Map<String,String> params){
    	 String key = getMD5FromRequest(cmd_id,params);
    	 SharedDB db = SharedDB.getInstance(context);
    	 String strProducts = "";
    	 db.OpenEditor();
		 strProducts = db.getValue(key,"");
		 Map mapp =(Map) JsonUtil.fromJson(strProducts, HashMap.class);
		 db.closeEditor();
		 return mapp;
    }
    public static String getProductsInfoTime(Context context,String cmd_id,Map<String,String> params){
   	 String key = getMD5FromRequest(cmd_id,params);
   	 SharedDB db = SharedDB.getInstance(context);
   	 String strTime = "";
   	 db.OpenEditor();
		 // The save date lives under the same hash with "_time" appended, so a caller can compare
		 // it against today's date in yyyy-MM-dd form.
		 strTime = db.getValue(key+"_time","");

		 db.closeEditor();
		 return strTime;
    }
	/**
	 * Writes the map as JSON under the request hash, and today's date under the hash plus "_time",
	 * in one commit.
	 */
	public static void saveProductsInfo(Context context,String cmd_id,Map<String,String> params,Map map){
		SharedDB db = SharedDB.getInstance(context);
		db.OpenEditor();
		String key = getMD5FromRequest(cmd_id,params);
		db.putValue(key, JsonUtil.toJson(map));
		 SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			String synDate = dateformat.format(new Date());
		db.putValue(key+"_time", synDate);
		db.commitEditor();
		db.closeEditor();
	 }
	public static String getMD5FromRequest(String cmd_id,Map<String,String> params){
		 // The key text is cmd_id followed directly by the JSON of params, for example
		 // queryProduct{"id":"1"}; identical inputs always produce the same key.
		 String url = cmd_id;
		    url += JsonUtil.toJson(params);
		    try {
		        MessageDigest digest = MessageDigest.getInstance("MD5");
		        digest.update(url.getBytes("UTF-8"));
		        // Signum 1 makes the digest a positive number; hex output drops leading zeros, so
		        // the key can be shorter than 32 characters.
		        String hash = new BigInteger(1, digest.digest()).toString(16);
		        return hash;
		    } catch (Exception e) {
		        // Any failure, such as MD5 or UTF-8 being unavailable, yields a null key.
		        return null;
		    }
	}
	
}
