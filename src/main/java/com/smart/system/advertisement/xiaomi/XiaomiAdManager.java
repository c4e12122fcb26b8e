package com.smart.system.advertisement.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

/**
 * 小米广告适配器：本应用未集成小米 SDK，所有请求都回调失败
 */
public class XiaomiAdManager extends BaseAdManager {
    private static final String TAG = "XiaomiAdManager";
    private static volatile XiaomiAdManager instance;

    private XiaomiAdManager() {
    }

    public static XiaomiAdManager getInstance() {
        if (instance == null) {
            synchronized (XiaomiAdManager.class) {
                if (instance == null) {
                    instance = new XiaomiAdManager();
                }
            }
        }
        return instance;
    }

    public static XiaomiAdManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup container, AdConfigData config,
                             JJAdManager.LoadSplashListener listener, boolean isLandSplash, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "loadSplashAd unsupported");
        notifySplashError(activity, listener, "");
    }

    @Override
    public void loadInterstitialAd(Context context, String posId, AdConfigData config,
                                   JJAdManager.AdStateListener listener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "getBannerAdView unsupported");
        notifyBannerError(listener, "", config);
    }

    @Override
    public void loadBannerAd(Context context, String posId, AdConfigData config,
                             JJAdManager.AdStateListener listener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "getInterstitialAd unsupported");
        notifyInterstitialError(listener, "", config);
    }

    @Override
    public void loadFeedAd(Context context, String posId, AdConfigData config, int count, boolean enablePreload,
                           JJAdManager.AdResultListener listener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "getFeedAdView unsupported");
        notifyFeedError(listener, "", config);
    }

    @Override
    public void loadRewardAd(Context context, String posId, AdConfigData config,
                             JJAdManager.AdStatusListener listener, boolean enablePreload) {
        AdLogger.logDebug(TAG, "showRewardAd unsupported");
        notifyRewardError(listener, "", config);
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void destroyAd(String posId) {
    }

    @Override
    public void clearCache(String posId) {
    }
}
