/*
 * Routes each vivo ad request to a per-format wrapper object. It first checks that the context is
 * an Activity, that the config matches the requested format and that the SDK classes are present;
 * banner, splash and reward requests also stop if the initialized flag is still false after an
 * init attempt. Wrappers are cached in adViewMap by the config's partnerPosId and reused when the
 * cached object has the right type; otherwise a new one replaces it. initVivoSdk needs an
 * Application reachable from the context, and a failed init callback clears the flag so a later
 * request retries. Destroy, pause and resume fan out over the configs registered for a config id.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VivoAdManager2 extends BaseAdManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile VivoAdManager2 instance;
    /**
     * Set once in the constructor from the class probe and never changed. Every load path checks
     * it before touching SDK classes.
     */
    private boolean supportVivoSdk;

    /**
     * Cache of wrappers keyed by partnerPosId. As a WeakHashMap, an entry can disappear once its
     * key string is no longer strongly referenced elsewhere.
     */
    private Map<String, AdLifecycleBase> adViewMap; // 广告实例缓存
    /**
     * Turned true once an init call has been issued. It goes back to false when the SDK reports
     * failure or when no Application can be found. Request methods read it to decide whether to go
     * on.
     */
    private boolean initialized;

    private VivoAdManager2() {
        adViewMap = new WeakHashMap<>();
        supportVivoSdk = checkVivoSdkSupported();
        AdLogger.logDebug("VivoAdManager", "mIsSupportTTSdk = " + supportVivoSdk);
    }

    /**
     * Lazily creates the singleton; the inner null check under the lock keeps racing threads from
     * building two.
     */
    public static VivoAdManager2 getInstance() {
        if (instance == null) {
            synchronized (VivoAdManager2.class) {
                if (instance == null) {
                    instance = new VivoAdManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called at least once.
     */
    public static VivoAdManager2 peekInstance() {
        return instance;
    }

    /**
     * Uses config.appId as the media id, so config must be non-null.
     */
    @Override
    public void initSdk(final Context context, AdConfigData config) {
        initVivoSdk(context, config.appId);
    }

    /**
     * 初始化
     */
    private synchronized void initVivoSdk(Context context, String adAppId) {
        if (supportVivoSdk) {
            if (!initialized) {
                // The config built below uses adAppId as the media id and the JJAdManager debug
                // flag. Its controller lets the SDK use wifi state, external storage writes and
                // location, refuses phone state, and returns null for both the IMEI and the
                // location object.
                AdLogger.logDebug("VivoAdManager", "initVivoAdIfNeed: " + adAppId);
                // 步骤 1：配置初始化信息
                VAdConfig adConfig = new VAdConfig.Builder()
                        .setMediaId(adAppId)
                        .setDebug(JJAdManager.getInstance().mIsDebug)
                        .setCustomController(new VCustomController() {
                            @Override
                            public boolean isCanUseWifiState() {
                                return true;
                            }

                            @Override
                            public String getImei() {
                                return null;
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return false;
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return true;
                            }

                            @Override
                            public boolean isCanUseLocation() {
                                return true;
                            }

                            @Override
                            public VLocation getLocation() {
                                return null;
                            }

                        })
                        .build();

                // The SDK init needs an Application. It is taken from an Activity, or used
                // directly if the context is one; any other Context leaves it null.
                Application application = null;
                if (context instanceof Activity) {
                    application = ((Activity) context).getApplication();
                } else if (context instanceof Application) {
                    application = (Application) context;
                }
                // Returning here skips the flag set further down, so the next call tries the whole
                // init again.
                if (application == null) {
                    initialized = false;
                    return;
                }

                // The result arrives through the callback. Success only logs, while failure clears
                // initialized so the next request re-runs initialization.
                VivoAdManager.getInstance().init(application, adConfig, new VInitCallback() {
                    @Override
                    public void suceess() {
                        AdLogger.logDebug("VivoAdManager", "suceess");
                    }

                    @Override
                    public void failed(@NonNull VivoAdError vivoAdError) {
                        AdLogger.logDebug("VivoAdManager", "failed: " + vivoAdError.toString());
                        initialized = false;
                    }
                });
            }
            // Reached both after submitting init and when already initialized. The flag is set
            // without waiting for the callback, and a later failure callback resets it.
            initialized = true;
            AdLogger.logDebug("VivoAdManager", "bmob -> mInit= " + initialized);
        } else {
            AdLogger.logDebug("VivoAdManager", "bmob init unsupported.");
        }
    }

    @Override
    public void loadBannerAd(Context context, String slotId, AdConfigData config, JJAdManager.AdStateListener listener, AdPosition position) {
        AdLogger.logDebug("VivoAdManager", "getBannerAdView -> TT");

        if (!(context instanceof Activity)) {
            notifyBannerError(listener, "", config);
            return;
        }
        Activity activity = (Activity) context;

        if (!isBannerAd(config)) {
            // 无效的广告配置类型
            AdStatistics.reportAdResponseCode(context, config, slotId, false, 0, "config error", 0L);

            notifyBannerError(listener, "", config);
            return;
        }
        if (!supportVivoSdk) {
            // 当前版本未引入VivoSdk
            notifyBannerError(listener, "", config);
            return;
        }
        initVivoSdk(activity, config.appId);
        if (!initialized) {
            notifyBannerError(listener, "", config);
            return;
        }
        // Partner types 4 and 2 both take the express banner path with isAppPush false; any other
        // type is rejected.
        if (config.getPartnerType() == 4) {
            loadExpressBannerAd(activity, config, slotId, listener, position, false);
        } else if (config.getPartnerType() == 2) {
            loadExpressBannerAd(activity, config, slotId, listener, position, false);
        } else {
            notifyBannerError(listener, "", config);
        }
    }

    /**
     * Reuses the cached wrapper for this partnerPosId when it is a VivoExpressBannerAd. Any other
     * object cached under that key is replaced by a new one.
     */
    private void loadExpressBannerAd(Activity activity, AdConfigData config, String slotId,
                                     JJAdManager.AdStateListener listener, AdPosition position, boolean isAppPush) {
        VivoExpressBannerAd expressBannerAd;
        AdLifecycleBase object = adViewMap.get(config.partnerPosId);
        if (object instanceof VivoExpressBannerAd) {
            expressBannerAd = (VivoExpressBannerAd) object;
        } else {
            expressBannerAd = new VivoExpressBannerAd();
            adViewMap.put(config.partnerPosId, expressBannerAd);
        }
        expressBannerAd.loadExpressAd(activity, slotId, config, listener, position, isAppPush);
    }

    /**
     * Feed广告
     *
     * @param context        Activity
     */
    @Override
    public void loadFeedAd(Context context, String sId, AdConfigData config, int loadAdCount, boolean autoPlayerSoud, JJAdManager.AdResultListener resultListener, AdPosition position) {
        AdLogger.logDebug("VivoAdManager", "getFeedAdView -> ");
        if (!(context instanceof Activity)) {
            notifyFeedError(resultListener, "", config);
            return;
        }

        Activity activity = (Activity) context;
        if (!isFeedAd(config)) {
            // 无效的广告配置类型
            notifyFeedError(resultListener, "", config);
            return;
        }
        if (!supportVivoSdk) {
            // 当前版本未引入 VivoSdk
            notifyFeedError(resultListener, "", config);
            return;
        }
        initSdk(activity, config);

        if (config.getPartnerType() == 2) {
            AdLogger.logDebug("VivoAdManager", "EXPRESS ->");
            loadExpressFeedAd(activity, config, sId, config.partnerPosId, loadAdCount, autoPlayerSoud, resultListener, position);
        } else {
            notifyFeedError(resultListener, "", config);
        }
    }

    /**
     * Uses the same reuse-or-replace caching as the banner path, keyed by config.partnerPosId. The
     * wrapper is built with the Activity and loads with instanceId and loadAdCount.
     */
    private void loadExpressFeedAd(Activity activity, AdConfigData config, String instanceId, String sId, int loadAdCount, boolean autoPlayerSoud, JJAdManager.AdResultListener resultListener, AdPosition position) {
        ExpressFeedAd expressfeedAd;
        AdLifecycleBase object = adViewMap.get(config.partnerPosId);
        if (object instanceof ExpressFeedAd) {
            expressfeedAd = (ExpressFeedAd) object;
        } else {
            expressfeedAd = new ExpressFeedAd(activity);
            adViewMap.put(config.partnerPosId, expressfeedAd);
        }
        expressfeedAd.loadAd(activity, instanceId, loadAdCount, config, autoPlayerSoud, resultListener, position);
    }

    @Override
    public void loadInterstitialAd(Context context, String sId, AdConfigData config, JJAdManager.AdStateListener listener, AdPosition position) {
        AdLogger.logDebug("VivoAdManager", "getInterstitialAdView -> TT");

        if (!(context instanceof Activity)) {
            notifyInterstitialError(listener, "", config);
            return;
        }
        Activity activity = (Activity) context;
        if (!isInterstitialAd(config)) {
            // 无效的广告配置类型
            notifyInterstitialError(listener, "", config);
            return;
        }
        if (!supportVivoSdk) {
            // 当前版本未引入VivoSdk
            notifyInterstitialError(listener, "", config);
            return;
        }
        if (config.getPartnerType() == 7) {
            // Resolves to the private overload that takes an Activity, not a recursive call to
            // this method, because activity is statically typed as Activity.
            loadInterstitialAd(activity, config, sId, listener, position);
        } else if (config.getPartnerType() == 12) {
            loadInterstitialVideoAd(activity, config, sId, listener, position);
        } else {
            notifyInterstitialError(listener, "", config);
        }
    }

    /**
     * Runs init first, then reuses or replaces the cached ExpressInterstitialAd for this
     * partnerPosId before loading.
     */
    private void loadInterstitialAd(Activity activity, AdConfigData config, String slotId, JJAdManager.AdStateListener listener, AdPosition position) {
        initSdk(activity, config);
        ExpressInterstitialAd expressInterstitialAd;
        AdLifecycleBase object = adViewMap.get(config.partnerPosId);
        if (object instanceof ExpressInterstitialAd) {
            expressInterstitialAd = (ExpressInterstitialAd) object;
        } else {
            expressInterstitialAd = new ExpressInterstitialAd(activity);
            adViewMap.put(config.partnerPosId, expressInterstitialAd);
        }
        expressInterstitialAd.loadAd(activity, slotId, config, listener, position);
    }

    /**
     * Same pattern as the express interstitial loader, but the cached type must be
     * VivoInterstitialAd.
     */
    private void loadInterstitialVideoAd(Activity activity, AdConfigData config, String slotId, JJAdManager.AdStateListener listener, AdPosition position) {
        initSdk(activity, config);
        VivoInterstitialAd interstitialAd;
        AdLifecycleBase object = adViewMap.get(config.partnerPosId);
        if (object instanceof VivoInterstitialAd) {
            interstitialAd = (VivoInterstitialAd) object;
        } else {
            interstitialAd = new VivoInterstitialAd(activity);
            adViewMap.put(config.partnerPosId, interstitialAd);
        }
        interstitialAd.loadInterstitialAd(activity, slotId, config, listener, position);
    }

    /**
     * Both splash config kinds follow the same steps and differ only in the last boolean given to
     * VivoSplashAd.loadSplashAd: isSplashAd configs pass true and isLandSplashAd configs pass
     * false. Any other config, a missing SDK or a failed init ends in notifySplashError.
     */
    @Override
    public void loadSplashAd(Activity activity, String sId, ViewGroup adContainer, AdConfigData config,
                             JJAdManager.LoadSplashListener listener, boolean isLocked, AdPosition position) {
        if (isSplashAd(config)) {
            if (supportVivoSdk) {
                initVivoSdk(activity, config.appId);
                if (!initialized) {
                    notifySplashError(activity, listener, "");
                    return;
                }

                VivoSplashAd vivoSplashAd;
                AdLifecycleBase object = adViewMap.get(config.partnerPosId);
                // The flag was true at the check above, so unless a failure callback has cleared
                // it since, this call skips the SDK init and only sets the flag again and logs.
                initVivoSdk(activity, config.appId);
                if (object instanceof VivoSplashAd) {
                    vivoSplashAd = (VivoSplashAd) object;
                } else {
                    vivoSplashAd = new VivoSplashAd();
                    adViewMap.put(config.partnerPosId, vivoSplashAd);
                }
                vivoSplashAd.loadSplashAd(activity, sId, config, adContainer, listener, isLocked, position, true);
            } else {
                notifySplashError(activity, listener, "");
            }
        } else if (isLandSplashAd(config)) {
            if (supportVivoSdk) {
                initVivoSdk(activity, config.appId);
                if (!initialized) {
                    notifySplashError(activity, listener, "");
                    return;
                }
                VivoSplashAd vivoSplashAd;
                AdLifecycleBase object = adViewMap.get(config.partnerPosId);
                // Same repeated init call as in the first branch.
                initVivoSdk(activity, config.appId);
                if (object instanceof VivoSplashAd) {
                    vivoSplashAd = (VivoSplashAd) object;
                } else {
                    vivoSplashAd = new VivoSplashAd();
                    adViewMap.put(config.partnerPosId, vivoSplashAd);
                }
                vivoSplashAd.loadSplashAd(activity, sId, config, adContainer, listener, isLocked, position, false);
            } else {
                notifySplashError(activity, listener, "");
            }
        } else {
            notifySplashError(activity, listener, "");
        }
    }

    @Override
    public void prepare(Context activity, AdConfigData config) {
        AdLogger.logDebug("VivoAdManager", "showSplashEyeView.." + config);
    }

    @Override
    public void loadRewardAd(Context activity, String sId, AdConfigData config, JJAdManager.AdStatusListener listener, boolean autoPlayerVoice) {
        AdLogger.logDebug("VivoAdManager", "showRewardAd -> TT");
        if (!(activity instanceof Activity)) {
            notifyRewardError(listener, "", config);
            return;
        }

        Activity mActivity = (Activity) activity;
        if (!isRewardAd(config)) {
            // 无效的广告配置类型
            notifyRewardError(listener, "", config);
            return;
        }

        if (!supportVivoSdk) {
            // 当前版本未引入VivoSdk
            notifyRewardError(listener, "", config);
            return;
        }

        initVivoSdk(mActivity, config.appId);
        if (!initialized) {
            notifyRewardError(listener, "", config);
            return;
        }
        if (config.getPartnerType() == 6) {
            // Calls the private overload; the static Activity type of mActivity selects it, so
            // this is not recursion.
            loadRewardAd(mActivity, sId, config, listener, autoPlayerVoice);
        } else {
            notifyRewardError(listener, "", config);
        }
    }

    /**
     * Runs init again, then reuses or replaces the cached RewardVideoAd and starts it through
     * showRewardAd.
     */
    private void loadRewardAd(Activity activity, String sId, AdConfigData config, JJAdManager.AdStatusListener listener, boolean autoPlayerVoice) {
        initVivoSdk(activity, config.appId);
        RewardVideoAd rewardVideoAd;
        AdLifecycleBase object = adViewMap.get(config.partnerPosId);
        if (object instanceof RewardVideoAd) {
            rewardVideoAd = (RewardVideoAd) object;
        } else {
            rewardVideoAd = new RewardVideoAd();
            adViewMap.put(config.partnerPosId, rewardVideoAd);
        }
        rewardVideoAd.showRewardAd(activity, sId, config, listener, autoPlayerVoice);
    }

    @Override
    public void destroyAd(String configId) {
        AdLogger.logDebug("VivoAdManager", configId + "");
        // Precondition: configId must map to a list in AdConfigStore, or the loop below throws
        // NullPointerException.
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(configId);

        for (AdConfigData config : adConfigDataList) {
            AdLifecycleBase adLifecycle = adViewMap.get(config.partnerPosId);
            if (adLifecycle != null) {
                adLifecycle.destroy();
                // Dropping the entry after destroy makes the next load for this partnerPosId build
                // a fresh wrapper.
                adViewMap.remove(config.partnerPosId);
            }
        }
    }

    @Override
    public void pauseAd(String configId) {
        AdLogger.logDebug("VivoAdManager", configId + "");
        // Same precondition as destroyAd; only wrappers still in the cache are paused.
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
        AdLogger.logDebug("VivoAdManager", configId + "");
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(configId);

        for (AdConfigData config : adConfigDataList) {
            AdLifecycleBase adLifecycle = adViewMap.get(config.partnerPosId);
            if (adLifecycle != null) {
                adLifecycle.onResume();
            }
        }
    }

    /**
     * Probes for the SDK manager class by name. Absence is reported by ClassNotFoundException,
     * which leaves the result false.
     */
    private boolean checkVivoSdkSupported() {
        boolean bCheck = false;
        try {
            Class.forName("com.vivo.mobilead.manager.VivoAdManager");
            bCheck = true;
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
        }
        return bCheck;
    }
}
