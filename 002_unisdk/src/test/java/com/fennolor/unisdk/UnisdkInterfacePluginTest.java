package com.fennolor.unisdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.param.OrderParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UnisdkInterfacePluginTest {

	/** A channel as FennolorAboardSDK is one, handing the plugin itself and its config. */
	private static class Channel extends SDKBase {
		@Override public int getChannelId() { return 1; }
		@Override public String getChannelName() { return "fennolor"; }
		@Override public String getChannelAppid() { return ""; }
		@Override public String getPayInfo(String payType) { return ""; }
		@Override protected String getVersion() { return ""; }
		@Override protected ConfigReader getConfigReader() { return new FennolorConfigReader(getActivity()); }
		@Override protected void initImpl() { }
		@Override protected void doLoginImpl() { }
		@Override protected void doLogoutImpl() { }
		@Override protected void doPayImpl(OrderParams orderParams) { }
	}

	private static String onCustomAction(SDKBase sdk, String action, HashMap<String, String> params) {
		return UnisdkInterfacePlugin.onCustomAction(sdk, sdk.getInitConfig(), sdk.getLoginConfig(), sdk.getPayConfig(), action, params, null);
	}

	@Test
	public void appsFlyerModuleActionsGoToAppsFlyerAndOthersAreNotHandled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Channel sdk = new Channel();
		sdk.init(activity, null, null, null, null);

		HashMap<String, String> revenue = new HashMap<>();
		revenue.put("monetizationNetwork", "applovin");
		revenue.put("mediationNetwork", "IRONSOURCE");
		revenue.put("currencyIso4217Code", "USD");
		revenue.put("revenue", "0.05");
		int logged = AppsFlyerLib.getInstance().getAdRevenues().size();
		assertEquals("", onCustomAction(sdk, "logAdRevenue", revenue));
		assertEquals(logged + 1, AppsFlyerLib.getInstance().getAdRevenues().size());
		assertEquals("applovin IRONSOURCE 0.05 USD", AppsFlyerLib.getInstance().getAdRevenues().get(logged).toString());

		HashMap<String, String> available = new HashMap<>();
		available.put("availableActionName", "getAppsFlyerId");
		assertEquals("true", onCustomAction(sdk, "actionAvailable", available));
		available.put("availableActionName", "share2Facebook");
		assertNull(onCustomAction(sdk, "actionAvailable", available));
		assertNull(onCustomAction(sdk, "noSuchAction", new HashMap<String, String>()));
	}
}
