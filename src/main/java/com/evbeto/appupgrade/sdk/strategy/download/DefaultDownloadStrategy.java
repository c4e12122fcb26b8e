package com.evbeto.appupgrade.sdk.strategy.download;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.HttpUtils;

import java.io.InputStream;

/**
 * Default implement of download: HTTP with Range from the downloaded length, appended to the local file.
 */
public class DefaultDownloadStrategy implements DownloadStrategy {
    @Override
    public InputStream openStream(Context context, NewVersion newVersion, int curLen) {
        return HttpUtils.openDownloadStream(context, newVersion.getUrl(), curLen, (int) newVersion.getSize());
    }

    @Override
    public boolean isAppend() {
        return true;
    }
}
