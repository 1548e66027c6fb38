/*
 * Stores an encoded code string as a file named zl_sdk_deviceid.png in the shared DCIM/Screenshots
 * folder and reads it back, so the value lives outside the app's private storage.
 * saveDeviceIdToPictures and getDeviceIdFromPictures choose the path by SDK level. Below Android Q
 * the code works on File paths directly; from Q on it queries, inserts and opens rows through
 * MediaStore. The shared singleton remembers the last context and code string, so that
 * onActivityResult can repeat a save after the user approves the system delete request. All reads
 * and writes pass the text through DeviceUtil.encode/decode, using the file name as the second
 * argument.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.log.ZLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Single shared instance whose mContext and mCodeStr fields are overwritten by each save or read
 * call, so concurrent callers see each other's values.
 */
public class ZLOperateImageUtils {

    private static ZLOperateImageUtils instance;
    /**
     * Used both as the type argument to getExternalStoragePublicDirectory and as the MediaStore
     * RELATIVE_PATH, so both storage paths target the same folder.
     */
    private static final String SAVE_FILE_PATH = "DCIM/Screenshots";
    /**
     * Serves three roles: the on-disk file name, the MediaStore DISPLAY_NAME that queries match
     * on, and the extra argument given to DeviceUtil.encode/decode. Changing it makes files
     * written earlier unreadable under the new name.
     */
    private static final String SAVE_FILE_NAME = "zl_sdk_deviceid.png";
    private final String TAG = "ZLOperateImageUtils";

    /**
     * Set by saveDeviceIdToPictures and getDeviceIdFromPictures, and read only by onActivityResult
     * to retry a save.
     */
    private Context mContext;
    /**
     * The plain value to persist. It is set only by saveDeviceIdToPictures, so the save helpers
     * write whatever the last call stored.
     */
    private String mCodeStr;

