package com.evrivel.ue4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fennolor.offline.download.DownloadService;

/** Stand-in for the game engine's activity: hosts the screen recorder and binds the download service as the engine does. */
public class GameActivity extends Activity implements SurfaceHolder.Callback {
	public static GameActivity _activity;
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenRecorder.onActivityResume();
	}

	@Override
	protected void onPause() {
		screenRecorder.onActivityPause();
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
}
