/*
 * Loads banner ads as a ParallelRequestTask. For each ad config, requestAd asks the given
 * BaseAdManager to load a banner with a listener from createListener. That listener reports each
 * request, hands a loaded view or a failure to handleSuccess or handleFail, and forwards close and
 * show events to the caller's AdEventListener. A config and its view can be held in the cache
 * fields until onTaskOver clears them, and the notify methods report the final view or error to
 * the same AdEventListener.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

/**
 * 并行请求 banner 广告任务类
 */
public class BannerAdLoader extends ParallelRequestTask<AdBaseView> {
    private JJAdManager.AdEventListener adEventListener;
    private AdBaseView cachedView;

    public BannerAdLoader(Context context, String scene, String groupId, JJAdManager.AdEventListener listener, AdPosition position) {
        this.context = context;
        this.scene = scene;
        this.groupId = groupId;
        this.adEventListener = listener;
        this.position = position;
    }

    protected String getLogTag() {
        return "BannerAdLoader";
    }

    @Override
    protected AdListener createListener(final AdConfigData adData) {
        // One listener per config, so every report, success and failure names the config that was
        // actually requested.
        return new JJAdManager.AdStateListener() {
            @Override
            public void onAdViewLoaded(AdBaseView adView) {
                AdLogger.logDebug(getLogTag(), "onAdViewLoaded -> adData= " + adData);
                // The reported success flag is adView != null, and a null view then takes the
                // failure path as well.
                reportAdRequest(adData, scene, adView != null, "0", "success", false);
                if (adView == null) {
                    handleFail(adData, adEventListener);
                } else {
                    handleSuccess(adView, adData, adEventListener);
                }
            }

            @Override
            public void onAdFailed(AdConfigData data, String code, String msg) {
                AdLogger.logDebug(getLogTag(), "onAdDataLoaded -> adData= " + adData);
                reportAdRequest(adData, scene, false, code, msg, false);
                handleFail(adData, adEventListener);
            }

            @Override
            public void onAdStatusChanged(boolean success, AdConfigData data, String code, String msg) {
            }

            @Override
            public void onAdClose() {
                if (adEventListener != null) {
                    adEventListener.onAdClose();
                }
            }

            @Override
            public void onAdShow() {
                if (adEventListener != null) {
                    // A show event reaches the caller as an exposure.
                    adEventListener.onADExposure();
                }
            }
        };
    }

    @Override
    protected void requestAd(BaseAdManager baseAdManager, AdConfigData adData, AdListener li) {
        AdLogger.logDebug(getLogTag(), "requestAd -> adData= " + adData + " this= " + hashCode());
        // The cast holds because createListener in this class always returns an AdStateListener.
        baseAdManager.loadBannerAd(context, scene, adData, (JJAdManager.AdStateListener) li, position);
    }

    @Override
    protected boolean isCacheEmpty() {
        // Empty only when neither the config nor the view is held; setting just one of them counts
        // as cached.
        return cachedAd == null && cachedView == null;
    }

    @Override
    protected void cacheAd(AdConfigData adData, AdBaseView ad) {
        cachedAd = adData;
        cachedView = ad;
    }

    @Override
    protected void notifyListenerSuccess(AdListener li, AdBaseView result, boolean cache) {
        AdLogger.logDebug(getLogTag(), "notifyListenerSuccess -> cache= " + cache);
        if (adEventListener != null) {
            // When cache is true, the stored view is delivered and result is ignored.
            adEventListener.onAdLoaded(cache ? cachedView : result);
        }
    }

    @Override
    protected void notifyListenerFailure(AdListener li, boolean cache) {
        AdLogger.logDebug(getLogTag(), "notifyListenerFailure -> cache= " + cache);
        if (adEventListener != null) {
            adEventListener.onError();
        }
    }

    @Override
    protected void onTaskOver() {
        // Clears both cache fields, so a finished task keeps no ad and isCacheEmpty is true again.
        cachedAd = null;
        cachedView = null;
    }
}
