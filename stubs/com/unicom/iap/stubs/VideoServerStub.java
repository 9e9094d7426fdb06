/*
 * Stand-in for the remote video and carrier-billing server, which can't be had here. It is no part
 * of the SDK: tests and the README's example start it on 127.0.0.1 and point the SDK at it with the
 * system property unicom.iap.server. It answers /wo-video/register.do and /wo-video/video.do as the
 * SDK sends and reads them. Billing answers unpaid unless a test's own call says otherwise; there is
 * no SMS gateway (codes go to its log); the number the network sees is a setting.
 */
package com.unicom.iap.stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unicom.iap.utils.AESUtil;
import com.unicom.iap.utils.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoServerStub {

	/** The sample app the stand-in knows: appid, cpid and the key given to the app's developer. */
	public static final String SAMPLE_APPID = "wovideo-demo";
	public static final String SAMPLE_CPID = "cp0001";
	public static final String SAMPLE_KEY = "demo-app-key-01";

	/** Number segment to province and area code; other segments are "其他". */
	private static final Map<String, String[]> SEGMENTS = new HashMap<String, String[]>();
	static {
		SEGMENTS.put("130", new String[] { "北京", "010" });
		SEGMENTS.put("131", new String[] { "上海", "021" });
		SEGMENTS.put("186", new String[] { "广东", "020" });
	}

	private final Map<String, String[]> apps = new HashMap<String, String[]>();
	private final Map<String, String> serverKeys = new ConcurrentHashMap<String, String>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, List<Map<String, String>>> orders = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final AtomicInteger sequence = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	private volatile String networkNumber;
	private volatile boolean paid;
	private volatile String garbled;
	private HttpServer server;

	public VideoServerStub() {
		apps.put(SAMPLE_APPID, new String[] { SAMPLE_CPID, SAMPLE_KEY });
	}

	/** Starts on a free port of 127.0.0.1 and gives the address to set as unicom.iap.server. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wo-video/register.do", ex -> reply(ex, true));
		server.createContext("/wo-video/video.do", ex -> reply(ex, false));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The line the network identifies, or null when it identifies none. */
	public void setNetworkNumber(String number) {
		networkNumber = number;
	}

	/** Lets orders be paid; the stand-in starts unpaid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Gives a number an order, as billing would have recorded it. */
	public void addOrder(String userid, Map<String, String> order) {
		ordersOf(userid).add(new HashMap<String, String>(order));
	}

	/** The last SMS code sent to a number, as its owner would read it. */
	public String smsCodeSent(String userid) {
		return smsCodes.get(userid);
	}

	/** Sends this encrypted field as text no key decrypts, as a server whose key has changed would. */
	public void garble(String field) {
		garbled = field;
	}

	/** Forgets users, codes, orders and the settings; apps and their server keys stay. */
	public void reset() {
		smsCodes.clear();
		orders.clear();
		networkNumber = null;
		paid = false;
		garbled = null;
	}

	private Map<String, Object> register(Map<String, String> req) {
		String appid = req.get("appid");
		String[] app = appid == null ? null : apps.get(appid);
		if (app == null || !app[0].equals(req.get("cpid"))) {
			return fail("9001", "应用未注册");
		}
		String serverKey = serverKeys.computeIfAbsent(appid, k -> newKey());
		Map<String, String> data = new HashMap<String, String>();
		data.put("key", AESUtil.encrypt(serverKey, app[1]));
		data.put("messages", AESUtil.encrypt("欢迎使用视频免流量服务", serverKey));
		data.put("notice", AESUtil.encrypt("当前版本：" + req.get("appversion"), serverKey));
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	private Map<String, Object> video(Map<String, String> body) {
		String appid = body.get("appid");
		String serverKey = appid == null ? null : serverKeys.get(appid);
		if (serverKey == null || !apps.get(appid)[0].equals(body.get("cpid"))) {
			return fail("9001", "应用未注册");
		}
		Map<String, String> req = parse(AESUtil.decrypt(body.get("data"), serverKey));
		if (req == null) {
			return fail("9002", "数据解密失败");
		}
		String userid = req.get("userid");
		String busiid = String.valueOf(req.get("busiid"));
		switch (busiid) {
		case "netNumber":
			if (networkNumber == null) {
				return fail("9003", "无法获取网络号码");
			}
			return ok("mob", mob(networkNumber), serverKey);
		case "smsCode":
			if (userid == null || !userid.matches("\\d{11}")) {
				return fail("9005", "号码格式错误");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(userid, code);
			System.out.println("[video-server-stub] 短信验证码 " + userid + " : " + code);
			return ok();
		case "smsNumber":
			if (userid == null || !smsCodes.remove(userid, req.get("vcode"))) {
				return fail("9004", "验证码错误");
			}
			return ok("mob", mob(userid), serverKey);
		case "queryOrders":
			return ok("products", JSON.toJSONString(ordersOf(userid)), serverKey);
		case "queryUserInfo":
			Map<String, Object> info = JSON.parseObject(mob(userid));
			info.remove("sequence");
			info.put("ordercount", String.valueOf(ordersOf(userid).size()));
			return ok("userinfo", JSON.toJSONString(info), serverKey);
		case "queryPlayUrl":
			String videourl = req.get("videourl");
			return ok("playurl", videourl + (videourl.contains("?") ? "&" : "?")
					+ "videoid=" + req.get("videoid") + "&tag=" + req.get("tag")
					+ "&userid=" + userid, serverKey);
		case "fileUploadUrl":
			String model = req.get("modelnumber");
			return ok("uploadurl", req.get("url") + "/" + userid + "/" + req.get("filename")
					+ (model == null ? "" : "?model=" + model), serverKey);
		case "queryProduct":
			return queryProduct(req, serverKey);
		case "order":
			if (!paid) {
				return fail("9010", "余额不足，订购失败");
			}
			Map<String, String> order = new HashMap<String, String>();
			for (String field : new String[] { "type", "videoid", "videoname", "section" }) {
				if (req.get(field) != null) {
					order.put(field, req.get(field));
				}
			}
			order.put("status", "0");
			order.put("ordertime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			ordersOf(userid).add(order);
			return ok();
		case "cancelOrder":
			for (Map<String, String> held : ordersOf(userid)) {
				if ("1".equals(held.get("type")) && "0".equals(held.get("status"))) {
					held.put("status", "1");
					return ok();
				}
			}
			return fail("9011", "没有可退订的包月产品");
		default:
			return fail("9009", "未知业务：" + busiid);
		}
	}

	private Map<String, Object> queryProduct(Map<String, String> req, String serverKey) {
		Map<String, String> product = new LinkedHashMap<String, String>();
		if ("1".equals(req.get("type"))) {
			product.put("ordertips", "视频包月 10元/月，订购后当月可免流量观看全部视频");
		} else if (req.get("section") != null) {
			product.put("ordertips", "单片点播《" + req.get("section") + "》 2元/部，48小时内有效");
		} else {
			return fail("9007", "缺少参数 section");
		}
		product.put("cancletips", "退订后本月仍可使用，下月起不再扣费");
		product.put("busirange", "全国联通用户");
		product.put("busirules", "订购即表示同意视频免流量业务服务条款");
		return ok("products", JSON.toJSONString(product), serverKey);
	}

	private String mob(String number) {
		String[] place = SEGMENTS.getOrDefault(number.substring(0, 3), new String[] { "其他", "" });
		Map<String, String> mob = new LinkedHashMap<String, String>();
		mob.put("userid", number);
		mob.put("usermob", number.substring(0, 3) + "****" + number.substring(7));
		mob.put("province", place[0]);
		mob.put("area", place[1]);
		mob.put("sequence", String.valueOf(sequence.incrementAndGet()));
		return JSON.toJSONString(mob);
	}

	private List<Map<String, String>> ordersOf(String userid) {
		return orders.computeIfAbsent(String.valueOf(userid), k -> new ArrayList<Map<String, String>>());
	}

	private String newKey() {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append((char) ('a' + random.nextInt(26)));
		}
		return key.toString();
	}

	private static Map<String, Object> ok() {
		return fail("0", "成功");
	}

	private static Map<String, Object> ok(String field, String plain, String serverKey) {
		Map<String, Object> reply = ok();
		reply.put(field, AESUtil.encrypt(plain, serverKey));
		return reply;
	}

	private static Map<String, Object> fail(String code, String info) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("resultcode", code);
		reply.put("errorinfo", info);
		return reply;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> parse(String json) {
		return (Map<String, String>) JsonUtil.fromJson(json, Map.class);
	}

	private static Map<String, String> read(HttpExchange ex) throws IOException {
		Map<String, String> body = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		return body == null ? new HashMap<String, String>() : body;
	}

	private void reply(HttpExchange ex, boolean register) throws IOException {
		Map<String, Object> reply;
		try {
			reply = register ? register(read(ex)) : video(read(ex));
		} catch (RuntimeException e) {
			reply = fail("9999", "服务器内部错误：" + e);
		}
		if (garbled != null && reply.containsKey(garbled)) {
			reply.put(garbled, "garbled");
		}
		byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
