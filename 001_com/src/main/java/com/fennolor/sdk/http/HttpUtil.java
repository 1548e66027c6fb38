/*
 * request writes the url and parameters onto the listener before anything else, so log lines and
 * failure reports can read them even when the URL does not parse. With HTTPDNS on, sending waits
 * for the resolver's callback; otherwise it happens at once. send enqueues the call on OkHttp's
 * threads, and every listener call is posted back through mainHandler. Because the two fields live
 * on the listener, one listener serves one request at a time.
 */
package com.fennolor.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogStep;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests to the SDK server. GET sends the parameters as a query, POST as a form.
 * The reply reaches the listener on the main thread: the body on HTTP success, else the name of the
 * error's string resource. A connection failure moves to the backup server and is reported to the
 * common listener. With HTTPDNS on, the host is resolved through it and sent as the Host header.
 */
public class HttpUtil {
	private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
	/**
	 * OkHttp calls back on its own threads, so every listener call is posted through this
	 * main-looper handler.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void httpGetAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
		request(url, params, false, listener);
	}

	public static void httpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
		request(url, params, true, listener);
	}

	private static void request(final String url, final Hashtable<String, String> params, final boolean post, final HttpResponseListener listener) {
		listener.url = url;
		// params must not be null, since send iterates its entries; an empty table sends no
		// fields.
		listener.requestParam = String.valueOf(params);
		ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_START, "{url=" + url + ",requestParam=" + params + "}");
		final HttpUrl httpUrl = HttpUrl.parse(url);
		// HttpUrl.parse returns null for a malformed or non-http(s) URL; the error goes out with
		// no request made and no server switch.
		if (httpUrl == null) {
			deliverError(listener, "communication_error");
			return;
		}
		if (!HttpConstant.useDns) {
			send(httpUrl, null, params, post, listener);
			return;
		}
		TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk(httpUrl.host(), new TencenHttpDnsMgr.DnsCallback() {
			@Override
			public void onResult(String ip) {
				ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_DNS_RESULT, "{host=" + httpUrl.host() + ",ip=" + ip + "}");
				if (ip == null || ip.isEmpty()) {
					send(httpUrl, null, params, post, listener);
				} else {
					// The URL's host becomes the resolved IP and the Host header carries the
					// original name, so the server still sees the name it serves.
					send(httpUrl.newBuilder().host(ip).build(), httpUrl.host(), params, post, listener);
				}
			}
		});
	}

	private static void send(HttpUrl httpUrl, String host, Hashtable<String, String> params, boolean post, final HttpResponseListener listener) {
		Request.Builder builder = new Request.Builder();
		if (host != null) {
			builder.header("Host", host);
		}
		if (post) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				form.add(entry.getKey(), entry.getValue());
			}
			builder.url(httpUrl).post(form.build());
		} else {
			HttpUrl.Builder query = httpUrl.newBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				query.addQueryParameter(entry.getKey(), entry.getValue());
			}
			builder.url(query.build());
		}
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				try {
					// The body is read before the status check, so an error reply's stream is
					// consumed too; a read failure lands in the catch.
					final String body = response.body() == null ? "" : response.body().string();
					// A non-2xx status is reported as "error_network" and, unlike a connection
					// failure, does not move to the next server.
					if (!response.isSuccessful()) {
						ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + listener.url + ",code=" + response.code() + "}");
						deliverError(listener, "error_network");
						return;
					}
					ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SUCCESS, "{url=" + listener.url + "}");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(body);
						}
					});
				} catch (IOException e) {
					// A failed body read is handled exactly like a connection failure, server
					// switch included.
					onFailure(call, e);
				} finally {
					response.close();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Socket timeouts are InterruptedIOException subclasses, so they count as
				// "timeout"; any other IOException counts as "fail".
				boolean timeout = e instanceof InterruptedIOException;
				ZLLog.getInstance().w(timeout ? LogStep.STEPCODE_HTTP_CONNECT_TIMEOUT : LogStep.STEPCODE_HTTP_CONNECT_FAIL, "{url=" + listener.url + ",error=" + e + "}");
				// Switched before the report, so the index sent with CONNECT_ERROR below is the
				// one after the switch.
				HttpConstant.nextZlSvr();
				// Map.of rejects null values, so listener.url must be set, which request does
				// before sending.
				final String state = new JSONObject(Map.of("url", listener.url, "state", timeout ? "timeout" : "fail")).toString();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ZLCallbackListener common = FennoLorSDK.getCommonLinstener();
						if (common != null) {
							common.onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, state);
							common.onResponse(ZLSDKStatusCode.CONNECT_ERROR, String.valueOf(HttpConstant.getZlSvrIndex()));
						}
					}
				});
				deliverError(listener, timeout ? "info_msg_network_timeout" : "info_msg_network_exception");
			}
		});
	}

	private static void deliverError(final HttpResponseListener listener, final String error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}
}
