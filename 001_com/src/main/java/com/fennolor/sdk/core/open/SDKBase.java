/*
 * Keeps one channel instance, created by reflection from the config's class name. init stores the
 * game's activity, callbacks and the three config maps, then calls initImpl. Public entry points
 * pass straight to the *Impl methods, while the lifecycle forwards only run the completion
 * callback, so a channel overrides those it needs. The protected helpers turn channel results into
 * calls on the stored callbacks: most skip a missing callback, payFailed falls back to the ext
 * callback, and the other pay helpers need a pay callback given to init.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.KeyEvent;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.LogStep;

import java.util.HashMap;
import java.util.Map;

/**
 * The API the game calls. The game gets the channel SDK named by the channel config, inits it with
 * its activity and callbacks, then logs in, pays and runs custom actions; it forwards its
 * lifecycle and results. The channel implements the *Impl methods and answers through the helpers
 * below, which call the game's callbacks.
 */
public abstract class SDKBase {
	/**
	 * One per process: the first getInstance creates it, and later calls return it whatever
	 * context they pass.
	 */
	private static SDKBase instance;

	private Activity mActivity;
	private Map<String, Param> mInitConfig;
	private Map<String, Param> mLoginConfig;
	private Map<String, Param> mPayConfig;
	/**
	 * Set only by onInit on the success flag and never reset here.
	 */
	private boolean mIsInit = false;
	private SDKInterface.InitCallBack mInitCallBack;
	private SDKInterface.LoginCallBack mLoginCallBack;
	private SDKInterface.PayCallBack mPayCallBack;
	private SDKInterface.ExtCallBack mExtCallBack;
	/**
	 * The same object for the whole life of the instance; the channel fills token and userId, and
	 * loginSucceed reads them.
	 */
	private final Account mAccount = new Account();

	/**
	 * The current player's account as the game sees it.
	 */
	public static class Account {
		private String token;
		private String userId;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	/**
	 * The channel SDK whose class the channel config names under "channelClass".
	 */
	public static synchronized SDKBase getInstance(Context context) {
		if (instance == null) {
			try {
				// The asset is read only on the first call, or again after a failed one.
				String channelClass = ConfigReader.loadConfig(context).getString("channelClass");
				// The named class must extend SDKBase and have a no-argument constructor. Any
				// failure, including a missing "channelClass", becomes IllegalStateException and
				// leaves instance null, so the next call tries again.
				instance = (SDKBase) Class.forName(channelClass).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("no channel SDK in " + ConfigReader.CONFIG_FILE, e);
			}
		}
		return instance;
	}

	/**
	 * Fields and config maps are set before initImpl, so the channel can use getActivity and the
	 * config getters inside it and may report through onInit at once.
	 */
	public void init(Activity activity, SDKInterface.InitCallBack initCallBack, SDKInterface.LoginCallBack loginCallBack,
			SDKInterface.PayCallBack payCallBack, SDKInterface.ExtCallBack extCallBack) {
		mActivity = activity;
		mInitCallBack = initCallBack;
		mLoginCallBack = loginCallBack;
		mPayCallBack = payCallBack;
		mExtCallBack = extCallBack;
		// If getting or reading the config throws, initImpl is not reached, but the activity and
		// callbacks stay stored.
		ConfigReader reader = getConfigReader();
		mInitConfig = reader.getInitParams();
		mLoginConfig = reader.getLoginParams();
		mPayConfig = reader.getPayParams();
		initImpl();
	}

	public void login() {
		doLoginImpl();
	}

	public void logout() {
		doLogoutImpl();
	}

	public void pay(OrderParams orderParams) {
		doPayImpl(orderParams);
	}

	/**
	 * The base answers the channel's name and version; anything else gets "".
	 */
	public String customAction(String action, HashMap<String, String> params, SDKInterface.CustomActionCallBack callBack) {
		// The constant comes first, so a null action falls through to "" instead of throwing; the
		// callback is not used by the base.
		if ("getChannelName".equals(action)) {
			return getChannelName();
		} else if ("getVersion".equals(action)) {
			return getVersion();
		}
		return "";
	}

	/**
	 * Returns false, leaving the key unconsumed, after the completion callback has run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
	}

	public void onPause(SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
	}

	public void onResume(SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
	}

	public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
	}

	public void onDestroy(SDKInterface.CompleteCallBack callBack) {
		complete(callBack);
	}

	/**
	 * Shared by every lifecycle forward; a null callback is allowed and simply skipped.
	 */
	private static void complete(SDKInterface.CompleteCallBack callBack) {
		if (callBack != null) {
			callBack.onComplete();
		}
	}

	public abstract int getChannelId();

	public abstract String getChannelName();

	public abstract String getChannelAppid();

	public abstract String getPayInfo(String payType);

	protected abstract String getVersion();

	protected abstract ConfigReader getConfigReader();

	protected abstract void initImpl();

