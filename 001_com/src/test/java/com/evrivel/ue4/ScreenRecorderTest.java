package com.evrivel.ue4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Screen recording as the engine drives it: GameActivity's recorder, OnRecord, consent and the service. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evrivel.ue4", "com.fennolor.offline.download"},
		shadows = ScreenRecorderTest.ShadowScreenRecorder.class)
public class ScreenRecorderTest {
	/** The engine's side of the natives: records each callback. */
	@Implements(ScreenRecorder.class)
	public static class ShadowScreenRecorder {
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void nativeOnStartRecord(int ret) {
			calls.add("start " + ret);
		}

		@Implementation
		protected void nativeOnStopRecord(int ret) {
			calls.add("stop " + ret);
		}

		@Implementation
		protected void nativeSetRecordRet(int ret) {
			calls.add("ret " + ret);
		}
	}

	@Test
	public void recordingGoesFromOnRecordThroughConsentAndServiceToTheRecorder() throws Exception {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = game.get();
		ScreenRecorder recorder = activity.screenRecorder;
		ShadowScreenRecorder.calls.clear();
		shadowOf(activity).clearStartedServices();

		recorder.OnRecord("clip", 1, 0, 1, 0, 0, 30);
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertSame(recorder.GetScreenRecordIntent(), consent.intent);

		// The user agrees: the recorder starts its foreground service.
		shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(ScreenRecorderService.class.getName(), started.getComponent().getClassName());

		// The system creates it; it goes foreground and hands the consent on through GameActivity.
		ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class, started).create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotEquals(0, notification.getSmallIcon().getResId());
		assertEquals(GameActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// On a device the consent data carries the projection: the recorder reports 1, RecordInternal captures
		// the game's own audio and PixelCopies of the game surface into MP4 and reports start 0; OnStop then
		// ends its threads and ReleaseAll closes the muxer. Robolectric has no projection service, so the
		// recorder reports failure, releases (stop 0) and stops the service.
		assertEquals(Arrays.asList("stop 0", "ret 2"), ShadowScreenRecorder.calls);
		assertEquals(started.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());

		// Stopped and saved: the game pausing stops it; saving moves the file into DCIM and scans it.
		// The muxer wrote nothing here, so the test puts the recorded bytes where it writes them.
		game.pause();
		byte[] recorded = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
		Files.write(Paths.get(recorder.GetCurrentMP4Path()), recorded);
		recorder.OnSaveFile(true);
		recorder.ScanFolderToPhoto();
		String album = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ScreenRecorder";
		assertArrayEquals(recorded, Files.readAllBytes(Paths.get(album, "clip.mp4")));
		assertEquals(new HashSet<>(Arrays.asList(recorder.GetCurrentMP4Path(), album + File.separator + "clip.mp4", album)),
				ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void pausingBeforeTheGamesFirstFrameEndsTheRecording() throws Exception {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = game.get();
		ScreenRecorder recorder = activity.screenRecorder;

		// Game-buffer mode with no size given: the recorder waits for the game's first frame.
		recorder.OnRecord("clip", 2, 0, 1, 0, 0, 30);
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(ScreenRecorderService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		// Robolectric has no projection, so the recorder is started as the projection's arrival starts it.
		ShadowScreenRecorder.calls.clear();
		assertEquals(true, recorder.RecordInternal());

		// The game goes to the background before it pushes a frame: the recording ends and is released.
		game.pause();
		long deadline = System.currentTimeMillis() + 5000;
		while (recorder.IsRunning() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ScreenRecorder.RecorderStates.READY, recorder.CurState);
		assertEquals(Arrays.asList("start 0", "stop 0"), ShadowScreenRecorder.calls);
	}
}
