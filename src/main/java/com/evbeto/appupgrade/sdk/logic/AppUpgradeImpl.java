/*
 * Coordinates an app upgrade flow through one shared instance that must be created on a looper
 * thread. It restores the last persisted state and hands check, download and install requests to
 * three managers held in a map. The current state lives in a field and is mirrored into
 * preferences under "key_state"; every change goes through setState, which asks a main-looper
 * handler to register or unregister the network and storage receivers. Those receivers interrupt a
 * running download or restart an interrupted one. If an installed version name was stored,
 * construction starts a background task that reports it and, on success with a matching version,
 * deletes the downloaded file and the stored data.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.storage.strategy.NewVersionStorage;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeRuntimeException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.HttpUtils;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.evbeto.appupgrade.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description : 核心业务处理类</p>
 */
public class AppUpgradeImpl implements IAppUpgrade {
    private static final String TAG = "AppUpgradeImpl";
    private Context appContext;
    private String appId;
    /**
     * Guards the state field and its persisted copy together, so getState and setState see a
     * consistent pair across threads.
     */
    private final Object stateLock = new Object();
    /**
     * Initial value only; the constructor overwrites it with the persisted value before any
     * manager exists.
     */
    private State state = State.INITIAL;
    private PreferenceStore preferences;
    private VersionInfoImpl versionInfo;
    private NetworkChangeReceiver networkReceiver;
    private MediaStateReceiver mediaReceiver;
    /**
     * Read and written only inside registerReceivers and unregisterReceivers, which run on the
     * main looper through the handler.
     */
    private boolean receiversRegistered = false;
    /**
     * Bound to the main looper, so receiver registration runs on the main thread whichever thread
     * calls setState.
     */
    private Handler handler;
    private final static int MESSAGE_REGISTERRECEIVERS = 100;
    private final static int MESSAGE_UNREGISTERRECEIVERS = 101;

    // 所有外部能用到的Manager
    private final Map<String, IManager> managers;

    /**
     * 构造函数
     * 当业务层代码初始化组件后，会调用改构造函数初始化各Manager
     */
    private AppUpgradeImpl(Context context, String appKey) {
        // Must run first: it throws on a null context and on a calling thread without a looper.
        checkContext(context);
        logSdkVersion();
        appContext = context.getApplicationContext();
        mediaReceiver = new MediaStateReceiver();
        networkReceiver = new NetworkChangeReceiver();
        handler = new Handler(Looper.getMainLooper(), callback);
        // An empty key falls back to the package name for appId, but preferences and versionInfo
        // below receive appKey unchanged.
        appId = TextUtils.isEmpty(appKey) ? context.getPackageName() : appKey;
        preferences = new PreferenceStore(context, appKey);
        versionInfo = new VersionInfoImpl(context, appKey);

        // The handler and preferences must already exist here, because setState in the switch
        // writes preferences and posts handler messages. States that a restart cannot continue are
        // remapped: checking goes back to INITIAL, any download in progress, paused or interrupted
        // becomes READY_TO_DOWNLOAD, and installing or complete is recomputed from the installed
        // version.
        state = State.fromValue(preferences.getInt("key_state", State.INITIAL.getValue()));
        switch (state) {
            case CHECKING:
                setState(State.INITIAL);
                break;
            case DOWNLOAD_INTERRUPT:
            case DOWNLOAD_PAUSED:
            case DOWNLOADING:
                setState(State.READY_TO_DOWNLOAD);
                break;
            case INSTALLING:
            case DOWNLOAD_COMPLETE:
                updateStateFromVersion();
                break;
            case INITIAL:    //什么都不需要做.
            default:
                break;
        }
        Log.d(TAG, "init state = " + state);

        // 初始化各个Manager
        managers = new HashMap<>();
        CheckManager checkManager = new CheckManager(appContext, appId);
        managers.put(CheckManager.getKey(), checkManager);
        DownloadManager downloadManager = new DownloadManager(appContext, appId);
        managers.put(DownloadManager.getKey(), downloadManager);
        InstallManager installManager = new InstallManager(appContext, appId);
        managers.put(InstallManager.getKey(), installManager);

        // 上传版本信息
        String installedVersion = preferences.getString("key_install_version_name", "");
        Log.d(TAG, "installedVersion :" + installedVersion);
        if (!TextUtils.isEmpty(installedVersion)) {
            VersionUploadTask versionUploadTask = new VersionUploadTask(context);
            versionUploadTask.execute(installedVersion);
        }
    }

    @Override
    public IManager checkAppVersion(CheckManager.Request request) {
        IManager checkManager;
        if (request == null) {
            Log.d(TAG, "checkAppVersion request is null!");
            return null;
        } else {
            Log.d(TAG, "checkAppVersion request = " + request);
            checkManager = managers.get(CheckManager.getKey());
            ((CheckManager) checkManager).execute(request);
        }
        return checkManager;
    }

