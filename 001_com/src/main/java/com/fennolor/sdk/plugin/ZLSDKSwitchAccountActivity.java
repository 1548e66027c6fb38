/*
 * Builds the login chooser from AccountSaveInfo, adding each saved account's show name and key to
 * the adapter in stored order, so the current account comes first. A row tap logs in with that key
 * only after FennoLorSDK.checkSignature answers. A row delete drops both the row and the stored
 * account. The guest and third-party buttons start their own login flows, and the close button
 * finishes the screen and reports LOGIN_CANCEL.
 */
package com.fennolor.sdk.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.adapters.ZLSDKSwitchFennolorAccountListAdapter;
import com.fennolor.sdk.util.AccountKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen: the saved accounts (tap logs in with the saved token, the delete icon forgets
 * the account), guest login, and the third-party logins the server does not hide. Closing it
 * cancels the login.
 */
public class ZLSDKSwitchAccountActivity extends ZLSDKActivity {
	private ZLSDKSwitchFennolorAccountListAdapter accountListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout cannot be set, setup ends here and no views are looked up.
		if (!setContentLayout("zl_sdk_switch_account_layout")) {
			return;
		}
		// Names and keys are filled in the same order, so position i in both lists is the same
		// account.
		List<String> accountNames = new ArrayList<String>();
		List<Object> accountKeys = new ArrayList<Object>();
		for (AccountKey accountKey : FennoLorSDK.getAccountInfo().getAccountKeys()) {
			// getShowName reads and parses the whole stored account list again for each key.
			accountNames.add(FennoLorSDK.getAccountInfo().getShowName(accountKey));
			accountKeys.add(accountKey);
		}
		accountListAdapter = new ZLSDKSwitchFennolorAccountListAdapter(this, accountNames, accountKeys);
		accountListAdapter.setItemClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemClickListener() {
			@Override
			public void itemClick(final Object accountKey) {
				ZLLog.getInstance().d("switch account login " + accountKey);
				// The login runs only once checkSignature answers; the adapter hands the key back
				// as Object, hence the cast.
				FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						FennoLorSDK.loginWithSaveAccount((AccountKey) accountKey);
					}
				});
			}
		});
		accountListAdapter.setItemDeleteClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemDeleteClickListener() {
			@Override
			public void itemDeleteClick(int position, Object accountKey) {
				// The row is removed by position and the stored account by key; a key that is no
				// longer stored leaves storage unchanged.
				accountListAdapter.deleteAccountData(position);
				FennoLorSDK.getAccountInfo().removeAccountType((AccountKey) accountKey);
			}
		});
		((ListView) findViewByName("zl_sdk_switch_account_user_list")).setAdapter(accountListAdapter);

		findViewByName("zl_sdk_switch_account_sign_guest").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FennoLorSDK.guestQuickLogin(FennoLorSDK.getCurContext());
			}
		});
		setThirdLoginButton("zl_sdk_switch_account_sign_facebook", ThirdSDKUtils.PLATFORM_FB);
		setThirdLoginButton("zl_sdk_switch_account_sign_google", ThirdSDKUtils.PLATFORM_GP);
		setThirdLoginButton("zl_sdk_switch_account_sign_google_game", ThirdSDKUtils.PLATFORM_GPG);
		findViewByName("zl_sdk_switch_account_close_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen is finished before the cancel is reported, and without a listener
				// nobody is told.
				FennoLorSDK.finishActivity(ZLSDKSwitchAccountActivity.this);
				if (FennoLorSDK.mListener != null) {
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_CANCEL, "");
				}
			}
		});
	}

	/**
	 * A hidden platform's button is gone and gets no click listener.
	 */
	private void setThirdLoginButton(String idName, final String platform) {
		View button = findViewByName(idName);
		if (ZLUIConfig.getInstance().isHidePlatform(this, platform)) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A login from this screen logs in; it is not the user centre's bind.
				FennoLorSDK.is_bind_account_flag = false;
				ThirdSDKUtils.thirdLogin(ZLSDKSwitchAccountActivity.this, platform);
			}
		});
	}

	/**
	 * Forgets a saved account and drops it from the list shown.
	 */
	public void removeAccount(AccountKey accountKey) {
		// Removes by key rather than by position, so callers that do not know the row can use it.
		accountListAdapter.deleteAccountData(accountKey);
		FennoLorSDK.getAccountInfo().removeAccountType(accountKey);
	}
}
