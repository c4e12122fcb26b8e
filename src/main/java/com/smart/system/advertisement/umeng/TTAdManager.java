/*
 * Stands in as the ad manager for the Umeng union SDK. Every load method reports a failure at once
 * through the base-class notify helpers with an empty message, and initSdk and prepare do nothing.
 * A single instance is created lazily, and its constructor probes for the SDK class and logs the
 * result. Destroy, pause and resume look up the config list for a config id in AdConfigStore and
 * act on any cached lifecycle object keyed by each config's partnerPosId.
 */
package com.smart.system.advertisement.umeng;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 友盟聚合ad sdk实现
 */
public class TTAdManager extends BaseAdManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile TTAdManager instance;
    /**
     * Set once in the constructor from the class probe; in this class it is only logged.
     */
    private boolean supportTTSdk;

    /**
     * Keyed by partnerPosId. Because it is a WeakHashMap, an entry can vanish once no strong
     * reference to its key string remains elsewhere.
     */
    private Map<String, AdLifecycleBase> adViewMap; // 广告实例缓存

    private TTAdManager() {
        adViewMap = new WeakHashMap<>();
        supportTTSdk = checkTTSdkSupported();
        AdLogger.logDebug("TTAdManager", "mIsSupportTTSdk = " + supportTTSdk);
    }

    /**
     * Creates the singleton on the first call; every later call returns the same object.
     */
    public static TTAdManager getInstance() {
        if (instance == null) {
            synchronized (TTAdManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new TTAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never creates the instance, unlike getInstance, so it returns null until getInstance has run
     * once.
     */
    public static TTAdManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(final Context context, AdConfigData config) {

    }

    @Override
    public void loadBannerAd(Context context, String id, AdConfigData config, JJAdManager.AdStateListener listener, AdPosition position) {
        AdLogger.logDebug("TTAdManager", "getBannerAdView -> TT");
        // Reports a failure with an empty message instead of loading anything; feed, interstitial,
        // splash, reward and draw requests below do the same.
        notifyBannerError(listener, "", config);
    }

    /**
     * Feed广告
     *
     * @param context        Activity
     */
    @Override
    public void loadFeedAd(Context context, String sId, AdConfigData config, int loadAdCount, boolean autoPlayerSoud, JJAdManager.AdResultListener resultListener, AdPosition position) {
        AdLogger.logDebug("TTAdManager", "getFeedAdView -> UM");
        notifyFeedError(resultListener, "", config);
    }


    @Override
    public void loadInterstitialAd(Context context, String sId, AdConfigData config, JJAdManager.AdStateListener listener, AdPosition position) {
        AdLogger.logDebug("TTAdManager", "getInterstitialAdView -> TT");
        notifyInterstitialError(listener, "", config);
    }

    @Override
    public void loadSplashAd(Activity activity, String sId, ViewGroup adContainer, AdConfigData config,
                             JJAdManager.LoadSplashListener listener, boolean isLocked, AdPosition position) {
        notifySplashError(activity, listener, "");

    }

    @Override
    public void prepare(Context activity, AdConfigData config) {

    }

    @Override
    public void loadRewardAd(Context activity, String sId, AdConfigData config, JJAdManager.AdStatusListener listener, boolean autoPlayerVoice) {
        AdLogger.logDebug("TTAdManager", "showRewardAd -> TT");
        notifyRewardError(listener, "", config);
    }

    @Override
    public void loadDrawAd(Context context, String sId, AdConfigData config, int loadAdCount, JJAdManager.DrawAdEventListener listener, AdPosition position) {
        notifyDrawAdError(listener, "", config);
    }

    @Override
    public void destroyAd(String configId) {
        AdLogger.logDebug("TTAdManager", configId + "");
        // Precondition: configId must be present in the config map. A missing id gives a null
        // list, and the for loop then throws NullPointerException.
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(configId);

        for (AdConfigData config : adConfigDataList) {
            AdLifecycleBase adLifecycle = adViewMap.get(config.partnerPosId);
            if (adLifecycle != null) {
                adLifecycle.destroy();
                // Removing the entry means a later pause or resume for this id no longer reaches
                // the destroyed object.
                adViewMap.remove(config.partnerPosId);
            }
        }
    }

    @Override
    public void pauseAd(String configId) {
        AdLogger.logDebug("TTAdManager", configId + "");
        // Same precondition as destroyAd: an unknown configId gives a null list here.
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(configId);

        for (AdConfigData config : adConfigDataList) {
            AdLifecycleBase adLifecycle = adViewMap.get(config.partnerPosId);
            if (adLifecycle != null) {
                adLifecycle.onPause();
            }
        }
    }

    @Override
    public void resumeAd(String configId) {
        AdLogger.logDebug("TTAdManager", configId + "");
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(configId);

        for (AdConfigData config : adConfigDataList) {
            AdLifecycleBase adLifecycle = adViewMap.get(config.partnerPosId);
            if (adLifecycle != null) {
                adLifecycle.onResume();
            }
        }
    }

    private boolean checkTTSdkSupported() {
        boolean bCheck = false;
        try {
            // Loading by name succeeds only when the SDK is on the classpath.
            // ClassNotFoundException means it is absent and leaves the result false.
            Class.forName("com.umeng.union.UMUnionSdk");
            bCheck = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bCheck;
    }


}
