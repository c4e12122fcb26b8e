/*
 * Works out where an upgrade download is written. An empty directory falls back to the external
 * Downloads folder, and the file name is built from the app key, version name and patch flag, with
 * a bracketed counter added until the name is free. The parent directory and free space are
 * checked before the path is returned.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeStorageException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.storage.strategy.NewVersionStorage;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.File;

public class StorageManager {
	private static final String TAG = "StorageManager";
	private Context appContext;
	private String appKey;

	public StorageManager(Context context, String appKey) {
		this.appContext = context;
		this.appKey = appKey;
	}
	
	/**
	 * 根据传入的已有路径，返回实际存储的路径
	 */
	private static String resolveDirectory(String dir) {
		return TextUtils.isEmpty(dir) ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator
				+ Environment.DIRECTORY_DOWNLOADS : dir;
	}
	
	/**
	 * 确保文件的父目录存在，返回传入的路径
	 */
	public String ensureDirectory(String dir) throws AppUpgradeStorageException {
		Log.d(TAG, "dir = " + dir);
		final File file = new File(dir);
		// Only the parent of the given path is created, so for "/a/b" the folder "/a" is ensured.
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new AppUpgradeStorageException(10);
		}
		return dir;
	}
	
	/**
	 * 获取待写入的文件路径
	 */
	public String getDownloadFile(String path) throws AppUpgradeStorageException {
		String resolveDir;

		Log.d(TAG, "path = " + path);
		NewVersionStorage newVersionStorage = AppUpgrade.with(appContext, appKey).getNewVersionStorageStrategy();
		NewVersion newVersion = newVersionStorage.getNewVersion();
		resolveDir = resolveDirectory(path);
		// The counter starts at 0, so the first candidate name has no bracketed suffix.
		final String absPath = buildUniqueFilePath(resolveDir, newVersion, 0);
		File file = new File(absPath);
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new AppUpgradeStorageException(10);
		}
		Log.d(TAG, "fileSize = " + newVersion.getSize() + "  totalSize = " + newVersion.getFullSize());
		// The space check uses the version's size, not the full size logged above.
		if (!AppUtils.hasEnoughSpace(newVersion.getSize(), absPath)) {
			throw new AppUpgradeStorageException(11);
		}
		return absPath;
	}
	
	public String getParentPath(String fullPath) {
		return fullPath.substring(0, fullPath.lastIndexOf(File.separator));
	}
	
	private String buildUniqueFilePath(String dir,NewVersion info, int i) {
		String absPath;
		if (!dir.endsWith(File.separator)) {
			dir = dir.concat(File.separator);
		}
		StringBuilder builder = new StringBuilder(dir);
		builder.append(appKey);
		if (!TextUtils.isEmpty(info.getVersionName())) {
			builder.append("_");
			builder.append(info.getVersionName());
		}
		// For example, appKey "app", version name "1.2", counter 1 and a non-patch file give
		// "dir/app_1.2(1).apk".
		if (i != 0) {
			builder.append('(');
			builder.append(i);
			builder.append(')');
		}
		if(info.isPatch()){
			builder.append(".patch");
		}else{
			builder.append(".apk");
		}
		absPath = builder.toString();
		File file = new File(absPath);
		Log.d(TAG, "file exist = " + file.exists() + "   absPath = " + absPath);
		// Recurses with the next counter until a nonexistent path turns up; dir already ends with
		// the separator, so it is not extended again.
		return file.exists() ? buildUniqueFilePath(dir,info,i + 1) : absPath;
	}
}
