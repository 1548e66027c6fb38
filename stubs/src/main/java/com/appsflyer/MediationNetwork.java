package com.appsflyer;

/** Stand-in for AppsFlyer's mediation network names. */
public enum MediationNetwork {
	GOOGLE_ADMOB, IRONSOURCE, APPLOVIN_MAX, FYBER, APPODEAL, ADMOST, TOPON, TRADPLUS, YANDEX, CHARTBOOST,
	UNITY, TOPON_PTE, DIRECT_MONETIZATION_NETWORK, CUSTOM_MEDIATION
}
