package com.evbeto.appupgrade.sdk.strategy.install;

import android.content.Context;

/**
 * when install package whether silently or normally.
 *
 * @param <T> the real use request
 * @param <E> the type of the package name used by the silent install
 */
public interface InstallStrategy<T, E> {

    /**
     * install package normally
     * @param context the package context
     * @param filePath  the file path of the apk file.
     * @param realUseRequest real use request
     */
    void installNormally(Context context, String filePath, T realUseRequest);

    /**
     * install package silently
     * @param context the package context
     * @param filePath the file path of the apk file.
     * @param packageName  package name expected in the install result
     * @param callback silently install callback
     */
    void installSilently(Context context, String filePath,E packageName, IInstallStrategyCb callback);
}
