/*
 * Builds requests to the video and register endpoints and decodes AES-encrypted fields in the
 * replies. serverCallAsync turns the command map into JSON, encrypts it with DataManager.cpKey,
 * and sends it along with cpid and appid. serverRegisterCallAsync sends its map as plain JSON.
 * Both hand the reply to a handler that calls the given ServerCallback. The decode methods reverse
 * the encryption with the same key, so cpKey must be set before either direction is used.
 */
package com.unicom.iap.dataengine;

import com.unicom.iap.utils.AESUtil;
import com.unicom.iap.utils.DataManager;
import com.unicom.iap.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerEngine {

	private static String serverName = "";

	private static String serverPort = "";

	private static String serverProjectName = "";

	private static String serverUri = "";

    private static String encryption = "false";

    private static final String DEFAULT_HTTP = "http://203.0.113.10";

    private static final String DEFAULT_PORT = ":8091";

    private static final String DEFAULT_VIDEO = "/wo-video/video.do";

    private static final String DEFAULT_REGIST = "/wo-video/register.do";

    /** The server's address, from the unicom.iap.server setting when one is given. */
    private static final String SERVER = System.getProperty("unicom.iap.server", DEFAULT_HTTP + DEFAULT_PORT);

	/**
	 * Both endpoint URLs are fixed when the class loads, so the system property has to be set
	 * before ServerEngine is first touched.
	 */
	private static final String DEFAULT_HTTP_URL = SERVER
			+ DEFAULT_VIDEO;

    private static final String REGIEST_HTTP_URL = SERVER
            + DEFAULT_REGIST;

	public static void serverCallAsync(final Map<String, String> dataMap,
                                       final ServerCallback callback) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// cpid and appid are added to paramMap only when they are non-null; otherwise the key is
		// left out.
		if (DataManager.cpid != null) {
			paramMap.put("cpid", DataManager.cpid);
		}
		if (DataManager.appid != null) {
			paramMap.put("appid", DataManager.appid);
		}
		if (dataMap != null) {
			String cmdStr = "";
			try {
				// If encryption throws, the exception is only printed and "data" is sent as an
				// empty string. A null dataMap sends no data key at all.
				cmdStr = AESUtil.encrypt(JsonUtil.toJson(dataMap), DataManager.cpKey);
			} catch (Exception e) {

				e.printStackTrace();
			}
			paramMap.put("data", cmdStr);
		}
		String param = JsonUtil.toJson(paramMap);
		HttpResponseHandler httpResponseHandler = new HttpResponseHandler();
		httpResponseHandler.setCallback(callback);
		MyAsyncHttpClient httpClient = new MyAsyncHttpClient();
		httpClient.post(DEFAULT_HTTP_URL, param, httpResponseHandler);

	}

	public static void serverRegisterCallAsync(final Map<String, String> dataMap,
                                               final ServerCallback callback) {

		// No cpid, appid or encryption here: the map itself becomes the request body.
		String param = JsonUtil.toJson(dataMap);
		HttpResponseRegisterHandler httpResponseHandler = new HttpResponseRegisterHandler();
		httpResponseHandler.setCallback(callback);
		MyAsyncHttpClient httpClient = new MyAsyncHttpClient();
		httpClient.post(REGIEST_HTTP_URL, param, httpResponseHandler);

	}

    public static Map<String, String> decodeCmd(String str) {
		Map<String, String> tempMap = null;
		// Each decode method returns null when decryption or parsing throws, so callers must check
		// for null.
		try {
			tempMap = (Map<String, String>) JsonUtil.fromJson(
					AESUtil.decrypt(str, DataManager.cpKey), Map.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempMap;
	}

    public static List<Map<String, String>> decodeCmdtoListMap(String str) {
		List<Map<String, String>> tempList = null;
		try {
			tempList = (List<Map<String, String>>) JsonUtil.fromJson(
					AESUtil.decrypt(str, DataManager.cpKey), List.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempList;
	}

    public static String decodeCmdToString(String str) {
		String tempStr = null;
		try {
			tempStr = AESUtil.decrypt(str, DataManager.cpKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempStr;
	}
}
