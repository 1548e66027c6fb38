/*
 * Collects a user name and password and checks that neither is empty. After the signature check,
 * it posts them with the extras to the server's bind_account path. onCreate copies the extras into
 * fields, which the network callback reads later. The response goes to an UnBindAccountResponse
 * subclass, which runs the inherited account-change handling only for the user-centre entry and
 * always clears the bind flag and closes the form.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.response.UnBindAccountResponse;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Binds an own account (user name and password) to the account given by the extras openid, token
 * and bindtype. On success the account is saved and reported (REFRESH_ACCOUNTINFO), the user centre
 * page is refreshed when it opened this form (netertype "usercenter_bind"), and the form closes.
 * Closing it sends CLOSE_BIND_PAGE.
 */
public class ZLSDKBindFennolorAccountActivity extends ZLSDKActivity {
	/**
	 * Copied from the starting intent in onCreate and sent unchanged as request parameters.
	 */
	private String openid;
	private String token;
	private String bindtype;
	private String netertype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!setContentLayout("zl_sdk_bind_fennolor_account_layout")) {
			return;
		}
		Intent intent = getIntent();
		openid = intent.getStringExtra("openid");
		token = intent.getStringExtra("token");
		bindtype = intent.getStringExtra("bindtype");
		netertype = intent.getStringExtra("netertype");
		final EditText accountEdit = (EditText) findViewByName("zl_sdk_bind_fennolor_account_account_edit");
		final EditText passwordEdit = (EditText) findViewByName("zl_sdk_bind_fennolor_account_password_edit");
		findViewByName("zl_sdk_bind_fennolor_account_login_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user name is trimmed, so " bob " is sent as "bob", while spaces around
				// the password are kept.
				bindAccount(accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
			}
		});
		findViewByName("zl_sdk_bind_fennolor_account_close_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FennoLorSDK.is_bind_account_flag = false;
				FennoLorSDK.finishActivity(ZLSDKBindFennolorAccountActivity.this);
				if (FennoLorSDK.mListener != null) {
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
				}
			}
		});
	}

	private void bindAccount(final String username, final String password) {
		// The user name is checked first, so with both fields empty only the user-name message
		// shows.
		if (username.isEmpty()) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
			return;
		}
		if (password.isEmpty()) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
			return;
		}
		// The parameters are built inside the callback, so getLocalSignature is read only after
		// checkSignature has reported back.
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				Hashtable<String, String> param = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", FennoLorSDK.getLocalSignature(),
						"openid", openid, "token", token, "username", username, "password", password, "bindtype", bindtype,
						"dev_id", FennoLorSDK.getDeviceId());
				FennoLorSDK.showDialogLoading(ZLSDKBindFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				// Asynchronous post to the configured server URL plus "/account2/bind_account";
				// bindtype is also handed to the response handler.
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_account", param,
						new UnBindAccountResponse(ZLSDKBindFennolorAccountActivity.this, bindtype) {
							@Override
							protected void onAccountChanged(String accountJson) {
								// The inherited handling runs only when the form was opened with
								// "usercenter_bind"; with "bindpage_bind" from the bind screen it
								// is skipped.
								if ("usercenter_bind".equals(netertype)) {
									super.onAccountChanged(accountJson);
								}
								// Runs for either entry point, after any inherited handling.
								FennoLorSDK.is_bind_account_flag = false;
								FennoLorSDK.finishActivity(ZLSDKBindFennolorAccountActivity.this);
							}
						});
			}
		});
	}
}
