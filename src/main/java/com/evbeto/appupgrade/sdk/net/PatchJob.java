/*
 * Turns a downloaded patch into a full new-version APK, or reports why it cannot. run reads the
 * shared download state from stateHolder, the stored patch file name from PreferenceStore and the
 * new-version record. It then checks storage, the installed APK's checksum and free space before
 * ApkCreater.applyPatch merges the installed APK with the patch. Outcomes are sent as numeric
 * codes through sendMessage, and most failures also move stateHolder to INITIAL or
 * READY_TO_DOWNLOAD so a later run starts from the right step. handleMessage remaps those codes to
 * the status numbers given to PatchCallback.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.common.utils.ApkCreater;
import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.storage.KeyValueStore;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.StorageManager;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.evbeto.appupgrade.sdk.utils.Md5Util;

import java.io.File;

public class PatchJob extends UpgradeJob {

    /**
     * Receives the remapped status codes; when null, handleMessage drops every message.
     */
    private PatchCallback callback;

    public PatchJob(Context context, String packageName, PatchCallback callback) {
        super(context, packageName);
        this.callback = callback;
    }

    @Override
    void handleMessage(Message msg) {
        if (this.callback == null) return;

        // Codes 201 and 204 both become status 201, and each other listed code maps to one fixed
        // status (for example 202 becomes 200 and 208 becomes 206); unlisted codes are ignored.
        switch (msg.what) {
            case 201:
            case 204:
                this.callback.onPatchStatus(201);
                break;
            case 202:
                this.callback.onPatchStatus(200);
                break;
            case 203:
                this.callback.onPatchStatus(202);
                break;
            case 205:
                this.callback.onPatchStatus(203);
                break;
            case 206:
                this.callback.onPatchStatus(204);
                break;
            case 207:
                this.callback.onPatchStatus(205);
                break;
            case 208:
                this.callback.onPatchStatus(206);
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        State state = stateHolder.getState();
        Log.d("PatchJob", "state = " + state);
        //判断文件是否已经下载过patch包,如果是,则进行下一步动作
        if (state.getValue() < State.DOWNLOADING.getValue()) {
           // States ordered below DOWNLOADING stop here with 201 and leave the state untouched.
           sendMessage(201);
        } else if (state == State.DOWNLOAD_COMPLETE) {
            // DOWNLOAD_COMPLETE reports 202, the same code a successful merge sends, without
            // merging again.
            sendMessage(202);
        } else {
            //获取新版本信息
            NewVersion newVersion = AppUpgrade.with(context, packageName).
                    getNewVersionStorageStrategy().getNewVersion();
            KeyValueStore keyValueStore = new PreferenceStore(context, packageName);
            String downloadFile = keyValueStore.getString("key_download_local_filename", "");

            //判断该文件是否存在
            if (TextUtils.isEmpty(downloadFile)) {
                // With no stored file name there is nothing to merge, so 204 is sent and the state
                // falls back to READY_TO_DOWNLOAD to fetch the patch again.
                sendMessage(204);
                stateHolder.setState(State.READY_TO_DOWNLOAD);
                return;
            }
            //检测所在的磁盘或内置SD是否还存在
            String root = new StorageManager(context, packageName).getParentPath(downloadFile);
            if (!Environment.MEDIA_MOUNTED.equals(AppUtils.getStorageState(context, root))) {
                // Unmounted storage reports 205 but keeps the state, so a later run can retry once
                // the volume is back.
                sendMessage(205);
                return;
            }
            //是否是旧版本的文件

            boolean isInstalledApkMatch = true;
            String installedApkPath = AppUtils.getInstalledApkPath(context);
            // Only SSUINewVersion carries the installed APK's MD5; for other types the check is
            // skipped and the APK counts as matching.
            if (newVersion instanceof SSUINewVersion) {
                isInstalledApkMatch = isFileChecksumMatch(installedApkPath, ((SSUINewVersion) newVersion).getLocalMd5());
            }
            if (!isInstalledApkMatch) {
                // The patch targets a different base APK, so it is deleted and the flow restarts
                // from INITIAL.
                AppUtils.deleteFile(downloadFile);
                sendMessage(203);
                stateHolder.setState(State.INITIAL);
                return;
            }

            //由patch文件路径得到新版本apk的路径
            String newFilePath = downloadFile.substring(0, downloadFile.lastIndexOf(".patch")).concat(".apk");

            //判断空间是否足够
            if (!AppUtils.hasEnoughSpace(newVersion.getFullSize(), newFilePath)) {
                sendMessage(206);
                return;
            }

            //合并生成新版本
            int patchResult = ApkCreater.applyPatch(installedApkPath, newFilePath, downloadFile);
            Log.d("PatchJob", "patchResult = " + patchResult);

            if (patchResult != 0) {
                // 1 and 4 discard the patch and restart from INITIAL; 2 and 3 discard it and ask
                // for a new download; 5 only reports 208 and keeps both the state and the patch
                // file; other values do nothing.
                switch (patchResult) {
                    case 4:
                        notifyPatchSize(newVersion.getSize());
                        // 继续按 case 1 处理
                    case 1:
                        AppUtils.deleteFile(downloadFile);
                        sendMessage(203);
                        stateHolder.setState(State.INITIAL);
                        break;
                    case 2:
                    case 3:
                        sendMessage(204);
                        AppUtils.deleteFile(downloadFile);
                        stateHolder.setState(State.READY_TO_DOWNLOAD);
                        break;
                    case 5:
                        sendMessage(208);
                        break;
                    default:
                        break;
                }
            } else {
                //判断新生成的包md5是否正确
                boolean isCorrect = true;
                if (newVersion instanceof SSUINewVersion) {
                    // The merged APK must match the full MD5 parsed from the server reply;
                    // versions without one skip the check.
                    isCorrect = AppUtils.isFileMatch(newFilePath, ((SSUINewVersion) newVersion).getFullMd5());
                }
                if (isCorrect) {
                    //删除patch文件
                    AppUtils.deleteFile(downloadFile);
                    //保存新生成的文件,覆盖之前patch信息
                    keyValueStore.putString("key_download_local_filename", newFilePath);
                    // key_download_local_filename now names the merged APK, so later readers get
                    // it instead of the deleted patch.
                    sendMessage(202);
                } else {
                    // A merge that fails the MD5 check discards the patch, reports 207 and asks
                    // for a fresh download.
                    AppUtils.deleteFile(downloadFile);
                    notifyPatchSize(newVersion.getSize());
                    sendMessage(207);
                    stateHolder.setState(State.READY_TO_DOWNLOAD);
                }
            }
        }
    }


    // 文件的md5是否与给定值一致
    private boolean isFileChecksumMatch(String filePath, String checksum) {
        // A null path counts as a mismatch; otherwise the file's MD5 must equal checksum exactly,
        // so even a letter-case difference fails.
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        String md5 = Md5Util.md5OfFile(file);
        if (checksum.equals(md5)) {
            return true;
        }
        return false;
    }

    private void notifyPatchSize(long size) {

    }

    public interface PatchCallback {
        void onPatchStatus(int status);
    }
}
