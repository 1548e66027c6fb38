/*
 * getImage marks a request pending, then shows a two-item dialog on the UI thread; the chosen item
 * launches the album picker or the camera with startActivityForResult. The pending flag is cleared
 * by a dialog cancel, a failed launch, an outside call to reSetGetImage, or checkNeedReSetGetImage
 * once the request is older than the timeout. For the camera, getImageUri gives the row the photo
 * is written to.
 */
package com.fennolor.sdk.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fennolor.ZLUtility.ZLUtility;

/**
 * Gets a picture for the game: the player picks the album (request 10001) or the camera (request
 * 10000). The host hands the result to ZLUtility.onActivityResult, which resets the pending flag.
 */
public class ZLPhotoUtils {
    private static final String TAG = "ZLPhotoUtils";
    public static final int REQUEST_CODE_CAMERA = 10000;
    public static final int REQUEST_CODE_ALBUM = 10001;
    /**
     * A request still pending after this long has lost its result (the host did not hand it on,
     * or the picker was dismissed without one).
     */
    private static final long PENDING_TIMEOUT_MS = 5000;
    private static ZLPhotoUtils instance;
    private boolean isGetImage = false;
    private long getImageTime;
    /**
     * Set only when the camera path starts; the album path leaves it as it was.
     */
    private Uri imageUri;

    public static synchronized ZLPhotoUtils getInstance() {
        if (instance == null) {
            instance = new ZLPhotoUtils();
        }
        return instance;
    }

    public boolean isGetImage() {
        return isGetImage;
    }

    public void getImage(final Activity activity) {
        isGetImage = true;
        // The timeout counts from here, so time spent with the dialog open counts toward it.
        getImageTime = System.currentTimeMillis();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] items = {getString(activity, "zl_photo_album"), getString(activity, "zl_photo_camera")};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(getString(activity, "zl_photo_title"));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the album (10001) and item 1 the camera (10000), matching the
                        // order of items.
                        startPicker(activity, which == 0 ? REQUEST_CODE_ALBUM : REQUEST_CODE_CAMERA);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back press or a touch outside cancels: the flag is cleared and
                        // ZLUtility.onGetImage gets 1, "failed".
                        reSetGetImage();
                        ZLUtility.onGetImage(1, "failed");
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * The camera writes into a new MediaStore row, whose Uri getImageUri gives back.
     */
    private void startPicker(Activity activity, int requestCode) {
        try {
            Intent intent;
            if (requestCode == REQUEST_CODE_ALBUM) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // An empty JPEG row is created first; EXTRA_OUTPUT makes the camera write the full
                // photo into it.
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e(TAG, "startPicker " + requestCode + " error", e);
            // E.g. no app handles the intent: the flag is cleared so the request no longer counts
            // as pending.
            reSetGetImage();
        }
    }

    public void checkNeedReSetGetImage() {
        // Example: requested at t=0, a check at 6000 ms clears the flag, while one at 4000 ms
        // keeps it.
        if (isGetImage && System.currentTimeMillis() - getImageTime > PENDING_TIMEOUT_MS) {
            reSetGetImage();
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void reSetGetImage() {
        isGetImage = false;
    }

    private static String getString(Activity activity, String name) {
        // Looks the resource up by name at runtime; an unknown name gives id 0 and getString
        // throws Resources.NotFoundException.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
