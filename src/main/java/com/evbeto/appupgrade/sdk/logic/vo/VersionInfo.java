/*
 * Read-only view over a NewVersion that exposes the version name, the release note and a force
 * flag.
 */
package com.evbeto.appupgrade.sdk.logic.vo;

/**
 * 提供给业务层展示的新版本信息
 */
public class VersionInfo {
    private final NewVersion newVersion;

    public VersionInfo(NewVersion newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewVersionNum() {
        return newVersion.getVersionName();
    }

    public String getReleaseNote() {
        return newVersion.getReleaseNote();
    }

    /**
     * Only update mode 1 counts as forced.
     */
    public boolean isForceMode() {
        return newVersion.getUpdateMode() == 1;
    }
}
