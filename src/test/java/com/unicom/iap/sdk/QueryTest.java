/*
 * Tests the SDK's query calls once registered: user info, play URL, upload URL and the product
 * texts. Each call answers once through Recorder with a code, tag and info; the tests also check
 * the results when the SDK is not registered or has no number.
 */
package com.unicom.iap.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class QueryTest extends SdkTestBase {

	@Test
	public void queryUserInfoGivesTheUsersLine() {
		register(NUMBER);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.queryUserInfo(activity, cb);
		Reply r = cb.await();
		assertEquals("2001", r.code);
		assertEquals(5, r.tag);
		// info comes back as a JSON string, not an object.
		JSONObject info = JSON.parseObject((String) r.info);
		assertEquals("186****5678", info.get("usermob"));
		assertEquals("广东", info.get("province"));
	}

	@Test
	public void aReplyWaitingForTheMainThreadSurvivesAGarbageCollection() throws Exception {
		register(NUMBER);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.queryUserInfo(activity, cb);
		Thread.sleep(1000);
		System.gc();
		assertEquals("2001", cb.await().code);
	}

	@Test
	public void queryUserInfoReportsAFailedCheckOnce() {
		Recorder cb = new Recorder();
		WoVideoSDKLogic.queryUserInfo(activity, cb);
		// Without registration the call fails with 1003, and after registering with no number it
		// fails with 1004.
		assertEquals("1003", cb.await().code);
		register(null);
		cb = new Recorder();
		WoVideoSDKLogic.queryUserInfo(activity, cb);
		assertEquals("1004", cb.await().code);
	}

	@Test
	public void identifyGivesThePlayUrl() {
		register(NUMBER);
		Map<String, String> para = new HashMap<String, String>();
		para.put("videoid", "v1");
		para.put("videourl", "http://video.test/v1.mp4");
		para.put("tag", "hd");
		Recorder cb = new Recorder();
		WoVideoSDKLogic.identifyWoVideoSDK(activity, para, cb);
		Reply r = cb.await();
		assertEquals("2002", r.code);
		assertEquals(6, r.tag);
		assertEquals("http://video.test/v1.mp4?videoid=v1&tag=hd&userid=" + NUMBER, r.info);

		para.remove("videourl");
		cb = new Recorder();
		WoVideoSDKLogic.identifyWoVideoSDK(activity, para, cb);
		// Without videourl the parameters are invalid, so the call fails with 1002.
		assertEquals("1002", cb.await().code);
	}

	@Test
	public void uploadUrlIsBuiltForTheFile() {
		register(NUMBER);
		Map<String, String> para = new HashMap<String, String>();
		para.put("url", "http://upload.test");
		para.put("filename", "a.mp4");
		para.put("modelnumber", "X1");
		Recorder cb = new Recorder();
		WoVideoSDKLogic.getUploadFileUrlWoVideoSDK(activity, para, cb);
		Reply r = cb.await();
		assertEquals("2009", r.code);
		assertEquals(11, r.tag);
		// The upload URL is url, the number and filename as path segments, then model as a query
		// parameter.
		assertEquals("http://upload.test/" + NUMBER + "/a.mp4?model=X1", r.info);
	}

	@Test
	public void productTextsAreFetchedOnceAndShared() {
		register(NUMBER);
		Recorder cb = new Recorder();
		WoVideoSDKLogic.getTermsOfService(cb);
		Reply r = cb.await();
		// The first call fetches the product texts from the server and reports code "0" with tag
		// 8.
		assertEquals("0", r.code);
		assertEquals(8, r.tag);
		assertEquals("订购即表示同意视频免流量业务服务条款", r.info);
		cb = new Recorder();
		WoVideoSDKLogic.getTermsOfService(cb);
		// The second call is answered from the kept text with code 2222.
		assertEquals("2222", cb.await().code);
		cb = new Recorder();
		WoVideoSDKLogic.sysBusirange(cb);
		r = cb.await();
		// busirange came with the same fetch, so it is answered from the kept text with 2223.
		assertEquals("2223", r.code);
		assertEquals("全国联通用户", r.info);
	}

	@Test
	public void productTextsNeedRegistration() {
		Recorder cb = new Recorder();
		WoVideoSDKLogic.getTermsOfService(cb);
		assertEquals("1003", cb.await().code);
		cb = new Recorder();
		WoVideoSDKLogic.sysBusirange(cb);
		assertEquals("1003", cb.await().code);
	}
}
