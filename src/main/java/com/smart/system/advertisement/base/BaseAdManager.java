/*
 * Abstract base that each partner SDK manager extends. It holds the app id used by the load calls
 * and declares the per-format load and lifecycle hooks that each subclass must supply. It also
 * offers helpers that turn a failure into the right listener callback for each ad format, and
 * predicates that classify a config by its numeric ad type. The factory calls initAppId right
 * after choosing a manager, before anything is loaded.
 */
package com.smart.system.advertisement.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.network.AppIdProvider;
import com.smart.system.advertisement.debug.AdLogger;

/**
 * 广告基类
 */
public abstract class BaseAdManager {

    /**
     * App id for the partner SDK. It stays empty until initAppId fills it, and is then kept for
     * the life of the instance.
     */
    protected String appId;

    /**
     * Fetches the id from AppIdProvider only when appId is null or empty, so repeat calls never
     * overwrite an id already set. Returns this so the call can be chained after a factory lookup.
     */
    public BaseAdManager initAppId(Context context){
        if(TextUtils.isEmpty(appId)){
            appId = AppIdProvider.getAppId(context);
        }
        return this;
    }

    public abstract void initSdk(Context context, AdConfigData config);

    public void prepare(Context context, AdConfigData config){

    }

    public abstract void loadSplashAd(Activity activity, String posId,
                             ViewGroup container, AdConfigData config,
                             JJAdManager.LoadSplashListener loadSplashListener, boolean isLandSplash, AdPosition adPosition);

    public void onWindowFocusChanged(boolean hasFocus, String adId) {
    }

    public abstract void loadBannerAd(Context context, String posId,
                                   AdConfigData config, JJAdManager.AdStateListener adListener, AdPosition adPosition);
    public abstract void loadInterstitialAd(Context context,
                             String posId,
                             AdConfigData config,
                             JJAdManager.AdStateListener adListener, AdPosition adPosition);

    /**
     * Default for managers without draw ads: it fails at once through notifyDrawAdError with code
     * "e102" and does no loading, so a subclass that supports draw ads must override it.
     */
    public void loadDrawAd(Context context, String posId,
                                     AdConfigData data, final int count,
                                     JJAdManager.DrawAdEventListener listener, AdPosition adPosition) {
        notifyDrawAdError(listener, "e102", data);
    }

    public abstract void loadFeedAd(Context context,
                                           String posId,
                                           AdConfigData config,
                                           final int count,
                                           boolean isBlackTheme,
                                           JJAdManager.AdResultListener adListener,
                                    AdPosition adPosition);

    public abstract void loadRewardAd(Context context, String posId,
                                      AdConfigData config, final JJAdManager.AdStatusListener adListener, boolean enablePreload);

