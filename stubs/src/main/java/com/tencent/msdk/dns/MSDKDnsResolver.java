package com.tencent.msdk.dns;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent HTTPDNS's resolver: looks names up through the JVM's resolver on a background thread. */
public class MSDKDnsResolver {
	private static final MSDKDnsResolver instance = new MSDKDnsResolver();

	private DnsConfig config;
	private volatile b observer;

	public static MSDKDnsResolver getInstance() {
		return instance;
	}

	public void init(Context context, DnsConfig config) {
		this.config = config;
		for (String domain : config.preLookupDomains) {
			getAddrByNameAsync(domain, "");
		}
	}

	public void setHttpDnsResponseObserver(b observer) {
		this.observer = observer;
	}

	/**
	 * Tells the observer the addresses found for the domain, separated by ';' ("" when none).
	 */
	public void getAddrByNameAsync(final String domain, final String requestId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> ips = new ArrayList<String>();
				try {
					for (InetAddress address : InetAddress.getAllByName(domain)) {
						ips.add(address.getHostAddress());
					}
				} catch (Exception e) {
					ips.clear();
				}
				b current = observer;
				if (current != null) {
					current.a(domain, requestId, String.join(";", ips));
				}
			}
		}, "MSDKDnsResolver").start();
	}
}
