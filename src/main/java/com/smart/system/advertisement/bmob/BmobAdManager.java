package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

/**
 * Bmob广告适配器：本应用未集成Bmob SDK，所有请求都回调失败
 */
public class BmobAdManager extends BaseAdManager {
    private static final String TAG = "BmobAdManager";
    private static volatile BmobAdManager instance;

    private BmobAdManager() {
    }

    public static BmobAdManager getInstance() {
        if (instance == null) {
            synchronized (BmobAdManager.class) {
                if (instance == null) {
                    instance = new BmobAdManager();
                }
            }
        }
        return instance;
    }

    public static BmobAdManager peekInstance() {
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
