/*
 * Checks a downloaded or merged file against the expected MD5 before it is installed.
 */
package com.evbeto.appupgrade.sdk.strategy.verify;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.utils.AppUtils;

/**
 * 安装前校验文件：全量包对比md5，增量合并后的apk对比完整包的md5
 */
public class VerifyFileStrategy {
    public boolean verify(Context context, NewVersion newVersion, String filePath) {
        String md5 = newVersion.getMd5();
        // A merged patch yields the full apk, so it is compared with fullMd5. Otherwise, or when
        // the type is not SSUINewVersion, the package md5 is used.
        if (newVersion.isPatch() && newVersion instanceof SSUINewVersion) {
            md5 = ((SSUINewVersion) newVersion).getFullMd5();
        }
        return AppUtils.isFileMatch(filePath, md5);
    }
}
