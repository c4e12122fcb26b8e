/*
 * Helpers for the upgrade dialog and download flow, built on preferences stored under the app's
 * package name. They combine the saved NewVersion with the recorded download path to choose the
 * dialog's starting state. They also remember a patch package that failed verification, and clear
 * the downloaded file and its record after an error so the next attempt starts over. Finally, they
 * pick the download directory and report whether the process runs as the system uid.
 */
package com.evbeto.appupgrade.impl;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.utils.AppUtils;

import java.io.File;

/**
 * MyUpgrade 使用的工具方法：弹窗状态、下载目录、错误后的重置
 */
public class UpgradeUtils {
    private static final String KEY_LOCAL_FILE = "key_download_local_filename";
    private static final String KEY_PATCH_ERROR = "key_patch_verify_error";

    /**
     * Each call builds a new PreferenceStore named after the package, so the key constants below
     * are read and written under that name.
     */
    private static PreferenceStore prefs(Context context) {
        return new PreferenceStore(context, context.getPackageName());
    }

    private static NewVersion getSavedVersion(Context context) {
        return AppUpgrade.with(context, context.getPackageName()).getNewVersionStorageStrategy().getNewVersion();
    }

    /**
     * 弹窗的初始状态：该版本的apk已下载并校验通过为 INSTALL，否则 CHECK；没有版本号时 ERROR（不弹窗）
     */
    public static State getUpgradeState(Context context, IVersionInfo vi) {
        // With no version number there is nothing to offer, so ERROR is returned before any saved
        // version or file is checked.
        if (TextUtils.isEmpty(vi.getNewVersion().getNewVersionNum())) {
            return State.ERROR;
        }
        NewVersion newVersion = getSavedVersion(context);
        String apkPath = getApkPath(context, vi);
        // INSTALL needs both a saved version and a file at the recorded path that the SDK's verify
        // strategy accepts; any other case returns CHECK.
        if (newVersion != null && AppUpgrade.with(context, context.getPackageName())
                .getVerifyFileStrategy().verify(context, newVersion, apkPath)) {
            return State.INSTALL;
        }
        return State.CHECK;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 增量包合并校验失败：记下该增量包，下次检测改用全量包
     */
    public static void recordVerifyError(Context context, IVersionInfo vi) {
        NewVersion newVersion = getSavedVersion(context);
        // Only patch versions are recorded, by file id as a string. A full package leaves any
        // earlier entry unchanged.
        if (newVersion != null && newVersion.isPatch()) {
            prefs(context).putString(KEY_PATCH_ERROR, String.valueOf(newVersion.getFileId()));
        }
    }

    public static boolean isPatchVerifyFailed(Context context, long ptid) {
        // Matches only the single most recently recorded id; with no record, the default empty
        // string equals no number's text.
        return String.valueOf(ptid).equals(prefs(context).getString(KEY_PATCH_ERROR, ""));
    }

    /**
     * 删除已下载的文件及其记录，下次从头下载
     */
    public static void resetDownload(Context context) {
        PreferenceStore store = prefs(context);
        // Deletes the file at the recorded path first, then blanks the record, so getApkPath
        // returns an empty path afterwards.
        AppUtils.deleteFile(store.getString(KEY_LOCAL_FILE, ""));
        store.putString(KEY_LOCAL_FILE, "");
    }

    /**
     * 下载或安装出错：重置下载，已有新版本时回到待下载状态
     */
    public static void handleUpgradeError(Context context) {
        resetDownload(context);
        // The SDK state goes back to READY_TO_DOWNLOAD only when a version is saved; otherwise
        // only the download is reset.
        if (getSavedVersion(context) != null) {
            AppUpgradeImpl.getInstance(context, context.getPackageName()).setState(
                    com.evbeto.appupgrade.sdk.logic.State.READY_TO_DOWNLOAD);
        }
    }

    /**
     * 下载到的文件路径（SDK记录在 key_download_local_filename）
     */
    public static String getApkPath(Context context, IVersionInfo vi) {
        // The path comes from the SDK's record under key_download_local_filename, and is empty
        // when nothing has been recorded.
        return prefs(context).getString(KEY_LOCAL_FILE, "");
    }

    /**
     * 静默安装需要系统应用的安装权限
     */
    public static boolean isSilentInstallSupported() {
        // True only when this process runs with the system uid.
        return Process.myUid() == Process.SYSTEM_UID;
    }

    /**
     * 下载目录：应用专属外部存储的 Download 目录（无需存储权限），不可用时用内部存储
     */
    public static String getDownloadPath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable. The fallback
        // Download folder under internal files is not created here.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath();
    }
}