    @Override
    public IDownloadManager downloadApk(DownloadManager.Request request) {
        IDownloadManager downloadManager = null;
        if (request == null) {
            Log.d(TAG, "downloadApk request is null!");
            return null;
        } else {
            downloadManager = (IDownloadManager) managers.get(DownloadManager.getKey());
            ((DownloadManager) downloadManager).execute(request);
        }
        return downloadManager;
    }

    @Override
    public IVersionInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    public IManager installApk(InstallManager.Request request) {
        IManager installManager;
        if (request == null) {
            Log.d(TAG, "installApk request is null!");
            return null;
        } else {
            installManager = managers.get(InstallManager.getKey());
            ((InstallManager) installManager).execute(request);
        }
        return installManager;
    }

    /**
     * 根据手机现在的版本决定当前状态
     */
    private void updateStateFromVersion() {
        NewVersionStorage newVersionStorage = AppUpgrade.with(appContext, appId).getNewVersionStorageStrategy();
        NewVersion newVersion = newVersionStorage.getNewVersion();
        int currentVersion = AppUtils.getVersionCode(appContext);
        Log.d(TAG, "currentVersion = " + currentVersion + ": newVersion = " + newVersion.getVersionName());
        int minVersion = newVersion.getVersionCode();
        if (minVersion == 0 || currentVersion < minVersion) {
            setState(State.DOWNLOAD_COMPLETE);
        } else {
            setState(State.INITIAL);
        }
    }

    /**
     * 重启下载任务
     */
    private void restartDownload() {
        DownloadManager downloadManager = (DownloadManager) managers.get(DownloadManager.getKey());
        downloadManager.restart();
    }

