/*
 * Shows the bind choices for the account that is current when the screen opens. onCreate reads
 * that account's user id and token once and captures them in the click listeners. The Facebook and
 * Google buttons pass them to ZLUserCenterWebActivity.bindThirdPlatform. The own-account button
 * passes them as extras to ZLSDKBindFennolorAccountActivity.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;

/**
 * The bind screen of the logged-in account: Facebook and Google bind through a third-party login,
 * as the user centre's bindAccount does, and the own account opens its bind form. Closing it sends
 * CLOSE_BIND_PAGE.
 */
public class ZLSDKBindAccountActivity extends ZLSDKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the layout is missing, setContentLayout has already finished the screen, so the
		// view lookups below are skipped.
		if (!setContentLayout("zl_sdk_bind_account_layout")) {
			return;
		}
		AccountKey curAccount = FennoLorSDK.getAccountInfo().getCurAccount();
		final String openid = curAccount.getUserId();
		final String token = FennoLorSDK.getAccountInfo().getToken(curAccount);
		setThirdBindButton("zl_sdk_bind_account_facebook", ThirdSDKUtils.PLATFORM_FB, openid, token);
		setThirdBindButton("zl_sdk_bind_account_google", ThirdSDKUtils.PLATFORM_GP, openid, token);
		findViewByName("zl_sdk_bind_account_fennolor").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the form opens; the form clears it again on close or on a successful
				// bind.
				FennoLorSDK.is_bind_account_flag = true;
				Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
				intent.putExtra("openid", openid);
				intent.putExtra("bindtype", "zalmemex");
				intent.putExtra("token", token);
				// Because this is not "usercenter_bind", the form skips the inherited
				// onAccountChanged handling after a successful bind.
				intent.putExtra("netertype", "bindpage_bind");
				startActivity(intent);
			}
		});
		findViewByName("zl_sdk_bind_account_close_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FennoLorSDK.is_bind_account_flag = false;
				FennoLorSDK.finishActivity(ZLSDKBindAccountActivity.this);
				if (FennoLorSDK.mListener != null) {
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
				}
			}
		});
	}

	private void setThirdBindButton(String idName, final String platform, final String openid, final String token) {
		findViewByName(idName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is the host, so the third-party login's results arrive in the
				// onActivityResult inherited from ZLSDKActivity, which forwards them to
				// ZLThirdParty.
				ZLUserCenterWebActivity.bindThirdPlatform(ZLSDKBindAccountActivity.this, platform, openid, token);
			}
		});
	}
}
