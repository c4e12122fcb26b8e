/*
 * Base of background upgrade jobs. The constructor builds a main-looper Handler that routes
 * messages to handleMessage, and a Task whose Runnable calls run and logs any RuntimeException
 * instead of letting it escape. Subclasses post results with sendMessage or obtainJobMessage.
 * Release messages skip the Handler: releaseResource handles them on the calling thread, and then
 * they are recycled. cancel sets a volatile flag that run can poll and, once a future is attached,
 * asks it to cancel without interrupting.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;

/**
 * 升级作业基类：run() 在 AsyncWorkService 的线程中执行，sendMessage 把结果交给主线程的 handleMessage
 */
public abstract class UpgradeJob {
    private static final String TAG = "UpgradeJob";

    protected Context context;
    protected String packageName;
    protected AppUpgradeImpl stateHolder;
    /**
     * task.future stays null until something stores the submission result; cancel treats null as
     * nothing to stop.
     */
    Task task;
    private final Handler handler;
    private volatile boolean canceled;

    static class Task {
        Runnable runnable;
        Future<?> future;
    }

    public UpgradeJob(Context context, String id) {
        this.context = context;
        this.packageName = id;
        // Shares the AppUpgradeImpl looked up for this context and id, the same lookup AppUpgrade
        // uses.
        this.stateHolder = AppUpgradeImpl.getInstance(context, id);
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                UpgradeJob.this.handleMessage(msg);
            }
        };
        task = new Task();
        task.runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    UpgradeJob.this.run();
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught; an Error still propagates to the executing
                    // thread.
                    Log.e(TAG, e);
                }
            }
        };
    }

    public abstract void run();

    /**
     * 在主线程处理作业发出的消息
     */
    abstract void handleMessage(Message msg);

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    protected void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    protected void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    protected Message obtainJobMessage(int what) {
        return handler.obtainMessage(what);
    }

    /**
     * Has no target Handler; sendReleaseMessage handles such a message directly instead of
     * enqueuing it.
     */
    protected Message obtainReleaseMessage(int what) {
        return Message.obtain(null, what);
    }

    /**
     * 释放资源（关闭网络流）在作业线程中直接进行，不占用主线程
     */
    protected void sendReleaseMessage(Message message) {
        releaseResource(message);
        // Recycled right after release, so releaseResource must not keep the message or its fields
        // for later use.
        message.recycle();
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void releaseResource(Message msg) {
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean cancel() {
        canceled = true;
        // Returns true when no future exists yet; with a future, cancel(false) lets an already
        // running run() continue, so long work should check isCanceled.
        return task.future == null || task.future.cancel(false);
    }

    public static void consumeEntity(HttpEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            // Only closes the stream, without reading the rest; an IOException is logged rather
            // than thrown.
            InputStream in = entity.getContent();
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e);
        }
    }
}
