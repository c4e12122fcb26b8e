/*
 * Static helpers used by the upgrade SDK for package info, file deletion and matching, storage
 * volumes and free space, MD5 signatures and reference unwrapping. Several failures are logged and
 * turned into neutral results, such as 0, an empty string, false or the given context, rather than
 * thrown.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 应用、文件与存储相关的工具方法
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Returns null when the package manager does not know this package; callers map that to 0 or
     * an empty name.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A missing file is a no-op, and a failed delete is only logged.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "delete failed: " + path);
        }
    }

    /**
     * 本应用可用的各存储卷上的目录
     */
    public static String[] getStoragePaths(Context context) {
        // getExternalFilesDirs leaves null entries for volumes that are not available. These are
        // dropped and the rest compacted, e.g. [A, null, B] gives [A, B].
        File[] dirs = context.getExternalFilesDirs(null);
        int count = 0;
        String[] paths = new String[dirs.length];
        for (File dir : dirs) {
            if (dir != null) {
                paths[count++] = dir.getAbsolutePath();
            }
        }
        String[] result = new String[count];
        System.arraycopy(paths, 0, result, 0, count);
        return result;
    }

    /**
     * @return Environment.MEDIA_* 之一
     */
    public static String getStorageState(Context context, String path) {
        return Environment.getExternalStorageState(new File(path));
    }

    public static boolean hasEnoughSpace(long size, String path) {
        File dir = new File(path);
        // getUsableSpace reports 0 for a path that does not exist, so the check climbs to the
        // nearest existing ancestor, e.g. a folder not yet created is measured through its parent.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        // The comparison is strictly greater, so exactly size bytes free counts as not enough. A
        // path with no existing ancestor returns false.
        return dir.getUsableSpace() > size;
    }

    public static Context getPackageContext(Context context, String packageName) {
        // An empty name or this app's own package needs no new context. A package that is not
        // installed also falls back to the given context.
        if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())) {
            return context;
        }
        try {
            return context.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e);
            return context;
        }
    }

    /**
     * 增量升级要能读到已安装的apk
     */
    public static boolean isSupportIncUpgrade(Context context) {
        String path = getInstalledApkPath(context);
        // Both an empty sourceDir and an unreadable file rule out incremental upgrade.
        return !TextUtils.isEmpty(path) && new File(path).canRead();
    }

    public static String getInstalledApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * 请求签名：字符串的md5
     */
    public static String getSignature(String content) {
        return Md5Util.md5OfString(content);
    }

    public static boolean isFileMatch(String path, String md5) {
        // A null or empty path or md5, or a missing file, never matches, so no MD5 is computed in
        // those cases. The comparison ignores case.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5) || !new File(path).exists()) {
            return false;
        }
        return md5.equalsIgnoreCase(Md5Util.md5OfFile(new File(path)));
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is caught and logged; other exceptions from close propagate.
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, e);
        }
    }

    public static <T> T unwrap(WeakReference<T> reference) {
        // Null is returned both for a null reference and for one whose referent was cleared.
        return reference == null ? null : reference.get();
    }
}
