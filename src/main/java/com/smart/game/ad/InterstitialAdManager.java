/*
 * Shows reward video ads through the JJAdManager singleton and turns its listener events into a
 * single success or failure for the caller. The lazily created singleton keeps no state of its
 * own. preload asks JJAdManager to load a reward ad with no listener, and each show call wraps the
 * caller's callback in a new RewardListener. That listener reports success on onRewarded and
 * failure on onError or onClosed, and only logs every other event.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.util.Log;

import com.smart.system.advertisement.JJAdManager;

/**
 * 激励视频广告：通过 JJAdManager 展示，并把奖励结果回调给调用方。
 */
public class InterstitialAdManager {
    private static final String TAG = "InterstitialAdManager";
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile InterstitialAdManager instance;

    public interface Callback {
        void onSuccess();

        void onFail(String msg);
    }

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                // This second null check runs inside the lock, so two threads that both saw null
                // on the first check still create only one instance.
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 预加载激励视频（游戏的 prepareRewardAd），之后的 show 直接展示
     */
    public void preload(String adType, Activity activity, String adKey) {
        Log.d(TAG, "preload: " + adType + ", " + adKey);
        // The listener is null, so load outcomes are only seen by JJAdManager; a caller learns
        // results only through show.
        JJAdManager.getInstance().loadRewardAd(activity, adType, adKey, null);
    }

    public void show(String adType, Activity activity, String rewardInfo, String adKey) {
        // Overload without a callback: the ad still shows and its events are still logged, but no
        // one is told the outcome.
        show(adType, activity, rewardInfo, adKey, null);
    }

    public void show(String adType, Activity activity, String rewardInfo, String adKey, Callback callback) {
        Log.d(TAG, "show: " + adType + ", " + rewardInfo + ", " + adKey);
        // Each call gets its own RewardListener, so overlapping shows report to their own
        // callbacks; rewardInfo is only written to the log.
        JJAdManager.getInstance().showRewardAd(activity, adType, adKey, new RewardListener(adType, callback));
    }

    private static class RewardListener implements JJAdManager.LoadRewardListener {
        private final String adType;
        // 结果只回调一次：获得奖励为成功，出错或未获得奖励就关闭为失败
        private Callback callback;

        RewardListener(String adType, Callback callback) {
            this.adType = adType;
            this.callback = callback;
        }

        /**
         * The callback is read and cleared before it is called, so only the first result is
         * delivered. For example, an onClosed that follows onRewarded finds callback null and only
         * logs. A null callback from the start makes every result log-only.
         */
        private void answer(boolean success, String msg) {
            Log.d(TAG, adType + " result: " + success + " " + msg);
            Callback cb = callback;
            callback = null;
            if (cb != null) {
                if (success) {
                    cb.onSuccess();
                } else {
                    cb.onFail(msg);
                }
            }
        }

        @Override
        public void onLoaded() {
            Log.d(TAG, adType + " onLoaded");
        }

        @Override
        public void onError(String error) {
            answer(false, error);
        }

        @Override
        public void onShowed() {
            Log.d(TAG, adType + " onShowed");
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, adType + " onVideoComplete");
        }

        @Override
        public void onRewarded() {
            answer(true, null);
        }

        @Override
        public void onClicked() {
            Log.d(TAG, adType + " onClicked");
        }

        @Override
        public void onClosed() {
            answer(false, "closed before reward");
        }

        @Override
        public void onDownloadStarted(String sdkType) {
            Log.d(TAG, adType + " onDownloadStarted " + sdkType);
        }

        @Override
        public void onDownloadFinished(String name, String sdkType) {
            Log.d(TAG, adType + " onDownloadFinished " + name);
        }

        @Override
        public void onInstalled(String name, String sdkType) {
            Log.d(TAG, adType + " onInstalled " + name);
        }
    }
}
