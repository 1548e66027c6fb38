/*
 * Tests payment as the game starts it through sdk.pay, with results read from the game's pay
 * callbacks. Each test switches the outcome with each library's setPaidForTest before paying, and
 * unpaid() sets every such switch back after each test so that no paid state carries over. Other
 * pay channels are selected by rebuilding the shipped assets into a temporary apk with a changed
 * pay asset. The SDK's static init state is cleared, and a PayChannelGame that serves those assets
 * is started and logged in. The server-side bill state is checked through server.billState.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evrivel.ue4.GameActivity;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLHuaWeiPay;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.pay.ZLXsollaPay;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.floatView.ZLTipNoTitleDialog;
import com.fennolor.sdk.response.CheckPayOrderResponse;
import com.fennolor.sdk.response.CheckPayReceiptResponse;
import com.huawei.hms.iap.Iap;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xsolla.android.payments.XPayments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pay as the game runs it: sdk.pay (doPayImpl: pay, or paysa stand-alone) with its results at the
 * game's pay callbacks, and the actions getProductPrice, getSUBSProductPrice, checkOwnPurchases and
 * consumePurchase; the pay checks' answer to a server that cannot be reached.
 */
public class PayJobsTest extends com.fennolor.sdk.plugin.SDKTestSupport {
	/**
	 * Path inside the assets directory, which is the one entry replaced when the temporary apk is
	 * built.
	 */
	private static final String PAY_ASSET = "fennolor/third_platform_support.json";

	@After
	public void unpaid() {
		// Each switch is static, so leaving one set would change the outcome of the next test's
		// pay.
		BillingClient.setPaidForTest(false);
		XPayments.setPaidForTest(null);
		Iap.setPaidForTest(null);
		MiCommplatform.setPaidForTest(false);
		FennoLorSDK.setSDKStandAlone(false);
		ZLPayFactory.setPayType(PayType.GOOGLE);
	}

	/** The game's order: product, order number, price, server id, role, ext with its notify URL. */
	private static OrderParams order(String productId, String orderNum) {
		return new OrderParams(productId, orderNum, 499, 7, "role1", "{\"NotifyUrl\":\"http://127.0.0.1/notify\"}");
	}

	/** "billid orderid" of the pay result the game got under this callback. */
	private String payResult(String callback) throws Exception {
		// The trailing space takes the text after the callback name, which is parsed as JSON.
		JSONObject result = new JSONObject(gameGot(callback + " "));
		return result.getString("billid") + " " + result.getString("orderid");
	}

	@Test
	public void theGamesPayNeedsALoginThenEndsCancelledOrPaidAndConsumed() throws Exception {
		// Paying before any login ends in a tip dialog rather than a pay callback.
		sdk.pay(order("gem_100", "order-1"));
		// The dialog appears asynchronously, hence the wait.
		await(() -> ShadowDialog.getLatestDialog() instanceof ZLTipNoTitleDialog);
		TextView content = ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("zl_tip_dialog_content", "id", activity.getPackageName()));
		assertEquals(FennoLorSDK.getResourceString("error_pay_nouser"), content.getText().toString());

		action("guestQuickLogin", null);
		// Waits for the login to finish before paying.
		gameGot("onLoginSuccess ");
		// The product is known to billing, but the paid switch is still false, so this pay ends
		// cancelled.
		BillingClient.addProductForTest("gem_100", BillingClient.ProductType.INAPP, "$4.99", "USD");
		sdk.pay(order("gem_100", "order-1"));
		String cancelled = payResult("onPayCancelled");
		// The bill id is "B9" followed by digits, and the game's order number comes back
		// unchanged.
		assertTrue(cancelled, cancelled.matches("B9\\d+ order-1"));

