/*
 * Lazily created singleton that pairs a cached thread pool for background work with a main-looper
 * Handler for returning to the UI thread.
 */
package com.velnetor.tools.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，以及切回主线程
 */
public class ThreadUtil {

    private static ThreadUtil sInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThreadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadUtil();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, so even a call made on the main thread runs later, after the current
        // message.
        mHandler.post(runnable);
    }
}
