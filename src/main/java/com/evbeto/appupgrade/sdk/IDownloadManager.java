/*
 * Adds two control calls to the IManager type that downloadApk hands back.
 */
package com.evbeto.appupgrade.sdk;

/**
 * 下载管理：暂停与继续
 */
public interface IDownloadManager extends IManager {
    void pause();

    void restart();
}