		BillingClient.setPaidForTest(true);
		sdk.pay(order("gem_100", "order-2"));
		String paid = payResult("onPaySuccess");
		assertTrue(paid, paid.matches("B9\\d+ order-2"));
		// Each pay gets its own bill, even for the same product.
		assertNotEquals(cancelled.split(" ")[0], paid.split(" ")[0]);
		// After success, the same bill and order are reported again as consumed.
		assertEquals(paid, payResult("onPayConsumed"));
		assertEquals("paid", server.billState(paid.split(" ")[0]));
	}

	@Test
	public void pricesReachTheGameInTheCommonForm() throws Exception {
		BillingClient.addProductForTest("gem_500", BillingClient.ProductType.INAPP, "$9.99", "USD");
		// The callbacks fill this map while await polls its size, and each answer is keyed by its
		// callback name through prices::put.
		final Map<String, HashMap<String, String>> prices = new ConcurrentHashMap<String, HashMap<String, String>>();
		// Only the keys matter here. gem_unknown was never registered, so productList ends up
		// holding gem_500 alone.
		HashMap<String, String> productIds = new HashMap<String, String>(Map.of("gem_500", "", "gem_unknown", ""));
		sdk.customAction("getProductPrice", productIds, prices::put);
		// gem_500 is registered only as INAPP, so the subscription query answers flag 1, code 4
		// and an empty productList.
		sdk.customAction("getSUBSProductPrice", new HashMap<String, String>(Map.of("gem_500", "")), prices::put);
		await(() -> prices.size() == 2);
		HashMap<String, String> inApp = prices.get("onGetProductPrice");
		assertEquals("0", inApp.get("flag"));
		JSONArray products = new JSONArray(inApp.get("productList"));
		assertEquals(1, products.length());
		JSONObject product = products.getJSONObject(0);
		assertEquals("gem_500 $9.99 USD", product.getString("productId") + " " + product.getString("price") + " " + product.getString("currencyCode"));
		HashMap<String, String> subs = prices.get("onGetSUBSProductPrice");
		assertEquals("1 4 ", subs.get("flag") + " " + subs.get("code") + " " + subs.get("productList"));
	}

	@Test
	public void ownedPurchasesReachTheGameWhichConsumesThemButNoOthers() throws Exception {
		// In stand-alone mode, the bill and order ids the game set on the order come back as they
		// are, and the game reaches no "B9" bill.
		FennoLorSDK.setSDKStandAlone(true);
		BillingClient.addProductForTest("gem_owned", BillingClient.ProductType.INAPP, "$1.99", "USD");
		BillingClient.setPaidForTest(true);
		OrderParams order = order("gem_owned", "");
		order.setBillId("B-sa-1");
		order.setOrderId("O-sa-1");
		sdk.pay(order);
		assertEquals("B-sa-1 O-sa-1", payResult("onPaySuccess"));
		// The purchase paid above has not been consumed, so it is reported as owned.
		action("checkOwnPurchases", new HashMap<String, String>());
		assertEquals("B-sa-1 O-sa-1", payResult("onPayOwnPurchase"));

		// An order id that no held purchase carries answers onPayConsumeFailed with that id.
		action("consumePurchase", new HashMap<String, String>(Map.of("purchaseOrderId", "order-not-held")));
		assertEquals("order-not-held", new JSONObject(gameGot("onPayConsumeFailed ")).getString("orderid"));
		action("consumePurchase", new HashMap<String, String>(Map.of("purchaseOrderId", "O-sa-1")));
		assertEquals("B-sa-1 O-sa-1", payResult("onPayConsumed"));
	}

	@Test
	public void aGameWhosePayAssetSelectsXsollaPaysThroughXsolla() throws Exception {
		// The pay asset switches XsollaPay on, and the game is started and logged in.
		PayChannelGame game = gameWithPayChannel("XsollaPay");
		game.sdk.pay(order("gem_x", "order-x"));
		// The Xsolla pay screen is started for a result with RC_PAYSTATION, and ending it with
		// RESULT_OK lets the channel decide the outcome.
		payScreenEnds(game, ZLXsollaPay.RC_PAYSTATION);
		// With no paid switch set, the screen's end reports the pay as cancelled.
		String cancelled = payResult("onPayCancelled");
		assertTrue(cancelled, cancelled.matches("B9\\d+ order-x"));

		// The paid switch is the notice URL, so assertPaid can find the bill paid on the server.
		XPayments.setPaidForTest(noticeUrl("xsolla_webhook"));
		game.sdk.pay(order("gem_x", "order-y"));
		payScreenEnds(game, ZLXsollaPay.RC_PAYSTATION);
		assertPaid(payResult("onPaySuccess"), "order-y");
	}

	@Test
	public void aGameWhosePayAssetSelectsHuaweiPaysThroughHuawei() throws Exception {
		PayChannelGame game = gameWithPayChannel("HuaweiPay");
		Iap.setPaidForTest(noticeUrl("huawei_notify"));
		game.sdk.pay(order("gem_h", "order-h"));
		// The Huawei purchase screen is matched by its own request code.
		payScreenEnds(game, ZLHuaWeiPay.REQ_CODE_BUY);
		assertPaid(payResult("onPaySuccess"), "order-h");
	}

	@Test
	public void aGameWhosePayAssetSelectsXiaomiPaysThroughXiaomi() throws Exception {
		PayChannelGame game = gameWithPayChannel("MiPay");
		MiCommplatform.setPaidForTest(true);
		// The Xiaomi channel starts no screen that the test ends, so the result follows the pay
		// directly.
		game.sdk.pay(order("gem_m", "order-m"));
		assertPaid(payResult("onPaySuccess"), "order-m");
	}

	@Test
	public void aPayCheckThatCannotReachTheServerClosesTheProgressDialog() throws Exception {
		// With the server stopped, each check's post fails.
		stopServer();
		for (HttpResponseListener check : new HttpResponseListener[]{new CheckPayOrderResponse(activity, null), new CheckPayReceiptResponse(activity, null)}) {
			FennoLorSDK.showDialogLoading(activity, activity.getResources().getIdentifier("info_msg_paying", "string", activity.getPackageName()));
			// Waits for a showing dialog of exactly Dialog's class, which excludes the tip dialog
			// subclass.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == Dialog.class && ShadowDialog.getLatestDialog().isShowing());
			Dialog progress = ShadowDialog.getLatestDialog();
			HttpUtil.httpPostAsync(config.getString("server_oauth_url"), new Hashtable<String, String>(), check);
			// The failure shows a tip dialog, and by then the progress dialog must be closed. The
			// assert message names the check that left it showing.
			await(() -> ShadowDialog.getLatestDialog() instanceof ZLTipNoTitleDialog);
			assertFalse(check.getClass().getSimpleName(), progress.isShowing());
		}
	}

	/** The pay result is for this order, and its bill is paid on the server. */
	private void assertPaid(String payResult, String orderId) {
		assertTrue(payResult, payResult.matches("B9\\d+ " + orderId));
		assertEquals("paid", server.billState(payResult.split(" ")[0]));
	}

	/** The notice URL the publisher gives a pay platform: the SDK server's. */
	private String noticeUrl(String path) throws Exception {
		return config.getString("server_oauth_url") + "/api/pay/" + path;
	}

	/** The game built with the pay asset switching this channel on, started and logged in as a guest. */
	private PayChannelGame gameWithPayChannel(String channel) throws Exception {
		// Set before the activity is built so that its getAssets serves the new asset during
		// setup. Cleared right after, so later activities use the shipped assets.
		PayChannelGame.assets = assetsWithPayAsset("{\"" + channel + "\": true}");
		// Clearing the init status and the SDKBase singleton makes the new activity initialise
		// again and read the changed pay asset.
		setStatic(FennoLorSDK.class, "mInitStatus", InitStatus.UNINITED);
		setStatic(SDKBase.class, "instance", null);
		PayChannelGame game = Robolectric.buildActivity(PayChannelGame.class).setup().get();
		PayChannelGame.assets = null;
		// Initialisation is asynchronous.
		await(() -> game.sdk.isInit());
		game.sdk.customAction("guestQuickLogin", null, null);
		gameGot("onLoginSuccess ");
		return game;
	}

	/** The channel's pay screen, which the game started for a result, ends with the result it carries. */
	private static void payScreenEnds(Activity game, int requestCode) {
		ShadowActivity shadow = shadowOf(game);
		// peek leaves the started activity in place for the get that follows.
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, screen.requestCode);
		// The result's data is the request intent itself.
		shadow.receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
	}

	/** A fresh start of the game: the SDK's state is static. */
	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The game's shipped assets, with this pay asset. */
	private static AssetManager assetsWithPayAsset(String payAsset) throws Exception {
		File apk = File.createTempFile("payasset", ".apk");
		// The temporary apk is removed when the JVM exits.
		apk.deleteOnExit();
		// The path is relative to the working directory, so the tests must run where 001_com is
		// reachable.
		Path shipped = Paths.get("001_com/src/main/assets");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)); Stream<Path> files = Files.walk(shipped)) {
			// The cast turns the stream's iterator into an Iterable for the loop, and directories
			// are skipped.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Separators are changed to '/', since zip entry names use it on every platform.
				String name = shipped.relativize(file).toString().replace(File.separatorChar, '/');
				zip.putNextEntry(new ZipEntry("assets/" + name));
				// Only the pay asset's bytes are replaced, using the default charset, and every
				// other file is copied as it is.
				zip.write(name.equals(PAY_ASSET) ? payAsset.getBytes() : Files.readAllBytes(file));
			}
		}
		// The constructor and addAssetPath are reached by reflection to get an AssetManager backed
		// by the temporary apk.
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		return assets;
	}

	/** The game built with another pay asset. */
	public static class PayChannelGame extends GameActivity {
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			// Falls back to the activity's own assets when no replacement is set.
			return assets != null ? assets : super.getAssets();
		}
	}
}