    /**
     * Lazily creates the instance, with a second null check inside the lock so that two threads
     * racing past the first check still build only one object.
     */
    public static ZLOperateImageUtils getInstance(){
        if (instance == null){
            synchronized (ZLOperateImageUtils.class){
                if (instance == null){
                    instance = new ZLOperateImageUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Direct-file save for devices below Q. It reads mCodeStr, so call it through
     * saveDeviceIdToPictures, which sets that field first. It returns true only after the file is
     * written and the scan broadcast is sent; a failed mkdirs or any exception gives false.
     */
    public boolean saveImageLessAndroidQ(Context context){
        File folder;
        File deviceIdFile;
        try {
            // 获取系统DCIM/Screenshots文件夹路径
            File picturesFolder = Environment.getExternalStoragePublicDirectory(SAVE_FILE_PATH);

            // 如果不存在/sdcard/DCIM/Screenshots文件夹则创建
            if (!picturesFolder.exists()) {
                // 创建Screenshots文件夹
                if (!picturesFolder.mkdirs()) {
                    ZLLog.getInstance().d(TAG + " saveImageLessAndroidQ Pictures 文件夹不存在，并且未创建成功");
                    return false;
                }
            }else {
                // When the folder already exists, media index rows whose DATA path equals the old
                // file's absolute path are deleted before the file is rewritten. This keeps the
                // old index entry from outliving the file's content.
                folder = new File(picturesFolder.getPath());
                File[] files = folder.listFiles();
                if (files != null && files.length > 0){
                    for (File file : files){
                        if (file.getName().equals(SAVE_FILE_NAME)){
                            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                        }
                    }
                }

            }

            // 生成文件
            deviceIdFile = new File(picturesFolder, SAVE_FILE_NAME);

            // FileWriter truncates any existing file, so the new content replaces the old rather
            // than appending. The content is the encoded text, not image data, despite the .png
            // name.
            FileWriter fw = new FileWriter(deviceIdFile.getAbsolutePath());
            String encoded = DeviceUtil.encode(mCodeStr, SAVE_FILE_NAME);
            fw.write(encoded);
            fw.flush();
            fw.close();

            // 通知图库更新
            Uri localUri = Uri.fromFile(deviceIdFile);

            // From KitKat on, a single-file scan broadcast indexes just this file. Older versions
            // fall back to a media-mounted broadcast with the same Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, localUri);
                context.sendBroadcast(intent);
            }

            return true;

        } catch (FileNotFoundException e) {
            Log.w(TAG,"saveImageLessAndroidQ FileNotFoundException", e);
        } catch (Exception e) {
            Log.w(TAG,"saveImageLessAndroidQ Exception", e);
        }
        // Reached only when one of the catch blocks above has run.
        ZLLog.getInstance().d(TAG + " saveImageLessAndroidQ Pictures error!");
        return false;
    }

    /**
     * Entry point for saving. A null context returns false and leaves the stored fields unchanged.
     * Otherwise it records the context and code for a later retry, then dispatches on SDK level;
     * its result is the chosen helper's result.
     */
    public boolean saveDeviceIdToPictures(Context context, String codeStr){
        if (context == null){
            ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveDeviceIdToPictures context error!");
            return false;
        }
        mContext = context;
        mCodeStr = codeStr;

        // Android 10.0 版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveImageGreaterAndroidQ(context);
        } else { // Android 10.0 以下版本
            return saveImageLessAndroidQ(context);
        }
    }

    /**
     * Entry point for reading. It returns an empty string, never null, for a null context, a
     * missing file or any read failure. Both helpers start from "", so the contains checks below
     * always receive a string.
     */
    public String getDeviceIdFromPictures(Context context){
        String deviceId;
        if (context == null){
            ZLLog.getInstance().d(TAG + " ZLOperateImageUtils getDeviceIdFromPictures context error!");
            return "";
        }
        mContext = context;

        // Android 10.0 版本 获取方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            deviceId = getDeviceIdGreaterAndroidQ(context);
        } else {
            deviceId = getDeviceIdLessAndroidQ();
        }

        // Keeps only the text before the first space and then before the first '('. For example,
        // "abc123 (1)" becomes "abc123", and "abc(2)" becomes "abc".
        if (deviceId.contains(" ")){
            deviceId = deviceId.substring(0,deviceId.indexOf(' '));
        }
        if (deviceId.contains("(")){
            deviceId = deviceId.substring(0,deviceId.indexOf('('));
        }
        return deviceId;
    }

    /**
     * Pre-Q read. It scans the Screenshots folder listing for the exact file name, reads the first
     * match and stops. A missing folder, missing file or failed decode all return "".
     */
    public String getDeviceIdLessAndroidQ(){
        String deviceId = "";
        try {
            File folder;
            File picturesFolder = Environment.getExternalStoragePublicDirectory(SAVE_FILE_PATH);

            // 如果不存在/sdcard/DCIM/Screenshots文件夹则返回空字符
            if (!picturesFolder.exists()) {
                ZLLog.getInstance().d(TAG + " ZLOperateImageUtils getDeviceIdLessAndroidQ picturesfile not exists!");
                return deviceId;
            }

            // 判断zl_sdk_deviceid.png 文件是否存在并获取deviceId
            folder = new File(picturesFolder.getPath());
            File[] files = folder.listFiles();
            if (files != null && files.length > 0){
                for (File file : files){
                    String fileName = file.getName();
                    if (fileName.equals(SAVE_FILE_NAME)){
                        // Reads the whole file in 1024-byte chunks. bytes.toString() then turns it
                        // into text with the platform default charset, matching the String that
                        // encode produced on write.
                        InputStream is = new FileInputStream(file);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        int count;
                        byte[] buffer = new byte[1024];
                        while ((count = is.read(buffer)) != -1)
                        {
                            bytes.write(buffer, 0, count);
                        }
                        is.close();

                        // A null decode result keeps deviceId as "". The break stops after the
                        // first file with the matching name, whatever it contained.
                        String decoded = DeviceUtil.decode(bytes.toString(), fileName);
                        if (decoded != null){
                            deviceId =  decoded;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG,"getDeviceIdLessAndroidQ Exception", e);
        }
        return deviceId;
    }

    /**
     * Q-and-above save. It writes into an existing MediaStore row with the file's display name, or
     * creates a new row. It returns true only after a successful write, and returns false for a
     * null insert Uri, a null output stream or any exception. On a RecoverableSecurityException it
     * may start a system delete request instead.
     */
    public boolean saveImageGreaterAndroidQ(Context context){
        /**
         * 通过contentResolver查询是否已经存在zl_sdk_deviceid.png。存在就进行写操作更新原始文件内容；不存在就进行
         * contentResolver.insert操作生成新空文件，然后将deviceid写入到新空文件获得zl_sdk_deviceid.png文件。
         */
        Uri contentUri = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The selection compares DISPLAY_NAME to the constant file name, and results are
            // sorted newest-modified first. The loop below does not stop at a match, so contentUri
            // ends up as the last matching row in that order.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME },
                    MediaStore.Images.ImageColumns.DISPLAY_NAME + "=" + "'" + SAVE_FILE_NAME + "'" , null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            // Both branches advance the cursor and leave the loop when moveToNext returns false,
            // so every row is visited exactly once. Rows with an empty name are skipped.
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals(SAVE_FILE_NAME)) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            int required_id = cursor.getInt(columnIndex);
                            contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, required_id);
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }

                    } else if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // No matching row exists, so a new image row is inserted under DCIM/Screenshots with a
            // PNG MIME type. On R and above, IS_PENDING is set to 0 so the row is visible at once.
            if (contentUri == null){
                ContentValues currentImageDetail = new ContentValues();
                currentImageDetail.put(MediaStore.MediaColumns.DISPLAY_NAME, SAVE_FILE_NAME);
                currentImageDetail.put(MediaStore.MediaColumns.RELATIVE_PATH, SAVE_FILE_PATH);
                currentImageDetail.put(MediaStore.MediaColumns.MIME_TYPE, "image/PNG");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    currentImageDetail.put(MediaStore.MediaColumns.IS_PENDING, 0);
                }

                // insert can return null, for example when the provider rejects the values; that
                // case logs and returns false without writing anything.
                contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, currentImageDetail);
                if (contentUri != null) {
                    OutputStream outputStream = contentResolver.openOutputStream(contentUri);
                    if (outputStream != null) {
                        String encoded = DeviceUtil.encode(mCodeStr, SAVE_FILE_NAME);
                        outputStream.write(encoded.getBytes());
                        outputStream.flush();
                        outputStream.close();
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
                        ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ success!");
                        return true;
                    } else {
                        ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ outputStream error!");
                        return false;
                    }
                } else {
                    ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ Uri error!");
                    return false;
                }
            } else {
                // A row already exists, so it is overwritten through the application context's
                // resolver. Writing to a row this app does not own can throw
                // RecoverableSecurityException, which is handled below.
                ContentResolver visibleContentResolver = context.getApplicationContext().getContentResolver();
                OutputStream outputStream = visibleContentResolver.openOutputStream(contentUri);
                // A null stream here falls through to the final return false without logging.
                if (outputStream != null){
                    String encoded = DeviceUtil.encode(mCodeStr, SAVE_FILE_NAME);
                    outputStream.write(encoded.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
                    ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ success!");
                    return true;
                }
            }

        } catch (RecoverableSecurityException exception) {
            // The save attempt always ends with false here. On R and above, with a known Uri and
            // an Activity context, it asks the user to delete the conflicting row using request
            // code 500010. The host Activity must forward that result to onActivityResult for the
            // save to be retried. On Q itself, nothing further happens.
            ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ RecoverableSecurityException error!");
            Log.w(TAG,"saveImageGreaterAndroidQ RecoverableSecurityException", exception);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (contentUri != null && context instanceof Activity) {
                    // createDeleteRequest is an R-level API, which is why this block is inside the
                    // SDK_INT >= R check.
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), Arrays.asList(contentUri));
                    try {
                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 500010, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        Log.w(TAG,"saveImageGreaterAndroidQ SendIntentException", sendIntentException);
                        ZLLog.getInstance().d(TAG + " ZLOperateImageUtils startIntentSenderForResult error!");
                    }
                } else {
                    ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ contentUri is null or context is not an Activity!");
                }
            }

        }catch (Exception e) {
            // Any other failure, including a null cursor column or I/O error, logs and returns
            // false.
            ZLLog.getInstance().d(TAG + " ZLOperateImageUtils saveImageGreaterAndroidQ Exception error!");
            Log.w(TAG,"saveImageGreaterAndroidQ Exception", e);
            return false;
        }
        return false;
    }

    /**
     * The host Activity must call this from its own onActivityResult. Only request code 500010
     * with RESULT_OK triggers a retry, using the stored mContext and mCodeStr. Once the user
     * approves the deletion the old row is gone, so the retry takes the insert path and creates a
     * fresh file.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 500010:
                if (resultCode == Activity.RESULT_OK) {
                    saveDeviceIdToPictures(mContext, mCodeStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Q-and-above read. It uses the same name query as the save, but stops at the first matching
     * row, which is the most recently modified because of the DESC sort. Any exception, including
     * a null input stream, leaves the result as "".
     */
    public String getDeviceIdGreaterAndroidQ(Context context){
        String deviceId = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME },
                    MediaStore.Images.ImageColumns.DISPLAY_NAME + "=" + "'" + SAVE_FILE_NAME + "'" , null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals(SAVE_FILE_NAME)) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            int required_id = cursor.getInt(columnIndex);
                            Uri currentImageURI = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, required_id);
                            if (currentImageURI != null){
                                InputStream is = context.getContentResolver().openInputStream(currentImageURI);
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                int count;
                                byte[] buffer = new byte[1024];
                                while ((count = is.read(buffer)) != -1) {
                                    bytes.write(buffer, 0, count);
                                }
                                is.close();
                                // The row's display name, which equals SAVE_FILE_NAME here, is
                                // passed as the decode key, matching the key encode used on write.
                                String decoded = DeviceUtil.decode(bytes.toString(), name);
                                if (decoded != null) {
                                    deviceId = decoded;
                                }
                                // Exits the outer row loop, not the byte-reading loop that has
                                // already finished, so only the newest matching file is read.
                                break;
                            }
                        }
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " ZLOperateImageUtils getDeviceIdGreaterAndroidQ Exception error!");
            Log.w(TAG, "getDeviceIdGreaterAndroidQ", e);
        }
        return deviceId;
    }

    /**
     * Reports whether the media index has a row whose DATA column equals the absolute path under
     * the external storage root, for example <root>/DCIM/Screenshots/zl_sdk_deviceid.png. The
     * result is true only if the query returns at least one row visible to this app. Any exception
     * gives false, and the cursor is closed in finally on every path.
     */
    public boolean isDeviceIdFileAccessible(Context context) {
        String selection = MediaStore.Images.Media.DATA + "=?";
        String filePath = Environment.getExternalStorageDirectory() + File.separator + SAVE_FILE_PATH + File.separator + SAVE_FILE_NAME;
        String[] selectionArgs = {filePath};

        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(queryUri, null, selection, selectionArgs, null);
            return (cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " isDeviceIdFileAccessible error checking file access");
            Log.w(TAG, "isDeviceIdFileAccessible: ", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
