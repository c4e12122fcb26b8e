/*
 * Runs an in-app upgrade flow through one shared instance: a version check, then a dialog, a
 * download and an install, driven by callbacks from the upgrade SDK. The host must call init with
 * an Activity before checkVersion, and checkVersion only proceeds on the main thread. The check
 * callback stores the new version info and opens the dialog. Dialog button clicks, download events
 * and network changes then move the dialog between states and start, pause or resume the download.
 * Once the download completes, a silent install is tried first, and the system installer is
 * launched if that fails.
 */
package com.evbeto.appupgrade.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.R;
import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.File;

/**
 * Also listens for network changes so the dialog state can follow connectivity while a download is
 * running.
 */
public class MyUpgrade implements NetworkStateListener {
    private static final String TAG = "MyUpgrade";
    /**
     * These bracket characters wrap the version number in the dialog title and mark where the red
     * colour span starts and ends.
     */
    private static final String SIGN_FRONT = "【";
    private static final String SIGN_BACK = "】";
    private static final int INSTALL_REQUEST_CODE = 1010;
    /**
     * Appended to the package name to form the FileProvider authority, so the host manifest must
     * declare a provider with exactly that authority.
     */
    private static final String MY_AUTHORITY = ".com.myappupgrade.sdk.provider";

    private boolean mInit;
    private Context mContext;
    private IAppUpgrade mAppUpgrade;
    private IVersionInfo mNewVersionInfo;
    private UpgradeDialog myDialog;
    private boolean mIsIncUpgrade = false;
    /**
     * Defaults to true and is sent with every check request, so setIsIgnore only affects checks
     * started after it is called.
     */
    private boolean mIsIgnore = true;
    private String mChannel = "";
    /**
     * Set after download error 3007 and cleared only by unInit; while set, the dialog's retry runs
     * a fresh version check instead of downloading again.
     */
    private boolean mIsPatchFireOut = false;
    private IDownloadManager mDownloadManager = null;

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, so the
     * instance is created lazily and exactly once.
     */
    private static class InstanceHolder{
        private static final MyUpgrade INSTANCE = new MyUpgrade();
    }

    private MyUpgrade() {}

