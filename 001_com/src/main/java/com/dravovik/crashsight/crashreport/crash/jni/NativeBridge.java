/*
 * Keeps one shared bridge to the CrashSight native library and exposes its JNI entry points.
 * getInstance creates the instance under the class lock and then calls tryLoadSo on every call, so
 * a failed load is tried again later. soLoaded records whether loading has ever succeeded. The
 * native methods only work once the library is loaded.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import com.dravovik.crashsight.proguard.SdkLog;

public class NativeBridge {
    /**
     * Set to true only after System.loadLibrary returns without throwing, and never set back to
     * false, so after one success every later tryLoadSo call does nothing.
     */
    private boolean soLoaded = false;

    private static NativeBridge instance;

    public static NativeBridge getInstance(){
        // The class monitor guards both the lazy creation and the load attempt, so concurrent
        // first callers share one instance and do not run the load at the same time through this
        // path.
        synchronized (NativeBridge.class) {
            if(instance == null) {
                instance = new NativeBridge();
            }
            // Runs on every call, not just when the instance is created, so a load that failed
            // before is tried again; once loaded this returns at once.
            instance.tryLoadSo();
            return instance;

        }
    }
    /**
     * 判断CrashSight的So是否成功加载
     * @return 是否加载成功
     */
    public boolean isCrashSightSoLoaded() {
        // Reports the latest load result: false until some tryLoadSo call has succeeded.
        return soLoaded;
    }


    public void tryLoadSo() {
        if(!soLoaded) {

            // Catching Throwable means an UnsatisfiedLinkError from a missing or incompatible
            // library is logged and leaves soLoaded false instead of reaching the caller.
            try {
                SdkLog.info("[Native] Trying to load so: %s", "CrashSight");
                // The platform maps the name "CrashSight" to the shared library file
                // libCrashSight.so.
                System.loadLibrary("CrashSight");
                soLoaded = true;
                SdkLog.info("[Native] Successfully loaded so: %s", "CrashSight");
            } catch (Throwable e) {
                SdkLog.error(e.getMessage());
                SdkLog.error("[Native] Failed to load so: %s", "CrashSight");

            }
        }
    }

    /**
     * register Native monitor, java -> C
     */
    protected native String regist(String processName, boolean isMainProcess,long limitSize);

    /**
     * unregist Native monitor, java -> C
     */
    protected native String unregist();


    /**
     * Like every native method here, calling this before the library has loaded throws
     * UnsatisfiedLinkError, so check isCrashSightSoLoaded first.
     */
    protected native void setNativeConfig(int key, String value);
    public native void setFilePrefix(String prefix);

    public native void setUploadStackSize(boolean uploadForegroundSize );

    public native void setAbortMsgOpen(boolean isAbortMsgOpen);

    public native void setUploadFd(boolean uploadFd);

    public native void setCrashMinidumpEnable(boolean crashMinidumpEnable);

    public native void setMmkvliteOpen(boolean mmkvliteOpen);

    public native void initNativeLog(int maxLines);
    protected native void testNativeOom();
    protected native void testMmkvlite();
    protected native void testRegistSignalHandler();
    protected native void testInline();
    protected native void testMalloc1GNative();
    protected native void testThreadName();
    protected native void testCrash();
    protected native void testLogcat();
    protected native void testLogcatStat();
    public native void setIsModuleNameOmit(boolean isModuleNameOmit);
    public native void setCatchMonoStackOpen(boolean catchMonoStack);
    public native void setCatchMultiSignalEnable(boolean catchMulti);

    protected  native boolean appendNativeLog(String tag, String level, String msg);
    protected  native boolean appendWholeNativeLog(String msg);

    protected  native  boolean putNativeKeyValue(String key, String val);
    protected native String removeNativeKeyValue(String key);
    protected native String getNativeKeyValueList();


    public native void setLrTraceOpen(boolean enable);
    public native void setFpTraceOpen(boolean enable);
    public native void setSmallestDumpOpen(boolean enable);
    public native void setUnwindExtraStackEnable(boolean enable);
    public native String getThreadStackTrace(int pid);
    public native String uploadNativeStack();
    public native void bufferElfInfo(String path);
    public native void handleAnrFinish();
    public native void setAnrDumpNativeType(int type);
    public native void processEngineAnr(int pid);
    public native void initPthreadKeyHook();

    public native void storeLastMmapFile(String file_array , int file_count);
    public native String readStringFromMmap(String str , int strlen);
    public native void writeStringToMmap(String key, String value , int strLen);

    public native int getPthreadKeyCount();
    public native int getFdCount();
    public native long[] getRssVss();
    public native  long[] getAvailableMemAndSwap();
    public native  long[] getTotalMemAndSwap();

    public native String getUuid(String filePath, String strKey, boolean createIfNotExist);
    public native String getApplicationBits();
    public native String getSystemProperty(String key);
    public native String[] getGcloudPluginVersion(String[] txt);
    public native String[] getVulkanInfo();
}
