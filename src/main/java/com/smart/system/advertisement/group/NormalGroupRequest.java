/*
 * Runs one banner ad group request by trying partner entries in turn through the SerialRequestTask
 * base. It serves either a display caller (AdEventListener) or a preload caller
 * (PreLoadAdEventListener), depending on which constructor is used. onAdListLoaded orders the
 * entries by decayed weight, and requestAd either loads a banner or, when preload is set, sends
 * the built AdRequest to the partner's banner error callback. NormalListenerProxy receives each
 * partner outcome: onAdViewLoaded and onAdStatusChanged report it and then either forward a
 * success or call retryNextRound. onNoNextAd notifies the caller and then sends the group-failure
 * statistic.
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

public class NormalGroupRequest extends SerialRequestTask {

    private String logTag = NormalGroupRequest.class.getSimpleName();

    //广告请求监听
    private NormalListenerProxy listenerProxy;
    private String unitId;
    private String positionId;
    private Context taskContext;
    protected AdPosition adPosition; // 广告位信息

    /**
     * Display-mode constructor. It wraps an AdEventListener and never calls setPreload, so the
     * preload flag stays at whatever the base holds.
     */
    public NormalGroupRequest(Context context, String positionId, String unitId,
                              JJAdManager.AdEventListener listener,
                              AdPosition position) {
        super(context, positionId, unitId);
        taskContext = context;
        this.positionId = positionId;
        this.unitId = unitId;
        // Only adListener is set in this proxy. Its preLoadListener stays null, so preload
        // callbacks are skipped.
        listenerProxy = new NormalListenerProxy(listener);

        adPosition = position;
    }

    /**
     * Preload-mode constructor. It wraps a PreLoadAdEventListener and sets the preload flag from
     * needCache.
     */
    public NormalGroupRequest(Context context, String positionId, String unitId,
                              JJAdManager.PreLoadAdEventListener listener,
                              AdPosition position, boolean needCache) {
        super(context, positionId, unitId);
        taskContext = context;
        this.positionId = positionId;
        this.unitId = unitId;
        listenerProxy = new NormalListenerProxy(listener);

        adPosition = position;
        // With needCache true, requestAd takes the callbackBannerError branch instead of loading a
        // banner.
        setPreload(needCache);
    }

    @Override
    public void requestAd(Context context, String unitId, AdConfigData adData, BaseAdManager adRequester) {
        AdLogger.logDebug(logTag, "singleRequest->" + adData.getPartner());
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setAdConfigData(adData)
                .setFromId(unitId)
                .setAdPosition(adPosition)
                .setListener(listenerProxy)
                .build();
        // The preload branch neither records a request nor loads a banner. It only passes the
        // built request, carrying the proxy as listener, to callbackBannerError with 1.
        if (isPreload()) {
            adRequester.callbackBannerError(context, adRequest, 1);
        } else {
            // The request is recorded before loading, so this entry's decay power grows by one for
            // the next sort.
            AdCacheStore.getInstance(taskContext.getApplicationContext()).recordRequest(adData.adId, adData.partnerPosId);
            adRequester.loadBannerAd(taskContext, positionId, adData, listenerProxy, adPosition);
        }
    }

    @Override
    public void onAdListLoaded(List<AdConfigData> adList) {
        // The in-place sort uses a raw Comparator, and every element must be an AdConfigData for
        // the casts to hold. Request counts are fetched from AdCacheStore on every comparison.
        Collections.sort(adList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByWeight((AdConfigData) o1, (AdConfigData) o2);
            }

            // 按 权重 * 衰减系数^已请求次数 降序排列
            private int compareByWeight(AdConfigData o1, AdConfigData o2) {
                int count1 = AdCacheStore.getInstance(taskContext.getApplicationContext()).getRequestCount(o1.adId, o1.partnerPosId);
                int count2 = AdCacheStore.getInstance(taskContext.getApplicationContext()).getRequestCount(o2.adId, o2.partnerPosId);
                AdLogger.logDebug(logTag, "ascSort。。01" + o1.getWeight() + "count" + count1 + "mod=" + o1.getDecayFactor());
                AdLogger.logDebug(logTag, "ascSort。02。" + o2.getWeight() + "count" + count2 + "mod=" + o2.getDecayFactor());
                AdLogger.logDebug(logTag, "ascSort。01。" + (Math.pow(o1.getDecayFactor(), count1)));
                AdLogger.logDebug(logTag, "ascSort。02。" + (Math.pow(o2.getDecayFactor(), count2)));
                AdLogger.logDebug(logTag, "ascSort.." + o1.getPartner() + (o1.getWeight() * (Math.pow(o1.getDecayFactor(), count1)) + "o2=" + o2.getPartner() + o2.getWeight() * (Math.pow(o2.getDecayFactor(), count2))));

                // Descending order by weight × decay^count. Example: weight 80 with decay 0.8 and
                // 1 prior request scores 64, so it sorts after weight 70 with no requests (score
                // 70).
                return Double.compare(o2.getWeight() * (Math.pow(o2.getDecayFactor(), count2)), o1.getWeight() * (Math.pow(o1.getDecayFactor(), count1)));
            }
        });
    }

    @Override
    public void onNoNextAd(String errMsg) {
        AdLogger.logDebug(logTag, "没有下一个广告可请求 onError -> ");
        // Failure is signalled to the caller first. The group statistics report follows with the
        // elapsed time since getStartTime.
        onFailed(errMsg);
        long requestSpendingDuration = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse(taskContext, unitId, getLastAd(), positionId,
                false, errMsg, "groupfialed", requestSpendingDuration, isPreload());
    }

    @Override
    public void onFailed(String errMsg) {
        AdLogger.logDebug(logTag, "整个分组广告请求结束，失败->");
        if (listenerProxy != null) {
            listenerProxy.notifyAllFailed();
        }
    }

    @Override
    public boolean canRequestNext() {
        // Always true, so this task never stops the base from advancing to the next entry.
        return true;
    }


    /**
     * Holds exactly one of the two caller listeners, set by whichever constructor was used, and
     * checks both for null on every callback. Exposure and close events are forwarded only to a
     * display caller.
     */
    private class NormalListenerProxy implements JJAdManager.AdStateListener {
        private JJAdManager.PreLoadAdEventListener preLoadListener;
        private JJAdManager.AdEventListener adListener;

        public NormalListenerProxy(JJAdManager.PreLoadAdEventListener listener) {
            preLoadListener = listener;
        }

        public NormalListenerProxy(JJAdManager.AdEventListener listener) {
            adListener = listener;
        }

        @Override
        public void onAdClose() {
            AdLogger.logDebug(logTag, "onAdClose ->");

            if (adListener != null)
                adListener.onAdClose();
        }

        public void notifyAllFailed() {
            //当整个分组广告请求结束，且失败时
            AdLogger.logDebug(logTag, "整组广告请求结束，且失败");

            // A display caller gets onError and a preload caller gets preLoadedAd(false). Since
            // only one listener is set, exactly one of these fires.
            if (adListener != null)
                adListener.onError();
            if (preLoadListener != null)
                preLoadListener.preLoadedAd(false);
        }

        @Override
        public void onAdFailed(AdConfigData adconfigdata, String thirdUnitId, String status) {
            AdLogger.logDebug(logTag, "请求一个广告失败");
            //请求失败的广告上报
            reportAdRequest(adconfigdata, positionId, false, thirdUnitId, status, false);
            // A single failed entry is reported and then triggers the next round. It is not passed
            // to the caller.
            retryNextRound("current ad failed");
        }

        @Override
        public void onAdShow() {
            AdLogger.logDebug(logTag, "onADExposure ->");
            if (adListener != null)
                adListener.onADExposure();
        }

        @Override
        public void onAdViewLoaded(AdBaseView adBaseView) {
            AdLogger.logDebug(logTag, "请求一个广告返回");
            // Success is reported only when the view carries its config, and that report uses the
            // view's own cache flag.
            if (adBaseView != null && adBaseView.getmAdConfigData() != null)
                reportAdRequest(adBaseView.getmAdConfigData(), positionId, true, "0", "success", adBaseView.getUseCache());
            if (adBaseView != null) {
                // With a view but no display listener, the load is reported but neither
                // reportSuccess nor a callback runs, and no retry happens either.
                if (adListener != null) {
                    AdLogger.logDebug(logTag, "展示请求成功的广告");
                    if (adBaseView.getmAdConfigData() != null)
                        reportSuccess(adBaseView.getmAdConfigData());
                    adListener.onAdLoaded(adBaseView);
                }
            } else {
                // A null view counts as a failed entry and moves the group on.
                retryNextRound("current ad failed");
            }
        }

        @Override
        public void onAdStatusChanged(boolean success, AdConfigData data, String thirdUnitId, String status) {
            AdLogger.logDebug(logTag, "preLoadSuccess ->" + success);
            reportAdRequest(data, positionId, success, thirdUnitId, status, false);
            // Used on the preload path. Success is passed on as preLoadedAd(true), and failure
            // retries with the next entry.
            if (success) {
                if (preLoadListener != null)
                    preLoadListener.preLoadedAd(success);
                reportSuccess(data);
            } else {
                retryNextRound("current ad failed");
            }
        }
    }
}
