package com.evrivel.ue4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.offline.download.DownloadService;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;

import java.util.HashMap;

/**
 * Stand-in for the game engine's activity: hosts the screen recorder and binds the download service
 * as the engine does, and plays the game's part with the channel SDK: it inits the SDK, logs every
 * callback the game receives and forwards its lifecycle and results.
 */
public class GameActivity extends Activity implements SurfaceHolder.Callback, SDKInterface.InitCallBack,
		SDKInterface.LoginCallBack, SDKInterface.PayCallBack, SDKInterface.ExtCallBack {
	private static final String TAG = "GameActivity";
	public static GameActivity _activity;
	public SDKBase sdk;
	public ZLUtility zlUtility;
	public ScreenRecorder screenRecorder;
	public DownloadService.DownloadBinder downloadBinder;

	private final ServiceConnection downloadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadBinder = (DownloadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadBinder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		SurfaceView gameView = new SurfaceView(this);
		gameView.getHolder().addCallback(this);
		setContentView(gameView);
		sdk = SDKBase.getInstance(this);
		sdk.init(this, this, this, this, this);
		zlUtility = new ZLUtility(this);
		screenRecorder = new ScreenRecorder(this);
		bindService(new Intent(this, DownloadService.class), downloadConnection, BIND_AUTO_CREATE);
	}

	/** Called by ScreenRecorderService, which the recorder starts only on RESULT_OK and keeps the consent Intent for. */
	public void OnScreenRecordServiceStart() {
		screenRecorder.OnScreenRecordServiceStart(RESULT_OK, screenRecorder.activityIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		screenRecorder.onActivityResult(requestCode, resultCode, data);
		ZLUtility.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data, null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ZLUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
		sdk.onRequestPermissionsResult(requestCode, permissions, grantResults, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		sdk.onNewIntent(intent, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenRecorder.onActivityResume();
		sdk.onResume(null);
	}

	@Override
	protected void onPause() {
		screenRecorder.onActivityPause();
		sdk.onPause(null);
		super.onPause();
	}

	@Override
	protected void onStop() {
		screenRecorder.onActivityStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unbindService(downloadConnection);
		screenRecorder.OnDestroy();
		sdk.onDestroy(null);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenRecorder.setGameSurface(holder.getSurface());
		screenRecorder.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onInit(HashMap<String, String> result) {
		Log.i(TAG, "onInit " + result);
	}

	@Override
	public void onInitFailed(String msg) {
		Log.i(TAG, "onInitFailed " + msg);
	}

	@Override
	public void onLoginSuccess(String openId, String userId, String token) {
		Log.i(TAG, "onLoginSuccess openId=" + openId + " userId=" + userId + " token=" + token);
	}

	@Override
	public void onLoginFailed(String msg) {
		Log.i(TAG, "onLoginFailed " + msg);
	}

	@Override
	public void onLoginCancelled() {
		Log.i(TAG, "onLoginCancelled");
	}

	@Override
	public void onLogoutSuccess() {
		Log.i(TAG, "onLogoutSuccess");
	}

	@Override
	public void onPaySuccess(String result) {
		Log.i(TAG, "onPaySuccess " + result);
	}

	@Override
	public void onPayFailed(String result) {
		Log.i(TAG, "onPayFailed " + result);
	}

	@Override
	public void onPayCancelled(String result) {
		Log.i(TAG, "onPayCancelled " + result);
	}

	@Override
	public void onPayConsumed(String result) {
		Log.i(TAG, "onPayConsumed " + result);
	}

	@Override
	public void onPayConsumeFailed(String result) {
		Log.i(TAG, "onPayConsumeFailed " + result);
	}

	@Override
	public void onPayOwnPurchase(String result) {
		Log.i(TAG, "onPayOwnPurchase " + result);
	}

	@Override
	public void onExtAction(String action, HashMap<String, String> params) {
		Log.i(TAG, "onExtAction " + action + " " + params);
	}
}
