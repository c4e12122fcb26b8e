/*
 * Loads a rewarded ad on top of SerialRequestTask without the group task's sorting, show-count
 * updates, onNoNextAd override or statistics record. requestAd passes each candidate to its
 * BaseAdManager with the autoShow flag. The inner adapter reports each result, sends failures to
 * retryNextRound and loads to reportSuccess, and relays play events to the caller's
 * LoadRewardListener. autoShow also fixes the preload flag at construction.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

public class RewardAdTask extends SerialRequestTask {

    private String placeId;
    private boolean autoShow;
    private final RewardListenerAdapter adListener;

    public RewardAdTask(Context context, String placeId, String unitId, JJAdManager.LoadRewardListener listener, boolean autoShow) {
        // The unitId argument fills the slot that the group tasks use for a groupId.
        super(context, placeId, unitId);
        this.autoShow = autoShow;
        this.placeId = placeId;
        this.adListener = new RewardListenerAdapter(listener);
        setPreload(!autoShow );//自动展示，那么就不是预加载
    }

    @Override
    public void requestAd(Context context, String unitId, AdConfigData ad, BaseAdManager adManager) {
        adManager.loadRewardAd(context, unitId, ad, adListener, autoShow);
    }

    @Override
    public void onFailed(String reason) {
        // A task-level failure reaches the caller only as onError and only when a listener was
        // given; nothing navigates or records statistics here.
        this.adListener.reportError(reason);
    }

    /**
     * A null caller listener silences the forwards but not the reporting, retry or success calls;
     * the log tag is the group task's.
     */
    private class RewardListenerAdapter implements JJAdManager.AdStatusListener {

        private final JJAdManager.LoadRewardListener listener;

        public RewardListenerAdapter(JJAdManager.LoadRewardListener listener) {
            this.listener = listener;
        }

        public void reportError(String reason) {
            if (listener != null) {
                AdLogger.logDebug("GroupRewardAdTask", "onError");
                listener.onError(reason);
            }
        }

        @Override
        public void onAdFailed(int errorCode, String reason, AdConfigData adInfo) {
            AdLogger.logDebug("GroupRewardAdTask", "onError");
            reportAdRequest(adInfo, placeId, false, errorCode + "", reason, false);
            // The caller is not told of a single candidate's failure; only retryNextRound receives
            // the reason.
            retryNextRound(reason);
        }

        @Override
        public void onAdLoaded(AdConfigData adInfo) {
            if (listener != null) {
                AdLogger.logDebug("GroupRewardAdTask", "onLoaded");
                listener.onLoaded();
            }
            reportAdRequest(adInfo, placeId, true, 0 + "", "success", false);
            reportSuccess();
        }

        @Override
        public void onAdShow() {
            if (listener != null) {
                AdLogger.logDebug("GroupRewardAdTask", "onShowed");
                listener.onShowed();
            }
        }

        @Override
        public void onAdClose() {
            if (listener != null) {
                AdLogger.logDebug("GroupRewardAdTask", "onClosed");
                listener.onClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            if (listener != null) {
                AdLogger.logDebug("GroupRewardAdTask", "onVideoComplete");
                listener.onVideoComplete();
            }
        }

        @Override
        public void onRewarded() {
            if (listener != null) {
                AdLogger.logDebug("GroupRewardAdTask", "onRewarded");
                listener.onRewarded();
            }
        }
    }
}
