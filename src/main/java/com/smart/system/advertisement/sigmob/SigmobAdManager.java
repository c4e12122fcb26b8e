/*
 * Ad manager singleton whose load methods for banner, feed, interstitial, splash and reward ads
 * each report failure at once through BaseAdManager's notify helpers. Its destroy, pause and
 * resume methods take an ad id, fetch that id's configuration list from AdConfigStore, and apply
 * the lifecycle call to any tracked ad keyed by each configuration's partnerPosId. The constructor
 * stores the result of isSdkSupported, which answers false, and only logs it. initSdk runs its
 * body at most once per instance, guarded by the initialized flag.
 */
package com.smart.system.advertisement.sigmob;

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

public class SigmobAdManager extends BaseAdManager {
    private static final String TAG = "SigmobAdManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SigmobAdManager instance;

    /**
     * Set by the first initSdk call; later calls return without doing anything.
     */
    private boolean initialized = false;
    private boolean sdkSupported;
    /**
     * Keyed by partner position id; keys are held weakly, values strongly.
     */
    private Map<String, AdLifecycleBase> adsByPositionId = new WeakHashMap<>();

    private SigmobAdManager() {
        // Evaluated once here; nothing else in the class reads sdkSupported.
        sdkSupported = isSdkSupported();
        AdLogger.logDebug(TAG, "mIsSupportTTSdk = " + sdkSupported);
    }

    /**
     * Double-checked locking: the outer check avoids the lock after creation, the inner one
     * prevents a second instance under contention.
     */
    public static SigmobAdManager getInstance() {
        if (instance == null) {
            synchronized (SigmobAdManager.class) {
                if (instance == null) {
                    instance = new SigmobAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it; null before the first getInstance call.
     */
    public static SigmobAdManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
        if (initialized) {
            return;
        }

        initialized = true;
    }

    @Override
    public void loadBannerAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStateListener adStatusListener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "getBannerAdView -> ");
        notifyBannerError(adStatusListener, "", config);
    }

    @Override
    public void loadFeedAd(Context activity, String posId, AdConfigData config, int adCount, boolean adCache, JJAdManager.AdResultListener adStatusListener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "getFeedAdView ->T");
        notifyFeedError(adStatusListener, "", config);
    }

    @Override
    public void loadInterstitialAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStateListener adStatusListener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "getInterstitialAdView -> ");
        notifyInterstitialError(adStatusListener, "", config);
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup splashContainerView, AdConfigData splashConfig, JJAdManager.LoadSplashListener listener, boolean isAsyncLoad, AdPosition adPosition) {
        notifySplashError(activity, listener, "");
    }

    @Override
    public void prepare(Context activity, AdConfigData splashEyeConfig) {
        // Only logs the config; no resources are prepared.
        AdLogger.logDebug(TAG, "showSplashEyeView.." + splashEyeConfig);
    }

    @Override
    public void loadRewardAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStatusListener adStatusListener, boolean videoCache) {
        AdLogger.logDebug(TAG, "showRewardAd -> TT");
        notifyRewardError(adStatusListener, "", config);
    }

    private boolean isSdkSupported() {
        return false;
    }

    @Override
    public void destroyAd(String adId) {
        AdLogger.logDebug(TAG, adId + "");

        // The loop needs a non-null list for adId in AdConfigStore's map.
        List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
        for (AdConfigData config : configList) {
            // One ad id can map to several configurations, e.g. partnerPosIds "x" and "y"; each is
            // looked up and only tracked ones are touched.
            String positionId = config.partnerPosId;
            AdLifecycleBase ad = adsByPositionId.get(positionId);
            if (ad != null) {
                ad.destroy();
                // Dropping the entry after destroy keeps later pause or resume calls away from a
                // destroyed ad.
                adsByPositionId.remove(positionId);
            }
        }
    }

    @Override
    public void pauseAd(String adId) {
        AdLogger.logDebug(TAG, adId + "");

        // Same lookup path as destroyAd, but entries stay in the map after onPause.
        List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
        for (AdConfigData config : configList) {
            String positionId = config.partnerPosId;
            AdLifecycleBase ad = adsByPositionId.get(positionId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }

    @Override
    public void resumeAd(String adId) {
        AdLogger.logDebug(TAG, adId + "");

        // Mirrors pauseAd, calling onResume on each tracked ad for the id's configurations.
        List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
        for (AdConfigData config : configList) {
            String positionId = config.partnerPosId;
            AdLifecycleBase ad = adsByPositionId.get(positionId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }


}
