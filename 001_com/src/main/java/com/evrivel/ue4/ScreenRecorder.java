/*
 * Records an MP4 with one video track and one AAC audio track, using MediaCodec encoders whose
 * output goes through a single MediaMuxer. OnRecord asks the user for screen-capture consent.
 * After onActivityResult starts ScreenRecorderService and OnScreenRecordServiceStart obtains a
 * MediaProjection, RecordInternal switches to RUNNING and starts the audio and video workers.
 * Video comes either from PixelCopy reads of GameSurface drawn onto the encoder's input surface,
 * or from frames handed in through PushVideoBuffer (RGB ints) or PushVideoBuffer_Bytes (YUV
 * bytes); audio comes from playback capture or PushAudioBuffer. StartMuxer opens the file only
 * after both encoders report an output format, holding early video output until then. OnStop only
 * raises a pending-stop flag; every worker is counted in RunningThreadCount, and when the last one
 * ends, ReleaseAll frees everything on the UI thread and returns to READY, with results reported
 * through the native callbacks.
 */
package com.evrivel.ue4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseLongArray;
import android.view.PixelCopy;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ScreenRecorder 
{
	/**
	 * Host activity, used for the app context, package info, system services, the consent activity
	 * and posting ReleaseAll to the UI thread.
	 */
	private GameActivity Activity;

	/// Private data area
	private static final int REQUEST_MEDIA_PROJECTION = 201;
	/**
	 * Consent intent built by RequestMediaProjection and returned by GetScreenRecordIntent.
	 */
	public Intent screenCaptureIntent;
	/**
	 * Result data from the consent activity, kept by onActivityResult and later handed to
	 * getMediaProjection.
	 */
	public Intent activityIntent;
	private MediaProjection mMediaProjection = null;
	private MediaProjectionManager mMediaProjectionManager = null;
	/**
	 * Finished PixelCopy requests, passed from the PixelCopy callback to the copy thread; null
	 * until the first fullscreen session.
	 */
	private LinkedBlockingQueue<PixelCopyListenerWithInfo> mPixelCopyRequestList;

	/**
	 * Size of GameSurface, which is the source size in mode 1; updated by setSurfaceSize.
	 */
	private int SurfaceWidth = 1080;
	private int SurfaceHeight = 1920;
	/**
	 * Size of pushed frames for modes 2 and 3; a value of 0 or below means unknown and makes
	 * InitVideoEncoder wait.
	 */
	private int SourceBufferWidth = 0;
	private int SourceBufferHeight = 0;

	/**
	 * Clip rectangle as fractions of the source frame, full frame by default; set by
	 * SetClippingRectNormed.
	 */
	private double ClippingRectNormed_Left = 0.0;
	private double ClippingRectNormed_Right = 1.0;
	private double ClippingRectNormed_Top = 0.0;
	private double ClippingRectNormed_Bottom = 1.0;

	/**
	 * Clipped source size computed by RefreshTargetSize.
	 */
	private int TargetWidth = SurfaceWidth;
	private int TargetHeight = SurfaceHeight;

	/**
	 * Upper bounds on the encoded size, set by SetRecordize.
	 */
	private int DesiredWidth = 3840;
	private int DesiredHeight = 3840;

	/**
	 * Size actually handed to the encoder: the smaller of target and desired on each axis, then
	 * fitted by CheckCapabilities.
	 */
	private int RealTargetWidth = TargetWidth;
	private int RealTargetHeight = TargetHeight;

	/**
	 * Multiplier on the computed bitrate, set by SetPictureQuality.
	 */
	private double BitRateScaler = 1.0;


	private String SaveFilePathInternal = ""; //Android/data/包名/files/ScreenRecorder/filename.mp4
	private String SaveFilePathExternal = ""; //DCIM/ScreenRecorder/filename.mp4

	/**
	 * CurState moves from NONE to READY once a projection is obtained, to RUNNING in
	 * RecordInternal, and back to READY in ReleaseAll; PAUSE and STOP are not assigned in this
	 * class.
	 */
	public enum RecorderStates
	{
		NONE, READY, RUNNING, PAUSE, STOP
	}

	public RecorderStates CurState = RecorderStates.NONE; //当前的状态

	/**
	 * OnRecord overwrites it and CheckCapabilities may clamp it; frame periods throughout are
	 * 1000/FPS ms.
	 */
	private int FPS = 30; //帧率(frames per second)

	private boolean bNeedFlip = false;
	private int CopySurfacePixelFormat = 0; // 参考 Bitmap.Config,默认ARGB_8888。 0: ARGB_8888 1: ARGB_4444 2: ARGB_4444 3:RGBA_F16 4: RGB_565 5: ALPHA_8
	private String VideoEncoderFormat = "video/avc";
	/**
	 * -1 keeps the detected color format; a value of 0 or more forces that format in the
	 * fullscreen path.
	 */
	private int overrideColorFormat = -1;

	private boolean bNeedTransRGBAToARGB = false;
	/**
	 * Retries left and the delay between getMediaProjection attempts after a SecurityException;
	 * the handler is set by OnScreenRecordServiceStart and cleared after a success or a null
	 * result.
	 */
	private int tryGetMediaProjectionCount = 0;
	private Handler tryGetMediaProjectionHandler = null;
	private int tryGetMediaProjectionDelay = 1000;
	
	/**
	 * ByteBufferSize is the AudioRecord buffer actually used, at least the platform minimum; reads
	 * still use DesiredByteBufferSize.
	 */
	int ByteBufferSize = 2048; //缓冲区大小
	int DesiredByteBufferSize = 2048; //缓冲区大小
	/**
	 * Gate for the audio loops and the RGB wait loop; OnReleaseAudioRecord clears it.
	 */
	boolean bRecordAudio = false; //是否开启录音
	int AndroidAudioRecordMode = 0; //采集模式 1录屏 0游戏内

	private static final int RECORDER_SAMPLERATE = 44100;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private AudioRecord mAudioRecord; //音频采集对象
	private MediaCodec mAudioEncoder; //音频编码对象

	private MediaCodec mVideoEncoder; //视频编码对象
	private Surface encoderSurface; // 传递数据 surface到videoEncoder
	/**
	 * Unbounded queue; PushAudioBuffer trims it to MAX_AUDIO_FRAME_NUM, but the system-capture
	 * reader does not.
	 */
	private LinkedBlockingQueue<byte[]> audioReadQueue = new LinkedBlockingQueue<byte[]>(); //音频Buff队列

	private SparseLongArray mFramesUsCache = new SparseLongArray(2); // 帧时长缓存，键-1存放上一次的时间戳

	/**
	 * 44100 * 16 * 1 = 705600, used as the AAC bit rate.
	 */
	private int mChannelsSampleRate = RECORDER_SAMPLERATE * 16 * 1;

	/**
	 * RGB frames for the game-buffer RGB path; the YUV path uses the byte queue below.
	 */
	private LinkedBlockingQueue<int[]> videoReadQueue = new LinkedBlockingQueue<int[]>();
	private LinkedBlockingQueue<byte[]> videoReadQueue_Bytes = new LinkedBlockingQueue<byte[]>(); //YUV
	/**
	 * Pushes drop the oldest entries once these counts are reached.
	 */
	int MAX_VIDEO_FRAME_NUM = 10; //最大缓存帧数目
	int MAX_AUDIO_FRAME_NUM = 30; //最大缓存帧数目
	private int StartFrameCount = 0; //用于跳过开头的空帧
	
	int AndroidSRMode = 1; //录屏模式 1系统全屏 2/3 ue
	int VideoRecordMode = 1; //录屏模式 0RGB 1YUV
	
	/**
	 * Session token copied into each PixelCopy request; a mismatch when the copy finishes discards
	 * the result.
	 */
	int RecordToken = 0;

	/**
	 * Pool of bitmaps for PixelCopy; null outside a fullscreen session.
	 */
	private LinkedBlockingQueue<Bitmap> mPixelCopyRequestBitmapCache = null;
	private int mPixelCopyRequestBitmapCacheCount = 3;
	/**
	 * Millisecond clock truncated to int; 0 means no copy has been requested yet.
	 */
	private int lastRequestTimeMs = 0;
	
	private int DebugFillIndex = 1;
	private int[] DebugFillColor = {0x0000F00F, 0x0000F008, 0x0000F0F0, 0x0000F080, 0x0000FF00, 0x0000F800};

	/**
	 * Output format reported by each encoder; StartMuxer needs both.
	 */
	private MediaFormat mVideoFormat = null;
	private MediaFormat mAudioFormat = null;
	private int mVideoTrackIndex = -1;
	private int mAudioTrackIndex = -1;
	/**
	 * First non-zero timestamp of each track, subtracted from later ones; 0 means not yet set.
	 */
	private long mVideoPtsOffset = 0;
	private long mAudioPtsOffset = 0;
	/**
	 * Video outputs waiting for the muxer, held as two queues that are filled and drained in
	 * pairs.
	 */
	private LinkedBlockingQueue<Integer> mPendingVideoEncoderBufferIndices = new LinkedBlockingQueue<Integer>();
	private LinkedBlockingQueue<MediaCodec.BufferInfo> mPendingVideoEncoderBufferInfos = new LinkedBlockingQueue<MediaCodec.BufferInfo>();

	/**
	 * Set once an END_OF_STREAM input has been queued to the audio or video encoder; reset by
	 * RecordInternal and ReleaseAll.
	 */
	private boolean bLastFrameAudioPushed;
	private boolean bLastFrameVideoPushed;
	/**
	 * Pending-stop flag, set by PendingStop and cleared by ReleaseAll.
	 */
	private boolean bTryingToStop = false;
	/**
	 * Number of live worker tasks; reaching 0 schedules ReleaseAll.
	 */
	private int RunningThreadCount = 0;
	/**
	 * Raised by any failed setup step; RecordInternal reads it after all setup is done.
	 */
	boolean bInitializeFailed = false;
	boolean bVideoEncodeFirstFrameSended = false;

	/**
	 * System.nanoTime taken at YUV encoder setup, the base for that path's input timestamps.
	 */
	private long startTimestamp = -1;
	/**
	 * True from the moment StartMuxer starts the muxer until OnReleaseMuxer.
	 */
	private boolean mMuxerStart = false;

	private MediaMuxer mMuxer;
	
	//函数区域


	private void CheckCapabilities() {
		// Fits FPS and RealTargetWidth/Height to what the created encoder supports. If either side
		// changed, both shrink by the smaller ratio to keep the aspect. Example: a portrait
		// 1440x2560 target, with widths up to 1920 and heights up to 1088, clamps to 1088 and
		// 1920. The ratios are 0.7556 and 0.75, so 0.75 gives 1080x1920, and the last step keeps
		// sides that are multiples of 8.
		MediaCodecInfo codecInfo = mVideoEncoder.getCodecInfo();
		MediaCodecInfo.CodecCapabilities caps =
				codecInfo.getCapabilitiesForType(VideoEncoderFormat);
		MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder RefreshTargetSize check capabilities: FPS Range: " + videoCaps.getSupportedFrameRates() + ", desired=" + FPS);
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder RefreshTargetSize check capabilities: Widths Range: " + videoCaps.getSupportedWidths() + ", desired=" + RealTargetWidth);
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder RefreshTargetSize check capabilities: Heights Range: " + videoCaps.getSupportedHeights() + ", desired=" + RealTargetHeight);
		// clamp returns FPS unchanged when it lies inside the supported range, otherwise the
		// nearest bound.
		FPS = videoCaps.getSupportedFrameRates().clamp(FPS);

		// Some HW encoders use vertical video size on horizontal screen
		int maxWidth = 0;
		int maxHeight = 0;
		// A landscape target clamps its width against the supported widths; a portrait target
		// clamps its width against the supported heights and its height against the supported
		// widths.
		if (RealTargetWidth > RealTargetHeight)
		{
			maxWidth = videoCaps.getSupportedWidths().clamp(RealTargetWidth);
			maxHeight = videoCaps.getSupportedHeights().clamp(RealTargetHeight);
		}else
		{
			maxWidth = videoCaps.getSupportedHeights().clamp(RealTargetWidth);
			maxHeight = videoCaps.getSupportedWidths().clamp(RealTargetHeight);
		}

		// Scaling both sides by the smaller ratio keeps each side within its clamp and preserves
		// the aspect ratio, up to int truncation.
		if (maxHeight != RealTargetHeight || maxWidth != RealTargetWidth) {
			float s1 = (float) maxWidth / RealTargetWidth;
			float s2 = (float) maxHeight / RealTargetHeight;
			float s = Math.min(s1, s2);
			RealTargetWidth = (int) (RealTargetWidth * s);
			RealTargetHeight = (int) (RealTargetHeight * s);
			Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder RefreshTargetSize resize to: " + RealTargetWidth + "x" + RealTargetHeight);
		}

		// Integer division rounds each side down to a multiple of 8, e.g. 1085 becomes 135*8 =
		// 1080.
		RealTargetWidth = RealTargetWidth / 8 * 8;
		RealTargetHeight = RealTargetHeight / 8 * 8;
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder RefreshTargetSize resize to (8x): " + RealTargetWidth + "x" + RealTargetHeight);
	}

	private void DebugFillBitmap(int[] bitmapBuffer, int height, int width)
	{
		int colorIndex = DebugFillIndex;
		DebugFillIndex++;
		for (int i=height/4; i<height/2; i++)
		{
			for (int j=width/4; j<width/2; j++)
			{
				bitmapBuffer[i*width+j] = (0xF << (colorIndex%23)) - 0x01000000;
			}
		}
	}
	
	/**
	 * Maps the SetCopySurfacePixelFormat index to the Bitmap.Config used for the PixelCopy pool: 0
	 * gives ARGB_8888, 1 and 2 give ARGB_4444, 3 gives RGBA_F16, 4 gives RGB_565 and 5 gives
	 * ALPHA_8; any other value falls back to ARGB_4444.
	 */
	private Config GetCopySurfacePixelFormat()
	{
		if (CopySurfacePixelFormat==0) return Config.ARGB_8888;
		if (CopySurfacePixelFormat==1) return Config.ARGB_4444;
		if (CopySurfacePixelFormat==2) return Config.ARGB_4444;
		if (CopySurfacePixelFormat==3) return Config.RGBA_F16;
		if (CopySurfacePixelFormat==4) return Config.RGB_565;
		if (CopySurfacePixelFormat==5) return Config.ALPHA_8;

		return Config.ARGB_4444;
	} 
	
	/**
	 * Creates the AAC encoder and its thread only when running below Android Q or when
	 * InitAudioRecord produced an AudioRecord; otherwise mAudioFormat stays null and StartMuxer
	 * keeps waiting for both formats. A failed setup raises bInitializeFailed, which
	 * RecordInternal turns into a pending stop. The task is counted before the thread starts, so
	 * RunningThreadCount cannot reach zero in between.
	 */
	private void InitAudioEncoder() //音频编码器初始化
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] try InitAudioEncoder " + mAudioRecord);
		
		if (IsBelowQ() || mAudioRecord != null)
		{
			if (PrepareAudioEncoder() == false)
			{
				bInitializeFailed = true;
				return;
			} 
			RunningTaskBegin("StartAudioEncoder"); //在RunningThreadCount==0时触发ReleaseAll
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					StartAudioEncoder();
				}
			}).start();
		}
	}

	/**
	 * Chooses the audio source by AndroidAudioRecordMode. Mode 1 captures playback through the
	 * MediaProjection on a reader thread that fills audioReadQueue. Any other value only enables
	 * bRecordAudio and starts a thread that idles until stop, since samples then arrive through
	 * PushAudioBuffer. It must run before InitAudioEncoder, which checks whether mAudioRecord was
	 * created.
	 */
	private void InitAudioRecord() //音频采集器初始化
	{
		if (AndroidAudioRecordMode==1) //录音模式1允许采集外部
		{
			PrepareAudioRecord_FromSystem();
			//prepare log task
			RunningTaskBegin("StartAudioRecord_FromSystem"); //在RunningThreadCount==0时触发ReleaseAll
			new Thread(new Runnable() {
				@Override
				public void run() {
					StartAudioRecord_FromSystem();
				}
			}).start();
		}else
		{
			PrepareAudioRecord_FromGameBuffer();
			RunningTaskBegin("StartAudioRecord_FromGameBuffer"); //在RunningThreadCount==0时触发ReleaseAll
			new Thread(new Runnable() {
				@Override
				public void run() {
					StartAudioRecord_FromGameBuffer();
				}
			}).start();
		}
	}

	/**
	 * Starts the video side for the mode saved by OnRecord. Modes 2 and 3 encode pushed frames
	 * (RGB ints when VideoRecordMode is 0, YUV bytes otherwise); mode 1 copies GameSurface. When
	 * no pushed frame has given a size yet, a counted thread waits for one, because the encoder
	 * size comes from SourceBufferWidth/Height through RefreshTargetSize. Any other mode only logs
	 * and creates no video encoder.
	 */
	private void InitVideoEncoder() //视频编码器初始化
	{

		// Advancing the token makes any PixelCopy result still queued from an earlier session fail
		// the token check in the copy thread.
		RecordToken++;
		if (AndroidSRMode==2 || AndroidSRMode==3) //ue
		{
			if (SourceBufferWidth<=0 || SourceBufferHeight<=0)
			{
				RunningTaskBegin("WaitingFirstVideoBuffer"); //在RunningThreadCount==0时触发ReleaseAll
				new Thread(new Runnable() {
					@Override
					public void run() {
						// No timeout: this waits until a pushed frame reports a size or recording stops.
						while(IsRunningAndNotPendingStop() && (SourceBufferWidth<=0 || SourceBufferHeight<=0))
						{
							// At 30 FPS this sleeps 1000/30/10 = 3 ms per check; a pending stop or
							// a size reported by a push ends the wait.
							SystemClock.sleep(1000/FPS/10);
						}
						// The wait task ends before the encoder is prepared; the RGB path then
						// begins its own fill task, while the YUV path is driven by codec
						// callbacks and adds no task.
						RunningTaskEnd("WaitingFirstVideoBuffer");
						if (!IsRunningAndNotPendingStop())
						{
							return;
						}
						if (VideoRecordMode==0)
						{
							PrepareGameScreenVideoEncoder();
						}else
						{
							PrepareGameScreenVideoEncoder_UseYUV();
						}
					}
				}).start();
			}else
			{
				if (VideoRecordMode==0)
				{
					PrepareGameScreenVideoEncoder();
				}else
				{
					PrepareGameScreenVideoEncoder_UseYUV();
				}
			}
		}else if(AndroidSRMode==1) // 全屏
		{
			PrepareFullScreenVideoEncoder();
		}else
		{
			Log.d(LOGTAG, "[ScreenRecord] InitVideoEncoder Failed, AndroidSRMode=" + AndroidSRMode);
		}
	}

	private boolean IsAPILevel34()
	{
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
	}

	private boolean IsBelowQ()
	{
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.Q;
	}

	/**
	 * Treats a frame as empty when the four consecutive pixels starting at the centre are all 0.
	 * For 1080x1920 the first index is 540 + 960*1080 = 1,037,340, so the array must reach that
	 * index plus 3.
	 */
	private boolean IsVideoBufferEmpty(int[] bitmapBuffer, int width, int height)
	{
		if ((bitmapBuffer[width/2+height/2*width] == 0 && 
			bitmapBuffer[width/2+height/2*width + 1] == 0 &&
			bitmapBuffer[width/2+height/2*width + 2] == 0 &&
			bitmapBuffer[width/2+height/2*width + 3] == 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both folders get the same base name so OnSaveFile can move one file onto the other; the time
	 * uses the 24-hour clock, so names differ across the day.
	 */
	private String MakeFileNameByTime(String fileNamePrefix, String fileNameSuffix, String optFileName, boolean IstoInternal) 
	{
		Context context = Activity.getApplicationContext();
		
		String ParentPath = "";
		if (IstoInternal)
		{
			// The working file lives in the app folder from getExternalFilesDir; MediaMuxer writes
			// there, and OnSaveFile later moves the file out.
			ParentPath = context.getExternalFilesDir(null).getPath() + java.io.File.separator + "ScreenRecorder"; //临时路径
		}else
		{
			// Final location under the shared DCIM folder, the destination used by OnSaveFile and
			// ScanFolderToPhoto.
			ParentPath = Environment.getExternalStorageDirectory().getPath() + java.io.File.separator + Environment.DIRECTORY_DCIM + java.io.File.separator + "ScreenRecorder"; //最终路径
		}
		
		File ParentPathFile = new File(ParentPath);
		if (!ParentPathFile.isDirectory())
		{
			// mkdirs also creates any missing parent folders.
			ParentPathFile.mkdirs();
		}

		String FileName;
		// A non-empty caller name is used as is and the suffix is still appended, so "clip"
		// becomes ScreenRecorder/clip.mp4 in both folders; null or empty falls back to the prefix
		// plus the local time.
		if (optFileName != null && optFileName.length()!=0) 
		{
			FileName = optFileName;
		}else 
		{
			Date currentTime = Calendar.getInstance().getTime();
			FileName = fileNamePrefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentTime);
		}

		Log.d(LOGTAG, "[ScreenRecord] MakeFileNameByTime " + ParentPath + " SDKVersion " + Build.VERSION.SDK_INT);
		return  ParentPath + File.separator + FileName + fileNameSuffix;
	}

	
	/**
	 * Runs the fullscreen capture as two counted threads. The request thread paces PixelCopy reads
	 * of the clipped GameSurface into a small pool of target-size bitmaps. Each finished copy is
	 * queued by its listener, and the copy thread draws it onto encoderSurface and returns the
	 * bitmap to the pool. Both loops end once a stop is pending, and the pool size caps how many
	 * copies can be in flight.
	 */
	private void NewThreadToRequestSurfaceBitmap(String TaskName)
	{
		RunningTaskBegin(TaskName+"_request"); //在RunningThreadCount==0时触发ReleaseAll
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder createBitmap");
				Config pixelFormat= GetCopySurfacePixelFormat();
				Rect SurfaceRect = new Rect(0, 0, SurfaceWidth, SurfaceHeight);
				Rect targetRect = new Rect(0, 0, RealTargetWidth, RealTargetHeight);
				// Clip rectangle in surface pixels, e.g. a 1080x1920 surface with Left 0.25, Right
				// 0.75, Top 0 and Bottom 1 gives (270, 0, 810, 1920).
				Rect ClippingRect = new Rect(
						(int) (SurfaceWidth * ClippingRectNormed_Left),
						(int) (SurfaceHeight * ClippingRectNormed_Top),
						(int) (SurfaceWidth * ClippingRectNormed_Right),
						(int) (SurfaceHeight * ClippingRectNormed_Bottom));
				try
				{
					//创建缓冲bitmap
					mPixelCopyRequestBitmapCache = new LinkedBlockingQueue<>();
					for (int i=0; i<mPixelCopyRequestBitmapCacheCount; i++)
					{
						mPixelCopyRequestBitmapCache.offer(Bitmap.createBitmap(RealTargetWidth, RealTargetHeight, pixelFormat)); //缓存图片
					}
					
					while (IsRunningAndNotPendingStop())
					{
						if (lastRequestTimeMs==0)
						{
							Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder lastRequestTimeMs: " + lastRequestTimeMs);
						}else
						{
							// Frame pacing: at 30 FPS needFrame is 33 ms, so a request made 20 ms
							// after the previous one first sleeps 13 ms.
							int needFrame = 1000/FPS;
							int curMs = (int) System.currentTimeMillis();
							int deltaMs = curMs-lastRequestTimeMs;
							if (deltaMs < needFrame)
							{
								SystemClock.sleep(needFrame-deltaMs); //等足够时间再进行下一帧的copy
							}
						}
						lastRequestTimeMs = (int) System.currentTimeMillis();
						// poll does not wait: when every pooled bitmap is still out with PixelCopy
						// or the copy thread, it returns null and this frame is skipped.
						Bitmap videoBitmap = mPixelCopyRequestBitmapCache.poll(); //从缓冲获取一个bitmap，不使用创建新的bitmap
						if (videoBitmap != null)
						{
							PixelCopyListenerWithInfo pixelCopyListenerWithInfo = new PixelCopyListenerWithInfo(RecordToken, videoBitmap, targetRect);
							// The listener carries the current RecordToken and the bitmap;
							// PixelCopy calls it on GameHandler, which setGameSurface creates.
							PixelCopy.request(GameSurface, ClippingRect, videoBitmap, pixelCopyListenerWithInfo, GameHandler); //主roi，srcrect
						}else
						{
							Log.d("ScreenRecordTag", "(GameBackbuffer)PrepareFullScreenVideoEncoder PixelCopy.request cannot get bitmap from cache: maybe too much request is awaiting.");
						}
					}
				}catch(IllegalArgumentException e)
				{
					e.printStackTrace();
					Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder new thread failed " + e);	
				}
				finally {
					RunningTaskEnd(TaskName+"_request"); //如果task结束导致RunningThreadCount==0时触发ReleaseAll
				}
			}
		}).start();
		
		// The list is created after the request thread starts; the listener checks for null, so a
		// copy finishing before this point is not queued.
		mPixelCopyRequestList = new LinkedBlockingQueue<PixelCopyListenerWithInfo>();
		//prepare copy task
		RunningTaskBegin(TaskName+"_copy"); //在RunningThreadCount==0时触发ReleaseAll
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					// poll returns at once when nothing is queued, so this loop re-checks the stop
					// flag continuously instead of blocking.
					while (IsRunningAndNotPendingStop())
					{
						try
						{
							PixelCopyListenerWithInfo pixelCopyListenerWithInfo = mPixelCopyRequestList.poll();
							if (pixelCopyListenerWithInfo == null)
							{
								continue;
							}
							try
							{
								// Results stamped with an older RecordToken are discarded, but
								// their bitmap still goes back to the pool in finally.
								if (pixelCopyListenerWithInfo.listenerRecordToken != RecordToken)
								{
									Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder onPixelCopyFinished token unmatch:" 
											+ pixelCopyListenerWithInfo.listenerRecordToken + "!=" + RecordToken);
								} else if (pixelCopyListenerWithInfo.copyResult == PixelCopy.SUCCESS && IsRunningAndNotPendingStop())
								{
									try {
										// lockCanvas(null) locks the whole input surface, and
										// posting the canvas hands one frame to the encoder;
										// source and destination use the same rect because the
										// bitmap already has the encoder size.
										Canvas canvas = encoderSurface.lockCanvas(null);
										canvas.drawBitmap(pixelCopyListenerWithInfo.bitmap, pixelCopyListenerWithInfo.targetRect,
												pixelCopyListenerWithInfo.targetRect, null);
										encoderSurface.unlockCanvasAndPost(canvas);
									}catch (Exception e)
									{
										Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder lock failed. ");
										e.printStackTrace();
									}
								}else
								{
									Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder onPixelCopyFinished result failed:"
											+ pixelCopyListenerWithInfo.copyResult
											+ ", or stopped:"
											+ IsRunningAndNotPendingStop());
								}
							}catch (Exception e)
							{
								Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder onPixelCopyFinished exception for lock&copy " + e);
								e.printStackTrace();
							}finally {
								// The bitmap goes back on every path, including failures; after
								// ReleaseAll sets the pool to null, it is simply dropped.
								if (mPixelCopyRequestBitmapCache!=null)
								{
									mPixelCopyRequestBitmapCache.offer(pixelCopyListenerWithInfo.bitmap); // 归还bitmap
								}
							}
						} catch (Exception e)
						{
							Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder onPixelCopyFinished exception for loop: " + e);
							e.printStackTrace();
						}
					}
				} finally
				{
					RunningTaskEnd(TaskName+"_copy");
				}
			}
		}).start();
	}
	
	/**
	 * Also clears bRecordAudio, which ends the audio loops that test it. stop() throws
	 * IllegalStateException when the record or encoder was never started, so the catch lets
	 * release() still run. Leftover chunks are cleared so the next session starts with an empty
	 * queue.
	 */
	private void OnReleaseAudioRecord() //音频Release
	{
		if (null != mAudioRecord) 
		{
			bRecordAudio = false; //停止录音
			
			try 
			{
				mAudioRecord.stop(); //停止录音
			}
			catch (IllegalStateException e) 
			{ 
				Log.d("ScreenRecordTag", "[ScreenRecord] mAudioRecord.stop() exception: " + e	);
			}
			mAudioRecord.release();
			mAudioRecord = null;
		}
		
		if (mAudioEncoder != null)
		{
			try 
			{
				mAudioEncoder.stop();
			}
			catch (IllegalStateException e) 
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] mAudioEncoder.stop() exception: " + e	);
			}
			mAudioEncoder.release();
			mAudioEncoder =  null;
		}
		
		Log.d("ScreenRecordTag", "[ScreenRecord] ReleaseAll audioReadQueue");
		audioReadQueue.clear(); //清理音频流队列
	}

	/**
	 * needCallNative reports muxer shutdown problems as bits: 1 when stop() threw and 2 when
	 * release() threw, so 3 means both and 0 a clean close. It is sent to nativeOnStopRecord even
	 * when no muxer was created.
	 */
	private void OnReleaseMuxer()
	{
		int needCallNative = 0;
		if (mMuxer != null) {
			try {
				mMuxer.stop();
			} catch (IllegalStateException e)
			{
				needCallNative += 1;
				Log.d("ScreenRecordTag", "[ScreenRecord] Stop exception");
				e.printStackTrace();
			}
			try {
				mMuxer.release();
			} catch (IllegalStateException e)
			{
				needCallNative += 2;
				Log.d("ScreenRecordTag", "[ScreenRecord] Release exception");
				e.printStackTrace();
			}
			mMuxer = null;
		}
		if (mMuxerStart)
		{
			mMuxerStart = false;
		}

		// Clearing formats, track indices and PTS offsets lets StartMuxer and the timestamp
		// rebasing in writeSampleData start afresh next session; pending video indices belong to
		// the released encoder and are dropped.
		mAudioFormat = null;
		mVideoFormat = null;
		mAudioTrackIndex = -1;
		mVideoTrackIndex = -1;
		mVideoPtsOffset = 0L;
		mAudioPtsOffset = 0L;

		mPendingVideoEncoderBufferIndices.clear();
		mPendingVideoEncoderBufferInfos.clear();

		Log.d("ScreenRecordTag", "[ScreenRecord] nativeOnStopRecord " + needCallNative);
		nativeOnStopRecord(needCallNative);
	}

	/**
	 * Stops and releases the video encoder and its input surface. Setting the source size to -1
	 * makes the next push-mode session wait in InitVideoEncoder until a new frame reports its
	 * size. Nothing happens when no encoder was created.
	 */
	private void OnReleaseVideoRecord() //视频Release
	{
		if (mVideoEncoder != null)
		{
			try 
			{
				mVideoEncoder.stop();
			}
			catch (IllegalStateException e) 
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] mVideoEncoder.stop() exception: " + e	);
			}
			mVideoEncoder.release();
			mVideoEncoder =  null;
			if (encoderSurface != null)
			{
				encoderSurface.release();
			}
			encoderSurface = null;
			bVideoEncodeFirstFrameSended = false;
			SourceBufferWidth = -1;
			SourceBufferHeight = -1;
		}
	}

	/**
	 * Stopping is cooperative. The flag makes IsRunningAndNotPendingStop false, so producer loops
	 * end and encoders get END_OF_STREAM, while CurState stays RUNNING. Samples are still written
	 * until the last counted thread ends and ReleaseAll runs.
	 */
	private void PendingStop()
	{
		bTryingToStop = true; // cache+delay finish, wait last frame to quit.
	}
	
	/**
	 * Configures AAC-LC mono at 44100 Hz, with mChannelsSampleRate as the bit rate. Returns false
	 * when creation or configuration fails.
	 */
	private boolean PrepareAudioEncoder()
	{		
		MediaFormat mediaFormat =  MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
				RECORDER_SAMPLERATE, 1);
		mediaFormat.setString(MediaFormat.KEY_MIME,
				MediaFormat.MIMETYPE_AUDIO_AAC);
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,0);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mChannelsSampleRate);

		String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
		try
		{
			mAudioEncoder = MediaCodec.createEncoderByType(mime);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// 配置为编码器
		try
		{
			mAudioEncoder.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (MediaCodec.CodecException e) {
			e.printStackTrace();
			return false;
		}

		// Started here so the encoder thread can dequeue input as soon as it runs.
		mAudioEncoder.start();
		return true;
	}
	
	/**
	 * In this mode samples reach audioReadQueue through PushAudioBuffer, so only the gate flag is
	 * needed.
	 */
	private void PrepareAudioRecord_FromGameBuffer() {
		bRecordAudio = true;
	}
	
	/**
	 * Builds a playback-capture AudioRecord from the MediaProjection and starts it. It returns
	 * early without setting bInitializeFailed when the projection is missing or a record already
	 * exists; an exception, or a record that is not initialized on Q and later, sets the flag.
	 * Below Q no record is created but bRecordAudio is still set, so the reader thread produces
	 * silence instead.
	 */
	private void PrepareAudioRecord_FromSystem()
	{
		if (mMediaProjection == null)
		{
			Log.d(LOGTAG, "[ScreenRecord] Error : InitAudioRecord mMediaProjection is nil.");
			return;
		}
		
		if (mAudioRecord!=null)
		{
			Log.d(LOGTAG, "[ScreenRecord] Error : mAudioRecord already init.");
			return;
		}
		
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = Activity.getPackageManager().getPackageInfo(Activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		try
		{
			int minBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
			// The buffer is at least the platform minimum: if getMinBufferSize returned 3528,
			// ByteBufferSize becomes max(2048, 3528) = 3528.
			ByteBufferSize = Math.max(DesiredByteBufferSize, minBufferSize);
			Log.d(LOGTAG, "[ScreenRecord] PrepareAudioRecord ByteBufferSize=" + ByteBufferSize + ",minBufferSize=" + minBufferSize);

			// From Q on, the capture config takes media, game and unknown usages, limited to this
			// app's uid, as 16-bit mono at 44100 Hz to match the RECORDER_* constants and the AAC
			// format.
			if (IsBelowQ())
			{
				Log.d(LOGTAG, "[ScreenRecord] PrepareAudioRecord Version(<Q):" + Build.VERSION.SDK_INT);
				mAudioRecord = null;
			} else
			{
				// 针对minSdkVersion 29+
				AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection)
						.addMatchingUsage(AudioAttributes.USAGE_MEDIA)
						.addMatchingUsage(AudioAttributes.USAGE_GAME)
						.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
						.addMatchingUid(packageInfo.applicationInfo.uid)
						.build();

				AudioFormat audioFormatForBuilder = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setSampleRate(RECORDER_SAMPLERATE)
						.setChannelMask(AudioFormat.CHANNEL_IN_MONO)
						.build();

				mAudioRecord = new AudioRecord.Builder().setAudioFormat(audioFormatForBuilder)
						.setBufferSizeInBytes(ByteBufferSize)
						.setAudioPlaybackCaptureConfig(config)
						.build();
			}
		}
		catch(Exception e)
		{
			Log.d(LOGTAG, "[ScreenRecord] PrepareAudioRecord_FromSystem error: " + e);
			e.printStackTrace();
			mAudioRecord = null;
			bInitializeFailed = true;
			return;
		}

		// On Q and later, an AudioRecord that did not reach STATE_INITIALIZED fails the session;
		// below Q a null record is expected.
		if (mAudioRecord != null && AudioRecord.STATE_INITIALIZED == mAudioRecord.getState())
		{
			mAudioRecord.startRecording();	// 开始录制
		}
		else if (!IsBelowQ())
		{
			Log.d(LOGTAG, "[ScreenRecord] PrepareAudioRecord_FromSystem error: (AudioRecord.STATE_INITIALIZED != mAudioRecord.getState())");
			mAudioRecord = null;
			bInitializeFailed = true;
			return;
		}

		bRecordAudio = true; //创建成功代表可以开始录音
	}

	/**
	 * Sets up encoding for mode 1, where frames arrive through an input surface. If no encoder
	 * lists VideoEncoderFormat, it falls back to a video MIME type some encoder lists, and fails
	 * only when there is none. The encoder runs in asynchronous callback mode: output goes to
	 * muxerVideo, and the format change feeds StartMuxer. On success the PixelCopy threads start.
	 */
	private void PrepareFullScreenVideoEncoder()
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder videoFormat = " + VideoEncoderFormat);
		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		MediaCodecInfo[] allCodecs = mediaCodecList.getCodecInfos();
		Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder mediaCodecList Arrays:" + Arrays.toString(allCodecs));
		boolean bVideoFound = false;
		String bestVideoFormat = "";
		for (MediaCodecInfo mediaCodecInfo : allCodecs)
		{
			if (mediaCodecInfo.isEncoder())
			{
				for (String type : mediaCodecInfo.getSupportedTypes())
				{
					Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder mediaCodecList supports:" + type);
					if (type.equalsIgnoreCase(VideoEncoderFormat))
					{
						bVideoFound = true;
					}

					if (type.startsWith("video"))
					{
						// Overwritten on each match, so the fallback is the last video type in
						// codec-list order.
						bestVideoFormat = type;
					}
				}
			}
		}
		if (!bVideoFound)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder videoFormat did not found! " + VideoEncoderFormat);
			if (bestVideoFormat.isEmpty())
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder videoFormat no fallback found!");
				bInitializeFailed = true;
				return;
			}else
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder videoFormat fallback found!" + bestVideoFormat);
				VideoEncoderFormat = bestVideoFormat;
			}
		}else
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder videoFormat found! " + VideoEncoderFormat);
		}

		try
		{
			// CheckCapabilities reads this encoder's limits, so it must follow creation and come
			// before the MediaFormat is built from RealTargetWidth/Height.
			mVideoEncoder = MediaCodec.createEncoderByType(VideoEncoderFormat);
			CheckCapabilities();
		} catch (IOException e)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] MediaCodec.createEncoderByType failed");
			e.printStackTrace();
			bInitializeFailed = true;
			return;
		}
		MediaCodecInfo codecInfo = mVideoEncoder.getCodecInfo();
		MediaCodecInfo.CodecCapabilities caps =
				codecInfo.getCapabilitiesForType(VideoEncoderFormat);
		MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
		MediaCodecInfo.EncoderCapabilities encoderCaps = caps.getEncoderCapabilities();
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder Cap: "
				+ mVideoEncoder.getName() + ", " + codecInfo.getName()
				+ ": [bitrateRange=" + videoCaps.getBitrateRange()
				+ ", heightAlignment=" + videoCaps.getHeightAlignment()
				+ ", widthAlignment=" + videoCaps.getWidthAlignment()
				+ ", supportedWidths=" + videoCaps.getSupportedWidths()
				+ ", supportedHeights=" + videoCaps.getSupportedHeights()
				+ ", supportedFrameRates=" + videoCaps.getSupportedFrameRates()
				+ ", Color formats=" + Arrays.toString((caps.colorFormats))
				+ ", Profile levels=" + Arrays.toString((caps.profileLevels))
				+ ", QualityRange=" + encoderCaps.getQualityRange()
				+ ", ComplexityRange=" + encoderCaps.getComplexityRange()
				+ "]");

		// Bitrate = pixels * FPS * 0.26 * BitRateScaler. For 1080x1920 at 30 FPS with scaler 1.0,
		// that is 2073600*30*0.26 = 16,174,080 bps, then clamped into the encoder's bitrate range.
		final double videoQuality = 0.26;
		final double bitRate = RealTargetWidth * RealTargetHeight * FPS * videoQuality * BitRateScaler;
		int clamped = videoCaps.getBitrateRange().clamp((int)bitRate);
		int colorFormat = -1;
		// Only COLOR_FormatSurface is recognised, because frames come from the input surface; a
		// later match overwrites an earlier one.
		for (int i = 0; i < caps.colorFormats.length; ++i)
		{
			int format = caps.colorFormats[i];
			if (isRecognizedFormat(format))
			{
				colorFormat = format;
			}
			Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder Cap: colorFormat Loop: " + format + ",cur=" + colorFormat);
		}

		//inject color format
		if (overrideColorFormat>=0)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder Cap: colorFormat override: " + overrideColorFormat);
			colorFormat = overrideColorFormat;
		}

		// With no surface format listed and no override, setup stops here and the session is
		// marked failed.
		if (colorFormat<0)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder Cap: No matching color format!");
			bInitializeFailed = true;
			return;
		}

		MediaFormat mediaFormat = MediaFormat.createVideoFormat(VideoEncoderFormat, RealTargetWidth, RealTargetHeight);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, clamped);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder enable format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS)!");
		// Requests a key frame every 5 seconds.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		Log.d(LOGTAG, "[ScreenRecord] format=" + String.format("mediaFormat: %s", mediaFormat));
		Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder: Format=" + VideoEncoderFormat
				+ ", Target=" + TargetWidth + "x" + TargetHeight
				+ ", Desired=" + DesiredWidth + "x" + DesiredHeight
				+ ", Real=" + RealTargetWidth + "x" + RealTargetHeight
				+ ", BitRateScaler=" + BitRateScaler + ", bitrate=" + clamped + ", FPS=" + FPS);

		// The callback is registered before configure, which MediaCodec requires for asynchronous
		// mode.
		mVideoEncoder.setCallback(new MediaCodec.Callback() {
			@Override
			public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
				// Input comes from the surface, so these buffer indices need no handling.
				Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder onInputBufferAvailable:" + i);
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
				try
				{
					muxerVideo(i, bufferInfo);
				} catch (Exception e)
				{
					Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder onOutputBufferAvailable: exception:" + e);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
				Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder onError:" + e + ",codec=" + mediaCodec);
			}

			@Override
			public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
				// Stores the video format; StartMuxer opens the file only once the audio format is
				// also known.
				mVideoFormat = mediaFormat;
				Log.d(LOGTAG, "[ScreenRecord] Video format set (FullScreen)");
				StartMuxer();
			}
		});
		
		try 
		{
			mVideoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder mVideoEncoder.configure() finished.");
			// createInputSurface is only allowed between configure and start; encoderSurface is
			// what the copy thread draws into.
			encoderSurface = mVideoEncoder.createInputSurface();
			Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder mVideoEncoder.createInputSurface() finished.");
			// Zero tells the request thread not to wait before its first copy.
			lastRequestTimeMs = 0; // 从0开始。
			mVideoEncoder.start();
			Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder mVideoEncoder.start() finished.");
			NewThreadToRequestSurfaceBitmap("(FullScreenSurface)mVideoEncoder fill surface");
		} catch (Exception e) 
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] PrepareFullScreenVideoEncoder ??? new thread failed??? " + e);
			bInitializeFailed= true;
		}
		
	}
	
	/**
	 * Sets up encoding of pushed RGB frames for modes 2 and 3. A counted thread takes int[] frames
	 * from videoReadQueue, loads them into a source-size bitmap and draws them onto the encoder's
	 * input surface, either clipped and scaled or flipped. Unlike the fullscreen path, the color
	 * format is fixed to COLOR_FormatSurface and the bitrate is not clamped to the encoder range.
	 */
	private void PrepareGameScreenVideoEncoder()
	{
		try {
			mVideoEncoder = MediaCodec.createEncoderByType(VideoEncoderFormat);
			CheckCapabilities();
		} catch (IOException e) {
			Log.d("ScreenRecordTag", "[ScreenRecord] MediaCodec.createEncoderByType failed");
			e.printStackTrace();
			bInitializeFailed = true;
			return;
		}
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(VideoEncoderFormat, RealTargetWidth, RealTargetHeight);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		final double videoQuality = 0.26;
		final int bitRate = (int) (RealTargetWidth * RealTargetHeight * FPS * videoQuality * BitRateScaler);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		Log.d(LOGTAG, "[ScreenRecord] PrepareGameScreenVideoEncoder: Format=" + VideoEncoderFormat
				+ ", Target=" + TargetWidth + "x" + TargetHeight
				+ ", Desired=" + DesiredWidth + "x" + DesiredHeight
				+ ", Real=" + RealTargetWidth + "x" + RealTargetHeight
				+ ", BitRateScaler=" + BitRateScaler + ", bitrate=" + bitRate + ", FPS=" + FPS);

		//异步编码处理
		mVideoEncoder.setCallback(new MediaCodec.Callback() {
			@Override
			public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {

			}

			@Override
			public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
				try
				{
					Log.d(LOGTAG, "[ScreenRecord] onOutputBufferAvailable");
					muxerVideo(i, bufferInfo);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {

			}

			@Override
			public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
				mVideoFormat = mediaFormat;
				Log.d(LOGTAG, "[ScreenRecord] Video format set (GameBackBuffer)");
				StartMuxer();
			}
		});

		// 配置视频编码器
		try {
			mVideoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoderSurface = mVideoEncoder.createInputSurface();
			mVideoEncoder.start();
		} catch (Exception e) {
			Log.d(LOGTAG, "[ScreenRecord] PrepareGameScreenVideoEncoder config failed!!! " + e);
			bInitializeFailed = true;
			return;
		}

		//接收backbuffer，内存拷贝到surface。再塞进mVideoEncoder
		try
		{
			RunningTaskBegin("(GameBackbuffer)mVideoEncoder fill surface"); //在RunningThreadCount==0时触发ReleaseAll
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The wait loop only runs while bRecordAudio is set. At 30 FPS each try sleeps
					// 1000/30/10 = 3 ms, so 300 tries last about 0.9 s before the thread gives up.
					int waitBufferCount = 300; //最多等待300次(约30帧)
					try
					{
						//等待BufferSize解析出来
						while(IsRunningAndNotPendingStop() && bRecordAudio && SourceBufferWidth<=0)
						{
							--waitBufferCount; //超时30帧算失败
							int sleepTime = 1000/FPS/10;
							SystemClock.sleep(sleepTime);
							if (waitBufferCount<=0)
							{
								Log.d("ScreenRecordTag", "(GameBackbuffer) Waiting for game buffer to be filled, but time out (30 frames).");
								return;
							}
						}

						Rect targetRect = new Rect(0, 0, RealTargetWidth, RealTargetHeight);
						Rect ClippingRect = new Rect(
								(int) (SourceBufferWidth * ClippingRectNormed_Left),
								(int) (SourceBufferHeight * ClippingRectNormed_Top),
								(int) (SourceBufferWidth * ClippingRectNormed_Right),
								(int) (SourceBufferHeight * ClippingRectNormed_Bottom));
						// Flip matrix: it scales by the real size over the clipped size, mirrors
						// vertically, then shifts. With no clipping and equal 1080x1920 sizes, x
						// maps to x and y to 1920 - y, so the top source row lands at the bottom.
						Matrix mtx = new Matrix();

						//bNeedFlip
						float scaleW = (float) RealTargetWidth / TargetWidth;
						float scaleH = (float) RealTargetHeight / TargetHeight;
						mtx.setScale(scaleW, -scaleH);
						mtx.postTranslate(-ClippingRect.left*scaleW, (SourceBufferHeight-ClippingRect.top)*scaleH);

						Log.d("ScreenRecordTag", "(GameBackbuffer) mVideoEncoder fill surface Start: "
								+ TargetWidth + "x" + TargetHeight + "," + SourceBufferWidth + "x" + SourceBufferHeight + ","
								+ ClippingRect.left + "x" + ClippingRect.right + "x" + ClippingRect.top + "x" + ClippingRect.bottom + "");

						// One reusable bitmap at the pushed-frame size; each frame's pixels are
						// copied into it before drawing.
						Bitmap tempBitmap = Bitmap.createBitmap(SourceBufferWidth, SourceBufferHeight, Bitmap.Config.ARGB_8888);
						while (IsRunningAndNotPendingStop())
						{
							int[] pixels = null;
							try {
								// Waiting at most one frame period lets the loop notice a pending
								// stop even when no frames arrive.
								pixels = videoReadQueue.poll(1000 / FPS, TimeUnit.MILLISECONDS); // max block wait for curFPS
							} catch (InterruptedException e) {
								Log.d("ScreenRecordTag", "(GameBackbuffer)mVideoEncoder fill surface: excepthion " + e);
								e.printStackTrace();
								break;
							}
							if (IsRunningAndNotPendingStop() && pixels != null)
							{
								if (bNeedTransRGBAToARGB)
								{
									RGBA2ARGB(pixels);
								}
								// Rows written are capped by what the array holds: a 1080-wide
								// frame of 1,080,000 ints fills 1000 rows, and the remaining rows
								// keep the previous frame.
								tempBitmap.setPixels(pixels, 0, SourceBufferWidth, 0, 0, SourceBufferWidth, Math.min(SourceBufferHeight, pixels.length/SourceBufferWidth));
								tempBitmap.prepareToDraw();

								Canvas canvas = encoderSurface.lockCanvas(null);
								// The flip draws the whole bitmap through the matrix and ignores
								// targetRect; otherwise the clip rectangle is scaled into
								// targetRect.
								if (bNeedFlip)
								{
									//flip
									canvas.drawBitmap(tempBitmap, mtx, null);
								}else
								{
									//clip
									canvas.drawBitmap(tempBitmap, ClippingRect, targetRect, null);
								}

								encoderSurface.unlockCanvasAndPost(canvas);
							}
						}
					} finally
					{
						RunningTaskEnd("(GameBackbuffer)mVideoEncoder fill surface"); //如果task结束导致RunningThreadCount==0时触发ReleaseAll
					}
				}
			}).start();
		} catch (Exception e) {
			Log.d(LOGTAG, "(GameBackbuffer)mVideoEncoder fill surface something wrong");
			e.printStackTrace();
		}
	}

	/**
	 * Sets up encoding of pushed YUV frames as COLOR_FormatYUV420Flexible byte buffers. The input
	 * callback blocks until videoReadQueue_Bytes yields a frame, copies it in and stamps it with
	 * microseconds since startTimestamp. No counted thread is started; the work runs on the
	 * codec's callback thread.
	 */
	private void PrepareGameScreenVideoEncoder_UseYUV()
	{
		// Base for input timestamps, set before the encoder starts so the first frame is stamped
		// near 0.
		startTimestamp = System.nanoTime();

		// MediaFormat
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(VideoEncoderFormat, RealTargetWidth, RealTargetHeight);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
		final double videoQuality = 0.26;
		final int bitRate = (int) (RealTargetWidth * RealTargetHeight * FPS * videoQuality * BitRateScaler);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		mediaFormat.setLong(MediaFormat.KEY_MAX_INPUT_SIZE, Long.MAX_VALUE);
		Log.d(LOGTAG, "[ScreenRecord] PrepareGameScreenVideoEncoder_UseYUV: Format=" + VideoEncoderFormat
				+ ", Target=" + TargetWidth + "x" + TargetHeight
				+ ", Desired=" + DesiredWidth + "x" + DesiredHeight
				+ ", Real=" + RealTargetWidth + "x" + RealTargetHeight
				+ ", BitRateScaler=" + BitRateScaler + ", bitrate=" + bitRate + ", FPS=" + FPS + ",maxBuffer=" + Long.MAX_VALUE);

		//异步编码处理
		try
		{
			mVideoEncoder = MediaCodec.createEncoderByType(VideoEncoderFormat);
			CheckCapabilities();
		} catch (IOException e)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] MediaCodec.createEncoderByType failed");
			e.printStackTrace();
			bInitializeFailed = true;
			return;
		}

		mVideoEncoder.setCallback(new MediaCodec.Callback() {
			@Override
			public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
				// During a pending stop, each offered input buffer is queued empty with
				// END_OF_STREAM, and bLastFrameVideoPushed then makes both push methods refuse
				// frames.
				if (bTryingToStop)
				{
					Log.d(LOGTAG, "[ScreenRecord] YUV: onInputBufferAvailable bTryingToStop: " + i 
							+ "," + bTryingToStop + "," + videoReadQueue_Bytes.size());
					if (i<0)
					{
						return;
					}
					ByteBuffer buffer = mediaCodec.getInputBuffer(i);
					buffer.clear();
					int offset = buffer.position();
					mediaCodec.queueInputBuffer(i, offset, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					bLastFrameVideoPushed = true; // 由于bTryingToStop额外送一帧结束帧
					Log.d(LOGTAG, "[ScreenRecord] YUV: onInputBufferAvailable already pushed last ing.");
				}else {
					try {
						byte[] video=null;
						// Holds the callback until a frame arrives, polling one frame period at a
						// time; if a stop becomes pending first, the buffer is not queued.
						while (IsRunningAndNotPendingStop())
						{
							video = videoReadQueue_Bytes.poll(1000 / FPS, TimeUnit.MILLISECONDS); // max block wait for curFPS
							if (video != null && i>=0) {
								break;
							}
						}
						if (video != null && i>=0) {
							ByteBuffer buffer = mediaCodec.getInputBuffer(i);
							buffer.clear();
							// Copies at most the buffer's limit, and never more than the frame
							// holds.
							int maxLimit = Math.min(buffer.limit(), video.length);
							buffer.put(video, 0, maxLimit);

							// Example: a frame copied 0.5 s after startTimestamp gets 500,000,000
							// ns / 1000 = 500,000 µs. Each input is flagged as a key frame.
							mediaCodec.queueInputBuffer(i, 0, maxLimit, (System.nanoTime() - startTimestamp) / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(LOGTAG, "[ScreenRecord] YUV: StartVideoEncoder catch (Exception e)" + e);
					}
				}
			}

			@Override
			public void onOutputBufferAvailable(final MediaCodec codec, final int outputBufferId, final MediaCodec.BufferInfo bufferInfo) {
				try {
					// Output is only handled once onOutputFormatChanged has stored the format.
					if(mVideoFormat != null) { // 需等onOutputFormatChanged设置格式后才处理
						if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							mVideoFormat = codec.getOutputFormat();
							Log.d(LOGTAG, "[ScreenRecord] onOutputBufferAvailable Video format set");
							StartMuxer();
						}

						if(outputBufferId >= 0) {
							// Held as pending until the muxer starts, like the surface paths.
							muxerVideo(outputBufferId, bufferInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
				e.printStackTrace();
				Log.d(LOGTAG, "[ScreenRecord] YUV: callback.onError" + e);
			}

			@Override
			public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
				mVideoFormat = mediaFormat;
				Log.d(LOGTAG, "[ScreenRecord] YUV: onOutputFormatChanged Video format set");
				StartMuxer();
			}
		});

		// 配置视频编码器
		try {
			Log.d(LOGTAG, "[ScreenRecord] YUV: configure");
			mVideoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mVideoEncoder.start();
		} catch (Exception e) {
			Log.d(LOGTAG, "[ScreenRecord] PrepareGameScreenVideoEncoder_UseYUV config failed!!! " + e);
			bInitializeFailed = true;
			return;
		}
	}

	/**
	 * Logs raw pixel ints at the horizontal centre, 56% and 44% down the frame; when the array
	 * length is not width*height, it logs the would-be indices instead of reading them.
	 */
	public void PrintVideoBuffer(int[] bitmapBuffer, int width, int height)
	{
		//0xAABBGGRR
		int centerX = (int) (width *0.5);
		int firstRowY = (int) (height *0.56);
		int secondRowY = (int) (height *(1-0.56));
		String otpStr = "";
		if (bitmapBuffer.length==width*height)
		{
			int a=bitmapBuffer[centerX+firstRowY*width];
			int b=bitmapBuffer[centerX+firstRowY*width+1];
			int c=bitmapBuffer[centerX+firstRowY*width];
			int d=bitmapBuffer[centerX+firstRowY*width+1];
			int e=bitmapBuffer[centerX+secondRowY*width];
			int f=bitmapBuffer[centerX+secondRowY*width+1];
			int g=bitmapBuffer[centerX+secondRowY*width];
			int h=bitmapBuffer[centerX+secondRowY*width+1];
			otpStr = "PrintVideoBuffer: " + a+","+b+","+c+","+d+","+e+","+f+","+g+","+h;
		}else
		{
			int a=centerX+firstRowY*width;
			int b=centerX+firstRowY*width+1;
			int c=centerX+firstRowY*width;
			int d=centerX+firstRowY*width+1;
			int e=centerX+secondRowY*width;
			int f=centerX+secondRowY*width+1;
			int g=centerX+secondRowY*width;
			int h=centerX+secondRowY*width+1;
			Log.d(LOGTAG, "PrintVideoBuffer failed: " + bitmapBuffer.length + "," + centerX+"x"+centerX + "x" + firstRowY + "x" + secondRowY + ", " + width + "x" + height);
			otpStr = "PrintVideoBuffer failed: " + a+","+b+","+c+","+d+","+e+","+f+","+g+","+h;
		}
		
		Log.d("ScreenRecordTag", otpStr);
	}
	
	/**
	 * Swaps the lowest byte with the third byte of each int and forces the top byte to 0xFF, in
	 * place. Example: 0x11223344 gives r = 0x440000, b = 0x22 and ga = 0xFF003300, so the result
	 * is 0xFF443322.
	 */
	private void RGBA2ARGB(int[] pixels)
	{
		for (int i=0; i<pixels.length; i++)
		{
			int curInt = pixels[i];
			int b = (curInt & 0x00FF0000) >> 16;
			int r = (curInt & 0x000000FF) << 16;
			int ga = (curInt & 0xFF00FF00) | 0xFF000000; // 强制不透明
			pixels[i] = ga | r | b;
		}
	}

	/**
	 * Recomputes the clipped source size and the encoder size. Modes 2 and 3 use the pushed frame
	 * size; mode 1 and any other value use the surface size. Example: a 1080x1920 surface with
	 * Left 0.25, Right 0.75 and full height gives 540x1920, which stays 540x1920 under Desired
	 * 3840x3840.
	 */
	private void RefreshTargetSize()
	{
		int SrcWidth;
		int SrcHeight;
		if (AndroidSRMode==2 || AndroidSRMode==3) //UE
		{
			SrcWidth = SourceBufferWidth;
			SrcHeight = SourceBufferHeight;
		}else if(AndroidSRMode==1) //全屏
		{
			SrcWidth = SurfaceWidth;
			SrcHeight = SurfaceHeight;
		}else
		{
			SrcWidth = SurfaceWidth;
			SrcHeight = SurfaceHeight;
			Log.d(LOGTAG, "[ScreenRecord] Invalid AndroidSRMode Mode! Will use mode " + AndroidSRMode);
		}

		TargetWidth = (int) (SrcWidth * (ClippingRectNormed_Right-ClippingRectNormed_Left));
		TargetHeight = (int) (SrcHeight * (ClippingRectNormed_Bottom-ClippingRectNormed_Top));
		// Each axis is capped on its own, so Desired 720x3840 on a 1080x1920 target gives 720x1920
		// and changes the aspect ratio.
		RealTargetWidth = Math.min(DesiredWidth, TargetWidth);
		RealTargetHeight = Math.min(DesiredHeight, TargetHeight);
	}
	
	/**
	 * Returns the recorder to READY. It runs after the last counted thread ends, after a refused
	 * or failed projection, and from OnDestroy. It locks on this, like RunningTaskBegin/End, so a
	 * count change cannot interleave with the reset. Releasing the muxer is what reports
	 * nativeOnStopRecord.
	 */
	private void ReleaseAll()
	{
		synchronized (this) 
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] ReleaseAll");
			bTryingToStop = false;
			bInitializeFailed = false;
			bLastFrameAudioPushed = false;
			bLastFrameVideoPushed = false;
			
			OnReleaseAudioRecord();
			OnReleaseVideoRecord();
			OnReleaseMuxer();
			ReleaseMediaProjection();

			videoReadQueue.clear();
			videoReadQueue_Bytes.clear();

			CurState = RecorderStates.READY; //全部线程完成归零，到这里属于状态完全复位了。
			// Bumping the token again invalidates PixelCopy results that finish after release.
			RecordToken++;
			// The copy thread checks for null before returning bitmaps.
			mPixelCopyRequestBitmapCache = null;
			
			// Only mode 1 starts ScreenRecorderService, in onActivityResult, so only mode 1 stops
			// it here.
			if (AndroidAudioRecordMode==1)
			{
				//结束后台service
				Activity.stopService(new Intent(Activity, ScreenRecorderService.class));
			}
		}
	}

	private void ReleaseMediaProjection() {
		if (mMediaProjection != null) 
		{
			mMediaProjection.stop();
			mMediaProjection = null;
		}
	}
	
	/**
	 * Counts a worker under the same lock that RunningTaskEnd and ReleaseAll use; every call needs
	 * a matching RunningTaskEnd, or ReleaseAll never runs.
	 */
	private void RunningTaskBegin(String TaskName)
	{
		synchronized (this) 
		{
			RunningThreadCount += 1;
			Log.d("ScreenRecordTag", "task begin(" + RunningThreadCount + "):" + TaskName);
		}
	}
	
	/**
	 * When the count reaches zero, ReleaseAll is posted to the UI thread instead of being called
	 * here, so the ending worker returns first. RecordInternal holds a scoper task during setup so
	 * the count cannot reach zero while threads are still being started.
	 */
	private void RunningTaskEnd(String TaskName)
	{
		synchronized (this) 
		{
			RunningThreadCount -= 1;
			Log.d("ScreenRecordTag", "task end(" + RunningThreadCount + "): " + TaskName);
			if (RunningThreadCount == 0)
			{
				Log.d("ScreenRecordTag", "end task and all thread released! " + bTryingToStop);
				Activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ReleaseAll();
					}
				});
			}
		}
	}
	
	/**
	 * Feeds PCM chunks from audioReadQueue into the AAC encoder and drains its output to the muxer
	 * in one loop. While a stop is pending, it instead queues one empty END_OF_STREAM input and
	 * exits on the next pass. It tests IsRunning rather than IsRunningAndNotPendingStop, so it
	 * keeps going through a pending stop until that marker is queued. A missing encoder ends the
	 * task at once.
	 */
	private void StartAudioEncoder()
	{		
		if (mAudioEncoder == null)
		{
			RunningTaskEnd("StartAudioEncoder");
			return;
		}
		
		Log.d("ScreenRecordTag", "[ScreenRecord] temp StartAudioEncoder " + CurState + "," + RecorderStates.RUNNING + "," + bTryingToStop + "," + bRecordAudio);
		while (IsRunning() && bRecordAudio)
		{
			if (bLastFrameAudioPushed)
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] temp StartAudioEncoder already pushed last, break.");
				break;
			}
			
			if (bTryingToStop)
			{
				// The 10000 µs timeout means the loop retries every 10 ms until the encoder has a
				// free input buffer.
				int curIndex = mAudioEncoder.dequeueInputBuffer(10000);
				Log.d("ScreenRecordTag", "[ScreenRecord] temp StartAudioEncoder dequeueInputBuffer: " + curIndex + "," + bTryingToStop + "," + audioReadQueue.size());
				if (curIndex >= 0)
				{
					ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(curIndex);
					inputBuffer.clear();
					int offset = inputBuffer.position();

					long presentTimeUs = calculateFrameTimestamp(0);
					mAudioEncoder.queueInputBuffer(curIndex, offset, 0, presentTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					bLastFrameAudioPushed = true;
					Log.d("ScreenRecordTag", "[ScreenRecord] temp StartAudioEncoder already pushed last ing.");
				}
			}else
			{
				try
				{
					// Waits at most one frame period, 33 ms at 30 FPS, so a pending stop is
					// noticed promptly; a chunk that finds no free input buffer within 10 ms is
					// dropped.
					byte[] audio = audioReadQueue.poll(1000 / FPS, TimeUnit.MILLISECONDS); //取出队列元素
					if (audio != null)
					{
						int curIndex = mAudioEncoder.dequeueInputBuffer(10000);
						if (curIndex >= 0) //有可用的填充目标
						{
							ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(curIndex);
							inputBuffer.clear();
							inputBuffer.put(audio);
							// Bytes are shifted to bits because calculateFrameTimestamp expects a
							// bit count.
							long presentTimeUs = calculateFrameTimestamp(audio.length<<3);
							mAudioEncoder.queueInputBuffer(curIndex, 0, audio.length, presentTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME); //编码pcm数据
						}
					}
				}catch(InterruptedException e)
				{
					e.printStackTrace();
					Log.d("ScreenRecordTag", "[ScreenRecord] StartAudioEncoder catch (InterruptedException e)");
				}
			}

			if (!IsRunning())
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] temp StartAudioEncoder break " + CurState + "," + RecorderStates.RUNNING + "," + bTryingToStop + "," + bRecordAudio);
				break;
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputIndex;

			// A timeout of 0 makes each drain non-blocking; the format change arrives here because
			// this encoder runs in synchronous mode.
			outputIndex = mAudioEncoder.dequeueOutputBuffer(bufferInfo, 0);
			if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mAudioFormat = mAudioEncoder.getOutputFormat();
				Log.d(LOGTAG, "[ScreenRecord] Audio format set");
				StartMuxer();
			}
			while (outputIndex >= 0) {
				ByteBuffer buffer = mAudioEncoder.getOutputBuffer(outputIndex);
				// Until StartMuxer has started the muxer, writeSampleData returns without writing,
				// so early audio output is released unwritten.
				writeSampleData(mAudioTrackIndex, bufferInfo, buffer);
				mAudioEncoder.releaseOutputBuffer(outputIndex, false);
				outputIndex = mAudioEncoder.dequeueOutputBuffer(bufferInfo, 0);
			}
		}
		
		RunningTaskEnd("StartAudioEncoder");
	}
	
	/**
	 * In game-buffer mode this thread only waits, 1000/FPS/3 ms per pass (11 ms at 30 FPS), until
	 * recording ends, audio is disabled or StartAudioEncoder has queued its end marker. It then
	 * tries to queue one more empty END_OF_STREAM input itself.
	 */
	private void StartAudioRecord_FromGameBuffer()
	{
		while(IsRunning() && bRecordAudio && !bLastFrameAudioPushed)
		{
			int sleepTime = 1000/FPS/3;
			SystemClock.sleep(sleepTime);
		}
		
		//try push final frame
		if (mAudioEncoder != null) {
			int curIndex = mAudioEncoder.dequeueInputBuffer(10000);
			Log.d("ScreenRecordTag", "[ScreenRecord] try final audio: " + curIndex);
			if (curIndex >= 0) {
				ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(curIndex);
				inputBuffer.clear();
				int offset = inputBuffer.position();
				long presentTimeUs = calculateFrameTimestamp(0);
				mAudioEncoder.queueInputBuffer(curIndex, offset, 0, presentTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
		}else
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] final audio: mAudioEncoder == null");
		}
		RunningTaskEnd("StartAudioRecord_FromGameBuffer");
	}
	
	/**
	 * Reads the playback-capture AudioRecord and queues PCM byte chunks for StartAudioEncoder
	 * until stop. Below Q, where no record exists, it paces itself by sleeping and queues zeroed
	 * chunks, so the audio track still advances. When the loop ends it tries to queue an empty
	 * END_OF_STREAM input, and finally ends the task.
	 */
	private void StartAudioRecord_FromSystem()
	{
		if (mAudioRecord == null && !IsBelowQ())
		{
			Log.d(LOGTAG, "[ScreenRecord] Error : mAudioRecord must init first.");
			RunningTaskEnd("StartAudioRecord_FromSystem");
			return;
		}
		
		try
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] StartAudioRecord_FromSystem:" + IsRunning() + "," + mAudioRecord + "," + bRecordAudio + "," + bLastFrameAudioPushed);
			while(IsRunning() && (mAudioRecord != null || IsBelowQ()) && bRecordAudio && !bLastFrameAudioPushed)
			{
				int bufferReadResult = 0;
				// A fresh array per read of DesiredByteBufferSize/2 shorts, which is 1024 for 2048
				// bytes.
				short[] audioShortData = new short[DesiredByteBufferSize/2];
				if (mAudioRecord != null)
				{
					bufferReadResult = mAudioRecord.read(audioShortData, 0, DesiredByteBufferSize/2);
					Log.d(LOGTAG, "[ScreenRecord] mAudioRecord.read ret=" + bufferReadResult);
				}else if(IsBelowQ())
				{
					// 88200/(2*2048) = 21 ms, close to the 23 ms that 2048 bytes of 16-bit mono
					// audio at 44100 Hz last.
					int sleepTime = 88200/(2*DesiredByteBufferSize);
					SystemClock.sleep(sleepTime);
				}

				if (bufferReadResult>0)
				{
					byte[] audioByteData = new byte[audioShortData.length*2];
					//short转byte
					for (int i=0; i<audioShortData.length; i++)
					{
						// Low byte first: the short 0x1234 becomes the bytes 0x34, 0x12.
						audioByteData[i*2] = (byte) (audioShortData[i] & 0xFF);
						audioByteData[i*2+1] = (byte) ((audioShortData[i] >> 8) & 0xFF);
					}
					try
					{
						audioReadQueue.put(audioByteData);
						Log.d(LOGTAG, "StartAudioRecord_FromSystem: audioReadQueue.put: " + audioReadQueue.size());
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						Log.d(LOGTAG, "[ScreenRecord] StartAudioRecord_FromSystem catch (InterruptedException e)");
					}
				}else if(IsBelowQ())
				{
					// Zeroed chunk of DesiredByteBufferSize bytes when nothing was read below Q;
					// put() does not block because audioReadQueue is unbounded.
					byte[] audioByte = new byte[DesiredByteBufferSize]; //fake fill
					audioReadQueue.put(audioByte);
					Log.d(LOGTAG, "StartAudioRecord_FromSystem: audioReadQueue.put: fakedata: " + audioReadQueue.size());
				}
			}
			//try push final frame
			if (mAudioEncoder != null)
			{
				int curIndex = mAudioEncoder.dequeueInputBuffer(10000);
				Log.d("ScreenRecordTag", "[ScreenRecord] try final audio: " + curIndex);
				if (curIndex >= 0)
				{
					ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(curIndex);
					inputBuffer.clear();
					int offset = inputBuffer.position();
					long presentTimeUs = calculateFrameTimestamp(0);
					mAudioEncoder.queueInputBuffer(curIndex, offset, 0, presentTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				}
			}else
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] final audio: mAudioEncoder == null");
			}
		}catch (Exception e)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] StartAudioRecord_FromSystem failed" + e);
			e.printStackTrace();
		}finally 
		{
			RunningTaskEnd("StartAudioRecord_FromSystem");
		}
	}

	/**
	 * Opens the MP4 once both encoders have reported an output format, adding the video track
	 * before the audio track. It is synchronized because it is reached from the audio thread and
	 * from video codec callbacks, and mMuxerStart limits it to one start per session. Video output
	 * that arrived earlier is written from the pending queues right after start.
	 */
	private synchronized void StartMuxer() {
		if (!mMuxerStart && mAudioFormat != null && mVideoFormat != null)
		{
			if (mMuxer == null) {
				try {
					mMuxer = new MediaMuxer(SaveFilePathInternal, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
			mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
			mMuxer.start();
			mMuxerStart = true;
			Log.d(LOGTAG, "[ScreenRecord] Muxer inited");
			while (true)
			{
				MediaCodec.BufferInfo bufferInfo = mPendingVideoEncoderBufferInfos.poll();
				if (bufferInfo == null)
				{
					break;
				}
				// muxerVideo adds infos and indices in pairs, so the index queue holds an entry
				// whenever an info was polled.
				int bufferIndex = mPendingVideoEncoderBufferIndices.poll();
				Log.d("ScreenRecordTag", "[ScreenRecord] mPendingVideoEncoderBufferInfos :" + bufferIndex + ",size=" + mPendingVideoEncoderBufferInfos.size());
				muxerVideo(bufferIndex, bufferInfo);
			}
		}
	}

	/**
	 * Converts a PCM chunk size into a presentation time. numBits>>4 turns bits into 16-bit mono
	 * samples. A 2048-byte chunk is 16384 bits, which is 1024 samples, giving stamp = 1024 *
	 * 1000000 / 44100 = 23219 µs. Key -1 holds where the previous chunk ended. A new time that
	 * lands less than two chunks past that point is snapped onto it, so chunks follow one another
	 * exactly. A larger gap, such as a pause, jumps to the wall clock. With numBits 0 the stamp is
	 * 0, so the result is the later of now and the previous chunk's end.
	 */
	private long calculateFrameTimestamp(int numBits) {
		// Track the amount sent to calculate the timestamp later
		int frames = (numBits>>4);
		long presentationTimeUs = 0;

		// Use cache if we've already looked up this size before
		long stamp = mFramesUsCache.get(frames, -1L);
		if (stamp == -1L) {
			stamp = frames * 1000000L / RECORDER_SAMPLERATE;
			mFramesUsCache.put(frames, stamp);
		}

		presentationTimeUs = (SystemClock.elapsedRealtimeNanos() / 1000L) - stamp;
		long lastTime = mFramesUsCache.get(-1, -1L);
		if (lastTime == -1L) // First stamp
			lastTime = presentationTimeUs;
		if (presentationTimeUs - lastTime < (stamp << 1)) // Detect big pauses
			presentationTimeUs = lastTime;
		// Keep track of last presentation time
		mFramesUsCache.put(-1, presentationTimeUs + stamp);

		return presentationTimeUs;
	}

	/**
	 * Only the surface input format counts, because the fullscreen path feeds the encoder through
	 * createInputSurface.
	 */
	private static boolean isRecognizedFormat(int colorFormat) {
		return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
	}

	/**
	 * Writes one encoded video buffer and returns it to the encoder. Before the muxer has a video
	 * track, it instead records the index and info so StartMuxer can write them later. An
	 * END_OF_STREAM buffer resets the track index, so anything after it is queued instead of
	 * written.
	 */
	private void muxerVideo(int outputBufferId, MediaCodec.BufferInfo bufferInfo) {
		if (mMuxerStart && mVideoTrackIndex != -1) {
			ByteBuffer buffer = mVideoEncoder.getOutputBuffer(outputBufferId);
			writeSampleData(mVideoTrackIndex, bufferInfo, buffer);
			mVideoEncoder.releaseOutputBuffer(outputBufferId, false);

			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				mVideoTrackIndex = -1;
			}
		} else {
			// muxer not started yet
			mPendingVideoEncoderBufferIndices.add(outputBufferId);
			mPendingVideoEncoderBufferInfos.add(bufferInfo);
			Log.d(LOGTAG, "[ScreenRecord] Log : muxerVideo not started: "
					+ mMuxerStart + ", " + mVideoTrackIndex + ", size=" + mPendingVideoEncoderBufferIndices);
		}
	}

	/**
	 * The first timestamped audio buffer becomes time 0 and later ones shift by the same amount: a
	 * first 5,000,000 µs becomes 0, and a next 5,023,219 becomes 23,219. writeSampleData never
	 * calls this for a zero timestamp.
	 */
	private void resetAudioPts(MediaCodec.BufferInfo bufferInfo) {
		if (mAudioPtsOffset == 0) {
			mAudioPtsOffset = bufferInfo.presentationTimeUs;
			bufferInfo.presentationTimeUs = 0;
		} else {
			bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - mAudioPtsOffset;
		}
	}

	private void resetVideoPts(MediaCodec.BufferInfo bufferInfo) {
		if (mVideoPtsOffset == 0) {
			mVideoPtsOffset = bufferInfo.presentationTimeUs;
			bufferInfo.presentationTimeUs = 0;
		} else {
			bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - mVideoPtsOffset;
		}
	}
	
	/**
	 * Turns the consent result into a MediaProjection. On success it marks READY, reports 1 and
	 * starts recording; on a null result it runs ReleaseAll and reports 2. A SecurityException is
	 * retried on the handler every tryGetMediaProjectionDelay ms. Starting from 10, the count
	 * drops per failure and a retry is posted while it stays at or above 0, giving 11 attempts
	 * before reporting 2.
	 */
	private void tryGetMediaProjection(int resultCode, Intent data)
	{			
		//全局判断是否持有媒体捕获的许可，才能获取mMediaProjection实例
		try
		{
			mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
			if (mMediaProjection == null)
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] Error : onActivityResult MediaProjection is null. ");
				ReleaseAll();
				nativeSetRecordRet(2);
			}else
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] Success : onActivityResult CurState = RecorderStates.READY ");
				CurState = RecorderStates.READY;
				nativeSetRecordRet(1);
				RecordInternal();
			}
			tryGetMediaProjectionHandler = null;
		}catch(SecurityException e)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] onActivityResult tryGetMediaProjection failed, will retry after " 
					+ tryGetMediaProjectionDelay + "ms, remaining " + tryGetMediaProjectionCount + "tries. exception:" + e);
			e.printStackTrace();
			// Removes any retry already posted, so only one is pending at a time.
			tryGetMediaProjectionHandler.removeCallbacksAndMessages(null);
			tryGetMediaProjectionCount--;
			if (tryGetMediaProjectionCount>=0)
			{
				tryGetMediaProjectionHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tryGetMediaProjection(resultCode, data);
					}
				}, tryGetMediaProjectionDelay);
			}else
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] Error : onActivityResult tryGetMediaProjection failed after exhausting all tries.");
				ReleaseAll();
				nativeSetRecordRet(2);
			}
		}
	}

	/**
	 * Writes one encoded sample, with each track's times rebased to start at 0. Codec-config
	 * buffers are skipped; their data reaches the muxer through the format given to addTrack.
	 * Non-empty or end-of-stream buffers with a non-zero time are rebased. Once CurState leaves
	 * RUNNING, only end-of-stream buffers are written.
	 */
	private void writeSampleData(int trackIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer)
	{
		if (mMuxer == null || !mMuxerStart) {
			Log.d("ScreenRecordTag", "[ScreenRecord] writeSampleData (mMuxer == null || mMuxerStart == false)");
			return;
		}
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			Log.d("ScreenRecordTag", "[ScreenRecord] writeSampleData ((buffer.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)");
			return;
		}
		final boolean eof = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
		if (bufferInfo.size == 0 && !eof) {
			bufferInfo.size = 0;
		} else {
			if (bufferInfo.presentationTimeUs != 0) {
				if (trackIndex == mVideoTrackIndex) {
					resetVideoPts(bufferInfo);
				} else if (trackIndex == mAudioTrackIndex) {
					resetAudioPts(bufferInfo);
				}
			}
		}
		if (eof)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] writeSampleData is eof!");
		}
		if (!eof && CurState != RecorderStates.RUNNING)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] writeSampleData not running!");
			return ;
		}
		if (buffer != null)
		{
			// Locked on the muxer because audio and video samples are written from different
			// threads.
			synchronized (mMuxer) {
				buffer.position(bufferInfo.offset);
				buffer.limit(bufferInfo.offset + bufferInfo.size);
				mMuxer.writeSampleData(trackIndex, buffer, bufferInfo);
			}
		}
	}

	public String GetCurrentMP4Path()
	{
		return SaveFilePathInternal;
	}
	
	/**
	 * Free external storage in MiB, rounded down: 1,000,000 available blocks of 4096 bytes give
	 * 4,096,000,000/1024/1024 = 3906. Any exception yields 0.
	 */
	public long GetSDFreeMemory()
	{
		try 
		{
			File sdcardDir = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			return ((availCount * blockSize) / 1024) / 1024;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return 0;
		}
	}

	//获取之前申请的录屏mediaprojection result
	public Intent GetScreenRecordIntent()
	{
		return screenCaptureIntent;
	}

	public boolean IsRunning() 
	{
		return CurState == RecorderStates.RUNNING;
	}

	public boolean IsRunningAndNotPendingStop()
	{
		return CurState == RecorderStates.RUNNING && bTryingToStop == false;
	}

	public void OnDestroy() 
	{
		ReleaseAll();
	}
	
	/**
	 * Pausing is not supported; it always returns false.
	 */
	public boolean OnPause()
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] Warning : OnPause failed. MediaRecorder is null.");
		return false;
	}
	
	/// <summary>
	/// 开始录屏。
	/// </summary>
	public boolean OnRecord(String optFileName, int RenderMode, int CaptureMode, int AudioCaptureMode, int OptWidth, int OptHeight, int OptFPS)
	{
		// Requests a session. It is rejected with code 2 below Android O, while running, or while
		// a consent request is outstanding. It then stores the file paths, modes and FPS, and
		// seeds the source size when both given sizes are positive. Audio mode 1 asks for consent;
		// other modes report 2. It always returns false; success arrives later through
		// nativeSetRecordRet(1) and nativeOnStartRecord(0). FPS must be positive because frame
		// periods are 1000/FPS.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			nativeSetRecordRet(2);
			return false;
		}
		
		if (IsRunning())
		{
			nativeSetRecordRet(2);
			return false;
		}
		
		if (startingMediaProjection)
		{
			nativeSetRecordRet(2);
			return false;
		}

		SaveFilePathInternal = MakeFileNameByTime("yslzm", ".mp4", optFileName, true);
		SaveFilePathExternal = MakeFileNameByTime("yslzm", ".mp4", optFileName, false);
		AndroidSRMode = RenderMode;
		VideoRecordMode = CaptureMode;
		AndroidAudioRecordMode = AudioCaptureMode;
		FPS = OptFPS;
		Log.d("ScreenRecordTag", "[ScreenRecord] OnRecord " + OptWidth + "x" + OptHeight + ", Version=" + Build.VERSION.SDK_INT);
		
		if (OptWidth>0 && OptHeight>0)
		{
			SourceBufferWidth = OptWidth;
			SourceBufferHeight = OptHeight;
		}
		RefreshTargetSize();
		
		//录音以及采集音频初始化
		if (AndroidAudioRecordMode==1)
		{
			// Set under the lock before the consent activity starts, so a second OnRecord is
			// refused until onActivityResult clears it.
			synchronized (this)
			{
				startingMediaProjection = true; //防止重复startMediaProjection
			}
			Log.d(LOGTAG, "[ScreenRecord] : OnRecord, threadId=" + (int)Thread.currentThread().getId());
			RequestMediaProjection();
		}else
		{
			nativeSetRecordRet(2);
		}
		
		return false;
	}
	
	
	/**
	 * Resuming is not supported; it always returns false.
	 */
	public boolean OnResume()
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] Warning : OnResume failed. MediaRecorder is null.");
		return false;
	}

	public native void nativeOnStartRecord(int ret); // 0 成功
	public native void nativeOnStopRecord(int ret); // 0 成功 other error detail
	public native void nativeSetRecordRet(int ret); // 1 成功 2 失败
	
	/**
	 * For a kept recording, moves the working file to the DCIM path, replacing any file with the
	 * same name, and asks the media scanner to index both paths; a failed move is logged and the
	 * scan still runs. Otherwise the working file is deleted. Both paths come from the last
	 * OnRecord.
	 */
	public void OnSaveFile(boolean IsValid)
	{
		if (IsValid)
		{
			try {
				Log.d("ScreenRecordTag", "[ScreenRecord] Log : OnSaveFile try move from " + SaveFilePathInternal + " to " + SaveFilePathExternal);
				//Files移动文件
				Files.move(FileSystems.getDefault().getPath(SaveFilePathInternal), //源文件
						FileSystems.getDefault().getPath(SaveFilePathExternal), //移动文件
						StandardCopyOption.REPLACE_EXISTING); //如果存在同名文件 覆盖
			} catch (IOException e) {
				Log.d("ScreenRecordTag", "[ScreenRecord] Log : OnSaveFile move file failed! from " + SaveFilePathInternal + " to " + SaveFilePathExternal);
				e.printStackTrace();
			}
			
			//add to DCIM/
			ArrayList<String> scanList = new ArrayList<>();
			scanList.add(SaveFilePathInternal);
			scanList.add(SaveFilePathExternal);
			String[] scanPaths = scanList.toArray(new String[scanList.size()]);
			MediaScannerConnection.scanFile(Activity, scanPaths, null, new MediaScannerConnection.OnScanCompletedListener() {									
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Log.d("ScreenRecordTag", "[ScreenRecord] Log : MediaScannerConnetion scan file to ." + path);
				}
			});	
			
		}else
		{
			File file = new File(SaveFilePathInternal);
			file.delete();
			Log.d("ScreenRecordTag", "[ScreenRecord] Log : delete record file ." + SaveFilePathInternal);
		}
	}

	/**
	 * Allows 10 retries, one second apart on the main looper, and passes the intent that
	 * onActivityResult stored rather than the one given here.
	 */
	public void OnScreenRecordServiceStart(int _resultCode, Intent _data)
	{
		Log.d(LOGTAG, "[ScreenRecord] OnScreenRecordServiceStart: threadId=" + (int)Thread.currentThread().getId()
						+ ",resultCode=" + _resultCode
						+ ",activityIntent=" + activityIntent
						+ ",screenIntent=" + screenCaptureIntent);
		tryGetMediaProjectionCount = 10;
		tryGetMediaProjectionHandler =  new Handler(Looper.getMainLooper());
		tryGetMediaProjection(_resultCode, activityIntent);
	}


	/**
	 * Only requests a stop; the session ends when the last counted thread finishes and ReleaseAll
	 * runs. It returns false unless CurState is RUNNING, so a second call during a pending stop
	 * still returns true.
	 */
	public boolean OnStop()
	{
		if (CurState != RecorderStates.RUNNING)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] Warning : OnStop failed. CurState is not running.  CurStae = " + CurState);
			return false;
		}
		Log.d(LOGTAG, "[ScreenRecord] Log : OnStop");
		PendingStop();
		return true;
	}

	/**
	 * Takes PCM chunks in game-buffer audio mode. When the queue already holds MAX_AUDIO_FRAME_NUM
	 * (30) chunks, the oldest are dropped first, so a stalled encoder loses old audio instead of
	 * blocking the caller. Empty arrays are ignored; the array itself is queued, so the caller
	 * must not reuse it.
	 */
	public void PushAudioBuffer(byte[] input)
	{
		if (!IsRunningAndNotPendingStop())
		{
			return;
		}
		Log.d(LOGTAG, "[ScreenRecord] PushAudioBuffer" + audioReadQueue.size());
		if (IsRunning() && bRecordAudio && !bLastFrameAudioPushed)
		{
			//最大frame检测
			while (audioReadQueue.size() >= MAX_AUDIO_FRAME_NUM)
			{
				Log.d(LOGTAG, "[ScreenRecord] audioReadQueue full!!! " + audioReadQueue.size());
				audioReadQueue.poll(); //弹出最头部帧
			}
			if (input.length>0)
			{
				audioReadQueue.offer(input);
				Log.d(LOGTAG, "PushAudioBuffer: audioReadQueue.offer: " + audioReadQueue.size());
			}
		}
	}

	/**
	 * Queues one RGB frame for the game-buffer RGB path. At 10 queued frames the oldest are
	 * dropped. The size is recorded before queueing, which ends InitVideoEncoder's wait and, when
	 * the size changes, recomputes the target through RefreshTargetSize. The array is queued as is
	 * and may be changed in place by RGBA2ARGB.
	 */
	public void PushVideoBuffer(int[] pixels, int width, int height)
	{
		if (!IsRunningAndNotPendingStop() || bLastFrameVideoPushed)
		{
			Log.d(LOGTAG, "[ScreenRecord] PushVideoBuffer ScreenRecord is not running!"
					+ IsRunningAndNotPendingStop() + ","  + bLastFrameAudioPushed);
			return;
		}
		if (videoReadQueue == null)
		{
			videoReadQueue = new LinkedBlockingQueue<int[]>();
		}

		Log.d(LOGTAG, "[ScreenRecord] PushVideoBuffer start:"
				+ width + "x" + height + ", size=" + pixels.length
				+ ", cur=" + videoReadQueue.size() + ", frameCount=" + StartFrameCount);

		//避免首帧空buff
		StartFrameCount += 1;
		// StartFrameCount is raised first, so only calls 1 and 2 are checked for an empty centre.
		if (StartFrameCount < 3 && IsVideoBufferEmpty(pixels, width, height))
		{
			Log.d(LOGTAG, "(GameBackbuffer) PushVideoBuffer buffer is empty! count=" + StartFrameCount);
			return;
		}

		//最大frame检测
		while (videoReadQueue.size() >= MAX_VIDEO_FRAME_NUM)
		{
			Log.d(LOGTAG, "[ScreenRecord] videoReadQueue full!!! " + videoReadQueue.size());
			videoReadQueue.poll(); //弹出最头部帧
		}
		setSourceBufferSize(width, height); //编码器Size和传入分辨率强绑定。
		if (pixels.length>0) {
			videoReadQueue.offer(pixels);
		}
	}

	/**
	 * YUV counterpart of PushVideoBuffer, without the empty-frame check; the encoder's input
	 * callback consumes these frames.
	 */
	public void PushVideoBuffer_Bytes(byte[] pixels, int width, int height)
	{
		if (!IsRunningAndNotPendingStop() || bLastFrameVideoPushed)
		{
			Log.d(LOGTAG, "[ScreenRecord] PushVideoBuffer ScreenRecord is not running!"
					+ IsRunningAndNotPendingStop() + "," + bLastFrameAudioPushed);
			return;
		}
		if (videoReadQueue_Bytes == null)
		{
			videoReadQueue_Bytes = new LinkedBlockingQueue<byte[]>();
		}
		
		//最大frame检测
		while (videoReadQueue_Bytes.size() >= MAX_VIDEO_FRAME_NUM)
		{
			Log.d(LOGTAG, "[ScreenRecord] PushVideoBuffer: YUV: videoReadQueue_Bytes full!!! " + videoReadQueue_Bytes.size());
			videoReadQueue_Bytes.poll(); //弹出最头部帧
		}
		setSourceBufferSize(width, height); //编码器Size和传入分辨率强绑定。
		if (pixels.length>0)
		{
			videoReadQueue_Bytes.offer(pixels);
		}
	}

	/**
	 * Starts a session once the state is READY and no counted thread remains from the previous
	 * one. The scoper task keeps RunningThreadCount above zero while the audio source, audio
	 * encoder and video encoder start their threads, in that order. If any step raised
	 * bInitializeFailed, it returns false with a pending stop, so started threads wind down and
	 * ReleaseAll follows; otherwise it reports nativeOnStartRecord(0).
	 */
	public boolean RecordInternal()
	{
		if (CurState != RecorderStates.READY)
		{
			Log.d("ScreenRecordTag", "[ScreenRecord] RecordInternal Warning : OnRecord failed. RecordStates is not Ready. CurState is " + CurState);
			return false;
		}

		if (RunningThreadCount!=0)
		{
			Log.e("ScreenRecordTag", "[ScreenRecord] RecordInternal Error! : (RunningThreadCount != 0), cur=" + RunningThreadCount);
			return false;
		}
		RunningTaskBegin("RecordInternal Scoper");
		Log.d(LOGTAG, "[ScreenRecord] Log : OnRecord start. internal=" + SaveFilePathInternal + ", external=" + SaveFilePathExternal);
		CurState = RecorderStates.RUNNING;
		bLastFrameAudioPushed = false;
		bLastFrameVideoPushed = false;
		StartFrameCount = 0;

		InitAudioRecord();
		InitAudioEncoder();
		InitVideoEncoder();
		// If no worker started, ending the scoper drops the count to 0 and schedules ReleaseAll.
		RunningTaskEnd("RecordInternal Scoper");
		
		if (bInitializeFailed)
		{
			Log.d(LOGTAG, "[ScreenRecord] Log : OnRecord bInitializeFailed ");
			PendingStop();
			return false;
		}

		nativeOnStartRecord(0);
		return true;
	}

	/**
	 * Always returns false; no permission is requested here.
	 */
	public boolean RequestAVRecordPermission()
	{
		return false;
	}

					
	/**
	 * Builds the consent intent, restricted to the default display from API 34 on, and starts it;
	 * the answer comes back to onActivityResult under REQUEST_MEDIA_PROJECTION.
	 */
	public void RequestMediaProjection()
	{
		if (mMediaProjectionManager == null)
		{
			mMediaProjectionManager = (MediaProjectionManager) Activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
		
		//请求开启 MediaProjectionManager截屏
		if (IsAPILevel34())
		{
			MediaProjectionConfig config = MediaProjectionConfig.createConfigForDefaultDisplay();
			Log.d("ScreenRecordTag", "[ScreenRecord] IsAPILevel34, MediaProjectionConfig created ");
			screenCaptureIntent = mMediaProjectionManager.createScreenCaptureIntent(config);
		}
		else
		{
			screenCaptureIntent = mMediaProjectionManager.createScreenCaptureIntent();
		}
		Activity.startActivityForResult(screenCaptureIntent, REQUEST_MEDIA_PROJECTION);
	}
	
	/**
	 * Asks the media scanner to index the DCIM ScreenRecorder folder. It returns without scanning
	 * when storage is mounted and the folder does not exist; when storage is not mounted, the scan
	 * is still requested.
	 */
	public void ScanFolderToPhoto()
	{
		//add to DCIM/
		String targetPath = Environment.getExternalStorageDirectory() + java.io.File.separator + Environment.DIRECTORY_DCIM + java.io.File.separator + "ScreenRecorder";
		File file = new File(targetPath);
		
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) && !file.isDirectory())
		{
		    return;
		}
		
		ArrayList<String> scanList = new ArrayList<>();
		scanList.add(targetPath);
		String[] scanPaths = scanList.toArray(new String[scanList.size()]);
		MediaScannerConnection.scanFile(Activity, scanPaths, null, new MediaScannerConnection.OnScanCompletedListener() {									
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.d("ScreenRecordTag", "[ScreenRecord] Log : MediaScannerConnetion scan file to ." + path);
			}
		});	
	}

	/**
	 * Fractions of the source frame from 0 to 1; Left must be below Right and Top below Bottom for
	 * the target size to be positive.
	 */
	public void SetClippingRectNormed(double Left, double Right, double Top, double Bottom){
		ClippingRectNormed_Left = Left;
		ClippingRectNormed_Right = Right;
		ClippingRectNormed_Top = Top;
		ClippingRectNormed_Bottom = Bottom;

		RefreshTargetSize();
	}
	
	public void SetCopySurfacePixelFormat(int index)
	{
		CopySurfacePixelFormat = index;
	} 

	public void SetEncoderColorFormat(int format)
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] SetEncoderColorFormat: " + format);
		overrideColorFormat = format;
	}

	public void SetNeedFlip(boolean _bNeedFlip)
	{
		bNeedFlip = _bNeedFlip;
	}

	public void SetNeedTransRGBAToARGB(boolean _bNeedTransRGBAToARGB)
	{
		bNeedTransRGBAToARGB = _bNeedTransRGBAToARGB;
	}

	/**
	 * Non-positive values fall back to 1.0; a value of 0.5 halves the computed bitrate.
	 */
	public void SetPictureQuality(double _BitRateScaler)
	{
		BitRateScaler = _BitRateScaler <= 0 ? 1.0 : _BitRateScaler;
	}

	/**
	 * Non-positive sizes are ignored; the values cap RealTargetWidth/Height in RefreshTargetSize.
	 */
	public void SetRecordize(int width, int height)
	{
		if (width>0 && height>0)
		{
			DesiredWidth = width;
			DesiredHeight = height;
			RefreshTargetSize();
			Log.d(LOGTAG, "[ScreenRecord] Log : SetRecordize DesiredWidth = " + DesiredWidth + " DesiredHeight = " + DesiredHeight);
		}

	}

	public void SetVideoEncoderFormat(String format)
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] SetVideoEncoderFormat: " + format);
		VideoEncoderFormat = format;
	}

	/**
	 * Pausing or stopping the activity ends recording through a pending stop.
	 */
	public void onActivityPause()
	{
		OnStop();
		Log.d("ScreenRecordTag", "[ScreenRecord] Log : onActivity pause");
	}

	/**
	 * Handles the consent result, clearing the outstanding-request flag whatever the outcome. On
	 * RESULT_OK it keeps the data in activityIntent and starts ScreenRecorderService from the UI
	 * thread; the projection is obtained later in OnScreenRecordServiceStart. It returns without
	 * reporting when the manager is missing or a projection is already held. A refusal resets
	 * through ReleaseAll and reports 2.
	 */
	public void onActivityResult(int requestCode, int _resultCode, Intent _data)
	{
		if (requestCode == REQUEST_MEDIA_PROJECTION)
		{
			synchronized (this) 
			{
				startingMediaProjection = false;
			}
			//用户同意
			if (_resultCode == Activity.RESULT_OK) 
			{
				activityIntent = _data;
				Log.d(LOGTAG, "[ScreenRecord] onActivityResult start: resultCode=" + _resultCode
						+ ",activityIntent=" + activityIntent
						+ ",screenIntent=" + screenCaptureIntent);
				if (mMediaProjectionManager == null)
				{
					Log.d(LOGTAG, "[ScreenRecord] Error : onActivityResult MediaProjectionManager is null. ");
					return;
				}
				
				if (mMediaProjection != null)
				{
					Log.d(LOGTAG, "[ScreenRecord] Error : onActivityResult mMediaProjection != null ");
					return ;
				}

				Activity.runOnUiThread(new Runnable() {
										
					@Override
					public void run() {
						Log.d(LOGTAG, "[ScreenRecord] : startService(b), threadId=" + (int)Thread.currentThread().getId());
						Activity.startService(new Intent(Activity, ScreenRecorderService.class));
					}
				});
				
			}
			else
			{
				Log.d("ScreenRecordTag", "[ScreenRecord] Error : onActivityResult RequestMediaProjection failed. ");
				ReleaseAll();
				nativeSetRecordRet(2);
			}
		}
	}

	public void onActivityResume()
	{
		Log.d("ScreenRecordTag", "[ScreenRecord] Log : onActivity resume");
	}


	public void onActivityStop()
	{
		OnStop();
		Log.d("ScreenRecordTag", "[ScreenRecord] Log : onActivity stop");
	}

	public ScreenRecorder(GameActivity Activity)
	{
		this.Activity = Activity;
	}

	/**
	 * Records the surface that PixelCopy reads in mode 1 and creates GameHandler on the calling
	 * thread's Looper, where PixelCopy delivers its callbacks. new Handler() throws on a thread
	 * without a Looper; that is caught and logged, leaving GameHandler unchanged.
	 */
	public void setGameSurface(Surface surface)
	{
		GameSurface = surface;
		try {
			GameHandler = new Handler();
			GameHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder GameHandler thread");
				}
			});
		} catch (Exception e)
		{
			Log.d(LOGTAG, "[ScreenRecord] PrepareFullScreenVideoEncoder GameHandler failed : " + e);
		}
	}

	/**
	 * Only a real size change triggers RefreshTargetSize, so repeated same-size pushes do no extra
	 * work.
	 */
	public void setSourceBufferSize(int width, int height)
	{
		if (SourceBufferWidth != width || SourceBufferHeight != height)
		{
			SourceBufferWidth = width;
			SourceBufferHeight = height;
			RefreshTargetSize();
		}
	}

	/**
	 * Same change check for the surface size used in mode 1.
	 */
	public void setSurfaceSize(int width, int height)
	{
		if (SurfaceWidth != width || SurfaceHeight != height)
		{
			SurfaceWidth = width;
			SurfaceHeight = height;
			RefreshTargetSize();
		}
	}

	/**
	 * One in-flight PixelCopy: the token, bitmap and rect are fixed at request time, and the
	 * result code is filled in when the copy finishes.
	 */
	private class PixelCopyListenerWithInfo implements PixelCopy.OnPixelCopyFinishedListener
	{
		public int copyResult;
		public int listenerRecordToken;
		public Bitmap bitmap;
		public Rect targetRect;

		public PixelCopyListenerWithInfo(int listenerRecordToken, Bitmap bitmap, Rect targetRect)
		{
			this.listenerRecordToken = listenerRecordToken;
			this.bitmap = bitmap;
			this.targetRect = targetRect;
		}

		@Override
		public void onPixelCopyFinished(int copyResult)
		{
			// The result is stored before queueing, so the copy thread reads it together with the
			// listener.
			this.copyResult = copyResult;
			if (mPixelCopyRequestList != null)
			{
				mPixelCopyRequestList.offer(this); // 交给copy线程绘制到编码surface
			}
		}
	}

	/**
	 * Surface read by PixelCopy in mode 1; set by setGameSurface.
	 */
	private Surface GameSurface;
	private Handler GameHandler;

	private static final String LOGTAG = "ScreenRecordTag";
	
	/**
	 * True from OnRecord's consent request until onActivityResult; changed under the lock on this.
	 */
	private boolean startingMediaProjection;
}
