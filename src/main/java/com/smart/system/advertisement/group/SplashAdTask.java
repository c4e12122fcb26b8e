/*
 * Loads a splash ad as a serial request task. requestAd hands each configured ad to its manager's
 * loadSplashAd, always passing the inner adapter as listener. The adapter forwards events to the
 * caller's listener when one exists and reports outcomes: onAdLoaded reports success then calls
 * reportSuccess, onTimeout reports a failure, and onError reports a failure and calls
 * retryNextRound without telling the caller. onFailed opens the caller's close intent, finishes
 * the activity when closeOnJump is set, then sends the caller an error coded "group".
 */
package com.smart.system.advertisement.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

public class SplashAdTask extends SerialRequestTask {

    private final ViewGroup container;
    private final Activity activity;
    private final boolean closeOnJump;
    private final SplashListenerAdapter adListener;
    private final AdPosition position;
    private String placeId;

    public SplashAdTask(Activity activity, String placeId, ViewGroup container, String unitId,
                        JJAdManager.LoadSplashListener listener, boolean closeOnJump, AdPosition position) {
        super(activity, placeId, unitId);
        this.activity = activity;
        this.container = container;
        // The wrapper lets every callback null-check the caller's listener, so managers always get
        // a non-null listener.
        this.adListener = new SplashListenerAdapter(listener);
        this.closeOnJump = closeOnJump;
        this.position = position;
        this.placeId = placeId;
    }
    @Override
    public void requestAd(Context context, String unitId, AdConfigData ad, BaseAdManager adManager) {
        // The adapter goes to the manager so results are reported before or instead of reaching
        // the caller.
        adManager.loadSplashAd(activity, unitId, container, ad, adListener, closeOnJump, position);
    }

    @Override
    public void onFailed(String reason) {
        // The jump runs first, so the caller gets onError only after the next page was started
        // and, with closeOnJump, after finish.
        nextAd();
        this.adListener.reportError("group",reason);
    }

    private void nextAd() {
        AdLogger.logDebug("GroupSplashAdTask", "jump");
        startMainActivity(activity, adListener);
        // Skips finish when the activity is null or already finishing.
        if (activity != null && !activity.isFinishing()) {
            if (closeOnJump) {
                activity.finish();
                AdLogger.logDebug("GroupSplashAdTask", "jump -> finish");
            }
        }
    }

    /**
     * 打开外部提供的开屏关闭后要进入的页面.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener adStatusListener) {
        AdLogger.logDebug("GroupSplashAdTask", "startMainActivity -->");
        // The adapter passed in here is never null, so in practice only a null activity takes the
        // else branch.
        if (adStatusListener != null && activity != null) {
            //回调给外部
            Intent intent = adStatusListener.getSplashCloseIntent();
            // A null intent, as the adapter returns without a caller listener, starts nothing;
            // nextAd still goes on to finish.
            if (intent != null) {
                AdLogger.logDebug("GroupSplashAdTask", "startMainActivity --> intent=" + intent);
                activity.startActivity(intent);
            }
        } else {
            AdLogger.logDebug("GroupSplashAdTask", "startMainActivity Illegal params.");
        }
    }

    private class SplashListenerAdapter implements JJAdManager.LoadSplashListener {
        private final JJAdManager.LoadSplashListener listener;

        public SplashListenerAdapter(JJAdManager.LoadSplashListener listener) {
            this.listener = listener;
        }

        public void reportError(String code , String reason) {
            if (listener != null) {
                listener.onError(code,reason);
            }
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdClick");
                listener.onAdClick();
            }
        }

        @Override
        public void onTTAdClick() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onTTAdClick");
                listener.onTTAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdClose");
                listener.onAdClose();
            }
        }

        @Override
        public void onError(String code, String s) {
            AdLogger.logDebug("GroupSplashAdTask", "onError");
            // The caller is not told here; the task retries with "code : message", e.g. code "3"
            // and message "no fill" give "3 : no fill".
            reportAdRequest(getCurrentAd(), placeId, false,  String.valueOf(code), s, false);
            retryNextRound(code + " : " + s);
        }

        @Override
        public void onTimeout() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onTimeout");
                listener.onTimeout();
            }
            // Timeouts are reported with code "0" but, unlike onError, do not start a retry.
            reportAdRequest(getCurrentAd(), placeId, false,  0 + "", "onTimeout", false);
        }

        @Override
        public void onADExposure() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onADExposure");
                listener.onADExposure();
            }
        }

        @Override
        public void onAdLoaded() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdLoaded");
                listener.onAdLoaded();
            }
            // Success is reported with code "0" after the caller has already received onAdLoaded,
            // and before reportSuccess.
            reportAdRequest(getCurrentAd(), placeId, true, 0 + "", "success", false);
            reportSuccess();
        }

        @Override
        public void onAdSkip() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdSkip");
                listener.onAdSkip();
            }
        }

        @Override
        public void onADDismissed() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onADDismissed");
                listener.onADDismissed();
            }
        }

        @Override
        public void onGlobalTimeout() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onGlobalTimeout");
                listener.onGlobalTimeout();
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "getSplashCloseIntent");
                return listener.getSplashCloseIntent();
            }
            // Without a caller listener there is no page to open.
            return null;
        }
    }

}
