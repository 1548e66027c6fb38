package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.pay.ZLXsollaPay;
import com.fennolor.sdk.plugin.floatView.ZLTipNoTitleDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pay as FennolorAboardSDK calls it: doPayImpl (pay, or paysa stand-alone) and the actions
 * getProductPrice, getSUBSProductPrice, checkOwnPurchases and consumePurchase.
 */
public class PayTest extends SDKTestSupport {
	private final List<String> payResults = new CopyOnWriteArrayList<String>();
	private final ZLPayCallbackListener payListener = (code, billId, orderId) -> payResults.add(code + " " + billId + " " + orderId);

	@After
	public void unpaid() {
		BillingClient.setPaidForTest(false);
		FennoLorSDK.setSDKStandAlone(false);
		ZLPayFactory.setPayType(PayType.GOOGLE);
	}

	private void login() {
		FennoLorSDK.guestQuickLogin(activity);
		awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS);
	}

	/** As doPayImpl: product, order number, price, "1", server id, notify URL, role, ext, old purchase token. */
	private void pay(String productId, String orderNum) {
		FennoLorSDK.pay(activity, productId, orderNum, "499", "1", "7", "http://127.0.0.1/notify", "role1",
				"{\"NotifyUrl\":\"http://127.0.0.1/notify\"}", "", payListener);
	}

	/** "billId orderId" of the first pay result of this code. */
	private String awaitPay(ZLSDKStatusCode code) {
		final String[] found = new String[1];
		await(() -> {
			for (String entry : payResults) {
				if (entry.startsWith(code + " ")) {
					found[0] = entry.substring(code.toString().length() + 1);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void payGetsABillAndEndsCancelledOrPaidCheckedAndConsumed() {
		login();
		BillingClient.addProductForTest("gem_100", BillingClient.ProductType.INAPP, "$4.99", "USD");
		pay("gem_100", "order-1");
		String cancelled = awaitPay(ZLSDKStatusCode.PAY_CANCEL);
		assertTrue(cancelled, cancelled.matches("B9\\d+ order-1"));

		BillingClient.setPaidForTest(true);
		pay("gem_100", "order-2");
		String paid = awaitPay(ZLSDKStatusCode.PAY_SUCCESS);
		assertTrue(paid, paid.matches("B9\\d+ order-2") && !paid.equals(cancelled));
		assertEquals(paid, awaitPay(ZLSDKStatusCode.PAY_CONSUME_SUCCESS));
	}

	@Test
	public void payWithoutLoginShowsTheError() {
		pay("gem_100", "order-3");
		await(() -> ShadowDialog.getLatestDialog() instanceof ZLTipNoTitleDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView content = dialog.findViewById(activity.getResources().getIdentifier("zl_tip_dialog_content", "id", activity.getPackageName()));
		assertEquals(FennoLorSDK.getResourceString("error_pay_nouser"), content.getText().toString());
		assertTrue(payResults.isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pricesComeInTheCommonForm() throws Exception {
		BillingClient.addProductForTest("gem_500", BillingClient.ProductType.INAPP, "$9.99", "USD");
		final Map<String, String>[] prices = new Map[2];
		FennoLorSDK.getProductPrice(activity, Arrays.asList("gem_500", "gem_unknown"), m -> prices[0] = m);
		FennoLorSDK.getSUBSProductPrice(activity, Arrays.asList("gem_500"), m -> prices[1] = m);
		await(() -> prices[0] != null && prices[1] != null);
		assertEquals("0", prices[0].get("flag"));
		JSONArray products = new JSONArray(prices[0].get("productList"));
		assertEquals(1, products.length());
		JSONObject product = products.getJSONObject(0);
		assertEquals("gem_500 $9.99 USD", product.getString("productId") + " " + product.getString("price") + " " + product.getString("currencyCode"));
		assertEquals("1 4 ", prices[1].get("flag") + " " + prices[1].get("code") + " " + prices[1].get("productList"));
	}

	@Test
	public void ownedPurchasesReachTheGameWhichConsumesThem() {
		FennoLorSDK.setSDKStandAlone(true);
		BillingClient.addProductForTest("gem_owned", BillingClient.ProductType.INAPP, "$1.99", "USD");
		BillingClient.setPaidForTest(true);
		FennoLorSDK.paysa(activity, "gem_owned", "B-sa-1", "O-sa-1", false, "", payListener);
		assertEquals("B-sa-1 O-sa-1", awaitPay(ZLSDKStatusCode.PAY_SUCCESS));
		FennoLorSDK.queryGooglePayPurchases(activity);
		assertEquals("B-sa-1 O-sa-1", awaitPay(ZLSDKStatusCode.PAY_OWN_PURCHASE));
		FennoLorSDK.consumePurchaseStandAlone(activity, "O-sa-1");
		assertEquals("B-sa-1 O-sa-1", awaitPay(ZLSDKStatusCode.PAY_CONSUME_SUCCESS));
	}

	@Test
	public void consumingAnOrderNotHeldFails() {
		FennoLorSDK.mPayListener = payListener;
		FennoLorSDK.consumePurchaseStandAlone(activity, "order-not-held");
		assertEquals(" order-not-held", awaitPay(ZLSDKStatusCode.PAY_CONSUME_FAIL));
	}

	@Test
	public void theXsollaAssetSelectsXsolla() throws Exception {
		File apk = File.createTempFile("xsolla", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/fennolor/third_platform_support.json"));
			zip.write("{\"XsollaPay\": true}".getBytes());
		}
		XsollaGame.assets = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(XsollaGame.assets, apk.getPath());
		Activity xsolla = Robolectric.buildActivity(XsollaGame.class).setup().get();
		initSDK(config.getString("appKey"));
		XsollaGame.assets = null;
		awaitReceived(ZLSDKStatusCode.INIT_SUCCESS);
		login();

		pay("gem_x", "order-x");
		await(() -> shadowOf(xsolla).peekNextStartedActivityForResult() != null);
		assertEquals(ZLXsollaPay.RC_PAYSTATION, shadowOf(xsolla).getNextStartedActivityForResult().requestCode);
		FennoLorSDK.handleActivityResult(ZLXsollaPay.RC_PAYSTATION, Activity.RESULT_CANCELED, null);
		String cancelled = awaitPay(ZLSDKStatusCode.PAY_CANCEL);
		assertTrue(cancelled, cancelled.matches("B9\\d+ order-x"));
	}

	/** A game whose pay asset selects Xsolla. */
	public static class XsollaGame extends Activity {
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets != null ? assets : super.getAssets();
		}
	}
}
