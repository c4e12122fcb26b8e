/*
 * Checks for a newer app version by fetching a response over HTTP, parsing it into a NewVersion
 * and reporting the result to the callback as an error, no version, or a new version. If a version
 * is found, hasVersion is called before the report event is sent, and a failed report is only
 * logged.
 */
package com.evbeto.appupgrade.sdk.strategy.check;

import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.CheckVersionJob;
import com.evbeto.appupgrade.sdk.net.HttpUtils;
import com.evbeto.appupgrade.sdk.net.parser.VersionParser;
import com.evbeto.appupgrade.sdk.utils.Log;

public class DefaultCheckStrategy implements JobStrategy<CheckVersionJob> {

    @Override
    public void check(CheckVersionJob job, ICheckVersionStrategyCb cb) {
        String checkResponse = null;
        try {
            // Both catches only print the stack trace, so any fetch failure leaves checkResponse
            // null.
            checkResponse = HttpUtils.readStreamToString(HttpUtils.checkVersion(job.getContext(), job.getRequest(), job.getPackageName()));
        } catch (AppUpgradeNetException e) {
            e.printStackTrace();
        } catch (AppUpgradeException e) {
            e.printStackTrace();
        }

        if (checkResponse == null) {
            cb.onError(104);
            return;
        }

        VersionParser versionParser = new VersionParser(job.getContext(), job.getPackageName());
        try {
            NewVersion newVersion = versionParser.parse(checkResponse);
            // A version code of 0 or an empty name counts as no update, so code 5 with name ""
            // gives noVersion.
            if (newVersion.getVersionCode() == 0 || TextUtils.isEmpty(newVersion.getVersionName())) {
                cb.noVersion();
            } else {
                cb.hasVersion(newVersion);
                //上报检测到新版本事件
                try {
                    HttpUtils.reportEvent(job.getContext(), 10, newVersion);
                } catch (AppUpgradeNetException e) {
                    Log.e("CheckVersionStrategy", "checkversion upload error: ");
                }
            }
        } catch (AppUpgradeParserException e) {
            // Parse failures log the raw response and use the same error code as a failed fetch.
            Log.e("CheckVersionStrategy", "checkversion parser error: " + checkResponse);
            cb.onError(104);
        }
    }
}
