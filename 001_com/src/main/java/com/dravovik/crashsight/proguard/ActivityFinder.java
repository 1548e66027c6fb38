/*
 * Finds the game's current Activity by reflecting into the engine class selected by gameType:
 * Cocos2dxActivity, UnityPlayer, or one of the two GameActivity packages. The result is held in a
 * weak reference and reused until it is collected. When no game type is set, every engine is
 * probed, but only on the first such lookup.
 */
package com.dravovik.crashsight.proguard;

import android.app.Activity;
import android.util.Log;

import com.dravovik.crashsight.CrashSightStrategy;

import java.lang.ref.WeakReference;

public final class ActivityFinder {
	private static WeakReference<Activity> cachedActivity;
	private static boolean fallbackTried;
	private static int gameType;

	public static Activity getActivity() {
		Activity activity = null;
		// Probing happens only when nothing is cached or the cached activity has been collected; a
		// live cached activity is returned directly.
		if (cachedActivity == null || cachedActivity.get() == null) {
			switch (gameType) {
			case 1:
				activity = getCocosActivity();
				break;
			case 2:
				activity = getUnityActivity();
				break;
			case 3:
				Log.w("[CrashSight]", "trying :" + "com.evrivel.ue4.GameActivity");
				activity = getUe4Activity();
				break;
			case 4:
				Log.w("[CrashSight]", "trying :" + "com.evrivel.unreal.GameActivity");
				activity = getUnrealActivity();
				break;
			default:
				Log.w("[CrashSight]", "Game type has not been set.");
				// Probe every known engine only once.
				if (!fallbackTried) {
					// The probe order is ue4, unreal, UnityPlayer, then Cocos2dxActivity, and it
					// stops at the first non-null result. After this single pass, later calls with
					// no game type just return whatever is cached, which may be null.
					fallbackTried = true;
					Log.w("[CrashSight]", "Trying :" + "com.evrivel.ue4.GameActivity");
					activity = getUe4Activity();
					if (activity == null) {
						Log.w("[CrashSight]", "Trying :" + "com.evrivel.unreal.GameActivity");
						activity = getUnrealActivity();
						if (activity == null) {
							Log.w("[CrashSight]", "Trying :" + "com.unity3d.player.UnityPlayer");
							activity = getUnityActivity();
							if (activity == null) {
								Log.w("[CrashSight]", "Trying :" + "org.cocos2dx.lib.Cocos2dxActivity");
								activity = getCocosActivity();
							}
						}
					}
				}
				break;
			}
			// Only a found activity is cached, so for a set game type a failed lookup is retried
			// on every call.
			if (activity != null) {
				cachedActivity = new WeakReference(activity);
			}
		}
		if (cachedActivity != null) {
			return cachedActivity.get();
		}
		return null;
	}

	/**
	 * Values other than 1 to 4 send lookups down the one-time probing path.
	 */
	public static void setGameType(int type) {
		gameType = type;
	}

	private static Activity getUnityActivity() {
		try {
			Object value = CrashSightStrategy.reflectionHelper.getStaticField("com.unity3d.player.UnityPlayer", "currentActivity",
					null);
			// The field is accepted only if it holds an Activity. Any exception from the
			// reflection lookup is logged and gives null.
			if ((value != null) && ((value instanceof Activity))) {
				return (Activity) value;
			}
		} catch (Exception e) {
			Log.w("[CrashSight]", "Failed to get activity of Unity.");
		}
		return null;
	}

	private static Activity getCocosActivity() {
		try {
			Object value = CrashSightStrategy.reflectionHelper.invokeStaticMethod("org.cocos2dx.lib.Cocos2dxActivity", "getContext",
					null, new Class[0]);
			if ((value != null) && ((value instanceof Activity))) {
				return (Activity) value;
			}
		} catch (Exception e) {
			Log.w("[CrashSight]", "Failed to get activity of Cocos.");
		}
		return null;
	}

	private static Activity getUe4Activity() {
		try {
			Object value = CrashSightStrategy.reflectionHelper.invokeStaticMethod("com.evrivel.ue4.GameActivity", "Get", null,
					new Class[0]);
			if ((value != null) && ((value instanceof Activity))) {
				return (Activity) value;
			}
		} catch (Exception e) {
			Log.w("[CrashSight]", "Failed to get activity of Unreal.");
		}
		return null;
	}

	private static Activity getUnrealActivity() {
		try {
			Object value = CrashSightStrategy.reflectionHelper.invokeStaticMethod("com.evrivel.unreal.GameActivity", "Get", null,
					new Class[0]);
			if ((value != null) && ((value instanceof Activity))) {
				return (Activity) value;
			}
		} catch (Exception e) {
			Log.w("[CrashSight]", "Failed to get activity of Unreal.");
		}
		return null;
	}
}
