/*
 * Downloads one URL to a local file on a background thread, resuming from the length of any file
 * already on disk by sending a byte Range request and writing at that offset. doInBackground
 * repeats single attempts only while they return TYPE_FAILED, waiting 1, 2 then 4 seconds between
 * them. Each attempt throttles reads to a per-second byte limit and publishes progress fractions,
 * which the UI thread turns into byte deltas for the listener before reporting the final result
 * code. Pause and cancel are volatile flags set from other threads and checked after every read.
 * Finished files add their length to the binder's shared downloadedTotalLength counter.
 */
package com.fennolor.offline.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Float, Integer> {
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;
    /**
     * TYPE_IGNORE has no case in onPostExecute, so a run ending with it calls no listener method.
     */
    public static final int TYPE_IGNORE = 4;

    private DownloadListener listener;

    /**
     * Written by cancelDownload from another thread and read by the read loop and the finally
     * block, hence volatile.
     */
    private volatile boolean isCanceled = false;

    /**
     * Consulted only when an attempt ends with isCanceled set; then the partial file is deleted.
     */
    private boolean isCleanDownloadingFile =true;

    /**
     * Fraction last reported to the listener; each attempt seeds it with the fraction already on
     * disk, so a resumed download reports only new bytes.
     */
    private float lastProgress;

    /**
     * Once set, a later attempt on this instance that finds no file returns TYPE_IGNORE instead of
     * downloading.
     */
    private boolean isSuccess = false;

    private volatile boolean isPaused =false;

    /*the default limited speed is 4MB/s */
    private long downloadTotalLength = 1024*1024*100;
    private long downloadLimitSpeed = 1024*1024*4;

    private DownloadService.DownloadBinder mDownloadBinder;

    /*Retry after 1s, 2s, 4s parameters*/
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Indexed by retryCount - 1, so its length must match MAX_RETRY_COUNT.
     */
    private final int[] RETRY_TIMES = {1000, 2000,4000};

    /*The number of failed attempts so far*/
    private int retryCount = 0;

    public DownloadTask(DownloadListener downloadListener, long downloadTotalLength, long downloadLimitSpeed,DownloadService.DownloadBinder downloadBinder) {
        listener = downloadListener;
        // A non-positive total length falls back to 1 GiB (1,073,741,824 bytes), which is used
        // only to convert progress fractions into byte counts; a non-positive speed keeps 4MB/s.
        this.downloadTotalLength = (downloadTotalLength > 0)?downloadTotalLength:(1024*1024*1024);
        this.downloadLimitSpeed = (downloadLimitSpeed > 0)?downloadLimitSpeed:this.downloadLimitSpeed;
        mDownloadBinder = downloadBinder;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int result = TYPE_SUCCESS;

        // params must hold the URL at index 0 and the save path at index 1.
        String url = params[0];

        String savedPath = params[1];
        while (true) {
            result = doDownloadWorkOnce(url, savedPath);
            if (result != TYPE_FAILED) {
                break;
            }

            retryCount++;
            // The fourth failure makes retryCount 4 and stops the loop, so at most four attempts
            // run, waiting RETRY_TIMES[0] to RETRY_TIMES[2] between them.
            if (retryCount > MAX_RETRY_COUNT) {
                break;
            } else {
                try {
                    Thread.sleep(RETRY_TIMES[retryCount - 1]);
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged and the next attempt starts early.
                    e.printStackTrace();
                }
                Log.i("ZLOfflineDownload","ready to begin new download after fail " + Integer.toString(retryCount));
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        float curProgress = values[0];
        // Updates are dropped until progress grows by more than 0.005. Example: lastProgress 0.10,
        // curProgress 0.12 and a total length of 1,000,000 pass a delta of 20,000 bytes to
        // onProgress.
        if (curProgress > lastProgress + 0.005) {
            long curDownloadProgress = (long)((curProgress - lastProgress) * downloadTotalLength);
            listener.onProgress(curProgress, curDownloadProgress);
            lastProgress = curProgress;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // cancelDownload only sets a flag rather than calling AsyncTask.cancel, so this still runs
        // and reports onCanceled.
        switch (integer) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_FAILED:
                listener.onFailed();
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            default:
                break;

        }
    }

    /*clean downloading task and delete downloading file*/
    public void cancelDownload() {
        cancelDownload(true);
    }

    /*clean downloading task and decide whether to delete downloading file*/
    public void cancelDownload(boolean cleanFile) {
        // Written before the volatile isCanceled, so a worker that sees the cancel also sees this
        // choice.
        isCleanDownloadingFile = cleanFile;
        isCanceled = true;
    }

    public void pauseDownload() {
        // The attempt notices this at its next read and returns TYPE_PAUSED, which ends
        // doInBackground without a retry.
        isPaused = true;

    }

    public void resumeDownload() {
        // Clearing the flag does not restart a read loop that has already returned; if it comes
        // before the loop's next check, the pause never takes effect.
        listener.onResume();
        isPaused = false;
    }

    public long getDownloadTotalLength(){
        return downloadTotalLength;
    }

    public boolean isDownloadPaused() {
        return isPaused;
    }

    private  Integer doDownloadWorkOnce(String url, String savedPath) {
        InputStream inputStream = null;
        RandomAccessFile download = null;
        File file = null;

        int resultCode = TYPE_SUCCESS;

        try {
            long downloadedLength = 0;
            // Keeps the leading slash so it can be appended to a directory: .../a/b.zip yields
            // /b.zip. A URL with no slash throws here, failing the attempt.
            String fileName = url.substring(url.lastIndexOf("/"));

            String directory = savedPath;
            if (directory.isEmpty()) {
                /*public download directory*/
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath();
            }

            // These indexes come from savedPath, not the fallback directory. /sdcard/x/f.zip has
            // its dot after the last slash and is used as the file itself; /sdcard/x.y/dir or an
            // empty path gets the URL's file name appended.
            int directoryIndex = savedPath.lastIndexOf('/');
            int nameIndex = savedPath.lastIndexOf('.');

            if (-1 == nameIndex || nameIndex < directoryIndex) {
                /*fileName does not exist in save path*/
                directory += fileName;
            }

            file = new File(directory);
            if (file.exists()) {
                downloadedLength = file.length();
            } else  {
                if (isSuccess) {
                    //ignore already downloaded file
                    Log.i("ZLOfflineDownload","ignore already downloaded: " + url);
                    resultCode = TYPE_IGNORE;
                    return resultCode;
                }
            }

            /*currentTotalLength indicates current file's total length*/
            long currentTotalLength = getContentLength(url);

            //无法找到文件
            if (currentTotalLength == 0) {
                // Zero, which getContentLength also returns for an error status, becomes
                // TYPE_FAILED and is retried.
                resultCode = TYPE_FAILED;
                return resultCode;
            }
            //文件已经下载完成
            else if (currentTotalLength == downloadedLength) {
                /*don't need download*/
                //将这部分数据计入结算
                mDownloadBinder.downloadedTotalLength = mDownloadBinder.downloadedTotalLength + currentTotalLength;
                // The whole remote length is counted although no bytes moved in this attempt.
                isSuccess = true;
                return resultCode;
            }
            //进行下载
            else {
                //更新进度
                lastProgress = ((float) downloadedLength) / currentTotalLength;
            }

            Response response;

            /*implement breakpoint download*/
            OkHttpClient httpClient = new OkHttpClient();
            Request httpRequest = new Request.Builder()
                    .header("RANGE", "bytes=" + downloadedLength + "-")
                    .url(url)
                    .build();

            // A second request after getContentLength; a new file sends bytes=0-.
            response = httpClient.newCall(httpRequest).execute();

            if (response.isSuccessful()) {
                // A server that ignores the range sends the whole file, which is written from its
                // start.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) downloadedLength = 0;
                //目前可以进行下载
                inputStream = response.body().byteStream();
                // rw mode does not truncate, so earlier bytes stay and new data overwrites from
                // the seek offset.
                download = new RandomAccessFile(file, "rw");
                //跳过已经下载的字节
                download.seek(downloadedLength);
                //目前已经下载的数据大小
                long total = 0;
                /*downloaded size at the start of the current throttling window*/
                long lastTotal = 0;

                //设置每次读取的最大流量
                byte[] buffer = new byte[(int)downloadLimitSpeed];
                int len;

                // Start of the current one-second throttling window.
                long computeinital = System.currentTimeMillis();

                // Cancel and pause are checked after each read but before its bytes are written,
                // so those bytes never reach the file and a resume, starting at the file's length,
                // requests them again. The buffer holds one second's allowance, 4,194,304 bytes at
                // the default limit, though a read may return fewer.
                while((len = inputStream.read(buffer)) != -1) {
                    /*allow cancel downloading*/
                    if (isCanceled) {
                        resultCode = TYPE_CANCELED;
                        return resultCode;
                    }
                    if (isPaused) {
                        resultCode = TYPE_PAUSED;
                        return resultCode;
                    }
                    total += len;
                    download.write(buffer, 0, len);


                    /*wait out the rest of the second once the per-second limit is reached*/
                    if (total - lastTotal >= downloadLimitSpeed) {
                        long currenttime = System.currentTimeMillis();
                        long computetime = currenttime - computeinital;
                        // At the default limit, a window reaching 4,194,304 bytes after 300 ms
                        // sleeps 700 ms; one taking over a second starts a new window without
                        // waiting.
                        if(computetime < 1000) {
                            try {
                                Thread.sleep(1000 - computetime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        computeinital = System.currentTimeMillis();
                        lastTotal = total;
                    }

                    // Bytes from before this attempt count as done: 300 on disk plus 200 new of
                    // 1000 gives 0.5.
                    float progress = (total + downloadedLength)/((float)currentTotalLength);

                    if (!isCanceled) {
                        publishProgress(progress);
                    }
                }
                // Reached only when the stream ends; the full remote length, including bytes from
                // earlier attempts, is then added to the binder's counter.
                response.body().close();

                //计算已经下载字节数
                mDownloadBinder.downloadedTotalLength = mDownloadBinder.downloadedTotalLength + currentTotalLength;
                isSuccess = true;

            } else {
                // An error status is not file data: nothing is written and the attempt is retried.
                response.close();
                resultCode = TYPE_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes TYPE_FAILED and is retried, except after a pause: the network
            // the pause was for may be gone, and the run ends as paused, to be resumed.
            resultCode = isPaused ? TYPE_PAUSED : TYPE_FAILED;
        } finally {
            //文件数据流关闭
            try {
                if (inputStream != null) inputStream.close();
                if (download != null) download.close();
                // Runs after both streams are closed; paused or failed attempts keep the partial
                // file so a later attempt can resume from it.
                if (isCanceled && isCleanDownloadingFile && file !=null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultCode;
    }

    /*Get remote file's length*/
    private long getContentLength(String downloadUrl) throws IOException {
        long contentLength = 0;
        OkHttpClient httpClient = new OkHttpClient();
        // A full GET used only for the body's Content-Length; a non-success status leaves 0.
        Request httpRequest = new Request.Builder()
                .url(downloadUrl)
                .build();

        Response response = httpClient.newCall(httpRequest).execute();
        if (response != null && response.isSuccessful()) {
            contentLength = response.body().contentLength();
        }
        //close the stream
        response.close();
        return contentLength;
    }

}
