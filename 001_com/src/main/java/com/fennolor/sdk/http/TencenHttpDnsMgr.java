/*
 * Wraps the MSDKDnsResolver HTTP DNS client. initTencenHttpDns builds its configuration once from
 * optional string resources, and getTencenHttpDnsIpWithSdk resolves a domain asynchronously and
 * hands the first address to a DnsCallback. Both use the same resolver singleton, so init has to
 * run before lookups. The resolver has one response observer, so each lookup installs one that
 * routes answers through the static pendingLookups map by request id. Some inputs are answered at
 * once, on the caller's thread, without any request.
 */
package com.fennolor.sdk.http;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.HttpDnsResponseObserver;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TencenHttpDnsMgr {

    private static TencenHttpDnsMgr instance;

    /**
     * Lazily creates one shared instance under a class lock. All other members are static and do
     * not go through it.
     */
    public static TencenHttpDnsMgr getInstance(){
        if (instance == null){
            synchronized (TencenHttpDnsMgr.class){
                if (instance == null){
                    instance = new TencenHttpDnsMgr();
                }
            }
        }
        return instance;
    }


    private static final String DEFAULT_DNS_KEY = "DNS_KEY_PLACEHOLDER";
    private static final String DEFAULT_DNS_IP = "119.29.29.99";
    private static final String DEFAULT_DNS_TOKEN = "DNS_TOKEN_PLACEHOLDER";
    private static final String DEFAULT_DNS_ID = "DNS_ID_PLACEHOLDER";
    /**
     * Kept as a string so it is parsed the same way as the dns_timeout resource, giving 6000 ms.
     */
    public static final String DEFAULT_DNS_TIMEOUT = "6000";

    /**
     * The resolver has one observer for all lookups: each lookup's callback waits here under its
     * request id until the answer for that id comes.
     */
    private static final Map<String, DnsCallback> pendingLookups = new ConcurrentHashMap<String, DnsCallback>();
    private static final AtomicLong lastRequestId = new AtomicLong();

    /**
     * Each of the five settings comes from a string resource of the same name in the app package.
     * For a missing name getIdentifier returns 0, getString then throws
     * Resources.NotFoundException, and the matching DEFAULT_ constant is used instead.
     */
    public static void initTencenHttpDns(Context context) {
        String dns_id = null;
        try{
            int dns_id_key = context.getResources().getIdentifier("dns_id", "string", context.getPackageName());
            dns_id = context.getString(dns_id_key);
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res dns_id not found");
            dns_id = DEFAULT_DNS_ID;
        }
        String dns_key = null;
        try{
            int dns_key_key = context.getResources().getIdentifier("dns_key", "string", context.getPackageName());
            dns_key = context.getString(dns_key_key);
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res dns_key not found");
            dns_key = DEFAULT_DNS_KEY;
        }
        String dns_ip = null;
        try{
            int dns_ip_key = context.getResources().getIdentifier("dns_ip", "string", context.getPackageName());
            dns_ip = context.getString(dns_ip_key);
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res dns_ip not found");
            dns_ip = DEFAULT_DNS_IP;
        }
        String dns_token = null;
        try{
            int dns_token_key = context.getResources().getIdentifier("dns_token", "string", context.getPackageName());
            dns_token = context.getString(dns_token_key);
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res dns_token not found");
            dns_token = DEFAULT_DNS_TOKEN;
        }
        // The timeout resource must hold a decimal integer of milliseconds. Integer.parseInt below
        // throws NumberFormatException for anything else, and that exception is not caught here.
        String dns_timeout = DEFAULT_DNS_TIMEOUT;
        try{
            int dns_timeout_key = context.getResources().getIdentifier("dns_timeout", "string", context.getPackageName());
            dns_timeout = context.getString(dns_timeout_key);
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res dns_timeout not found");
            dns_timeout = DEFAULT_DNS_TIMEOUT;
        }
        // The SDK server host is looked up ahead of time at init. Verbose logging is on only when
        // FennoLorSDK.isDebug() is true.
        DnsConfig config = new DnsConfig.Builder().dnsId(dns_id)
                .dnsKey(dns_key)
                .dnsIp(dns_ip)
                .https()
                .token(dns_token)
                .logLevel(FennoLorSDK.isDebug() ? Log.VERBOSE : Log.ERROR)
                .preLookupDomains(HttpConstant.getZlSvrHost())
                .setCustomNetStack(1)
                .timeoutMills(Integer.parseInt(dns_timeout))
                .build();

        MSDKDnsResolver.getInstance().init(context, config);
    }



    /**
     * Results come in three shapes: null when the domain is empty or already an IP literal, ""
     * when the JVM proxy properties name both a host and a port, and otherwise the first resolved
     * address. The first two are delivered before this method returns; the last arrives later
     * through the observer.
     */
    public static void getTencenHttpDnsIpWithSdk(String domain, DnsCallback callback) {

        if ((domain == null) || domain.isEmpty()) {
            callback.onResult(null);
            return;
        }

        // An IP literal needs no lookup, so no request is made for it.
        if(StringUtil.isIP(domain)){
            callback.onResult(null);
            return;
        }

        // Both system properties must be set. With only one of them, the lookup goes ahead.
        if (System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyPort") != null) {
            callback.onResult("");
            return;
        }
        // Registered before the request is issued so it is in place when the answer comes back.
        // It hands each answer to the lookup of its request id, so a later lookup replacing it
        // does not lose an earlier one's answer; answers of no pending lookup (such as init's
        // pre-lookup) are ignored.
        MSDKDnsResolver.getInstance().setHttpDnsResponseObserver(new HttpDnsResponseObserver() {
            @Override
            public void onHttpDnsResponse(String domainName, String requestsId, Object httpdnsResult) {
                // remove both finds and clears the entry, so a second answer for the same id is
                // dropped as well.
                DnsCallback lookup = pendingLookups.remove(requestsId);
                if (lookup == null) {
                    return;
                }
                ZLLog.getInstance().d(LogStep.STEPCODE_INIT_GET_DNS_RESULT , httpdnsResult + "");
                String ips = (String) httpdnsResult;

                // only the first of the ';'-separated addresses is used
                if(ips.contains(";")){
                    httpdnsResult = ips.split(";")[0];
                }

                lookup.onResult((String) httpdnsResult);
            }
        });
        // Each call has its own request id.
        String httpdnsRequestId = String.valueOf(lastRequestId.incrementAndGet());
        // Stored before the request is issued, so even a fast answer finds its callback.
        pendingLookups.put(httpdnsRequestId, callback);
        MSDKDnsResolver.getInstance().getAddrByNameAsync(domain, httpdnsRequestId);
    }

    /**
     * Called once per lookup: immediately for the early-return cases, or from the observer when
     * the answer for its request id arrives.
     */
    public interface DnsCallback {
        void onResult(String ip);
    }
}
