/*
 * Opens the byte stream of a new version's file for download, and tells whether the data is
 * appended to the partial file.
 */
package com.evbeto.appupgrade.sdk.strategy.download;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;

import java.io.InputStream;

/**
 * 下载策略：打开新版本文件的数据流（从已下载的 curLen 字节处开始）
 */
public interface DownloadStrategy {
    InputStream openStream(Context context, NewVersion newVersion, int curLen);

    /**
     * 是否追加写入已下载的部分
     */
    boolean isAppend();
}
