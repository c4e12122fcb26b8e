/*
 * String-valued parameter map: int and long values are stored as decimal text, a repeated key
 * replaces the earlier value, and toMap returns the live map, so later puts show through it.
 */
package com.smart.system.advertisement.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件参数
 */
public class ReportParams {
    private final Map<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> toMap() {
        return params;
    }
}
