/*
 * Loads feed ads for a group on top of ParallelRequestTask, supplying the per-config listener, the
 * partner call, one cached result and delivery to the unified listener. createListener binds a
 * GroupFeedListener to a single config, and requestAd passes that listener to loadFeedAd. The
 * listener's onAdListReady reports the request and hands the list to handleSuccess or handleFail.
 * notifyListenerSuccess and notifyListenerFailure deliver the outcome to the caller. cacheAd fills
 * the cached config and views together, and onTaskOver clears them together.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

import java.util.List;

/**
 * 请求信息流广告任务类
 */
public class GroupFeedAdTask extends ParallelRequestTask<List<AdBaseView>> {
    private JJAdManager.ADUnifiedListener adListener;
    private int adCount;
    private boolean isBlackTheme;
    /**
     * Views stored alongside cachedAd by cacheAd. They are handed out when a success is flagged as
     * coming from the cache.
     */
    private List<AdBaseView> cacheAdViews;

    public GroupFeedAdTask(Context context, String scene, String groupId, int count, boolean isBlackTheme, JJAdManager.ADUnifiedListener listener, AdPosition position) {
        this.context = context;
        this.scene = scene;
        this.groupId = groupId;
        this.adCount = count;
        this.isBlackTheme = isBlackTheme;
        this.adListener = listener;
        this.position = position;
    }

    @Override
    protected AdListener createListener(AdConfigData adData) {
        GroupFeedListener groupADUnifiedListener = new GroupFeedListener(adData, adListener);
        AdLogger.logDebug("GroupFeedAdTask", "groupADUnifiedListener= " + groupADUnifiedListener);
        return groupADUnifiedListener;
    }

    @Override
    protected void requestAd(BaseAdManager baseAdManager, AdConfigData adData, AdListener li) {
        AdLogger.logDebug("GroupFeedAdTask", "requestAd -> adData= " + adData + " this= " + hashCode());
        // The cast holds because createListener here returns a GroupFeedListener.
        baseAdManager.loadFeedAd(context, scene, adData, adCount, isBlackTheme,
                (JJAdManager.AdResultListener) li, position);
    }

    private boolean hasValidAds(List<AdBaseView> nativeViews) {
        if (nativeViews == null || nativeViews.isEmpty()) {
            return false;
        }
        AdLogger.logDebug("GroupFeedAdTask", "checkResult ad size= " + nativeViews.size());
        return true;
    }

    @Override
    protected void notifyListenerFailure(AdListener li, boolean isRequestCache) {
        AdLogger.logDebug("GroupFeedAdTask", "requestFail -> mCacheAdBaseViews= " + cacheAdViews);
        AdLogger.logDebug("GroupFeedAdTask", "returnFail -> li= " + li + ", isCache= " + isRequestCache);
        if (isRequestCache) {
            if (adListener != null) {
                adListener.loadAdSuccess(null);
            }
            return;
        }
        if (adListener != null) {
            adListener.loadAdSuccess(null);
        }
    }

    @Override
    protected void notifyListenerSuccess(AdListener li, List<AdBaseView> adBaseList, boolean isRequestCache) {
        AdLogger.logDebug("GroupFeedAdTask", "requestSuccess -> mCacheAdBaseViews= " + cacheAdViews);
        AdLogger.logDebug("GroupFeedAdTask", "returnSuccess -> li= " + li + ", isCache= " + isRequestCache);
        // On the cache path the stored cacheAdViews are delivered and adBaseList is ignored.
        if (isRequestCache) {
            if (adListener != null) {
                adListener.loadAdSuccess(cacheAdViews);
            }
        } else {
            if (adListener != null) {
                adListener.loadAdSuccess(adBaseList);
            }
        }
    }

    @Override
    protected boolean isCacheEmpty() {
        // Empty only when both are null. cacheAd and onTaskOver set or clear them together.
        return cachedAd == null && cacheAdViews == null;
    }

    @Override
    protected void cacheAd(AdConfigData adData, List<AdBaseView> adBaseViews) {
        AdLogger.logDebug("GroupFeedAdTask", "addRequestCache ->");
        this.cachedAd = adData;
        this.cacheAdViews = adBaseViews;
    }

    @Override
    protected void onTaskOver() {
        AdLogger.logDebug("GroupFeedAdTask", "removeRequestCache ->");
        cachedAd = null;
        cacheAdViews = null;
    }

    private class GroupFeedListener implements JJAdManager.AdResultListener {
        private AdConfigData adData;
        private JJAdManager.ADUnifiedListener adListener;

        public GroupFeedListener(AdConfigData adData, JJAdManager.ADUnifiedListener adListener) {
            this.adData = adData;
            this.adListener = adListener;
        }

        @Override
        public void onAdViewRemoved(AdBaseView adView) {
            AdLogger.logDebug("GroupFeedAdTask", String.format("removeView -> mTaskOver= %b, adData= %s", over, adData));
            // Removals reported for a config whose task was interrupted are not passed on to the
            // caller.
            if (isTaskInterrupted(adData)) {
                AdLogger.logDebug("GroupFeedAdTask", "removeView -> interrupted");
                return;
            }
            if (adListener != null) {
                adListener.removeView(adView);
            }
            AdLogger.logDebug("GroupFeedAdTask", "removeView end ->");
        }

        /**
         * This listener acts only on list results, so flag-only results are ignored.
         */
        @Override
        public void onAdResult(boolean success, AdConfigData adData, String reason, String msg) {
            // 空实现
        }

        @Override
        public void onAdListReady(List<AdBaseView> ads, AdConfigData data, String reason, String desc) {
            AdLogger.logDebug("GroupFeedAdTask", String.format("loadAdResult -> mTaskOver= %b, adData= %s", over, adData));

            // The report uses the config passed in by the manager, while handleFail and
            // handleSuccess get the config this listener was created for.
            if (hasValidAds(ads)) {
                reportAdRequest(data, scene, true, reason, desc, ads.get(0).getUseCache());
            } else {
                reportAdRequest(data, scene, false, reason, desc, false);
            }
            if (!hasValidAds(ads)) {
                handleFail(adData, adListener);
            } else {
                handleSuccess(ads, adData, adListener);
            }
            AdLogger.logDebug("GroupFeedAdTask", "loadAdResult end");
        }
    }
}
