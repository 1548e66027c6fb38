package com.tencent.msdk.dns;

/** Stand-in for Tencent HTTPDNS's response observer: told each lookup's result. */
public interface HttpDnsResponseObserver {
	/**
	 * @param result the addresses found, separated by ';' ("" when none)
	 */
	void onHttpDnsResponse(String domainName, String requestsId, Object result);
}
