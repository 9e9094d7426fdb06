/*
 * Receives the outcome of one server request: success flag, result code, error text and parsed
 * reply.
 */
package com.unicom.iap.dataengine;

import java.util.Map;

/**
 * 服务端请求回调。result 为 resultcode 是否为 "0"，data 为整个应答（网络失败时为 null）。
 */
public interface ServerCallback {

	public void serverCallback(boolean result, String resultCode,
			String errorInfo, Map<String, Object> data);
}
