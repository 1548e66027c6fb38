package com.tencent.msdk.dns;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent HTTPDNS's resolver: once initialised, looks names up through the JVM's
 * resolver on a background thread; keeps the open id it is given.
 */
public class MSDKDnsResolver {
	private static final MSDKDnsResolver instance = new MSDKDnsResolver();

	private volatile DnsConfig config;
	private volatile HttpDnsResponseObserver observer;
	private volatile String openId;

	public static MSDKDnsResolver getInstance() {
		return instance;
	}

	public void init(Context context, DnsConfig config) {
		this.config = config;
		for (String domain : config.preLookupDomains) {
			getAddrByNameAsync(domain, "");
		}
	}

	public void WGSetDnsOpenId(String openId) {
		this.openId = openId;
	}

	/** The open id last set, for the tests. */
	public String getDnsOpenId() {
		return openId;
	}

	public void setHttpDnsResponseObserver(HttpDnsResponseObserver observer) {
		this.observer = observer;
	}

	/**
	 * Tells the observer the addresses found for the domain, separated by ';' ("" when none, or
	 * before init).
	 */
	public void getAddrByNameAsync(final String domain, final String requestId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> ips = new ArrayList<String>();
				try {
					if (config != null) {
						for (InetAddress address : InetAddress.getAllByName(domain)) {
							ips.add(address.getHostAddress());
						}
					}
				} catch (Exception e) {
					ips.clear();
				}
				HttpDnsResponseObserver current = observer;
				if (current != null) {
					current.onHttpDnsResponse(domain, requestId, String.join(";", ips));
				}
			}
		}, "MSDKDnsResolver").start();
	}
}