    public static MyUpgrade getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private CheckManager.CheckCallBack mCheckCallBack = new CheckManager.CheckCallBack() {
        @Override
        public void onResult(boolean hasNewVersion) {
            if (!hasNewVersion){
                Log.d(TAG, "Check no new version");
                return;
            }
            if (null == mAppUpgrade){
                Log.d(TAG, "Check my upgrade null");
                return;
            }
            // The version info is cached here because the install paths later read it to find the
            // APK location.
            mNewVersionInfo = mAppUpgrade.getVersionInfo();
            if (null == mNewVersionInfo){
                Log.d(TAG, "Check version info null");
                return;
            }
            // When the dialog is already showing after a 3007 error, the retry check goes straight
            // to downloading, and no second dialog is built.
            if (dispatchFireOutEvent()){
                Log.d(TAG, "dispatchFireOutEvent ->");
                return;
            }
            // State.ERROR from this lookup makes showUpgradeDialog return without showing
            // anything.
            State state = UpgradeUtils.getUpgradeState(mContext, mNewVersionInfo);
            showUpgradeDialog(mNewVersionInfo, state);
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "onError errorCode = " + errorCode);
            updateDialog(State.DOWNLOAD_ERROR);
        }
    };

    private DownloadManager.DownloadCallBack mDownloadCallBack = new DownloadManager.DownloadCallBack() {
        // Starts at -1 so the first progress report, even 0, always reaches the dialog.
        private int mProgress = -1;
        @Override
        public void onDownloading(int contentLength, int downloadSize) {
            // The percentage is truncated to a whole number, for example 512 of 2048 bytes gives
            // 25. The dialog is redrawn only when that whole number changes, not on every chunk.
            int curProgress = (int)(((float)downloadSize/(float)contentLength)*100);
            if (curProgress != mProgress){
                Log.d(TAG, "onDownload progress= "+curProgress);
                if (null != myDialog){
                    myDialog.setProgress(curProgress);
                }
            }
            mProgress = curProgress;
        }

        @Override
        public void onEvent(DownloadManager.EventType type) {
            Log.d(TAG, "Download EventType= "+type);
            if (type == DownloadManager.EventType.DOWNLOAD_COMPLETE){
                updateDialog(State.INSTALL);
                // The dialog is switched to INSTALL before the install starts, so a click on it
                // while installing falls to the manual install branch.
                silentInstallApp();
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "Download errorCode = " + errorCode);
            // error codes reported by the download manager
            if(errorCode == 3005 || errorCode == 1001){
                UpgradeUtils.showToast(mContext, R.string.update_check_net);
                updateDialog(State.PAUSE);
            }else if (errorCode == 3007){
                UpgradeUtils.showToast(mContext, R.string.update_download_error);
                updateDialog(State.DOWNLOAD_ERROR);
                // Code 3007 records the error against this version and resets the download, so the
                // next retry goes through a new check.
                mIsPatchFireOut = true;
                UpgradeUtils.recordVerifyError(mContext, mNewVersionInfo);
                UpgradeUtils.resetDownload(mContext);
            } else if (errorCode == 3003
                    || errorCode == 3006 || errorCode == 1003){
                UpgradeUtils.showToast(mContext, R.string.update_download_error);
                updateDialog(State.DOWNLOAD_ERROR);
            } else if (errorCode == 3001){
                UpgradeUtils.handleUpgradeError(mContext);
                // Code 3001 sets the dialog back to CHECK, whose Yes button starts a new download
                // or check.
                updateDialog(State.CHECK);
            }
        }
    };

    private InstallManager.InstallCallBack mInstallCallBack = new InstallManager.InstallCallBack() {
        @Override
        public void onResult(boolean success) {
            Log.d(TAG, "Install onResult = " + success);
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "Install errorCode = " + errorCode);
            // error codes reported by the install manager
            if (errorCode == 4002
                    || errorCode == 4004){
                // Codes 4002 and 4004 fall back to launching the system package installer through
                // an intent.
                normalInstallApp();
            } else if (errorCode == 4003){
                UpgradeUtils.handleUpgradeError(mContext);
            } else if (errorCode == 4007){
                UpgradeUtils.showToast(mContext, R.string.update_install_space);
            } else if (errorCode == 4006){
                // no action for this code
            }
        }
    };
    /*-----------------------------------public method----------------------------------*/

    public void init(Activity context){
        // The Activity is kept for the life of the singleton, because the manual install casts it
        // back to Activity to start the installer for a result.
        mInit = true;
        mContext = context;
        // The receiver is registered on the application context, so unregistering must also use
        // the application context.
        NetworkMonitor.getInstance().addListeners(new NetworkStateListener[]{this});
        registerReceiver(context);
    }

    public void unInit(boolean clearNet){
        Log.d(TAG, "unInit -> cancelNetListener= "+clearNet);
        // With clearNet false, the network listener stays attached and only the flags are reset.
        // Passing true detaches it, and returns before resetting the flags when init was never
        // called.
        if (clearNet){
            NetworkMonitor.getInstance().removeListener(this);
            if (null == mContext){
                return;
            }
            unregisterReceiver(mContext);
        }
        mIsPatchFireOut = false;
        mInit = false;
    }

    public void setIsIncUpgrade(boolean isIncUpgrade) {
        mIsIncUpgrade = isIncUpgrade;
    }

    public void setIsIgnore(boolean isIgnore) {
        mIsIgnore = isIgnore;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void checkVersion(){
        Log.d(TAG, "checVersion -> start");
        if (!mInit){
            Log.d(TAG, "checVersion -> not init");
            return;
        }
        // Called off the main thread, the check is dropped quietly, with no callback and no error.
        if(Looper.myLooper() != Looper.getMainLooper()){
            Log.d(TAG, "checVersion -> not main thread");
            return;
        }
        if (null == mAppUpgrade){
            // The SDK handle is created once, on the first check, and reused by the download and
            // install calls that follow, so those calls depend on a check having run.
            mAppUpgrade = AppUpgrade.with(mContext, mContext.getPackageName());
            Log.d(TAG, "checVersion -> pkg= "+mContext.getPackageName());
        }
        CheckManager.Request request = new CheckManager.Request();
        request.setIncUpgrade(mIsIncUpgrade)
                .setChannel(mChannel)
                .setIgnore(mIsIgnore)
                .setCallBack(mCheckCallBack);
        mAppUpgrade.checkAppVersion(request);
        Log.d(TAG, "checVersion -> end");
    }

    /**
     * Returns true only for Back while the dialog is visible, so the host can consume the key
     * instead of closing the activity behind the dialog.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        if (null != myDialog && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            boolean showing = myDialog.isShowing();
            Log.d(TAG, "dispatchKeyEvent ret= "+showing);
            return showing;
        }
        return false;
    }

    /*-----------------------------------private method----------------------------------*/

    private boolean dispatchFireOutEvent() {
        // This is false only when the dialog is showing and mIsPatchFireOut is set; every other
        // case leads to a normal dialog.
        if (isNeedShowDialog()){
            return false;
        }
        Log.d(TAG, "download apk directly ->");
        updateDialog(State.DOWNLOAD);
        downloadApp();
        return true;
    }

    private void exitApp() {
        Log.d(TAG, "exitApp ->");
        System.exit(0);
    }

    private void installApp(boolean isSilent) {
        Log.d(TAG, "installApp -> ");
        InstallManager.Request request = new InstallManager.Request();
        request.setCallBack(mInstallCallBack);
        // A silent request sets the install-shield flag. Otherwise the SDK gets the Activity and
        // INSTALL_REQUEST_CODE, so it can start the installer for a result.
        if (isSilent){
            request.setInstallShield(true);
        } else {
            request.setStartActivityParams((Activity) mContext, INSTALL_REQUEST_CODE);
        }
        mAppUpgrade.installApk(request);
    }

    private void normalInstallApp(){
        Log.d(TAG, "normalInstallApp ->");
        try {
            String apkPath = UpgradeUtils.getApkPath(mContext, mNewVersionInfo);
            Log.d(TAG, "normalInstallApp apkPath= "+apkPath);
            File file = new File(apkPath);
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = mContext.getPackageName()+MY_AUTHORITY;
                uri = FileProvider.getUriForFile(mContext, authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Starting for a result returns to the host with INSTALL_REQUEST_CODE. A non-Activity
            // context needs the NEW_TASK flag that was added above.
            if (mContext instanceof Activity){
                ((Activity) mContext).startActivityForResult(intent, INSTALL_REQUEST_CODE);
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void silentInstallApp(){
        String apkPath = UpgradeUtils.getApkPath(mContext, mNewVersionInfo);
        Log.d(TAG, "silentInstallApp apkPath= "+apkPath);
        // Without silent install support, the dialog shows INSTALL_ERROR and the SDK's
        // Activity-based install starts straight away.
        if (!UpgradeUtils.isSilentInstallSupported()){
            Log.d(TAG, "silentInstallApp manual ->");
            updateDialog(State.INSTALL_ERROR);
            installApp(false);
            return;
        }
        try {
            UpgradeUtils.showToast(mContext, R.string.update_installing);
            SilentInstaller.install(mContext, apkPath, new SilentInstaller.InstallCallback() {
                @Override
                public void onInstallFinished(String packageName, int returnCode) {
                    // Only a success code closes the dialog; any other code leads to the same
                    // manual install fallback as the unsupported case.
                    if (returnCode == SilentInstaller.INSTALL_SUCCEEDED) {
                        Log.d(TAG, "Silent Install Success");
                        dismissDialog();
                    } else {
                        Log.d(TAG, "Silent Install Failed");
                        updateDialog(State.INSTALL_ERROR);
                        installApp(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadApp(){
        Log.d(TAG, "downloadApp ->");
        String downloadPath = UpgradeUtils.getDownloadPath(mContext);
        Log.d(TAG, "downloadPath= " + downloadPath);
        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(downloadPath);
        // A file that fails verification is deleted, so a retry downloads it from scratch rather
        // than resuming a bad file.
        request.setDeleteFileOnVerifyError(true);
        // The flags are combined with a bitwise OR, so the download is allowed on both Wi-Fi and
        // mobile data.
        request.setNetType(DownloadManager.NET_TYPE_WIFI | DownloadManager.NET_TYPE_MOBILE);
        request.setCallBack(mDownloadCallBack);
        // The returned manager is kept so pause and restart can act on this download; both do
        // nothing until a download has started.
        mDownloadManager = mAppUpgrade.downloadApk(request);
    }

    private void pauseDownload() {
        Log.d(TAG, "pause -> "+ (mDownloadManager != null));
        if(mDownloadManager != null){
            mDownloadManager.pause();
        }
    }

    private void restartDownload(){
        Log.d(TAG, "restart -> "+ (mDownloadManager != null));
        if(mDownloadManager != null){
            mDownloadManager.restart();
        }
    }

    private void handleYesClick(State state){
        Log.d(TAG, "handleYesClick -> state= "+state);
        switch (state){
            // Yes during DOWNLOAD pauses and closes the dialog. The dialog object is kept, so a
            // later network or check event can still update it.
            case DOWNLOAD:
                updateDialog(State.PAUSE);
                pauseDownload();
                dismissDialog();
                break;
            // Yes while paused resumes the same download through the stored manager, instead of
            // starting a new one.
            case PAUSE:
                updateDialog(State.DOWNLOAD);
                restartDownload();
                break;
            case CHECK:
            case DOWNLOAD_ERROR:
                updateDialog(State.DOWNLOAD);
                // After a 3007 error the retry goes through checkVersion. The check callback then
                // sees the dialog still showing and starts the download directly.
                if (mIsPatchFireOut){
                    Log.d(TAG, "click check again");
                    checkVersion();
                } else {
                    downloadApp();
                }
                break;
            case INSTALL:
            case INSTALL_ERROR:
                installApp(false);
                break;
            default:
                Log.d(TAG, "state error");
                break;
        }
    }

    private boolean isNeedShowDialog(){
        // The counter makes this an OR: either "no visible dialog" or "no 3007 error" is enough to
        // return true.
        int needs = 0;
        if (null == myDialog || !myDialog.isShowing()){
            needs++;
        }
        if (!mIsPatchFireOut){
            needs++;
        }
        return needs > 0;
    }

    private void showUpgradeDialog(IVersionInfo vi, State state){
        Log.d(TAG, "showUpgradeDialog -> state= "+state);
        if (state == State.ERROR){
            Log.d(TAG, "state error return");
            return;
        }
        // Each check that gets this far builds a new dialog and replaces the reference. The
        // helpers below null-check myDialog, so they must run after this assignment.
        myDialog = new UpgradeDialog(mContext, R.style.MyDialog, state);
        setMyTitle(vi);
        setMyMessage(vi);
        setNeedShowNo(vi);
        myDialog.setYesButton(null, new UpgradeDialog.YesClickListener() {
            @Override
            public void onYesClick(State state) {
                Log.d(TAG, "onYesOnclick -> state= "+state);
                handleYesClick(state);
            }
        });
        myDialog.setNoButton(mContext.getString(R.string.update_later), new UpgradeDialog.NoClickListener() {
            @Override
            public void onNoClick() {
                Log.d(TAG, "onNoClick ->");
                dismissDialog();
            }
        });
        myDialog.show();
    }

    /**
     * The title becomes the found-new text plus a bracketed version, such as 【V2.1】. The span runs
     * from the opening bracket to one past the closing one, so both brackets and the version are
     * red.
     */
    private void setMyTitle(IVersionInfo vi){
        if (null == myDialog){
            return;
        }
        StringBuilder builder = new StringBuilder(mContext.getString(R.string.update_find_new));
        builder.append(SIGN_FRONT);
        builder.append("V").append(vi.getNewVersion().getNewVersionNum());
        builder.append(SIGN_BACK);
        SpannableString titleSpa = new SpannableString(builder);
        ForegroundColorSpan colorSpan =  new ForegroundColorSpan(Color.RED);
        titleSpa.setSpan(colorSpan,
                builder.indexOf(SIGN_FRONT),
                builder.indexOf(SIGN_BACK)+1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        myDialog.setTitleSpannable(titleSpa);
    }

    private void setMyMessage(IVersionInfo vi){
        if (null == myDialog){
            return;
        }
        String msg = vi.getNewVersion().getReleaseNote();
        myDialog.setMessage(msg);
    }

    private void setNeedShowNo(IVersionInfo vi){
        if (null == myDialog){
            return;
        }
        boolean forceUpgrade = vi.getNewVersion().isForceMode();
        Log.d(TAG, "isForceMode= "+forceUpgrade);
        // In force mode the Later button is hidden, leaving the Yes button as the only button.
        myDialog.setShowNoButton(!forceUpgrade);
    }

    private void dismissDialog(){
        if (null != myDialog){
            myDialog.dismiss();
        }
    }

    private void updateDialog(State state){
        if (null != myDialog){
            myDialog.setState(state);
        }
    }

    private void registerReceiver(Context context) {
        try {
            NetworkMonitor.getInstance().registerReceiver(context.getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "register receiver error:" + e);
        }
    }

    private void unregisterReceiver(Context context) {
        try {
            NetworkMonitor.getInstance().unregisterReceiver(context.getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "unregister receiver error:" + e);
        }
    }

    @Override
    public void onNetworkStateChange(Context context, boolean available) {
        Log.d(TAG, "networkState= "+available);
        if (null == myDialog){
            Log.d(TAG, "dialog null return.");
            return;
        }
        State curState = myDialog.getState();
        Log.d(TAG, "curState= "+curState);
        // A returning network flips the dialog back to DOWNLOAD only, while the SDK reports
        // DOWNLOADING or DOWNLOAD_INTERRUPT. The install states are never overwritten; the
        // download itself is not restarted here.
        if (available){//network is available
            // downloading only while the SDK downloads, or resumes the download that the lost network interrupted
            com.evbeto.appupgrade.sdk.logic.State sdkState = AppUpgradeImpl.getInstance(context, context.getPackageName()).getState();
            if (curState != State.INSTALL && curState != State.INSTALL_ERROR
                    && (sdkState == com.evbeto.appupgrade.sdk.logic.State.DOWNLOADING
                    || sdkState == com.evbeto.appupgrade.sdk.logic.State.DOWNLOAD_INTERRUPT)){
                updateDialog(State.DOWNLOAD);
            }
        } else {//network is unavailable
            // Losing the network only moves DOWNLOAD to PAUSE in the dialog; other states, such as
            // install or error, stay as they are.
            if (curState == State.DOWNLOAD){
                updateDialog(State.PAUSE);
            }
        }
    }
}
