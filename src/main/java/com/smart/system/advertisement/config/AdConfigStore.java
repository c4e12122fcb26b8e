/*
 * Holds the parsed config as a volatile map from group ID to that group's entries, rebuilt
 * wholesale by parse. parse fills a fresh map and assigns it in one step at the end, so readers
 * see either the old map or the complete new one, and a JSONException leaves the old map in place.
 * getConfigMap returns that live HashMap itself, not a copy.
 */
package com.smart.system.advertisement.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 融合配置：分组ID(adTag) -> 该分组的广告配置列表
 */
public class AdConfigStore {

    //vivo 开屏拉取广告超时，毫秒
    public static final int SPLASH_FETCH_TIMEOUT = 3000;

    private static volatile Map<String, List<AdConfigData>> configMap = new HashMap<>();

    public static Map<String, List<AdConfigData>> getConfigMap() {
        return configMap;
    }

    /**
     * 解析融合配置 JSON：{"分组ID": [配置项, ...], ...}
     */
    public static void parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        Map<String, List<AdConfigData>> map = new HashMap<>();
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String groupId = keys.next();
            // getJSONArray throws if a group's value is not an array, which aborts the whole
            // parse.
            JSONArray array = root.getJSONArray(groupId);
            List<AdConfigData> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(parseItem(array.getJSONObject(i)));
            }
            // For example, {"g1":[{"adId":"a"}],"g2":[]} gives g1 with one entry and g2 with an
            // empty list.
            map.put(groupId, list);
        }
        configMap = map;
    }

    /**
     * Absent keys take defaults rather than failing: an empty string for strings, 0 for ints and
     * longs, and false for disabled, plus the explicit defaults below.
     */
    private static AdConfigData parseItem(JSONObject o) {
        AdConfigData data = new AdConfigData();
        data.adId = o.optString("adId");
        data.adType = o.optInt("adType");
        data.adPlatType = o.optInt("adPlatType");
        data.partner = o.optString("partner");
        data.partnerType = o.optInt("partnerType");
        data.accessType = o.optInt("accessType");
        data.disabled = o.optBoolean("disabled");
        data.appId = o.optString("appId");
        data.partnerPosId = o.optString("partnerPosId");
        data.adStyle = o.optString("adStyle");
        data.cpInfo = o.optString("cpInfo");
        data.weight = o.optDouble("weight", 0);
        data.decayFactor = o.optDouble("decayFactor", 1);
        data.ecpm = o.optDouble("ecpm", 0);
        data.ecpmFactor = o.optDouble("ecpmFactor", 1);
        data.priority = o.optInt("priority");
        data.priorityDuration = o.optLong("priorityDuration");
        // -1 when the key is absent, which the field's rule treats as unlimited.
        data.maxRequestCount = o.optInt("maxRequestCount", -1);
        data.requestTimeout = o.optLong("requestTimeout");
        data.requestInterval = o.optLong("requestInterval");
        return data;
    }
}
