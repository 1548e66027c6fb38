package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SDK's own screens. Each screen takes its layout by name with the orientation
 * postfix, as the user centre does, and stays listed until it is destroyed, so that finishAll()
 * can close every SDK screen still open.
 */
public class ZLSDKActivity extends Activity {
	private static final List<Activity> sdkActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkActivities.add(this);
	}

	/**
	 * Shows the named layout for the current orientation. A missing layout finishes the screen
	 * and returns false.
	 */
	protected boolean setContentLayout(String layoutName) {
		int layoutId = FennoLorSDK.getResourceId(layoutName + FennoLorSDK.getLayoutPostfix(), "layout");
		if (layoutId <= 0) {
			finish();
			return false;
		}
		setContentView(layoutId);
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(this);
		return true;
	}

	protected View findViewByName(String idName) {
		return findViewById(FennoLorSDK.getResourceId(idName));
	}

	/**
	 * The third-party logins started from these screens report back here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		sdkActivities.remove(this);
		super.onDestroy();
	}

	/**
	 * Closes every SDK screen still open.
	 */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(sdkActivities)) {
			activity.finish();
		}
		sdkActivities.clear();
	}
}
