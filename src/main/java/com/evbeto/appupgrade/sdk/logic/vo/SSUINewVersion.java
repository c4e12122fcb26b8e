/*
 * Adds two md5 strings to NewVersion; the inherited toString prints neither, so logs of this type
 * leave them out.
 */
package com.evbeto.appupgrade.sdk.logic.vo;

/**
 * 解析服务器返回得到的新版本，另带增量合并所需的校验值
 */
public class SSUINewVersion extends NewVersion {
    // 当前已安装apk的md5
    private String localMd5;
    // 合并后完整apk的md5
    private String fullMd5;

    public String getLocalMd5() {
        return localMd5;
    }

    public void setLocalMd5(String localMd5) {
        this.localMd5 = localMd5;
    }

    public String getFullMd5() {
        return fullMd5;
    }

    public void setFullMd5(String fullMd5) {
        this.fullMd5 = fullMd5;
    }
}