    /**
     * The four callback*Error methods report a rejected request through the listener stored on the
     * AdRequest, always with code "0" and message "illegal data". Banner and interstitial go to
     * the state listener, feed to the result listener and draw to the draw listener; if the
     * listener is missing, nothing is reported.
     */
    public void callbackBannerError(Context context, final AdRequest adRequest, int adCount) {
        if (adRequest.getAdListener() != null) {
            adRequest.getAdListener().onAdStatusChanged(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    public void callbackInterstitialError(Context context, final AdRequest adRequest, int adCount) {
        if (adRequest.getAdListener() != null) {
            adRequest.getAdListener().onAdStatusChanged(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    public void callbackFeedError(Context context, final AdRequest adRequest, int adCount) {
        if (adRequest.getResultListener() != null) {
            adRequest.getResultListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    public void callbackDrawError(Context context, final AdRequest adRequest, int adCount){
        if(adRequest.getDrawListener() != null){
            adRequest.getDrawListener().onDrawAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    /**
     * Every notify*Error helper skips a null listener and places the error code in the slot its
     * listener expects. For splash that slot comes first, followed by a fixed message.
     */
    public void notifySplashError(Context context, JJAdManager.LoadSplashListener listener, String eCode) {
        if (listener != null) {
            listener.onError(eCode, "showSplashAd error");
            AdLogger.logDebug("BaseAdManager", "showSplashAd error, code:" +eCode);
        }
    }

    /**
     * Interstitial and banner failures have the same shape: config, code "0", then the caller's
     * error code.
     */
    public void notifyInterstitialError(JJAdManager.AdStateListener listener,  String eCode, AdConfigData data) {
        if (listener != null) {
            listener.onAdFailed(data, "0", eCode);
            AdLogger.logDebug("BaseAdManager", "getInterstitialAd error, code:" +eCode);
        }
    }


    public void notifyBannerError(JJAdManager.AdStateListener listener,
                                     String eCode, AdConfigData data) {
        if (listener != null) {
            listener.onAdFailed(data, "0", eCode);
            AdLogger.logDebug("BaseAdManager", "getBannerAdView error, code:" +eCode);
        }
    }

    /**
     * A feed failure is delivered through onAdListReady with a null list rather than through a
     * separate failure callback.
     */
    public void notifyFeedError(JJAdManager.AdResultListener listener,
                                   String eCode, AdConfigData data) {
        if (listener != null) {
                listener.onAdListReady(null, data, "0", eCode);

                AdLogger.logDebug("BaseAdManager", "getFeedAdView error, code:" +eCode);
        }
    }

    /**
     * Unlike the other notify helpers, this one writes no debug log.
     */
    public void notifyDrawAdError(final JJAdManager.DrawAdEventListener listener,
                                              final String eCode, AdConfigData data) {
        if (listener != null) {
            listener.onDrawAdFailed(data, "0", eCode);
        }
    }

    /**
     * The reward listener takes its arguments in a different order: the int 0 first, then the
     * error code, then the config.
     */
    public void notifyRewardError(final JJAdManager.AdStatusListener listener,
                                     String eCode, AdConfigData data) {
        if (listener != null) {
            listener.onAdFailed(0, eCode, data);
            AdLogger.logDebug("BaseAdManager", "loadRewardFail error, code:" +eCode);
        }
    }

    /**
     * Ad types 3, 4, 5, 9, 12 and 13 count as feed. Across the type predicates here, splash is 1,
     * interstitial 2, banner 6 and 7, and reward 10, so a type such as 8 or 11 matches none of
     * them. A null config is never feed.
     */
    public boolean isFeedAd(AdConfigData adData) {
        boolean ret = false;

        if(adData == null){
            ret = false;
        }else if(adData.getAdType() == 3
                || adData.getAdType() == 4
                || adData.getAdType() == 5
                || adData.getAdType() == 9
                || adData.getAdType() == 12
                || adData.getAdType() == 13) {
            ret = true;
            AdLogger.logDebug("BaseAdManager", "isFeedAd = true");
        } else {
            AdLogger.logDebug("BaseAdManager", "isFeedAd = false");
        }

        return ret;
    }

    public boolean isBannerAd(AdConfigData adData) {
        if(adData == null){
            return false;
        }

        if(adData.getAdType() == 6
                || adData.getAdType() == 7){
            AdLogger.logDebug("BaseAdManager", "isBannerAd = true");
            return true;
        }else{
            AdLogger.logDebug("BaseAdManager", "isBannerAd = false");
            return false;
        }
    }

    public boolean isSplashAd(AdConfigData adData){
        if(adData == null){
            return false;
        }

        if(adData.getAdType() == 1){
            AdLogger.logDebug("BaseAdManager", "isSplashAd = true");
            return true;
        }else{
            AdLogger.logDebug("BaseAdManager", "isSplashAd = false");
            return false;
        }
    }

    /**
     * Unlike the other predicates, this one checks the partner type rather than the ad type. Only
     * partnerType 15 gives true, whatever the ad type, and a null config gives false.
     */
    public boolean isLandSplashAd(AdConfigData adData){
        boolean ret = false;
        if(adData == null){
            return ret;
        } else {
            AdLogger.logDebug("BaseAdManager", "isLandSplashAd adData->" + adData);
            if(adData.getPartnerType() == 15) {
                AdLogger.logDebug("BaseAdManager", "isLandSplashAd = true");
                ret = true;
            } else {
                AdLogger.logDebug("BaseAdManager", "isLandSplashAd = false");
                ret = false;
            }
        }


        return ret;
    }

    public boolean isInterstitialAd(AdConfigData adData){
        if(adData == null){
            return false;
        }

        if(adData.getAdType() == 2){
            AdLogger.logDebug("BaseAdManager", "isInterstitialAd = true");
            return true;
        }else{
            AdLogger.logDebug("BaseAdManager", "isInterstitialAd = false");
            return false;
        }
    }

    public boolean isRewardAd(AdConfigData adData){
        if(adData == null){
            return false;
        }

        if(adData.getAdType() == 10){
            AdLogger.logDebug("BaseAdManager", "isRewardAd = true");
            return true;
        }else{
            AdLogger.logDebug("BaseAdManager", "isRewardAd = false");
            return false;
        }
    }

    /**
     * Lifecycle hooks keyed by ad id; each subclass decides what destroying, resuming or pausing
     * means for its SDK.
     */
    public abstract void destroyAd(String adId);

    public abstract void resumeAd(String adId);

    public abstract void pauseAd(String adId);
}
