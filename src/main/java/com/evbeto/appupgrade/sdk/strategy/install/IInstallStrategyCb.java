/*
 * Callback reporting whether a silent install succeeded, or failed with a code.
 */
package com.evbeto.appupgrade.sdk.strategy.install;

/**
 * 静默安装的结果
 */
public interface IInstallStrategyCb {
    void onSuccess();

    void onError(int errorCode);
}
