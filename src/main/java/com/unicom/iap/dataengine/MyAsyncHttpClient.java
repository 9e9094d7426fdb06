/*
 * Posts a raw string body to a URL through AsyncHttpClient and delivers the reply to the given
 * handler. No content type is passed to sendRequest.
 */
package com.unicom.iap.dataengine;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyAsyncHttpClient extends AsyncHttpClient {
	public void post(String url, String request,
			AsyncHttpResponseHandler responseHandler) {

		HttpPost httpPost = new HttpPost(url);
		StringEntity entity;
		try {
			// No charset is given, so StringEntity uses its default one. If building the entity
			// throws, the exception is printed and nothing is sent, so the handler is never
			// called.
			entity = new StringEntity(request);
			httpPost.setEntity(entity);

			this.sendRequest((DefaultHttpClient) this.getHttpClient(),
					this.getHttpContext(), httpPost, null, responseHandler,
					null);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

	}

}
