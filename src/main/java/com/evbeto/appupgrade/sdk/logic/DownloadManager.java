/*
 * Starts APK downloads as DownloadJob instances on the shared AsyncWorkService. It keeps the
 * latest request and job so they can be paused, restarted, or paused when the network changes.
 * execute stores the request before submitting; restart resubmits that stored request as a new
 * job; pause and netChange act only on the newest job. The instance methods that read or replace
 * job and request are synchronized on the manager.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.DownloadJob;
import com.evbeto.appupgrade.sdk.utils.Log;

/**
 * 下载新版本；保留最近一次的请求，用于暂停后继续、网络恢复后重新下载
 */
public class DownloadManager implements IDownloadManager {
    private static final String TAG = "DownloadManager";
    /** Request.netType 的位标志 */
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_MOBILE = 2;

    private final Context context;
    private final String appId;
    /**
     * Newest submitted job; each execute replaces it, so pause reaches only the latest one.
     */
    private DownloadJob job;
    private Request request;
    private int interruptReason;

    public DownloadManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static String getKey() {
        return "DownloadManager";
    }

    public synchronized void execute(Request request) {
        this.request = request;
        // Each call builds a fresh job from the request, and the previous job reference is simply
        // replaced.
        job = new DownloadJob(context, appId, request);
        AsyncWorkService.getInstance(context, appId).submit(job);
    }

    @Override
    public synchronized void pause() {
        if (job != null) {
            job.pause();
        }
    }

    @Override
    public synchronized void restart() {
        // Before the first execute there is no request, so restart does nothing.
        if (request != null) {
            execute(request);
        }
    }

    /**
     * 中断原因：10001 网络断开，10002 存储卡不可用
     */
    public void setInterruptReason(int reason) {
        Log.d(TAG, "interrupt reason = " + reason);
        interruptReason = reason;
    }

    /**
     * 下载中网络切换：新网络不在请求允许的类型内则暂停
     */
    public synchronized void netChange() {
        // Only pauses; moving to an allowed network does not resume the download here, which takes
        // a restart call.
        if (request != null && !isSupportNetType(context, request)) {
            pause();
        }
    }

    public static boolean isSupportNetType(Context context, Request request) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active or connected network counts as unsupported, so netChange pauses on disconnect.
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Every non-Wi-Fi network type is treated as mobile. Example: netType 1 on mobile gives 1
        // & 2 = 0, so false.
        int type = info.getType() == ConnectivityManager.TYPE_WIFI ? NET_TYPE_WIFI : NET_TYPE_MOBILE;
        return (request.getNetType() & type) != 0;
    }

    public enum EventType {
        DOWNLOADING, DOWNLOAD_PAUSED, DOWNLOAD_INTERRUPT, DOWNLOAD_COMPLETE
    }

    public interface DownloadCallBack extends ICallback {
        void onDownloading(int contentLength, int downloadSize);

        void onEvent(EventType type);
    }

    public static class Request {
        private String localDirectory;
        private boolean deleteFileOnVerifyError;
        private int netType;
        private DownloadCallBack callBack;

        public void setLocalDirectory(String localDirectory) {
            this.localDirectory = localDirectory;
        }

        public void setDeleteFileOnVerifyError(boolean deleteFileOnVerifyError) {
            this.deleteFileOnVerifyError = deleteFileOnVerifyError;
        }

        /**
         * 允许下载的网络：NET_TYPE_WIFI | NET_TYPE_MOBILE
         */
        public void setNetType(int netType) {
            this.netType = netType;
        }

        public void setCallBack(DownloadCallBack callBack) {
            this.callBack = callBack;
        }

        public String getLocalDirectory() {
            return localDirectory;
        }

        public boolean isDeleteFileOnVerifyError() {
            return deleteFileOnVerifyError;
        }

        public int getNetType() {
            return netType;
        }

        public DownloadCallBack getCallBack() {
            return callBack;
        }
    }
}
