/*
 * Persists the most recent NewVersion as one JSON string under a single key of the app's
 * PreferenceStore, and rebuilds it on read. saveNewVersion writes short keys (vc, vn, um, and so
 * on), and getNewVersion reads the same keys back into a new SSUINewVersion, so the two key lists
 * must change together. clear stores an empty string, which getNewVersion treats the same as no
 * saved version.
 */
package com.evbeto.appupgrade.sdk.storage.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存最近一次检测到的新版本（以JSON存入PreferenceStore，重启后仍在）
 */
public class NewVersionStorage {
    private static final String TAG = "NewVersionStorage";
    private static final String KEY = "key_new_version";
    private final PreferenceStore store;

    public NewVersionStorage(Context context, String appId) {
        // appId picks the preference file, so saved versions of different apps don't overwrite
        // each other.
        store = new PreferenceStore(context, appId);
    }

    /**
     * @return 保存的新版本，没有时为null
     */
    public NewVersion getNewVersion() {
        String str = store.getString(KEY, "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        SSUINewVersion v = new SSUINewVersion();
        try {
            // Missing keys read back as 0, false or null through the opt defaults, so JSON saved
            // without localMd5 and fullMd5 still parses.
            JSONObject o = new JSONObject(str);
            v.setVersionCode(o.optInt("vc"));
            v.setVersionName(o.optString("vn", null));
            v.setReleaseNote(o.optString("rn", null));
            v.setUpdateMode(o.optInt("um"));
            v.setMd5(o.optString("md5", null));
            v.setUrl(o.optString("url", null));
            v.setSize(o.optLong("size"));
            v.setFullSize(o.optLong("fullSize"));
            v.setFileId(o.optLong("fileId"));
            v.setPatch(o.optBoolean("patch"));
            v.setOverOld(o.optBoolean("overOld"));
            v.setLocalMd5(o.optString("localMd5", null));
            v.setFullMd5(o.optString("fullMd5", null));
        } catch (JSONException e) {
            Log.e(TAG, e);
            // Unparseable JSON is reported the same way as nothing saved.
            return null;
        }
        return v;
    }

    public void saveNewVersion(NewVersion v) {
        JSONObject o = new JSONObject();
        try {
            o.put("vc", v.getVersionCode()).put("vn", v.getVersionName()).put("rn", v.getReleaseNote())
                    .put("um", v.getUpdateMode()).put("md5", v.getMd5()).put("url", v.getUrl())
                    .put("size", v.getSize()).put("fullSize", v.getFullSize()).put("fileId", v.getFileId())
                    .put("patch", v.isPatch()).put("overOld", v.isOverOld());
            // Only SSUINewVersion carries the two local checksum fields; other NewVersion types
            // are saved without them.
            if (v instanceof SSUINewVersion) {
                o.put("localMd5", ((SSUINewVersion) v).getLocalMd5()).put("fullMd5", ((SSUINewVersion) v).getFullMd5());
            }
        } catch (JSONException e) {
            Log.e(TAG, e);
        }
        store.putString(KEY, o.toString());
    }

    public void clear() {
        store.putString(KEY, "");
    }
}
