/*
 * Check and install return an IManager, download returns an IDownloadManager that adds pause and
 * restart, and getVersionInfo takes no request.
 */
package com.evbeto.appupgrade.sdk;

import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

/**
 * 升级SDK对外接口：检测、下载、安装
 */
public interface IAppUpgrade {
    IManager checkAppVersion(CheckManager.Request request);

    IDownloadManager downloadApk(DownloadManager.Request request);

    IVersionInfo getVersionInfo();

    IManager installApk(InstallManager.Request request);
}
