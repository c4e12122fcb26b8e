/*
 * Loads a rewarded-video ad for an ad group on top of SerialRequestTask. onAdListLoaded orders the
 * candidates by a score that shrinks with each ad's stored show count, and requestAd hands one
 * candidate to its BaseAdManager. The inner adapter turns that manager's callbacks into request
 * reports and into calls on the caller's LoadRewardListener: a failure goes to retryNextRound and
 * a load goes to reportSuccess. onNoNextAd ends the task with an error and a group-level
 * statistics record. Show counts live in the shared AdCacheStore, so increments made in requestAd
 * change the order of later sorts.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupRewardAdTask extends SerialRequestTask {

    /**
     * True when the ad should show as soon as it loads; it is passed to every loadRewardAd call,
     * and its inverse sets the preload flag.
     */
    private boolean autoShow;
    private final GroupRewardListenerAdapter adListener;
    private Context taskContext;
    private String groupId;
    private String placeId;

    public GroupRewardAdTask(Context context, String placeId, String groupId,
                             JJAdManager.LoadRewardListener listener, boolean autoShow) {
        super(context, placeId, groupId);
        this.autoShow = autoShow;
        this.adListener = new GroupRewardListenerAdapter(listener);
        this.taskContext = context;
        this.placeId = placeId;
        this.groupId = groupId;
        setPreload(!autoShow );//自动展示，那么就不是预加载
    }

    @Override
    public void requestAd(Context context, String unitId, AdConfigData ad,
                             BaseAdManager adManager) {
        //更新广告展现次数，排序时按 ecpm * Math.pow(ecpm系数,展现次数) 计算
        if (!isPreload()) {
            // Preload requests are not counted as showings, so only auto-show requests raise the
            // count that lowers this ad's score in later sorts.
            AdCacheStore.getInstance(context.getApplicationContext()).increaseShowCount(ad.adId, ad.partnerPosId);
        }
        // Every candidate reports through this one adapter, which gets the ad's AdConfigData back
        // in onAdFailed and onAdLoaded.
        adManager.loadRewardAd(context, unitId, ad, this.adListener, this.autoShow);
    }

    @Override
    public void onNoNextAd(String message) {
        AdLogger.logDebug( "GroupRewardAdTask", "没有下一个广告可请求"+" onError ->");
        // The caller's onError runs before the statistics record is sent; costTime is the time
        // since getStartTime, e.g. a start at 1000 ms and now at 3500 ms gives 2500.
        onFailed(message);
        long costTime = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse( taskContext,groupId, getLastAd(), placeId, false, message, "groupfialed", costTime,isPreload());
    }

    @Override
    public void onFailed(String reason) {
        this.adListener.reportError(reason);
    }

    @Override
    public void onAdListLoaded(List<AdConfigData> ads) {
        // Sorts the list in place by descending score, ecpm times ecpmFactor raised to the show
        // count; with factor 0.9, an ad of ecpm 100 shown twice scores 81 and falls behind an
        // unshown ad of ecpm 90.
        Collections.sort(ads, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByEcpm((AdConfigData)o1,(AdConfigData)o2);
            }
            //比较器实现，得分高的排在前面
            public int compareByEcpm(AdConfigData o1 , AdConfigData o2){
                int  showCount1 =  AdCacheStore.getInstance(taskContext.getApplicationContext()).getShowCount(o1.adId, o1.partnerPosId);
                int  showCount2=  AdCacheStore.getInstance(taskContext.getApplicationContext()).getShowCount(o2.adId, o2.partnerPosId);
                AdLogger.logDebug( "GroupRewardAdTask", "ascSort.."+o1.getPartner()+o1.getEcpm()* (Math.pow(o1.getEcpmFactor(), showCount1))+"o2="+o2.getPartner()+o2.getEcpm()* (Math.pow(o2.getEcpmFactor(), showCount2)));
                // Passing o2 first gives descending order; a show count of 0 makes the power 1, so
                // an unshown ad scores its plain ecpm.
                return Double.compare(o2.getEcpm()* (Math.pow(o2.getEcpmFactor(), showCount2)), o1.getEcpm()* (Math.pow(o1.getEcpmFactor(), showCount1)));
            }
        });
    }

    @Override
    public boolean canRequestNext() {
        return true;
    }

    /**
     * Bridges the manager-level AdStatusListener to the caller's LoadRewardListener; a null caller
     * listener skips only the forwards, while reporting, retry and success calls still run.
     */
    private class GroupRewardListenerAdapter implements JJAdManager.AdStatusListener {

        private final JJAdManager.LoadRewardListener listener;

        public GroupRewardListenerAdapter(JJAdManager.LoadRewardListener listener) {
            this.listener = listener;
        }

        public void reportError(String reason) {
            if (listener != null) {
                AdLogger.logDebug( "GroupRewardAdTask", "onError");
                listener.onError(reason);
            }
        }

        @Override
        public void onAdFailed(int errorCode, String reason, AdConfigData adInfo) {
            AdLogger.logDebug( "GroupRewardAdTask", "onError");
            // The caller is not told of a single candidate's failure here; it hears onError only
            // through onFailed.
            reportAdRequest(adInfo, placeId, false,  errorCode + "", reason, false);
            retryNextRound(reason);
        }

        @Override
        public void onAdLoaded(AdConfigData adInfo) {
            if (listener != null) {
                AdLogger.logDebug( "GroupRewardAdTask", "onLoaded");
                listener.onLoaded();
            }
            reportAdRequest(adInfo, placeId, true,  0 + "", "success", false);
            reportSuccess();
        }

        @Override
        public void onAdShow() {
            if (listener != null) {
                AdLogger.logDebug( "GroupRewardAdTask", "onShowed");
                listener.onShowed();
            }
        }

        @Override
        public void onAdClose() {
            if (listener != null) {
                AdLogger.logDebug( "GroupRewardAdTask", "onClosed");
                listener.onClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            if (listener != null) {
                AdLogger.logDebug( "GroupRewardAdTask", "onVideoComplete");
                listener.onVideoComplete();
            }
        }

        @Override
        public void onRewarded() {
            if (listener != null) {
                AdLogger.logDebug( "GroupRewardAdTask", "onRewarded");
                listener.onRewarded();
            }
        }
    }

}
