/*
 * Lazily created process-wide singleton that passes Runnables to a Handler bound to the main
 * looper, so they run on the main thread whichever thread posts them.
 */
package com.smart.game.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务投递到主线程执行（界面、Toast、startActivity）。
 */
public class TaskDispatcher {
    private static TaskDispatcher instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // The delay is in milliseconds counted from the call.
        handler.postDelayed(runnable, delayMillis);
    }
}
