/*
 * Exposes the stored new-version record to callers through the storage strategy returned by
 * AppUpgrade.with for this app key.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.storage.strategy.NewVersionStorage;
import com.evbeto.appupgrade.sdk.logic.vo.VersionInfo;

public class VersionInfoImpl implements IVersionInfo {

    private NewVersionStorage versionStorage;

    protected VersionInfoImpl(Context context, String appKey) {
        versionStorage = AppUpgrade.with(context, appKey).
                getNewVersionStorageStrategy();
    }

    @Override
    public VersionInfo getNewVersion() {
        // Wraps each read in a new VersionInfo, so callers never share one wrapper object.
        return new VersionInfo(versionStorage.getNewVersion());
    }
}
