/*
 * Turns an asynchronous HTTP reply into one ServerCallback call. A transport failure, or a body
 * that JsonUtil cannot parse into a map, reports failure with code "1000" and no data. Otherwise
 * the parsed map is passed on, with success meaning resultcode equals "0". The callback is
 * optional and must be set before the request is sent, as ServerEngine does.
 */
package com.unicom.iap.dataengine;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unicom.iap.utils.JsonUtil;

import java.util.Map;

public class HttpResponseHandler extends AsyncHttpResponseHandler {

	private ServerCallback callback;

	public ServerCallback getCallback() {
		return callback;
	}

	public void setCallback(ServerCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFailure(Throwable error) {

		if (callback != null) callback.serverCallback(false, "1000",
				"网络请求失败!", null);
	}

	@Override
	public void onSuccess(final String reponseMap) {

		// Parsing and the callback run on a new thread. Callers that update views must post to a
		// Handler, as UnicomOrderDialog does.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				Map<String, Object> data = (Map<String, Object>) JsonUtil
						.fromJson(reponseMap, Map.class);
				Log.d("SYS", "FLAG  success reponseMap=" + reponseMap);
				if (data == null) {
					if (callback != null) callback.serverCallback(false, "1000",
							"网络请求失败!", null);
					return;
				}
				// A missing resultcode gives null, which is reported as failure with a null code.
				String resultcode = (String) data.get("resultcode");
				String errorinfo = (String) data.get("errorinfo");
				if (callback != null) callback.serverCallback(
						"0".equals(resultcode), resultcode, errorinfo, data);

			}
		}).start();
	}
}
