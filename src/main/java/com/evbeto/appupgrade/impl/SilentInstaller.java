/*
 * Runs a silent install for the calling app's own package through the SDK's install strategy. It
 * folds the strategy's success or error callback into one onInstallFinished call that carries the
 * package name and either INSTALL_SUCCEEDED or the strategy's error code.
 */
package com.evbeto.appupgrade.impl;

import android.content.Context;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.strategy.install.IInstallStrategyCb;

/**
 * 静默安装（需要系统安装权限），由SDK的安装策略完成
 */
public class SilentInstaller {
    public static final int INSTALL_SUCCEEDED = 1;

    public interface InstallCallback {
        void onInstallFinished(String packageName, int returnCode);
    }

    public static void install(Context context, String apkPath, final InstallCallback callback) {
        final String packageName = context.getPackageName();
        // The package name is also the app id given to AppUpgrade.with; because with keeps the
        // first instance it created, an earlier call made with another id decides which instance
        // is used here.
        AppUpgrade.with(context, packageName).getInstallStrategy().installSilently(context, apkPath, packageName,
                new IInstallStrategyCb() {
                    @Override
                    public void onSuccess() {
                        callback.onInstallFinished(packageName, INSTALL_SUCCEEDED);
                    }

                    @Override
                    public void onError(int errorCode) {
                        callback.onInstallFinished(packageName, errorCode);
                    }
                });
    }
}