    /**
     * Registered while DOWNLOADING and kept through DOWNLOAD_INTERRUPT. Losing the network during
     * a download records interrupt reason 10001 and moves to DOWNLOAD_INTERRUPT. Regaining it
     * restarts an interrupted download or calls netChange on an active one.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive==>" + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // getState can throw if the persisted state disagrees with the field.
                final State currentState = getState();
                final boolean isNetNotAvailable = !HttpUtils.isNetworkAvailable(appContext);
                Log.d(TAG, "network connect change! state = " + currentState + " isNetNotAvailable = " + isNetNotAvailable);
                if (isNetNotAvailable) {    //没网了
                    if (currentState == State.DOWNLOADING) {
                        //暂停下载
                        final DownloadManager downloadManager = (DownloadManager) managers.get(DownloadManager.getKey());
                        downloadManager.setInterruptReason(10001);
                        setState(State.DOWNLOAD_INTERRUPT);
                    }
                } else {        //有网了
                    if (currentState == State.DOWNLOAD_INTERRUPT) {
                        restartDownload();
                    } else if (currentState == State.DOWNLOADING) {
                        DownloadManager downloadManager = (DownloadManager) managers.get(DownloadManager.getKey());
                        downloadManager.netChange();
                    }
                }
            }
        }
    }

    /**
     * Any of the four removal-type actions during a download records interrupt reason 10002 and
     * moves to DOWNLOAD_INTERRUPT. A mount restarts an interrupted download only when
     * isStorageAvailable reports every volume usable.
     */
    private class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action;
            action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                    action.equals(Intent.ACTION_MEDIA_EJECT) ||
                    action.equals(Intent.ACTION_MEDIA_SHARED) ||
                    action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                if (getState() == State.DOWNLOADING) { //存储卡不可用了
                    //暂停下载
                    DownloadManager downloadManager = (DownloadManager) managers.get(DownloadManager.getKey());
                    downloadManager.setInterruptReason(10002);
                    setState(State.DOWNLOAD_INTERRUPT);
                }
            }
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                if (!isStorageAvailable(appContext)) {//如果有存储卡不可用，就return
                    return;
                }
                if (getState() == State.DOWNLOAD_INTERRUPT) { //继续下载任务
                    restartDownload();
                }
            }
        }
    }

    /**
     * The report is sent in doInBackground off the main thread, and the cleanup in handleResult
     * runs on the main thread through onPostExecute.
     */
    private class VersionUploadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Volatile because it is written on the background thread and read on the main thread in
         * handleResult.
         */
        private volatile boolean versionMatches = true;
        private NewVersionStorage versionStorage;
        private Context context;

        public VersionUploadTask(Context context) {
            this.context = context;
            versionStorage = AppUpgrade.with(context, appId).getNewVersionStorageStrategy();
        }

        protected Boolean uploadReport(String... params) {
            String installedVersion = params[0];
            String currentVersion = AppUtils.getVersionName(context);
            Log.d(TAG, "current version:" + currentVersion);
            int actionType;
            // For example, a stored "1.2.0" against a running "1.1.0" selects 14100 and clears
            // versionMatches, so cleanup is skipped even if the report succeeds.
            if (!currentVersion.equals(installedVersion)) {
                actionType = 14100;
                versionMatches = false;
            } else {
                actionType = 13100;
            }
            NewVersion newVersion = versionStorage.getNewVersion();
            try {
                HttpUtils.reportEvent(context, actionType, newVersion);
            } catch (AppUpgradeNetException e) {
                Log.d(TAG, "upload failed ");
                // On a failed report nothing is cleared, so the stored installed version remains
                // and the next construction reports again.
                return false;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return uploadReport(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "result:" + result);
            if (result) { //成功且版本一致时，删除文件，清除preferences和已保存的新版本信息
                // 先获取文件路径，再删除preferences
                String filePath = preferences.getString("key_download_local_filename", "");
                // Runs only when the report succeeded and the running version equals the stored
                // installed version.
                if (versionMatches) {
                    AppUtils.deleteFile(filePath);
                    versionStorage.clear();
                    preferences.clear();
                }
            }
        }
    }

    //--------------------------------------------------------
    // Use for Static mode
    //--------------------------------------------------------

    public static synchronized AppUpgradeImpl getInstance(Context context, String key) {
        if (instance == null)
            instance = new AppUpgradeImpl(context, key);

        return instance;
    }

    private static AppUpgradeImpl instance;

    //--------------------------------------------------------
    // LIFECYCLE:
    //--------------------------------------------------------
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REGISTERRECEIVERS:
                    registerReceivers();
                    break;
                case MESSAGE_UNREGISTERRECEIVERS:
                    unregisterReceivers();
                    break;
            }
            return false;
        }
    };

    /**
     * The flag stops a second registration when DOWNLOADING is set again. The network filter and
     * the media filter are registered separately.
     */
    private void registerReceivers() {
        Log.d(TAG, "registerDownloadBroadcastReceiver " + receiversRegistered);
        if (!receiversRegistered) {
            Log.d(TAG, "registerDownloadBroadcastReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(networkReceiver, filter);
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file data URI, so without this scheme the filter would not
            // match them.
            filter.addDataScheme("file");
            appContext.registerReceiver(mediaReceiver, filter);
            receiversRegistered = true;
        }
    }

    /**
     * The flag skips the calls when nothing is registered, because unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private void unregisterReceivers() {
        if (receiversRegistered) {
            Log.d(TAG, "unRegisterDownloadBroadcastReceiver");
            appContext.unregisterReceiver(mediaReceiver);
            appContext.unregisterReceiver(networkReceiver);
            receiversRegistered = false;
        }
    }

    private void logSdkVersion() {
        Log.d(TAG, "AppUpgradeLog_ sdk version is 1.0.20");
    }

    /**
     * Because the handler targets the main looper, the looper check only requires that the calling
     * thread has a looper of its own.
     */
    private void checkContext(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (Looper.myLooper() == null) {
            throw new RuntimeException("must be invoked on a looper thread.");
        }
    }

    //--------------------------------------------------------
    // STATE:
    //--------------------------------------------------------
    public State getState() {
        synchronized (stateLock) {
            State kvState = State.fromValue(preferences.getInt("key_state",
                    State.INITIAL.getValue()));
            if (kvState != State.INITIAL && kvState != state) {
                //TODO: 状态出错了，是否需要对用户提示？
                throw new AppUpgradeRuntimeException("state error!!!");
            }
            return state;
        }
    }

    /**
     * Persists each change. DOWNLOADING posts a register message. DOWNLOAD_INTERRUPT leaves the
     * receivers in place so they can see a reconnect or a remount. Every other state posts an
     * unregister message.
     */
    public void setState(State state) {
        synchronized (stateLock) {
            Log.d(TAG, "setState() " + "mState = " + this.state + "  state = " + state);
            this.state = state;
            preferences.putInt("key_state", state.getValue());
            if (state == State.DOWNLOADING) {
                handler.sendEmptyMessage(MESSAGE_REGISTERRECEIVERS);
            } else if (state != State.DOWNLOAD_INTERRUPT) {
                handler.sendEmptyMessage(MESSAGE_UNREGISTERRECEIVERS);
            }
        }
    }

    /**
     * With fewer than two storage paths it returns true without checking. Otherwise one path
     * reporting "checking", "unmounted" or "shared" makes it false; for example, two paths with
     * the second unmounted gives false, and a mount broadcast then does not restart the download.
     * It synchronizes on this object, not on stateLock.
     */
    private synchronized boolean isStorageAvailable(Context context) {
        boolean available = true;
        String storageState;
        String[] storagePaths = AppUtils.getStoragePaths(context);
        if (storagePaths.length < 2) {
            return true;
        }
        for (String storagePath : storagePaths) {
            storageState = AppUtils.getStorageState(context, storagePath);
            if ("checking".equals(storageState) ||
                    "unmounted".equals(storageState) ||
                    "shared".equals(storageState)) {
                available = false;
                break;
            }
        }
        return available;
    }
}
