/*
 * Runs a group of feed ad configs one after another on top of SerialRequestTask and hands the
 * first non-empty ad list to the caller. requestAd counts each started request in pendingRequests
 * and queues a timeout message on the main looper. When the timeout fires it calls retryNextRound
 * but does not cancel the earlier request, so several requests can be in flight at once.
 * GroupAdListener receives every result and lowers the counter, and for normal loads it delivers
 * only the first success, guarded by hasShownAd. It moves on to the next config only once nothing
 * is still pending. onNoNextAd and onFailed close the group and tell whichever caller listener was
 * given that nothing was found.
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
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分组广告请求
 */
public class GroupAdTask extends SerialRequestTask {

    private static final String TAG = "g";
    private Context taskContext;
    private String adUnitId;
    private String requestKey;
    private GroupAdListener adListener;
    protected AdPosition adPosition;
    /**
     * Fixed once at construction, and every send, check and removal of the timeout message uses
     * this code.
     */
    private int timeoutWhat = hashCode();
    /**
     * Number of requests started by requestAd whose result has not come back yet. requestAd raises
     * it, each listener callback lowers it, and it is checked before the task gives up or moves
     * on.
     */
    private int pendingRequests = 0;
    /**
     * Set when the first ad list is delivered. Results that arrive after that are still reported
     * but never shown.
     */
    private boolean hasShownAd = false;
    private boolean isBlackTheme;
    private int loadCount;
    /**
     * Bound to the main looper, so timeouts and the retries they trigger run on the main thread.
     */
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == timeoutWhat) {
                AdLogger.logDebug(TAG, "超时，开始请求下一个 -> this= " + timeoutWhat);
                retryNextRound("timeout");
            }
        }
    };

    /**
     * Constructor for normal loads: results go to the unified listener, and count is passed to
     * loadFeedAd as the number of ads to ask for.
     */
    public GroupAdTask(Context context, String scene, String groupId, int count, boolean isBlackTheme, JJAdManager.ADUnifiedListener adListener, AdPosition adPosition) {
        super(context, scene, groupId);
        this.loadCount = count;
        this.isBlackTheme = isBlackTheme;
        this.adListener = new GroupAdListener(adListener);
        this.adPosition = adPosition;
        this.taskContext = context;
        this.adUnitId = scene;
        this.requestKey = groupId;
    }

    /**
     * Constructor for preloading: the preload listener only learns success or failure, and
     * setPreload makes requestAd use callbackFeedError instead of loadFeedAd.
     */
    public GroupAdTask(Context context, String scene, String groupId, int adCount, boolean isBlackTheme, JJAdManager.PreLoadAdEventListener listener,
                       AdPosition adPosition, boolean preload) {
        super(context, scene, groupId);
        this.loadCount = adCount;
        this.isBlackTheme = isBlackTheme;
        this.adListener = new GroupAdListener(listener);
        this.adPosition = adPosition;
        this.taskContext = context;
        this.adUnitId = scene;
        this.requestKey = groupId;
        setPreload(preload);
    }

    @Override
    public void onNoNextAd(String errorMsg) {
        AdLogger.logDebug(TAG, "没有下一个广告可请求 onError -> 当前正在请求的广告" + pendingRequests);
        // While any request is still out, its result can still succeed or move the task on, so the
        // group is not failed yet.
        if (pendingRequests > 0) {
            return;
        }

        AdLogger.logDebug(TAG, "请求广告失败 ->" + hashCode());
        // Clears a queued timeout so that it cannot call retryNextRound after the group has
        // already failed.
        if (timeoutHandler.hasMessages(hashCode())) {
            AdLogger.logDebug(TAG, "请求广告失败 ->移除消息");
            timeoutHandler.removeMessages(timeoutWhat);
        }
        onFailed(errorMsg);
        // 请求广告，上报请求结果
        if (getLastAd() != null) {
            // Duration of the whole group attempt in milliseconds, measured from getStartTime to
            // this final failure.
            long requestTime = System.currentTimeMillis() - getStartTime();
            AdStatistics.reportGroupAdResponse(taskContext, requestKey, getLastAd(), adUnitId, false, errorMsg, "groupfialed", requestTime, isPreload());
        }
    }

    @Override
    public void requestAd(Context context, String scene, AdConfigData adData, BaseAdManager baseAdManager) {
        // Counted before the timeout is armed and the load starts, so a callback that arrives
        // early still finds a matching count to lower.
        pendingRequests++;
        AdLogger.logDebug(TAG, "当前正在请求广告数量->" + pendingRequests + "hashcode" + hashCode() + "time" + adData.getRequestTimeout());
        // A timeout of zero or less queues no message, so this config is waited on until its own
        // callback arrives.
        if (adData.getRequestTimeout() > 0) {
            timeoutHandler.sendEmptyMessageDelayed(timeoutWhat, adData.getRequestTimeout()); // 设置超时时间
        }
        AdRequest builder = new AdRequest.AdRequestBuilder()
                .setAdConfigData(adData)
                .setFromId(scene)
                .setAdPosition(adPosition)
                .setListener(adListener)
                .build();
        // In preload mode, the builder bundles config, scene, position and listener for
        // callbackFeedError. Otherwise the feed is loaded directly, with the listener passed
        // separately.
        if (isPreload()) {
            baseAdManager.callbackFeedError(context, builder, loadCount);
        } else {
            baseAdManager.loadFeedAd(context, scene, adData, loadCount, isBlackTheme, adListener, adPosition);
        }
    }

    @Override
    public void onAdListLoaded(List<AdConfigData> adDataList) {
        // 按照由小到大排序
        Collections.sort(adDataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AdConfigData s1 = (AdConfigData) o1;
                AdConfigData s2 = (AdConfigData) o2;
                return compareByPriority(s1, s2);
            }

            public int compareByPriority(final AdConfigData s1, final AdConfigData s2) {
                // Sorts by ascending priority, so the smallest value is tried first. For example,
                // priorities 3, 1, 2 become 1, 2, 3.
                return s1.getPriority() - s2.getPriority();
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        AdLogger.logDebug(TAG, "整个分组广告请求结束，失败->");
        // Marks the listener as finished before onLoadAllFailed tells the wrapped caller that no
        // ad was found.
        if (this.adListener != null) {
            adListener.setTaskOver(true);
            adListener.onLoadAllFailed();
        }
    }

    /**
     * Null and empty lists both count as a failed fill.
     */
    private boolean hasValidAds(List<AdBaseView> adBaseViews) {
        if (adBaseViews == null || adBaseViews.isEmpty()) {
            return false;
        }

        AdLogger.logDebug(TAG, "checkResult ad size= " + adBaseViews.size());
        return true;
    }

    /**
     * Always lets the serial base go on to the next config.
     */
    @Override
    public boolean canRequestNext() {
        return true;
    }

    /**
     * Adapter between partner managers and the caller. Exactly one of the two caller listeners is
     * set, chosen by which constructor was used.
     */
    private class GroupAdListener implements JJAdManager.AdResultListener {
        private JJAdManager.ADUnifiedListener adListener;
        private JJAdManager.PreLoadAdEventListener preLoadListener;
        private boolean taskOver = false;

        public GroupAdListener(JJAdManager.ADUnifiedListener li) {
            this.adListener = li;
        }

        public GroupAdListener(JJAdManager.PreLoadAdEventListener listener) {
            this.preLoadListener = listener;
        }

        public void setTaskOver(boolean over) {
            this.taskOver = over;
        }

        @Override
        public void onAdViewRemoved(AdBaseView adView) {
            if (adListener != null) {
                adListener.removeView(adView);
            }
            AdLogger.logDebug(TAG, "removeView end ->");
        }

        @Override
        public void onAdListReady(List<AdBaseView> ads, AdConfigData adData, String reason, String desc) {
            // The report comes before any early return, so results that arrive after an ad was
            // shown are still counted. The cache flag is read from the first view.
            if (hasValidAds(ads)) {
                reportAdRequest(adData, adUnitId, true, reason, desc, ads.get(0).getUseCache());
            } else {
                reportAdRequest(adData, adUnitId, false, reason, desc, false);
            }
            // For example, after a timeout two requests are out (count 2). The first failure
            // lowers the count to 1 and waits, and only a second failure, reaching 0, moves on.
            pendingRequests--;
            AdLogger.logDebug(TAG, "请求一个广告返回，当前正在请求其他广告数"
                    + pendingRequests);
            if (hasShownAd) {
                AdLogger.logDebug(TAG, "请求一个广告返回，已经有广告展示，不在展示其他广告" + timeoutWhat);
                return;
            }
            if (hasValidAds(ads)) {
                AdLogger.logDebug(TAG, "请求一个广告成功" + timeoutWhat);
                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    timeoutHandler.removeMessages(timeoutWhat);
                }
                // hasShownAd is set only here, so in preload mode without a unified listener it
                // stays false.
                if (adListener != null && !hasShownAd) {
                    AdLogger.logDebug(TAG, "展示请求成功的广告" + timeoutWhat);
                    //请求成功上报
                    if (ads.get(0).getmAdConfigData() != null) {
                        reportSuccess(ads.get(0).getmAdConfigData());
                    }
                    // Set before the list is handed over, so any later callback stops at the
                    // hasShownAd check above.
                    hasShownAd = true;
                    // 广告填充成功，调用loadAdSuccess进行广告展示
                    adListener.loadAdSuccess(ads);
                }
            } else { // 如果广告填充不成功，继续请求。
                AdLogger.logDebug(TAG, "请求一个广告失败" + timeoutWhat);
                if (pendingRequests > 0) { // 有正在请求的广告就继续等。
                    return;
                }

                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    AdLogger.logDebug(TAG, "请求一个广告失败 ->移除消息");
                    timeoutHandler.removeMessages(timeoutWhat);
                }
                retryNextRound("current ad failed");
            }

        }

        /**
         * Result path for preloading, where only a success flag comes back. Unlike onAdListReady
         * there is no hasShownAd guard, so every success notifies the preload listener.
         */
        @Override
        public void onAdResult(boolean isSuccess, AdConfigData adData, String reason, String msg) {
            AdLogger.logDebug(TAG, "preLoadSuccess ->" + isSuccess);
            reportAdRequest(adData, adUnitId, isSuccess, reason, msg, false);
            pendingRequests--;
            if (isSuccess) {
                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    timeoutHandler.removeMessages(timeoutWhat);
                }
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(isSuccess);
                }
                reportSuccess(adData);
            } else {
                AdLogger.logDebug(TAG, "请求一个广告失败" + timeoutWhat);
                if (pendingRequests > 0) {
                    return;
                }
                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    AdLogger.logDebug(TAG, "请求一个广告失败 ->移除消息");
                    timeoutHandler.removeMessages(timeoutWhat);
                }
                retryNextRound("current ad failed");
            }
        }

        /**
         * Final failure signal: the unified listener gets loadAdSuccess with null, and the preload
         * listener gets false.
         */
        public void onLoadAllFailed() {
            AdLogger.logDebug(TAG, "整组广告请求结束，且失败" + timeoutWhat);
            if (adListener != null) {
                adListener.loadAdSuccess(null);
            }
            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }
        }
    }
}
