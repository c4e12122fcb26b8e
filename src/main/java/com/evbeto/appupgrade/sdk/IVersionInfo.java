/*
 * Single getter that returns the detected version as a VersionInfo.
 */
package com.evbeto.appupgrade.sdk;

import com.evbeto.appupgrade.sdk.logic.vo.VersionInfo;

/**
 * 检测到的新版本信息
 */
public interface IVersionInfo {
    VersionInfo getNewVersion();
}
