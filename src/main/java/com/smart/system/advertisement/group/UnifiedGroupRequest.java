/*
 * Runs one feed (unified) ad group request by trying partner entries in turn through the
 * SerialRequestTask base, asking each partner for up to maxCount ads. onAdListLoaded sorts the
 * entries by decayed weight, and requestAd either loads a feed or, in preload mode, sends the
 * built AdRequest to the partner's feed error callback. UnifiedListenerProxy reports each returned
 * list, then moves onto the main thread before handing a non-empty list to the caller or calling
 * retryNextRound. Group failure reaches a display caller as loadAdSuccess(null) and a preload
 * caller as preLoadedAd(false).
 */
package com.smart.system.advertisement.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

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

public class UnifiedGroupRequest extends SerialRequestTask {

    private static final String logTag = "f";

    //广告请求监听
    private UnifiedListenerProxy listenerProxy;
    private String unitId;
    private String positionId;
    private Context taskContext;
    private boolean isBlackTheme;
    /**
     * Upper bound on ads requested from one partner. It is passed unchanged to both loadFeedAd and
     * callbackFeedError.
     */
    private int maxCount;
    protected AdPosition adPosition; // 广告位信息
    //为了确保监听能在主线程执行
    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

        }
    };

    /**
     * Display-mode constructor. Only adListener is set in the proxy, and the preload flag is left
     * as the base holds it.
     */
    public UnifiedGroupRequest(Context context, String positionId, String unitId, int maxCount,
                               boolean isBlackTheme, JJAdManager.ADUnifiedListener listener,
                               AdPosition position) {
        super(context, positionId, unitId);
        this.maxCount = maxCount;
        this.isBlackTheme = isBlackTheme;

        listenerProxy = new UnifiedListenerProxy(listener);
        adPosition = position;
        taskContext = context;
        this.positionId = positionId;
        this.unitId = unitId;
    }

    /**
     * Preload-mode constructor. Only preLoadListener is set, and needCache becomes the preload
     * flag.
     */
    public UnifiedGroupRequest(Context context, String positionId, String unitId, int maxCount,
                               boolean isBlackTheme, JJAdManager.PreLoadAdEventListener listener,
                               AdPosition position, boolean needCache) {
        super(context, positionId, unitId);
        this.maxCount = maxCount;
        this.isBlackTheme = isBlackTheme;

        listenerProxy = new UnifiedListenerProxy(listener);
        adPosition = position;
        taskContext = context;
        this.positionId = positionId;
        this.unitId = unitId;
        setPreload(needCache);
    }

    @Override
    public void requestAd(Context context, String unitId, AdConfigData adData, BaseAdManager adRequester) {
        AdLogger.logDebug(logTag, "当前正在请求广告数量->" + adData.getPartner());
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setAdConfigData(adData)
                .setFromId(unitId)
                .setAdPosition(adPosition)
                .setListener(listenerProxy)
                .build();
        if(isPreload()) {
            // Unlike the draw and banner groups, the preload branch passes maxCount to the error
            // callback rather than 1.
            adRequester.callbackFeedError(context, adRequest, maxCount);
        } else {
            // Unlike the other paths, this one uses the Context passed into the method rather than
            // the stored one. The request is recorded before loading, so this entry's score drops
            // in later sorts.
            AdCacheStore.getInstance(context.getApplicationContext()).recordRequest(adData.adId, adData.partnerPosId);
            adRequester.loadFeedAd(context, unitId, adData, maxCount, isBlackTheme, listenerProxy, adPosition);
        }
    }

    @Override
    public void onAdListLoaded(List<AdConfigData> adList) {
        // 按 权重 * 衰减系数^已请求次数 降序排列
        Collections.sort(adList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByWeight((AdConfigData) o1, (AdConfigData) o2);
            }

            private int compareByWeight(AdConfigData o1, AdConfigData o2) {
                int count1 = AdCacheStore.getInstance(taskContext.getApplicationContext()).getRequestCount(o1.adId, o1.partnerPosId);
                int count2 = AdCacheStore.getInstance(taskContext.getApplicationContext()).getRequestCount(o2.adId, o2.partnerPosId);
                AdLogger.logDebug(logTag, "ascSort.." + o1.getPartner() + (o1.getWeight() * (Math.pow(o1.getDecayFactor(), count1)) + "o2=" + o2.getPartner() + o2.getWeight() * (Math.pow(o2.getDecayFactor(), count2))));
                // Example: weight 60 with decay 0.5 and count 1 scores 30, and weight 50 with
                // decay 1.0 scores 50 whatever its count. So the second entry is tried first,
                // because a decay of 1 never lowers a weight.
                return Double.compare(o2.getWeight() * (Math.pow(o2.getDecayFactor(), count2)), o1.getWeight() * (Math.pow(o1.getDecayFactor(), count1)));
            }
        });
    }

    /**
     * A null list and an empty list both count as no ads, so callers can index element 0 only
     * after this returns true.
     */
    private boolean hasAds(List<AdBaseView> adBaseViews) {
        boolean result = true;
        if (adBaseViews == null || adBaseViews.isEmpty()) {
            result = false;
        } else {
            AdLogger.logDebug(logTag, "checkResult ad size= " + adBaseViews.size());
        }
        return result;
    }

    @Override
    public void onNoNextAd(String errMsg) {
        AdLogger.logDebug(logTag, "没有下一个广告可请求 onError ->");
        // The caller is notified before the statistics report, whose duration is milliseconds
        // since getStartTime.
        onFailed(errMsg);
        long requestSpendingDuration = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse(taskContext, unitId, getLastAd(), positionId,
                false, errMsg, "groupfialed", requestSpendingDuration, isPreload());
    }

    @Override
    public void onFailed(String errMsg) {
        AdLogger.logDebug(logTag, "整个分组广告请求结束，失败->");
        if (listenerProxy != null) {
            // The stop flag is set on the proxy before the failure callbacks run.
            listenerProxy.setStopped(true);
            listenerProxy.notifyAllFailed();
        }
    }

    @Override
    public boolean canRequestNext() {
        // Always true, so advancing is left to the base alone.
        return true;
    }


    /**
     * Bridges feed partner callbacks to one caller listener, set by whichever constructor was
     * used. onAdResult serves the preload path, and onAdListReady serves the display path.
     */
    private class UnifiedListenerProxy implements JJAdManager.AdResultListener {
        private boolean stopped = false;
        private JJAdManager.PreLoadAdEventListener preLoadListener;
        private JJAdManager.ADUnifiedListener adListener;

        public UnifiedListenerProxy(JJAdManager.PreLoadAdEventListener listener) {
            preLoadListener = listener;
        }

        public UnifiedListenerProxy(JJAdManager.ADUnifiedListener listener) {
            adListener = listener;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void onAdViewRemoved(AdBaseView adBaseView) {
            if (adListener != null)
                adListener.removeView(adBaseView);
            AdLogger.logDebug(logTag, "removeView end ->");
        }

        @Override
        public void onAdResult(boolean success, AdConfigData data, String thirdUnitId, String status) {
            AdLogger.logDebug(logTag, "preLoadSuccess ->" + success);
            reportAdRequest(data, positionId, success, thirdUnitId, status, false);
            // Preload success is forwarded as preLoadedAd(true). A failure logs and then retries
            // with the next entry.
            if (success) {
                if (preLoadListener != null)
                    preLoadListener.preLoadedAd(success);
                reportSuccess(data);
            } else {
                AdLogger.logDebug(logTag, "混存一家广告失败");
                retryNextRound("current ad failed");
            }
        }

        public void notifyAllFailed() {
            //当整个分组广告请求结束，且失败时
            AdLogger.logDebug(logTag, "整组广告请求结束，且失败");
            // A display caller learns of group failure through loadAdSuccess with a null list, not
            // through a separate error method.
            if (adListener != null)
                adListener.loadAdSuccess(null);
            if (preLoadListener != null)
                preLoadListener.preLoadedAd(false);
        }

        @Override
        public void onAdListReady(final List<AdBaseView> adBaseViews, AdConfigData adConfigData, String thirdUnitId, String status) {
            // The request is reported on the calling thread before any thread switch. The cache
            // flag comes from the first view only.
            boolean adListReady = hasAds(adBaseViews);
            if (adListReady) {//请求成功的广告上报
                reportAdRequest(adConfigData, positionId, true, thirdUnitId, status, adBaseViews.get(0).getUseCache());
            } else {//请求失败的广告上报
                reportAdRequest(adConfigData, positionId, false, thirdUnitId, status, false);
            }
            // The same handling runs inline on the main thread or is posted to it from any other
            // thread, so the caller's listener and retryNextRound always run on the main thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {//如果处于主线程
                AdLogger.logDebug(logTag, "请求一个广告返回，当前正在请求其他广告数");
                if (hasAds(adBaseViews)) {
                    AdLogger.logDebug(logTag, "请求一个广告成功");
                    // With a non-empty list but no display listener, the success is reported but
                    // not delivered, and no retry happens.
                    if (adListener != null) {
                        AdLogger.logDebug(logTag, "展示请求成功的广告");
                        if (adBaseViews.get(0).getmAdConfigData() != null)
                            reportSuccess(adBaseViews.get(0).getmAdConfigData());
                        adListener.loadAdSuccess(adBaseViews);
                    }
                } else {
                    AdLogger.logDebug(logTag, "请求一个广告失败");
                    retryNextRound("current ad failed");
                }
            } else {
                // The runnable checks the list again when it runs, so an empty or null list still
                // leads to retryNextRound after the hop.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.logDebug(logTag, "请求一个广告返回，当前正在请求其他广告数");
                        if (hasAds(adBaseViews)) {
                            AdLogger.logDebug(logTag, "请求一个广告成功");
                            if (adListener != null) {
                                AdLogger.logDebug(logTag, "展示请求成功的广告");
                                if (adBaseViews.get(0).getmAdConfigData() != null)
                                    reportSuccess(adBaseViews.get(0).getmAdConfigData());
                                adListener.loadAdSuccess(adBaseViews);
                            }
                        } else {
                            AdLogger.logDebug(logTag, "请求一个广告失败");
                            retryNextRound("current ad failed");
                        }
                    }
                });
            }
        }
    }

}
