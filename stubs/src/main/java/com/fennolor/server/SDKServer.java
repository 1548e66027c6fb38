package com.fennolor.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the game publisher's SDK server: a plain HTTP server on 127.0.0.1 with in-memory
 * signatures, accounts, tokens and bills. Replies are JSON with retcode "0" or an error retcode.
 */
public class SDKServer {
	/** The shipped channel config, which holds the app id and key. */
	public static final String CONFIG = "001_com/src/main/assets/fennolor/channel_config.json";

	private static final Map<String, String> MEDIA_TYPES = new HashMap<String, String>();

	static {
		MEDIA_TYPES.put("facebook", "1004");
		MEDIA_TYPES.put("google", "1005");
		MEDIA_TYPES.put("vk", "1006");
		MEDIA_TYPES.put("line", "1012");
		MEDIA_TYPES.put("twitter", "1014");
		MEDIA_TYPES.put("googlegame", "1018");
	}

	private final HttpServer server;
	private final int port;
	private final String appId;
	private final String appKey;
	private final Set<String> signatures = ConcurrentHashMap.newKeySet();
	/** Accounts by userid; each holds the reply fields plus its bindings. */
	private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
	/** Every token issued to each userid; all stay valid. */
	private final Map<String, Set<String>> tokens = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, String> guests = new ConcurrentHashMap<String, String>();
	private final Map<String, String> media = new ConcurrentHashMap<String, String>();
	private final Map<String, String> names = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<String, String>> bills = new ConcurrentHashMap<String, Map<String, String>>();
	private volatile String hiddenPlatforms = "";
	private int lastUser = 0;
	private int lastBill = 0;

	private SDKServer(int port) throws IOException {
		JsonObject init = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("init");
		appId = init.get("appId").getAsString();
		appKey = init.get("appKey").getAsString();
		this.port = port;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("/api/sig", false, this::sig);
		route("/api/get_thirdplat_hide", true, p -> ok().with("hide_platform", hiddenPlatforms));
		route("/account2/guest_login", true, this::guestLogin);
		route("/account2/login_with_token", true, p -> login(user(p, "openid")));
		route("/account2/media_user_login", true, this::mediaLogin);
		route("/account2/bind_media_account", true, this::bindMedia);
		route("/account2/bind_account", true, this::bindAccount);
		route("/account2/unbind_account", true, this::unbind);
		route("/accountdelete/cancelDeleteApply", true, p -> reply(user(p, "userid"), u -> ok()));
		route("/v2/get_google_billid_with_openid", true, p -> reply(user(p, "openid"), u -> bill(u, p)));
		route("/v2/check_google_receipt_with_openid", true, p -> reply(user(p, "openid"), u -> checkReceipt(p)));
		route("/api/cancel_billid_with_openid", true, this::cancelBill);
		route("/api/pay/getUserJsonWebToken", true, p -> reply(user(p, "userid"), u -> ok().with("userJwt", jwt(u, p))));
		route("/api/pay/getXsollaBillidWithUserId", true, p -> reply(user(p, "userid"), u -> bill(u, p)));
		route("/api/pay/getHuaweiBillidWithUserId", true, p -> reply(user(p, "userid"), u -> bill(u, p)));
		route("/api/pay/getMiBillidWithUserId", true, p -> reply(user(p, "userid"), u -> bill(u, p)));
		route("/api/pay/getMiPayWebHookUrl", true, p -> reply(user(p, "userid"), u -> ok().with("webHookUrl", "http://127.0.0.1:" + port + "/api/pay/mi_webhook/" + u.get("userid"))));
		for (String notice : new String[]{"/api/pay/mi_webhook/", "/api/pay/huawei_notify", "/api/pay/xsolla_webhook"}) {
			server.createContext(notice, exchange -> send(exchange, "application/json", new Gson().toJson(paidNotice(params(exchange)))));
		}
		server.createContext("/v2/usercenter/getusercenterjsp", this::userCenter);
		server.start();
	}

