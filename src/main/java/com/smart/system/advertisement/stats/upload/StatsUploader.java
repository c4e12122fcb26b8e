/*
 * Forwards each stats event into the AdCacheManager buffer, so it appears only when
 * AdCacheManager.flush logs it.
 */
package com.smart.system.advertisement.stats.upload;

import android.content.Context;

import com.smart.system.advertisement.report.cache.AdCacheManager;

import java.util.List;

/**
 * 统计事件上报：存入统计缓存，由 AdCacheManager.flush 输出
 */
public class StatsUploader {
    public static void upload(Context context, int eventCode, List<String> values) {
        AdCacheManager.getInstance(context).add(eventCode, values);
    }
}
