/*
 * Registers one ContentObserver on each of the internal and external image tables. Every change
 * notification runs a query for that table's newest row on the main thread. The row is dropped if
 * it predates listening or repeats the last reported path, and otherwise is reported to the
 * listener when its path has screenshot words. startListen must run before anything is reported.
 * stopListen unregisters the observers, so a later startListen registers new ones and takes a new
 * start time.
 */
package com.fennolor.ZLUtility;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

/**
 * Watches the MediaStore image tables and reports each picture added while listening whose path
 * names it a screenshot. One screenshot changes the table several times, so a path is reported
 * once.
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";
    /**
     * Each Uri gets its own observer, and a change is always looked up in the table whose observer
     * fired.
     */
    private static final Uri[] CONTENT_URIS = {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
    /**
     * Only the path and the add time are read: the path is matched against screenshot words, the
     * time filters out older pictures.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

    private final Context mContext;
    private OnScreenShotListener mListener;
    private MediaContentObserver[] mObservers;
    /**
     * Wall-clock milliseconds taken at startListen; it is divided by 1000 before being compared
     * with DATE_ADDED.
     */
    private long mStartListenTime;
    /**
     * Path of the last reported screenshot. stopListen does not clear it, so the same path is not
     * reported again after a restart.
     */
    private String mLastPath;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        // A null context gives a null manager, so callers must check the result before use.
        return context == null ? null : new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // Non-null observers mean listening is on; a second call keeps the first start time and
        // does not register twice.
        if (mObservers != null) {
            return;
        }
        mStartListenTime = System.currentTimeMillis();
        // Observers post to the main looper, so the query and the listener's onShot both run on
        // the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        mObservers = new MediaContentObserver[CONTENT_URIS.length];
        for (int i = 0; i < CONTENT_URIS.length; i++) {
            mObservers[i] = new MediaContentObserver(CONTENT_URIS[i], handler);
            // Descendants are included so that changes reported on single-item Uris under the
            // table also fire.
            mContext.getContentResolver().registerContentObserver(CONTENT_URIS[i], true, mObservers[i]);
        }
    }

    public void stopListen() {
        if (mObservers == null) {
            return;
        }
        for (MediaContentObserver observer : mObservers) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
        // Clearing the array is what lets startListen run again.
        mObservers = null;
    }

    /**
     * Looks at the newest row only: DATE_ADDED is in seconds, so a row from the second listening
     * started in still counts.
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorted newest first, so moveToFirst lands on the latest addition and older rows are
            // never read.
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            // Drops rows with no path, the path just reported, and pictures added before listening
            // began.
            if (path == null || path.equals(mLastPath) || dateAdded < mStartListenTime / 1000) {
                return;
            }
            // Example: "/DCIM/Screen_Shots/A.png" becomes "/dcim/screen_shots/a.png" and then
            // "/dcim/screenshots/a.png", which contains "screenshot"; "Screen-Cap" likewise
            // becomes "screencap".
            String name = path.toLowerCase(Locale.ROOT).replaceAll("[ _-]", "");
            if (name.contains("screenshot") || name.contains("screencap")) {
                // Only a matching path is remembered, so a non-screenshot row never blocks a later
                // screenshot.
                mLastPath = path;
                if (mListener != null) {
                    mListener.onShot(path);
                }
            }
        } catch (Exception e) {
            // Any exception from the query or from reading the row is logged and that change is
            // skipped; the cursor is still closed below.
            Log.e(TAG, "handleMediaContentChange error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class MediaContentObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Whatever Uri changed, the whole table this observer was registered for is queried
            // again.
            handleMediaContentChange(mContentUri);
        }
    }
}
