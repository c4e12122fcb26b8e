/*
 * Installs a downloaded upgrade APK and reports the outcome to the request's callback. run checks
 * the shared upgrade state, picks the APK path (a non-empty path in the request wins over the one
 * saved in preferences), verifies the file against the stored new version, saves the version name
 * and path, then installs silently or normally. Each failure or result is passed to sendMessage as
 * a numeric code, and handleMessage maps msg.what to InstallCallBack calls. The state holder is
 * set to INSTALLING for the attempt, then back to INITIAL, READY_TO_DOWNLOAD or DOWNLOAD_COMPLETE
 * depending on how it ends.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.strategy.install.IInstallStrategyCb;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

public class InstallJob extends UpgradeJob {
    private PreferenceStore prefs;
    private InstallManager.Request request;
    private boolean installShield;

    public InstallJob(Context context, String appId, InstallManager.Request request) {
        super(context, appId);
        this.request = request;
        request.getActivity();
        request.getRequestCode();
        // Chooses between installSilently and install at the end of run.
        this.installShield = request.isInstallShield();
        prefs = new PreferenceStore(this.context, this.packageName);
    }

    @Override
    public void run() {
        final State state = stateHolder.getState();
        Log.d("InstallJob", "state = " + state);
        // States are compared by numeric value, so their order matters. Any state below
        // READY_TO_DOWNLOAD sends 103, and any state from READY_TO_DOWNLOAD up to but not
        // including DOWNLOAD_COMPLETE sends 105. Neither branch changes the state.
        if (state.getValue() < State.READY_TO_DOWNLOAD.getValue()) {
            sendMessage(103);
            return;
        } else if (state.getValue() < State.DOWNLOAD_COMPLETE.getValue()) {
            sendMessage(105);
            return;
        }

        // Set before the path and verification checks, so each early exit below must restore a
        // state itself.
        stateHolder.setState(State.INSTALLING);

        NewVersion newVersion = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().getNewVersion();

        String localPath = prefs.getString("key_download_local_filename", "");
        String apkPath = "";
        if (request != null) {
            apkPath = request.getApkPath();
        }
        Log.d("InstallJob", "localPath = " + localPath + " paramPath = " + apkPath);
        // Example: with "a.apk" saved and "b.apk" in the request, b.apk is verified, installed and
        // later saved as the download filename.
        if (!TextUtils.isEmpty(apkPath)) {
            localPath = apkPath;
        }
        Log.d("InstallJob", "install filePath = " + localPath);

        // Neither source gave a path, so the state drops back to READY_TO_DOWNLOAD and a fresh
        // download is needed.
        if (TextUtils.isEmpty(localPath)) {
            stateHolder.setState(State.READY_TO_DOWNLOAD);
            sendMessage(103);
            return;
        }

        boolean verifyResult = AppUpgrade.with(context, packageName).getVerifyFileStrategy().verify(context, newVersion, localPath);
        Log.d("InstallJob", "verifyResult = " + verifyResult);
        // A file that fails verification is deleted and the state is reset, so the next attempt
        // must download again.
        if (!verifyResult) {
            stateHolder.setState(State.READY_TO_DOWNLOAD);
            sendMessage(104);
            AppUtils.deleteFile(localPath);
            return;
        }

        Log.d("InstallJob", "install versionName :" + newVersion.getVersionName());
        prefs.putString("key_install_version_name", newVersion.getVersionName());
        // Re-saving the path makes an override path from the request the stored download filename.
        prefs.putString("key_download_local_filename", localPath);

        //静默安装
        if(installShield){
            installSilently(localPath);
        }else{
            //默认安装Apk走这
            install(localPath);
        }

    }

    /**
     * 静默安装
     * @param localPath 本地Apk路径
     */
    private void installSilently(String localPath) {
        IInstallStrategyCb installStrategyCb = new IInstallStrategyCb() {
            @Override
            public void onSuccess() {
                onInstallSuccess();
            }

            @Override
            public void onError(int errorCode) {
                // The strategy's error code is forwarded unchanged; handleMessage only calls back
                // for 101–109, and its default case drops other codes. Returning to
                // DOWNLOAD_COMPLETE lets a later run retry the install without downloading.
                sendMessage(errorCode);
                stateHolder.setState(State.DOWNLOAD_COMPLETE);
            }
        };
        AppUpgrade.with(context,packageName).getInstallStrategy().installSilently(context,localPath, packageName, installStrategyCb);
    }

    /**
     * 默认安装Apk走这
     * @param localPath 保存的本地路径
     */
    public void install(String localPath) {
        AppUpgrade.with(context,packageName).getInstallStrategy().installNormally(context,localPath,request);
        // The state is reset right after handing off to the strategy, and this path sends no
        // success message.
        stateHolder.setState(State.INITIAL);
    }

    @Override
    void handleMessage(Message msg) {
        InstallManager.InstallCallBack callBack = request.getCallBack();
        // With no callback registered, every result is discarded.
        if (callBack == null) {
            return;
        }

        //将内部消息转换为回调给客户端的结果
        switch (msg.what) {
            case 101:
                callBack.onError(4001);
                break;

            case 102:
                callBack.onResult(true);
                break;

            case 103:
                callBack.onError(4002);
                break;

            case 104:
            // Both 104, sent when verification fails, and 108 report 4003.
            case 108:
                callBack.onError(4003);
                break;
            case 105:
                callBack.onError(4004);
                break;
            case 106:
                callBack.onError(4005);
                break;
            case 107:
                callBack.onError(4006);
                break;
            case 109:
                callBack.onError(4007);
                break;
            default:
                break;
        }
    }

    /**
     * 安装静默安装成功后处理
     */
    public void onInstallSuccess() {
        // Success is reported only while the state is still INSTALLING, so a success callback
        // arriving after the state has moved on sends nothing.
        if(stateHolder.getState() == State.INSTALLING){
            stateHolder.setState(State.INITIAL);
            sendMessage(102);
        }
    }
}
