/*
 * Drives DownloadService through the binder that GameActivity obtains, against a local HTTP
 * server, and checks the engine callbacks and the bytes written. setUp starts the server and makes
 * bindService hand back the created service. It then builds the activity so that the activity
 * holds the binder. Each test calls the binder and waits in waitFor until an expected callback has
 * been recorded. The shadow records the native callbacks in static lists that setUp clears, so
 * each test starts empty. The server's answer depends on the file name and on the switches busy
 * and gone, which stage pauses, lost networks, ignored ranges and error pages.
 */
package com.fennolor.offline.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.evrivel.ue4.GameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Offline downloads as the engine drives them: bind DownloadService and call its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evrivel.ue4", "com.fennolor.offline.download"},
		shadows = DownloadServiceTest.ShadowDownloadService.class)
public class DownloadServiceTest {
	/** The engine's side of the natives: records each callback. */
	@Implements(DownloadService.class)
	public static class ShadowDownloadService extends ShadowService {
		/**
		 * Synchronized because download threads and the test thread both touch them; an entry is
		 * the reason and the URL, or "all " and the overall reason.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		static final List<Float> percents = Collections.synchronizedList(new ArrayList<>());

		@Implementation
		protected void nativeOnDownloadCallBack(String url, String dir, int reason) {
			calls.add(reason + " " + url);
		}

		@Implementation
		protected void nativeOnDownloadProgressBack(String url, String dir, float fraction, float percent) {
			percents.add(percent);
		}

		@Implementation
		protected void nativeOnAllDownloadCallBack(int reason) {
			calls.add("all " + reason);
		}
	}

	// Filled in setUp as 1000 'a' then 1000 'b', so a resume from the wrong offset leaves a file
	// that differs from body.
	private final byte[] body = new byte[2000];
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	/** Set: busy.bin's next ranged request is answered with an error page. */
	private final AtomicBoolean busy = new AtomicBoolean();
	/** Counted down: the network is gone; stall.bin's ranged answer stops halfway, and no request is answered. */
	private final CountDownLatch gone = new CountDownLatch(1);
	private HttpServer server;
	private ServiceController<DownloadService> service;
	private DownloadService.DownloadBinder binder;
	private File dir;

	@Before
	public void setUp() throws Exception {
		Arrays.fill(body, 0, 1000, (byte) 'a');
		Arrays.fill(body, 1000, 2000, (byte) 'b');
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			String path = exchange.getRequestURI().getPath();
			byte[] data = path.equals("/one.bin") ? Arrays.copyOf(body, 1000) : body;
			int from = 0;
			int status = 200;
			if (range != null) {
				ranges.add(range);
				// Strips every non-digit, so an open range such as "bytes=1000-" gives 1000; the
				// server counts on requests having that open-ended form.
				from = Integer.parseInt(range.replaceAll("\\D", ""));
				status = 206;
			}
			if (path.equals("/whole.bin")) {
				// This server ignores the range.
				from = 0;
				status = 200;
			} else if (path.equals("/stall.bin") && (range != null || gone.getCount() == 0)) {
				if (gone.getCount() > 0) {
					// Announces the rest of the file but writes only 1000 bytes, then holds the
					// connection for up to 10 s until gone is counted down, so the transfer stops
					// halfway.
					exchange.sendResponseHeaders(206, data.length - from);
					exchange.getResponseBody().write(data, from, 1000);
					exchange.getResponseBody().flush();
					try {
						gone.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				// Once gone is counted down, the exchange closes with no headers at all, as a lost
				// network would.
				exchange.close();
				return;
			} else if (range != null && path.equals("/busy.bin") && busy.getAndSet(false)) {
				data = "busy".getBytes();
				from = 0;
				status = 503;
			}
			// The length is what is left after from, e.g. 2000 - 1000 = 1000 for "bytes=1000-", or
			// 4 for the "busy" page.
			exchange.sendResponseHeaders(status, data.length - from);
			// A pause or cancel may drop the connection mid-body; the write error is swallowed so
			// the handler ends quietly.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, from, data.length - from);
			} catch (Exception closedEarly) {
			}
		});
		server.start();
		ShadowDownloadService.calls.clear();
		ShadowDownloadService.percents.clear();
		// 1000 free and available blocks; with the 4096-byte blocks the refusal test counts on,
		// that is 4,096,000 bytes free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		service = Robolectric.buildService(DownloadService.class).create();
		// bindService for DownloadService then gets this instance's binder, the same service
		// tearDown destroys.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.get().onBind(null));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The activity receives the connection through the main looper, so the looper is idled
		// before downloadBinder is read.
		shadowOf(Looper.getMainLooper()).idle();
		binder = activity.downloadBinder;
		dir = activity.getExternalFilesDir(null);
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	// Polls up to 400 times at 25 ms, about 10 s, idling the main looper each pass so posted
	// callbacks run; on failure the message lists every recorded call.
	private void waitFor(String call) throws InterruptedException {
		for (int i = 0; i < 400 && !ShadowDownloadService.calls.contains(call); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowDownloadService.calls.toString(), ShadowDownloadService.calls.contains(call));
	}

	// The limit of 1000 keeps the 2000-byte slow.bin in flight, and the loop waits up to 400 × 5
	// ms = 2 s for its first bytes, so callers can pause or cancel mid-download.
	private File startSlowDownload() throws Exception {
		File file = new File(dir, "slow.bin");
		binder.SetDownloadTotalLengthAndLimitSpeed(0, 1000);
		binder.AddDownloadTask(url("slow.bin"), file.getPath(), body.length);
		for (int i = 0; i < 400 && file.length() == 0; i++) {
			Thread.sleep(5);
		}
		return file;
	}