	protected abstract void doLoginImpl();

	protected abstract void doLogoutImpl();

	protected abstract void doPayImpl(OrderParams orderParams);

	public Activity getActivity() {
		return mActivity;
	}

	public Map<String, Param> getInitConfig() {
		return mInitConfig;
	}

	public Map<String, Param> getLoginConfig() {
		return mLoginConfig;
	}

	public Map<String, Param> getPayConfig() {
		return mPayConfig;
	}

	public String getAppid() {
		return getChannelAppid();
	}

	public Account getAccount() {
		return mAccount;
	}

	public boolean isInit() {
		return mIsInit;
	}

	/**
	 * Reports an init result; the flag INIT_SUCCESS marks the SDK as inited.
	 */
	protected void onInit(HashMap<String, String> result) {
		// The code is compared as decimal text with the "flag" entry; the game's callback is
		// called whatever the flag is.
		if (String.valueOf(ZLSDKStatusCode.INIT_SUCCESS.getCode()).equals(result.get("flag"))) {
			mIsInit = true;
		}
		if (mInitCallBack != null) {
			mInitCallBack.onInit(result);
		}
	}

	protected void initFailed(String msg) {
		if (mInitCallBack != null) {
			mInitCallBack.onInitFailed(msg);
		}
	}

	protected void loginSucceed(String openId) {
		if (mLoginCallBack != null) {
			// openId comes from the channel, userId and token from the shared Account, which the
			// channel must fill before this call.
			mLoginCallBack.onLoginSuccess(openId, mAccount.getUserId(), mAccount.getToken());
		}
	}

	protected void loginFailed(String msg) {
		if (mLoginCallBack != null) {
			mLoginCallBack.onLoginFailed(msg);
		}
	}

	protected void loginCancelled() {
		if (mLoginCallBack != null) {
			mLoginCallBack.onLoginCancelled();
		}
	}

	protected void logoutSucceed() {
		if (mLoginCallBack != null) {
			mLoginCallBack.onLogoutSuccess();
		}
	}

	/**
	 * Lets a channel check for a pay callback before using the pay helpers that do not check it
	 * themselves.
	 */
	protected boolean hasPayCallBack() {
		return mPayCallBack != null;
	}

	protected void paySucceed(String result) {
		// Calls the pay callback with no null check, so init must have received one.
		mPayCallBack.onPaySuccess(result);
	}

	/**
	 * Without a pay callback the failure goes out as the ext action "onPay" with flag "-1", as the
	 * channel's other pay results do.
	 */
	protected void payFailed(String result) {
		if (mPayCallBack != null) {
			mPayCallBack.onPayFailed(result);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("flag", "-1");
			params.put("msg", result);
			extCallBackAction("onPay", params);
		}
	}

	protected void payCancelled(String result) {
		mPayCallBack.onPayCancelled(result);
	}

	protected void payConsumed(String result) {
		mPayCallBack.onPayConsumed(result);
	}

	protected void payConsumeFailed(String result) {
		mPayCallBack.onPayConsumeFailed(result);
	}

	protected void payOwnPurchase(String result) {
		mPayCallBack.onPayOwnPurchase(result);
	}

	/**
	 * Dropped silently when no ext callback was given to init.
	 */
	protected void extCallBackAction(String action, HashMap<String, String> params) {
		if (mExtCallBack != null) {
			mExtCallBack.onExtAction(action, params);
		}
	}

	/**
	 * Reads the GPU's renderer name off the main thread through a small offscreen GL context and
	 * logs it.
	 */
	public static void getGpuTypeAsync(Activity activity) {
		// Starts a new thread on each call; the renderer name is only logged, never returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gpu = "";
				try {
					EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
					// The version outputs are not read; the arrays only fill the signature.
					EGL14.eglInitialize(display, new int[1], 0, new int[1], 0);
					EGLConfig[] configs = new EGLConfig[1];
					// Asks for at most one config that can render OpenGL ES 2.0, and configs[0] is
					// the one used.
					EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
					EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
					// A 1x1 pbuffer gives the context a current surface without any window.
					EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
					EGL14.eglMakeCurrent(display, surface, surface, context);
					// GL_RENDERER can only be read with a current context, which is why the setup
					// above comes first.
					gpu = GLES20.glGetString(GLES20.GL_RENDERER);
					// Unbinds, then destroys the surface and context before terminating the
					// display.
					EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
					EGL14.eglDestroySurface(display, surface);
					EGL14.eglDestroyContext(display, context);
					EGL14.eglTerminate(display);
				} catch (Throwable e) {
					// Any Throwable is logged and gpu stays "", which is still logged below.
					ZLLog.getInstance().d("getGpuTypeAsync " + e);
				}
				// Logged at INFO, so a log level above INFO drops this record.
				ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_GPU, "{gpu=" + gpu + "}");
			}
		}).start();
	}
}
