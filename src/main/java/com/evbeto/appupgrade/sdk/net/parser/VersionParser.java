/*
 * Builds an SSUINewVersion from a version-check JSON reply. The top-level status picks the
 * download: 1000 returns an empty record at once, 1002 prefers the patch block, and 1001 uses the
 * full package. The installed APK's MD5 is added last so later code can compare the local base
 * against it.
 */
package com.evbeto.appupgrade.sdk.net.parser;

import android.content.Context;

import com.evbeto.appupgrade.impl.UpgradeUtils;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Md5Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser {

    private Context context;
    private String packageName;

    public VersionParser(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Malformed JSON is rethrown as AppUpgradeParserException carrying the raw text. Missing data
     * or full blocks return early with only the fields set so far, and those early returns also
     * skip the local MD5.
     */
    public SSUINewVersion parse(String str) throws AppUpgradeParserException {
        SSUINewVersion newVersion = new SSUINewVersion();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
            int status = jsonObject.optInt("status");
            if (status == 1000) {
                return newVersion;
            }

            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) return newVersion;

            newVersion.setVersionCode(dataObject.optInt("vc"));
            newVersion.setVersionName(dataObject.optString("vn"));
            newVersion.setReleaseNote(dataObject.optString("rn"));
            newVersion.setUpdateMode(dataObject.optInt("um"));

            JSONObject fullObj = dataObject.optJSONObject("full");
            if (fullObj == null) return newVersion;
            // A patch is used only if the block exists and its ptid has not already failed
            // verification; otherwise status becomes 1001 so the full-package branch runs.
            // Example: status 1002 with no patch block yields a full download of size fs.
            if (status == 1002) {
                JSONObject patchObj = dataObject.optJSONObject("patch");
                if (patchObj != null && !UpgradeUtils.isPatchVerifyFailed(context, patchObj.optLong("ptid"))) {
                    newVersion.setMd5(patchObj.optString("pm"));
                    newVersion.setUrl(patchObj.optString("pu"));
                    newVersion.setSize(patchObj.optLong("ps"));
                    newVersion.setFileId(patchObj.optLong("ptid"));
                    // Full MD5 and size still come from the full block, for checking and sizing
                    // the merged APK.
                    newVersion.setFullMd5(fullObj.optString("fm"));
                    newVersion.setFullSize(fullObj.optLong("fs"));
                    newVersion.setPatch(true);
                } else {
                    status = 1001;
                }
            }
            // Any status other than 1000, 1001 or 1002 reaches this point with version info only,
            // leaving url, size and MD5 unset.
            if (status == 1001) {
                newVersion.setMd5(fullObj.optString("fm"));
                newVersion.setUrl(fullObj.optString("fu"));
                newVersion.setSize(fullObj.optLong("fs"));
                newVersion.setFullSize(fullObj.optLong("fs"));
                newVersion.setFileId(fullObj.optLong("fid"));
                newVersion.setPatch(false);
            }
        } catch (JSONException e) {
            throw new AppUpgradeParserException(str);
        }
        String installApkPath = AppUtils.getInstalledApkPath(AppUtils.getPackageContext(context, packageName));
        File file = new File(installApkPath);
        newVersion.setLocalMd5(Md5Util.md5OfFile(file));
        return newVersion;
    }
}