	@Test
	public void downloadsToFileWithProgressAndSuccess() throws Exception {
		File file = new File(dir, "two.bin");
		assertTrue(binder.AddDownloadTask(url("two.bin"), file.getPath(), body.length));
		waitFor("all 0");
		assertEquals(Arrays.asList("0 " + url("two.bin"), "all 0"), ShadowDownloadService.calls);
		assertEquals(100f, ShadowDownloadService.percents.get(ShadowDownloadService.percents.size() - 1), 0.1f);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void twoQueuedDownloadsEndWithAllDone() throws Exception {
		binder.AddDownloadTask(url("one.bin"), new File(dir, "one.bin").getPath(), 1000);
		// A folder as the path: the task writes the URL's file name into it.
		File folder = new File(dir, "packs");
		folder.mkdirs();
		binder.AddDownloadTask(url("two.bin"), folder.getPath(), body.length);
		waitFor("all 0");
		assertEquals(Arrays.asList("0 " + url("one.bin"), "0 " + url("two.bin"), "all 0"), ShadowDownloadService.calls);
		// One third of the bytes, as a fraction, once the first file is done; 100 at the end.
		assertTrue(ShadowDownloadService.percents.toString(), ShadowDownloadService.percents.stream().anyMatch(p -> Math.abs(p - 100f / 3) < 0.1f));
		assertEquals(100f, ShadowDownloadService.percents.get(ShadowDownloadService.percents.size() - 1), 0.1f);
		assertArrayEquals(body, Files.readAllBytes(new File(folder, "two.bin").toPath()));
	}

	@Test
	public void pausedDownloadResumesFromThePartialFile() throws Exception {
		File file = startSlowDownload();
		binder.pauseDownload();
		waitFor("-2 " + url("slow.bin"));
		shadowOf(Looper.getMainLooper()).idle();
		long partial = file.length();
		assertTrue(binder.isDownloadTaskPaused());
		assertTrue(partial > 0 && partial < body.length);

		binder.resumeDownload();
		waitFor("all 0");
		assertEquals(Arrays.asList("-2 " + url("slow.bin"), "-3 " + url("slow.bin"), "0 " + url("slow.bin"), "all 0"),
				ShadowDownloadService.calls);
		// The resumed request starts at exactly the partial length, e.g. "bytes=700-" with 700
		// bytes on disk.
		assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void pausedAsTheNetworkGoesStaysPaused() throws Exception {
		File file = new File(dir, "stall.bin");
		binder.SetDownloadTotalLengthAndLimitSpeed(0, 1000);
		binder.AddDownloadTask(url("stall.bin"), file.getPath(), body.length);
		for (int i = 0; i < 400 && file.length() < 1000; i++) {
			Thread.sleep(5);
		}
		binder.pauseDownload();
		// From here on, stall.bin requests close unanswered, so the pause meets a lost network.
		gone.countDown();
		waitFor("-2 " + url("stall.bin"));
		assertEquals(Arrays.asList("-2 " + url("stall.bin")), ShadowDownloadService.calls);
		assertTrue(binder.isDownloadTaskPaused());
	}

	@Test
	public void resumeAnsweredWithTheWholeFileOrAnErrorStillGivesTheFile() throws Exception {
		// Both start from a partial file: whole.bin's server sends the whole file, busy.bin's first
		// answers with an error page.
		busy.set(true);
		File whole = new File(dir, "whole.bin");
		File busyFile = new File(dir, "busy.bin");
		for (File file : new File[]{whole, busyFile}) {
			Files.write(file.toPath(), Arrays.copyOf(body, 1000));
			binder.AddDownloadTask(url(file.getName()), file.getPath(), body.length);
		}
		waitFor("all 0");
		// whole.bin got a 200 with all 2000 bytes; matching body means they replaced the partial
		// bytes rather than following them, which would give 3000.
		assertArrayEquals(body, Files.readAllBytes(whole.toPath()));
		// busy.bin's first ranged answer was the 4-byte 503 page, yet the file ends equal to body,
		// so that page did not stay in it.
		assertArrayEquals(body, Files.readAllBytes(busyFile.toPath()));
	}

	@Test
	public void cancelStopsAndDeletesTheFile() throws Exception {
		File file = startSlowDownload();
		binder.cancelDownload(true);
		waitFor("all -1");
		assertEquals(Arrays.asList("-4 " + url("slow.bin"), "all -1"), ShadowDownloadService.calls);
		assertFalse(file.exists());
		assertFalse(binder.hasDownloadTask());
	}

	@Test
	public void downloadIsRefusedWithoutTwiceItsSizeFree() throws Exception {
		// 2,048,001 bytes is one more than half of the 4,096,000 free, so twice the size does not
		// fit.
		binder.AddDownloadTask(url("big.bin"), new File(dir, "big.bin").getPath(), 4096L * 1000 / 2 + 1);
		// Checked straight after the call with no waiting, so both callbacks came before
		// AddDownloadTask returned.
		assertEquals(Arrays.asList("-1 " + url("big.bin"), "all -2"), ShadowDownloadService.calls);
		assertTrue(ranges.isEmpty());
		assertFalse(binder.hasDownloadTask());
	}
}
