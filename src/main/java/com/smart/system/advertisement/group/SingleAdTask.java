/*
 * Requests one interstitial ad by trying a group of configs one at a time through
 * SerialRequestTask. onAdListLoaded orders the configs by a decayed weight. requestAd enforces a
 * per-config minimum interval and records each real load in AdCacheStore. SingleAdListener turns
 * partner callbacks into reports, a call to retryNextRound on failure, or delivery to the caller.
 * When the configs run out, onNoNextAd reports the failure and onAllFailed notifies whichever
 * caller listener was given.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SingleAdTask extends SerialRequestTask {
    private Context taskContext;
    private String requestKey;
    private String adUnitId;
    protected AdPosition adPosition;
    private SingleAdListener adListenerWrapper;
    private String logTag = SingleAdTask.class.getSimpleName();


    /**
     * Constructor for normal loads: the loaded view, exposure and close events reach the event
     * listener.
     */
    public SingleAdTask(Context context, String scene, String groupId, JJAdManager.AdEventListener li, AdPosition adPosition) {
        super(context, scene, groupId);
        this.taskContext = context;
        this.adUnitId = scene;
        this.requestKey = groupId;
        this.adListenerWrapper = new SingleAdListener(li);
        this.adPosition = adPosition;
    }

    /**
     * Constructor for preloading: the listener only learns success or failure, and requestAd takes
     * the callbackInterstitialError path.
     */
    public SingleAdTask(Context context, String scene, String groupId, JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean preload) {
        super(context, scene, groupId);
        this.taskContext = context;
        this.adUnitId = scene;
        this.requestKey = groupId;
        this.adListenerWrapper = new SingleAdListener(listener);
        this.adPosition = adPosition;
        setPreload(preload);
    }

    @Override
    public void onNoNextAd(String errorMsg) {
        // Unlike the feed group task, nothing waits on in-flight requests here, because this class
        // moves on only after a failure callback and sets no timeout.
        AdLogger.logDebug(logTag, "没有下一个广告可请求 onError -> ");
        onFailed(errorMsg);
        // Elapsed time of the whole group attempt in milliseconds, measured from getStartTime.
        long requestTime = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse(taskContext, requestKey, getLastAd(), adUnitId, false, errorMsg, "groupfialed", requestTime, isPreload());
    }

    @Override
    public void onFailed(String msg) {
        AdLogger.logDebug(logTag, "整个分组广告请求结束，失败->");
        if (this.adListenerWrapper != null) {
            adListenerWrapper.onAllFailed();
        }
    }

    @Override
    public void requestAd(Context context, String scene, AdConfigData adData, BaseAdManager baseAdManager) {
        AdLogger.logDebug(logTag, "singleRequest->" + adData.getPartner());
        AdRequest builder = new AdRequest.AdRequestBuilder()
                .setAdConfigData(adData)
                .setFromId(scene)
                .setAdPosition(adPosition)
                .setListener(adListenerWrapper)
                .build();

        if (isPreload()) {
            // Preload mode calls callbackInterstitialError with a count of one and skips both the
            // interval check and request recording.
            baseAdManager.callbackInterstitialError(context, builder, 1);
        } else {
            // Throttle example: with requestInterval 60000 and a last request 20000 ms ago, 20000
            // < 60000, so the config is rejected. An interval of zero or less disables the check.
            if (adData.requestInterval > 0 && System.currentTimeMillis() - AdCacheStore.getInstance(context).getLastRequestTime(adData.adId, adData.partnerPosId) < adData.requestInterval) {
                long requestTime = System.currentTimeMillis() - getStartTime();
                AdStatistics.reportGroupAdResponse(taskContext, requestKey, adData, adUnitId, false, "10000000", "The interval since the last request is too short", requestTime, isPreload());
                // The caller is told that the whole group failed, and retryNextRound is not
                // called, so no lower-ranked config is tried from here.
                onFailed("10000000");
                return;
            }
            // Recorded only for real loads that pass the interval check; rejected and preload
            // attempts leave the store unchanged.
            AdCacheStore.getInstance(taskContext.getApplicationContext()).recordRequest(adData.adId, adData.partnerPosId);
            baseAdManager.loadInterstitialAd(taskContext, adUnitId, adData, adListenerWrapper, adPosition);
        }
    }

    @Override
    public void onAdListLoaded(List<AdConfigData> adDataList) {
        // 按权重得分由大到小排序
        Collections.sort(adDataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AdConfigData s1 = (AdConfigData) o1;
                AdConfigData s2 = (AdConfigData) o2;
                return compareByScore(s1, s2);
            }

            public int compareByScore(final AdConfigData s1, final AdConfigData s2) {
                int count1 = AdCacheStore.getInstance(taskContext.getApplicationContext()).getRequestCount(s1.adId, s1.partnerPosId);
                int count2 = AdCacheStore.getInstance(taskContext.getApplicationContext()).getRequestCount(s2.adId, s2.partnerPosId);
                AdLogger.logDebug(logTag, "ascSort。。01" + s1.getWeight() + "count" + count1 + "mod=" + s1.getDecayFactor());
                AdLogger.logDebug(logTag, "ascSort。02。" + s2.getWeight() + "count" + count2 + "mod=" + s2.getDecayFactor());
                AdLogger.logDebug(logTag, "ascSort。01。" + Math.pow(s1.getDecayFactor(), count1));
                AdLogger.logDebug(logTag, "ascSort。02。" + Math.pow(s2.getDecayFactor(), count2));
                AdLogger.logDebug(logTag, "ascSort.." + s1.getPartner() + s1.getWeight() * Math.pow(s1.getDecayFactor(), count1) + "o2=" + s2.getPartner() + s2.getWeight() * Math.pow(s2.getDecayFactor(), count2));
                // Ranks configs by weight times decayFactor raised to the stored request count,
                // highest first. For example, weight 10, factor 0.5, count 2 scores 2.5, and
                // weight 4, factor 0.9, count 1 scores 3.6, so the second config goes first. The
                // swapped arguments give the descending order.
                return Double.compare(s2.getWeight() * Math.pow(s2.getDecayFactor(), count2), s1.getWeight() * Math.pow(s1.getDecayFactor(), count1));
            }
        });
    }

    @Override
    public boolean canRequestNext() {
        return true;
    }

    /**
     * Wraps the caller listener. Exactly one of the two fields is set, chosen by which constructor
     * was used.
     */
    private class SingleAdListener implements JJAdManager.AdStateListener {

        private JJAdManager.AdEventListener adEventListener;
        private JJAdManager.PreLoadAdEventListener preLoadListener;

        public SingleAdListener(JJAdManager.PreLoadAdEventListener listener) {
            preLoadListener = listener;
        }

        public SingleAdListener(JJAdManager.AdEventListener li) {
            this.adEventListener = li;
        }

        /**
         * Preload result: a success notifies the preload listener and is reported, and a failure
         * moves on to the next config.
         */
        @Override
        public void onAdStatusChanged(boolean success, AdConfigData adData, String statusCode, String desc) {
            AdLogger.logDebug(logTag, "preLoadedAd ->");
            reportAdRequest(adData, adUnitId, success, statusCode, desc, false);
            if (success) {
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(success);
                }
                //	上报广告结果
                reportSuccess(adData);
            } else {
                retryNextRound("current ad failed");
            }
        }

        @Override
        public void onAdViewLoaded(AdBaseView bannerAdManager) {
            //请求成功上报
            AdLogger.logDebug(logTag, "请求一个广告返回");
            // The request report needs the view's config, so a null view, or a view without one,
            // is not reported here.
            if (bannerAdManager != null && bannerAdManager.getmAdConfigData() != null) {
                reportAdRequest(bannerAdManager.getmAdConfigData(), adUnitId, true,
                        "0", "success", bannerAdManager.getUseCache());
            }
            AdLogger.logDebug(logTag, "请求一个广告成功");
            if (adEventListener != null) {
                AdLogger.logDebug(logTag, "展示请求成功的广告");
                AdConfigData adConfigData = null;
                // Success is attributed to the view's config when there is one, otherwise to
                // getCurrentAd. The view is then passed to onAdLoaded as it is, even when it is
                // null.
                if (bannerAdManager != null && bannerAdManager.getmAdConfigData() != null) {
                    adConfigData = bannerAdManager.getmAdConfigData();
                } else if (getCurrentAd() != null) {
                    adConfigData = getCurrentAd();
                }
                if (adConfigData != null) {
                    reportSuccess(adConfigData);
                }
                // 回调onAdLoaded，交给上层展示
                adEventListener.onAdLoaded(bannerAdManager);
            }
        }

        @Override
        public void onAdFailed(AdConfigData adData, String code, String msg) {
            AdLogger.logDebug(logTag, "请求一个广告失败");
            reportAdRequest(adData, adUnitId, false,
                    code, msg, false);
            retryNextRound("current ad failed");
        }

        @Override
        public void onAdShow() {
            AdLogger.logDebug(logTag, "onADExposure ->");
            if (adEventListener != null) {
                adEventListener.onADExposure();
            }
        }

        @Override
        public void onAdClose() {
            AdLogger.logDebug(logTag, "onAdClose ->");
            if (adEventListener != null) {
                adEventListener.onAdClose();
            }
        }

        /**
         * Final failure reaches the event listener as onError and the preload listener as
         * preLoadedAd(false).
         */
        public void onAllFailed() {
            AdLogger.logDebug(logTag, "整组广告请求结束，且失败");
            if (adEventListener != null) {
                adEventListener.onError();
            }
            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }
        }
    }
}