	/**
	 * Starts the server on 127.0.0.1 at the port.
	 */
	public static SDKServer start(int port) {
		try {
			return new SDKServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("SDK server cannot start on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Test hook: the platforms /api/get_thirdplat_hide reports hidden, as a comma list.
	 */
	public void setHiddenPlatforms(String platforms) {
		hiddenPlatforms = platforms == null ? "" : platforms;
	}

	/**
	 * Test hook: the state of a bill (open, paid or cancelled), or null when there is none.
	 */
	public String billState(String billId) {
		Map<String, String> bill = bills.get(billId);
		return bill == null ? null : bill.get("state");
	}

	/**
	 * What a pay platform's server sends the publisher's server at the notice URL the publisher gave
	 * it: the bill and product it was paid for. True when the server took the notice.
	 */
	public static boolean notifyPaid(String noticeUrl, String billId, String productId) {
		RequestBody form = new FormBody.Builder().add("bill_id", billId).add("product_id", productId).build();
		try (Response response = new OkHttpClient().newCall(new Request.Builder().url(noticeUrl).post(form).build()).execute()) {
			return JsonParser.parseString(response.body().string()).getAsJsonObject().get("retcode").getAsString().equals("0");
		} catch (IOException e) {
			return false;
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("SDK server on http://127.0.0.1:" + port);
	}

	/** A reply under construction. */
	private static class Reply extends LinkedHashMap<String, String> {
		Reply with(String key, String value) {
			put(key, value == null ? "" : value);
			return this;
		}
	}

	private static Reply ok() {
		return new Reply().with("retcode", "0");
	}

	private static Reply error(String retcode, String message) {
		return new Reply().with("retcode", retcode).with("errormsg", message);
	}

	private void route(String path, boolean signed, Function<Map<String, String>, Reply> handler) {
		server.createContext(path, exchange -> {
			Map<String, String> params = params(exchange);
			Reply reply;
			if (!appId.equals(params.get("appid")) || (signed && !signatures.contains(params.get("sig")))) {
				reply = error("10038", "bad appid or signature");
			} else {
				synchronized (this) {
					reply = handler.apply(params);
				}
			}
			send(exchange, "application/json", new Gson().toJson(reply));
		});
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply sig(Map<String, String> p) {
		if (!appKey.equals(p.get("appkey"))) {
			return error("10038", "bad appkey");
		}
		String sig = UUID.randomUUID().toString().replace("-", "");
		signatures.add(sig);
		// The reply gives the signature a life of 86400 seconds, but the set keeps it and accepts
		// it for as long as this server runs.
		return ok().with("sig", sig).with("sig_life", "86400");
	}

	/**
	 * The account the id parameter names when the token is one issued to it; else the error reply.
	 */
	private Map<String, String> user(Map<String, String> p, String idParam) {
		Map<String, String> user = users.get(String.valueOf(p.get(idParam)));
		if (user == null) {
			return error("10071", "account does not exist");
		}
		if (!tokens.get(user.get("userid")).contains(p.get("token"))) {
			return error("10004", "token invalid");
		}
		return user;
	}

	private static Reply reply(Map<String, String> user, Function<Map<String, String>, Reply> action) {
		return user instanceof Reply ? (Reply) user : action.apply(user);
	}

	private Map<String, String> newUser(String type, String showname) {
		lastUser++;
		Map<String, String> user = new HashMap<String, String>();
		user.put("userid", String.valueOf(100000 + lastUser));
		user.put("uni_userid", "u" + (100000 + lastUser));
		user.put("usertype", type);
		user.put("showtype", type);
		user.put("showname", showname == null ? "guest_" + lastUser : showname);
		user.put("token", "");
		tokens.put(user.get("userid"), ConcurrentHashMap.newKeySet());
		users.put(user.get("userid"), user);
		return user;
	}

	/**
	 * A fresh token for the account, and the account as the reply.
	 */
	private Reply login(Map<String, String> user) {
		if (user instanceof Reply) {
			return (Reply) user;
		}
		user.put("token", UUID.randomUUID().toString().replace("-", ""));
		tokens.get(user.get("userid")).add(user.get("token"));
		return account(user);
	}

	private static Reply account(Map<String, String> user) {
		Reply reply = ok();
		for (String key : new String[]{"userid", "token", "usertype", "showname", "showtype", "uni_userid"}) {
			reply.with(key, user.get(key));
		}
		return reply;
	}

	private Reply guestLogin(Map<String, String> p) {
		String devId = p.get("dev_id");
		if (devId == null || devId.isEmpty()) {
			return error("10001", "no device id");
		}
		String userid = guests.get(devId);
		Map<String, String> user = userid == null ? newUser("1", null) : users.get(userid);
		guests.put(devId, user.get("userid"));
		return login(user);
	}

	private Reply mediaLogin(Map<String, String> p) {
		String type = MEDIA_TYPES.get(p.get("media_plat"));
		if (type == null || p.get("media_code") == null || p.get("media_code").isEmpty() || p.get("media_token") == null || p.get("media_token").isEmpty()) {
			return error("10001", "bad media account");
		}
		String key = p.get("media_plat") + ":" + p.get("media_code");
		Map<String, String> user = media.containsKey(key) ? users.get(media.get(key)) : newUser(type, p.get("media_plat") + "_" + p.get("media_code"));
		media.put(key, user.get("userid"));
		return login(user);
	}

	private Reply bindMedia(Map<String, String> p) {
		Map<String, String> user = user(p, "openid");
		String type = MEDIA_TYPES.get(p.get("media_plat"));
		if (user instanceof Reply) {
			return (Reply) user;
		}
		if (type == null || p.get("media_code") == null || p.get("media_code").isEmpty()) {
			return error("10001", "bad media account");
		}
		String key = p.get("media_plat") + ":" + p.get("media_code");
		if (media.containsKey(key) && !media.get(key).equals(user.get("userid"))) {
			return error("10170", "this account is bound to another user");
		}
		media.put(key, user.get("userid"));
		user.put("bound_" + p.get("media_plat"), key);
		user.put("usertype", type);
		user.put("showtype", type);
		return account(user);
	}

	private Reply bindAccount(Map<String, String> p) {
		Map<String, String> user = user(p, "openid");
		if (user instanceof Reply) {
			return (Reply) user;
		}
		String name = p.get("username");
		if (name == null || name.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
			return error("10001", "user name and password needed");
		}
		if (names.containsKey(name) && !names.get(name).equals(user.get("userid"))) {
			return error("10170", "this user name is taken");
		}
		names.put(name, user.get("userid"));
		user.put("password", p.get("password"));
		user.put("usertype", "2");
		user.put("showtype", "2");
		user.put("showname", name);
		return account(user);
	}

	/**
	 * Removes the binding of the platform named by bindtype; the account then shows as its own
	 * account when it has a user name, else as a guest.
	 */
	private Reply unbind(Map<String, String> p) {
		Map<String, String> user = user(p, "openid");
		if (user instanceof Reply) {
			return (Reply) user;
		}
		String key = user.remove("bound_" + p.get("bindtype"));
		if (key == null) {
			return error("10001", "not bound to " + p.get("bindtype"));
		}
		media.remove(key);
		String type = names.containsValue(user.get("userid")) ? "2" : "1";
		user.put("usertype", type);
		user.put("showtype", type);
		return account(user);
	}

	private Reply bill(Map<String, String> user, Map<String, String> p) {
		lastBill++;
		Map<String, String> bill = new HashMap<String, String>(p);
		bill.put("bill_id", "B" + (900000 + lastBill));
		bill.put("userid", user.get("userid"));
		bill.put("state", "open");
		bills.put(bill.get("bill_id"), bill);
		return ok().with("bill_id", bill.get("bill_id")).with("order_id", p.get("order_id")).with("product_id", p.get("product_id"));
	}

	private Reply checkReceipt(Map<String, String> p) {
		Map<String, String> bill = bills.get(String.valueOf(p.get("bill_id")));
		if (bill == null || !bill.get("product_id").equals(p.get("product_id")) || "cancelled".equals(bill.get("state"))) {
			return error("10213", "receipt invalid");
		}
		if ("paid".equals(bill.get("state")) && !bill.get("purchase_token").equals(p.get("purchase_token"))) {
			return error("10216", "receipt matches another bill");
		}
		// Any purchase token is taken as a valid receipt, and nothing here asks Google Play about
		// it.
		bill.put("state", "paid");
		bill.put("purchase_token", String.valueOf(p.get("purchase_token")));
		return ok().with("bill_id", bill.get("bill_id")).with("order_id", bill.get("order_id")).with("product_id", bill.get("product_id"));
	}

	/**
	 * A pay platform's notice that a bill was paid: an open bill of that product becomes paid.
	 */
	private synchronized Reply paidNotice(Map<String, String> p) {
		Map<String, String> bill = bills.get(String.valueOf(p.get("bill_id")));
		if (bill == null || !"open".equals(bill.get("state")) || !bill.get("product_id").equals(p.get("product_id"))) {
			return error("10213", "no open bill " + p.get("bill_id"));
		}
		bill.put("state", "paid");
		return ok().with("bill_id", bill.get("bill_id"));
	}

	private Reply cancelBill(Map<String, String> p) {
		Map<String, String> bill = bills.get(String.valueOf(p.get("bill_id")));
		if (bill == null || "paid".equals(bill.get("state"))) {
			return error("10213", "no open bill " + p.get("bill_id"));
		}
		bill.put("state", "cancelled");
		bill.put("cancel_type", String.valueOf(p.get("cancel_type")));
		return ok().with("bill_id", bill.get("bill_id"));
	}

	private String jwt(Map<String, String> user, Map<String, String> p) {
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		JsonObject claims = new JsonObject();
		claims.addProperty("sub", user.get("userid"));
		claims.addProperty("roleid", p.get("roleid"));
		claims.addProperty("iat", System.currentTimeMillis() / 1000);
		return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
	}

	/**
	 * The user centre: a page showing the account, whose buttons call the SDK's JS bridge.
	 */
	private void userCenter(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		Map<String, String> user;
		synchronized (this) {
			user = appId.equals(p.get("appid")) && signatures.contains(p.get("sig")) ? user(p, "openid") : error("10038", "bad appid or signature");
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>User centre</title></head><body>");
		if (user instanceof Reply) {
			html.append("<p id=\"error\">").append(user.get("errormsg")).append(" (").append(user.get("retcode")).append(")</p>");
			html.append("<button onclick=\"usercenter.closeUsercenter()\">Close</button>");
		} else {
			String id = user.get("userid");
			String token = user.get("token");
			html.append("<h1 id=\"showname\">").append(user.get("showname")).append("</h1><p>User id ").append(id).append("</p>");
			html.append("<button onclick=\"usercenter.updateTokenToClient('").append(id).append("','").append(user.get("showname")).append("','")
					.append(user.get("showtype")).append("','").append(user.get("usertype")).append("','").append(token).append("','','','','")
					.append(user.get("uni_userid")).append("','')\">Refresh account</button>");
			for (String platform : new String[]{"facebook", "google", "zalmemex"}) {
				html.append("<button onclick=\"bindaccount.bindAccount('").append(platform).append("','").append(id).append("','").append(token).append("')\">Bind ").append(platform).append("</button>");
			}
			for (String platform : new String[]{"facebook", "google"}) {
				html.append("<button onclick=\"bindaccount.unBind('").append(platform).append("','").append(id).append("','").append(token).append("')\">Unbind ").append(platform).append("</button>");
			}
			html.append("<button onclick=\"usercenter.closeUsercenter()\">Close</button>");
			html.append("<pre id=\"data\"></pre><script>function setData(data){document.getElementById('data').textContent=JSON.stringify(data);}</script>");
		}
		send(exchange, "text/html", html.append("</body></html>").toString());
	}
}
