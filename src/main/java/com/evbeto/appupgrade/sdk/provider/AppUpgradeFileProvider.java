/*
 * Subclasses FileProvider, delegating onCreate unchanged to the support library.
 */
package com.evbeto.appupgrade.sdk.provider;

import android.support.v4.content.FileProvider;

public class AppUpgradeFileProvider extends FileProvider {
    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
}
