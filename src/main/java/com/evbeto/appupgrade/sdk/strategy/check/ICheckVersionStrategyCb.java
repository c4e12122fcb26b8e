/*
 * Callback through which a version check reports a new version, no new version, or an error code.
 */
package com.evbeto.appupgrade.sdk.strategy.check;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;

/**
 * 检测策略的结果
 */
public interface ICheckVersionStrategyCb {
    void hasVersion(NewVersion newVersion);

    void noVersion();

    void onError(int errorCode);
}
