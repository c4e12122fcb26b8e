/*
 * Ad manager singleton whose load methods never contact a network: each reports failure at once
 * through a notify helper inherited from BaseAdManager. It keeps two weak-keyed maps of ad
 * lifecycle objects, one keyed by position id and one keyed by the ad with its position id as
 * value. destroyAd, pauseAd and resumeAd first act on the position-id map, then scan the ad-keyed
 * map only when it is non-empty and isSupportedPosition accepts the id. initSdk just sets the
 * initialized flag under the instance lock.
 */
package com.smart.system.advertisement.cache;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AdCacheManager extends BaseAdManager {
    private static final String TAG = "";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AdCacheManager instance;
    /**
     * Starts false and is only read by the constructor's log call.
     */
    private boolean enabled = false;
    private boolean initialized;

    /**
     * WeakHashMap holds its String keys weakly, so an entry can vanish once no other code
     * references that key string; the ad value itself is held strongly.
     */
    private Map<String, AdLifecycleBase> adsByPositionId = new WeakHashMap<>();
    /**
     * Reverse index keyed weakly by the ad object, so an entry drops out after its ad is
     * garbage-collected and the scans below see only live ads.
     */
    private Map<AdLifecycleBase, String> positionsByAd = new WeakHashMap<>();

    private AdCacheManager() {
        AdLogger.logDebug(TAG, "" + enabled);
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each building one.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never creates the singleton; returns null until getInstance has run once.
     */
    public static AdCacheManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
        // config must be non-null because its appId is read here.
        markInitialized(context, config.appId);
    }

    /**
     * Marked synchronized, so the flag write is seen by other threads that lock this instance;
     * context and appId are not used.
     */
    private synchronized void markInitialized(Context context, String appId) {
        initialized = true;
    }

    @Override
    public void loadBannerAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStateListener adStatusListener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "");
        // Fails immediately with an empty message; posId and adPosition are ignored.
        notifyBannerError(adStatusListener, "", config);
    }

    @Override
    public void loadFeedAd(Context activity, String posId, AdConfigData config, int adCount, boolean adCache, JJAdManager.AdResultListener adStatusListener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "");
        notifyFeedError(adStatusListener, "", config);
    }

    @Override
    public void loadInterstitialAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStateListener adStatusListener, AdPosition adPosition) {
        AdLogger.logDebug(TAG, "");
        notifyBannerError(adStatusListener, "", config);
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup splashContainerView, AdConfigData splashConfig, JJAdManager.LoadSplashListener listener, boolean isAsyncLoad, AdPosition adPosition) {
        // The splash helper takes the activity and listener but no config.
        notifySplashError(activity, listener, "");
    }

    @Override
    public void loadRewardAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStatusListener adStatusListener, boolean videoCache) {
        notifyRewardError(adStatusListener, "", config);
    }


    @Override
    public void destroyAd(String adId) {
        AdLogger.logDebug(TAG, adId + "");

        // Step one: the direct lookup by position id.
        AdLifecycleBase ad = adsByPositionId.get(adId);
        if (ad != null) {
            ad.destroy();
            // Removed after destroy so later pauseAd or resumeAd calls do not reach a destroyed
            // ad.
            adsByPositionId.remove(adId);
        }

        // With no reverse entries or an unsupported id there is nothing more to do.
        if (positionsByAd.isEmpty() || !isSupportedPosition(adId)) {
            return;
        }

        // An explicit Iterator lets it.remove drop entries mid-scan; removing through the map
        // itself would throw ConcurrentModificationException.
        Iterator<Map.Entry<AdLifecycleBase, String>> it = positionsByAd.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdLifecycleBase, String> entry = it.next();
            String positionId = entry.getValue();
            AdLifecycleBase adLifecycle = entry.getKey();
            AdLogger.logDebug(TAG, positionId + "");
            // Every ad mapped to the same id is handled, e.g. two ads both valued "p1" are both
            // destroyed and removed by destroyAd("p1").
            if (adId.equals(positionId) && adLifecycle != null) {
                adLifecycle.destroy();
                it.remove();
            }
        }
    }

    @Override
    public void pauseAd(String positionId) {
        AdLogger.logDebug(TAG, positionId + "");

        // Same two-step shape as destroyAd, but nothing is removed, so the ad stays tracked.
        AdLifecycleBase ad = adsByPositionId.get(positionId);
        if (ad != null) {
            ad.onPause();
        }

        if (positionsByAd.isEmpty() || !isSupportedPosition(positionId)) {
            return;
        }

        // A plain for-each is enough here because the scan does not modify the map.
        Set<Map.Entry<AdLifecycleBase, String>> set = positionsByAd.entrySet();
        for (Map.Entry<AdLifecycleBase, String> entry : set) {
            String key = entry.getValue();
            AdLifecycleBase adLifecycle = entry.getKey();
            AdLogger.logDebug(TAG, key + "");
            if (positionId.equals(key) && adLifecycle != null) {
                adLifecycle.onPause();
            }
        }

    }

    @Override
    public void resumeAd(String positionId) {
        AdLogger.logDebug(TAG, positionId + "");

        // Mirrors pauseAd, calling onResume instead.
        AdLifecycleBase ad = adsByPositionId.get(positionId);
        if (ad != null) {
            ad.onResume();
        }

        if (positionsByAd.isEmpty() || !isSupportedPosition(positionId)) {
            return;
        }

        Set<Map.Entry<AdLifecycleBase, String>> set = positionsByAd.entrySet();
        for (Map.Entry<AdLifecycleBase, String> entry : set) {
            String key = entry.getValue();
            AdLifecycleBase adLifecycle = entry.getKey();
            AdLogger.logDebug(TAG, key + "");
            if (positionId.equals(key) && adLifecycle != null) {
                adLifecycle.onResume();
            }
        }
    }

    /**
     * Answers false for every id, so each lifecycle method returns at its guard before scanning
     * positionsByAd.
     */
    private boolean isSupportedPosition(String positionId) {
        return false;
    }

}
