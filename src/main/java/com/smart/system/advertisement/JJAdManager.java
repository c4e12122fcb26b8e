/*
 * Singleton entry point of an advertising SDK: `init` stores the app id and oaid, points
 * `HostConfig` at domains from string resources, registers screen receivers and starts config
 * loading. Each ad request method returns early until `init` has run, then reloads config and
 * looks up the `AdConfigData` list for the ad tag. It reads the first entry's platform type and
 * builds the matching task or request object, on which it calls `run()`. Most request methods also
 * clear the per-day display records when the date has changed. The lifecycle methods forward
 * pause, resume, destroy and focus events to the ad managers for each listed ad id.
 */
package com.smart.system.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigLoader;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.group.AdListener;
import com.smart.system.advertisement.group.DrawGroupRequest;
import com.smart.system.advertisement.group.UnifiedGroupRequest;
import com.smart.system.advertisement.group.GroupAdTask;
import com.smart.system.advertisement.group.GroupFeedAdTask;
import com.smart.system.advertisement.group.GroupInterAdTask;
import com.smart.system.advertisement.group.GroupRewardAdTask;
import com.smart.system.advertisement.group.GroupSplashAdTask;
import com.smart.system.advertisement.group.LifecycleManager;
import com.smart.system.advertisement.group.NormalGroupRequest;
import com.smart.system.advertisement.group.RewardAdTask;
import com.smart.system.advertisement.group.SingleAdTask;
import com.smart.system.advertisement.group.SplashAdTask;
import com.smart.system.advertisement.group.BannerAdLoader;
import com.smart.system.advertisement.network.AppIdProvider;
import com.smart.system.advertisement.common.app.ReceiverManager;
import com.smart.system.advertisement.common.host.HostConfig;
import com.smart.system.advertisement.common.screen.ScreenReceiverManager;
import com.smart.system.advertisement.common.prefs.AdCachePreferences;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.smart.system.advertisement.common.receiver.ScreenStatusReceiver;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.base.AdManagerFactory;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.report.cache.AdCacheManager;

import java.util.List;
import java.util.TimeZone;

/**
 * Process-wide state lives in this one instance, reached through `getInstance`, and is shared by
 * every caller in the process.
 */
public class JJAdManager {
    private static final String TAG = "JJAdManager";
    /**
     * The static instance only keeps the application context (see `init`), not an `Activity`, so
     * the lint warning about a static field holding a context is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile JJAdManager sInstance;
    /**
     * Filled from `AppIdProvider` in `init`, passed to `AdCacheManager`, and reset to an empty
     * string by `deinit`.
     */
    public String mAppId = "";
    /**
     * Copied from the `showWhenLock` argument of `init`; this class only writes it.
     */
    public boolean mShowPageWhenScreenLock = false;
    /**
     * Changed only through `setDebugModel`, which ignores calls made before `init`.
     */
    public boolean mIsDebug = false;
    private boolean mSupportMultiProcess = false;
    private Context mContext;
    /**
     * Gate checked by nearly every public method. `init` sets it before doing any setup, so a
     * second `init` returns at once, while `deinit` clears it and allows a fresh `init`.
     */
    private boolean mIsInit = false;
    /**
     * Created by `registerDevStatusReceiver` and set back to null once unregistered, so a repeated
     * `unregisterReceiver` does not unregister the same object twice.
     */
    private ScreenStatusReceiver mDecStatusReceiver;
    /**
     * Empty unless supplied through the four- or five-argument `init` or through `setmOaid`.
     */
    private String mOaid = "";

    private JJAdManager(){}

    /**
     * Double-checked locking: the outer null check avoids taking the lock once the instance
     * exists, and `volatile` makes sure other threads see a fully constructed object.
     */
    public static JJAdManager getInstance() {
        if (sInstance == null) {
            synchronized (JJAdManager.class) {
                if (sInstance == null) {
                    sInstance = new JJAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * SDK初始化
     *
     * @param context        应用上下文
     * @param showWhenLock   在锁屏界面展示广告
     */
    public void init(Context context, boolean showWhenLock) {
        // Shorthand for multi-process off, an empty oaid and a config reload.
        init(context, showWhenLock, false);
    }

    public void init(Context context, boolean showWhenLock, boolean supportMultiProcess) {
        init(context, showWhenLock, supportMultiProcess, "", true);
    }

    public void init(Context context, boolean showWhenLock, boolean supportMultiProcess, String oaid) {
        init(context, showWhenLock, supportMultiProcess, oaid, true);
    }

    /**
     * SDK初始化
     *
     * @param context         应用上下文
     * @param showWhenLock    在锁屏界面展示广告
     * @param reloadConfig    是否重新拉取融合配置
     */
    public void init(Context context, boolean showWhenLock, boolean supportMultiProcess, String oaid, boolean reloadConfig) {
        // The log directory is set before the `mIsInit` check, so it runs on every call, including
        // repeats that return without doing anything.
        AdLogger.setLogDirectory("Smart_Advertisement_Sdk");
        AdLogger.logDebug(TAG, "init showWhenLock: " + showWhenLock);
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        mSupportMultiProcess = supportMultiProcess;
        mOaid = oaid;

        // Both hosts are written to static `HostConfig` fields before config loading starts below.
        HostConfig.domain = context.getString(R.string.smart_ads_host_domain);
        HostConfig.testDomain = context.getString(R.string.smart_ads_host_domain_test);

        mAppId = AppIdProvider.getAppId(context);
        // Only the application context is kept, so the singleton never holds on to an `Activity`
        // passed by the caller.
        mContext = context.getApplicationContext();
        mShowPageWhenScreenLock = showWhenLock;
        // Receiver registration swallows its own exceptions, so a failure there does not stop
        // config loading below.
        registerReceiver(context);
        AdConfigLoader.getInstance().init();
        // The reload flag is set after the loader's `init` and before `loadConfig`, so that load
        // already sees the caller's choice.
        AdConfigLoader.getInstance().setReloadConfig(reloadConfig);
        AdConfigLoader.getInstance().loadConfig(context.getApplicationContext());
        // Cached preferences are loaded here; `initConfigData` reads stored config from the same
        // preferences instance.
        AdCachePreferences.getInstance(context.getApplicationContext()).load();

        // The cache manager receives the app id resolved a few lines above.
        AdCacheManager.getInstance(context).setAppId(mAppId);
    }

    /**
     * Seeds config from a JSON string only when no config is stored yet. The string is parsed
     * first and saved only if parsing does not throw. For example, with no stored config and
     * malformed JSON, the exception is logged, nothing is saved, and the next call tries again.
     * This method does not check `mIsInit`.
     */
    public void initConfigData(Context context,String configJsonStr) {
        if (TextUtils.isEmpty(AdCachePreferences.getInstance(context.getApplicationContext()).getConfigData())) {
            try {
                AdConfigStore.parse(configJsonStr);
                AdCachePreferences.getInstance(context.getApplicationContext()).setConfigData(configJsonStr);
            }catch (Exception e){
                AdLogger.logDebug(TAG,"initConfigData --exception="+e.getMessage());
            }
        }
    }

    /**
     * Clears the init flag and app id and unregisters the screen receivers. Unlike `onAppDestroy`,
     * it does not release `AdManagerFactory`, and it keeps the stored application context.
     */
    public void deinit(Context context) {
        AdLogger.logDebug(TAG, "deinit -->");
        mIsInit = false;
        mAppId = "";
        unregisterReceiver(context);
    }

    /**
     * @param debug 是否debug模式
     */
    @Deprecated
    public void setDebugModel(boolean debug) {
        // Calls made before `init` are logged and ignored, so the debug flag cannot be set ahead
        // of initialization.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        mIsDebug = debug;
    }

    public boolean supportMultiProcess() {
        return mSupportMultiProcess;
    }

    public String getmOaid() {
        return mOaid;
    }

    public void setmOaid(String mOaid) {
        this.mOaid = mOaid;
    }

    /**
     * The three registrations share one try block: if an earlier one throws, the later ones are
     * skipped and the error is only logged. `ReceiverManager` receives the caller's context as
     * given, while the other two use the application context.
     */
    private void registerReceiver(Context context) {
        try {
            ScreenReceiverManager.getInstance().register(context.getApplicationContext());
            // 注册亮屏/灭屏广播
            registerDevStatusReceiver(context.getApplicationContext());
            ReceiverManager.getInstance(context).register(context);
        } catch (Exception e) {
            AdLogger.logError(TAG, "register receiver error:" + e);
        }
    }

    /**
     * A receiver for screen on/off broadcasts, registered at runtime on the application context;
     * `unregisterReceiver` removes it from the same context.
     */
    private void registerDevStatusReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mDecStatusReceiver = new ScreenStatusReceiver();
        context.registerReceiver(mDecStatusReceiver, intentFilter);
    }

    /**
     * A null context returns without touching anything. Otherwise the screen on/off receiver is
     * removed only if one is held, and `ScreenReceiverManager` is unregistered either way.
     */
    private void unregisterReceiver(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (mDecStatusReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mDecStatusReceiver);
                mDecStatusReceiver = null;
            }
            ScreenReceiverManager.getInstance().unregister(context.getApplicationContext());
        } catch (Exception e) {
            AdLogger.logError(TAG, "unregister receiver error:" + e);
        }
    }

    /**
     * 展示激励视频广告
     *
     * @param adTag              广告位ID
     * @param loadRewardListener 结果回调
     */
    public void showRewardAd(Context activity, String tag, String adTag, LoadRewardListener loadRewardListener) {
        // Shows a rewarded ad right away: the final `true` passed to the task distinguishes this
        // from `loadRewardAd`, which passes `false`.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLogger.logDebug(TAG, "showRewardAd -> id = " + adTag);
        AdConfigLoader.getInstance().loadConfig(activity);
        // Resets the daily display records before choosing a task, so the new request counts
        // against today's records.
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        // Defaults to type 4 when the tag has no config or an empty list. Only the first entry
        // decides: for a list whose first entry has type 1, `RewardAdTask` runs; an unknown tag
        // goes to `GroupRewardAdTask`.
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 4) {
            new GroupRewardAdTask(activity, tag, adTag, loadRewardListener, true).run();
        } else {
            new RewardAdTask(activity, tag, adTag, loadRewardListener, true).run();
        }
    }

    /**
     * 加载激励视频广告
     *
     * @param adTag              广告位ID
     * @param loadRewardListener 结果回调
     */
    public void loadRewardAd(Context activity, String unionTag, String adTag, LoadRewardListener loadRewardListener) {
        // Same dispatch as `showRewardAd`, but both task classes get `false` as their last
        // argument.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLogger.logDebug(TAG, "showRewardAd -> id = " + adTag);
        AdConfigLoader.getInstance().loadConfig(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 4) {
            new GroupRewardAdTask(activity, unionTag, adTag, loadRewardListener, false).run();
        } else {
            new RewardAdTask(activity, unionTag, adTag, loadRewardListener, false).run();
        }
    }

    /**
     * 获取融合开屏广告
     *
     * @param activity           上下文Activity
     * @param viewGroup          开屏广告的容器
     * @param adTag              广告位ID
     * @param loadSplashListener 回调接口
     */
    public void showSplashAd(Activity activity, String tag, ViewGroup viewGroup, String adTag, LoadSplashListener loadSplashListener) {
        // Defaults `isSideDisplay` to true.
        showSplashAd(activity, tag, viewGroup, adTag, loadSplashListener, true);
    }

    public void showSplashAd(Activity activity, String tag, ViewGroup viewGroup, String adTag, LoadSplashListener loadSplashListener,
                             boolean isSideDisplay) {
        // A 0×0 `AdPosition` is the default size used by every overload here that omits one.
        showSplashAd(activity, tag, viewGroup, adTag, loadSplashListener, isSideDisplay,
                new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    /**
     * 获取融合开屏广告
     *
     * @param activity           上下文Activity
     * @param viewGroup          开屏广告的容器
     * @param adTag              广告位ID
     * @param loadSplashListener 回调接口
     * @param adPosition         广告位大小
     */
    public void showSplashAd(Activity activity, String tag, ViewGroup viewGroup, String adTag,
                             LoadSplashListener loadSplashListener, boolean isSideDisplay, AdPosition adPosition) {
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLogger.logDebug(TAG, "showSplashAd -> id = " + adTag);
        AdConfigLoader.getInstance().loadConfig(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        // Type 4, including an unknown tag, builds the group splash task; any other type builds
        // the single `SplashAdTask` with the same arguments.
        if (adPlatType == 4) {
            new GroupSplashAdTask(activity, tag, viewGroup, adTag, loadSplashListener, isSideDisplay, adPosition).run();
        } else {
            new SplashAdTask(activity, tag, viewGroup, adTag, loadSplashListener, isSideDisplay, adPosition).run();
        }
    }

    /**
     * 展示开屏广告小眼睛
     *
     * @param activity           上下文Activity
     * @param adTag              广告位ID
     */
    public void showSplashEyeView(Activity activity, String adTag) {
        // Unlike the request methods, this does not clear the daily display records. It calls
        // `prepare` on the manager of every config entry for the tag, not just the first, using
        // `getManager` with the activity rather than `obtainManager`.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "showSplashEyeView -> id = " + adTag);
        AdConfigLoader.getInstance().loadConfig(activity);
        List<AdConfigData> adConfigs = AdConfigStore.getConfigMap().get(adTag);
        // An unknown tag yields a null list, and then nothing is prepared.
        if (adConfigs != null) {
            for (AdConfigData adConfigData : adConfigs) {
                BaseAdManager adManager = AdManagerFactory.getInstance().getManager(activity, adConfigData);// 获取广告管理器
                if (adManager == null) {
                    continue;
                }

                adManager.prepare(activity, adConfigData);
            }
        }
    }

    /**
     * 预加载feed广告
     *
     * @param tag                     调用模块Tag
     * @param adTag                   广告位ID
     * @param adResultListener        广告回调
     */
    public void preLoadFeedAd(Context context, String tag, String adTag, int requestNum, PreLoadAdEventListener adResultListener, AdPosition adPosition) {
        // Feed preloading maps types differently from `getFeedAdView`. Type 2 preloads through
        // `UnifiedGroupRequest`, type 3 reports `preLoadedAd(false)` at once without any request,
        // and every other type, including the default 4, goes to `GroupAdTask`. The trailing
        // `true` on both requests marks them as preloads.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "preLoadFeedAd id =" + adTag);
        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 2) {
            new UnifiedGroupRequest(context, tag, adTag, requestNum, false, adResultListener, adPosition, true).run();
        } else if (adPlatType == 3) {
            if (adResultListener != null) {
                adResultListener.preLoadedAd(false);
            }
        } else {
            new GroupAdTask(context, tag, adTag, requestNum, false, adResultListener, adPosition, true).run();
        }
    }


    /**
     * 获取feed广告
     *
     * @param tag                   调用模块Tag
     * @param adTag                 广告位ID
     */
    public void getFeedAdView(Context context, String tag, String adTag, int requestNum, ADUnifiedListener adUnifiedListener) {
        // Defaults to the light theme.
        getFeedAdView(context, tag, adTag, requestNum, false, adUnifiedListener);
    }

    /**
     * 获取feed广告
     *
     * @param tag                   调用模块Tag
     * @param adTag                 广告位ID
     * @param isBlackTheme          是否是黑色主题
     */
    public void getFeedAdView(Context context, String tag, String adTag, int requestNum, boolean isBlackTheme, ADUnifiedListener adUnifiedListener) {
        getFeedAdView(context, tag, adTag, requestNum, isBlackTheme, adUnifiedListener, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    /**
     * 获取feed广告
     *
     * @param tag                   调用模块Tag
     * @param adTag                 广告位ID
     * @param isBlackTheme          是否是黑色主题
     */
    public void getFeedAdView(Context context, String tag, String adTag, int requestNum, boolean isBlackTheme, ADUnifiedListener adUnifiedListener, AdPosition adPosition) {
        // Dispatch by the first config's type: 2 uses `GroupFeedAdTask`, 3 uses
        // `UnifiedGroupRequest`, and anything else, including an unknown tag, uses `GroupAdTask`.
        // The listener receives the resulting views.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, String.format("getFeedAdView id = %s，blackTheme = %b", adTag, isBlackTheme));
        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 2) {
            new GroupFeedAdTask(context, tag, adTag, requestNum, isBlackTheme, adUnifiedListener, adPosition).run();
        } else if (adPlatType == 3) {
            new UnifiedGroupRequest(context, tag, adTag, requestNum, isBlackTheme, adUnifiedListener, adPosition).run();
        } else {
            new GroupAdTask(context, tag, adTag, requestNum, isBlackTheme, adUnifiedListener, adPosition).run();
        }
    }

    /**
     * 预加载插屏广告
     */
    public void preLoadInterstitalAdView(Context context, String tag, String adTag, PreLoadAdEventListener adResultListener, AdPosition adPosition) {
        // Interstitial preloading only runs for types other than 2 and 3. Those two report
        // `preLoadedAd(false)` synchronously, and a null listener makes them silent no-ops. All
        // other types run `SingleAdTask` with the preload flag.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "getBannerAdView id = " + adTag);
        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 2) {
            if (adResultListener != null) {
                adResultListener.preLoadedAd(false);
            }
        } else if (adPlatType == 3) {
            if (adResultListener != null) {
                adResultListener.preLoadedAd(false);
            }
        } else {
            new SingleAdTask(context, tag, adTag, adResultListener, adPosition, true).run();
        }
    }

    public void getInterstitialAd(Context context, String tag, String adTag, AdEventListener adEventListener) {
        getInterstitialAd(context, tag, adTag, adEventListener, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    public void getInterstitialAd(Context context, String tag, String adTag, AdEventListener adEventListener, AdPosition adPosition) {
        // Type 3 uses the group interstitial task; every other type, including the default 4 for
        // an unknown tag, uses `SingleAdTask` without the preload flag.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "getInterstitialAd id = " + adTag);
        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 3) {
            new GroupInterAdTask(context, tag, adTag, adEventListener, adPosition).run();
        } else {
            new SingleAdTask(context, tag, adTag, adEventListener, adPosition).run();
        }
    }

    /**
     * 预加载banner广告
     *
     * @param tag         调用模块Tag
     * @param adTag       广告位ID
     */
    public void preLoadBannerAdView(Context context, String tag, String adTag, PreLoadAdEventListener adResultListener, AdPosition adPosition) {
        // Banner preloading uses `NormalGroupRequest` for type 2 and for every type other than 3.
        // Type 3 gets an immediate `preLoadedAd(false)`.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "getBannerAdView id = " + adTag);

        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 2) {
            new NormalGroupRequest(context, tag, adTag, adResultListener, adPosition, true).run();
        } else if (adPlatType == 3) {
            if (adResultListener != null) {
                adResultListener.preLoadedAd(false);
            }
        } else {
            new NormalGroupRequest(context, tag, adTag, adResultListener, adPosition, true).run();
        }
    }

    public void getBannerAdView(Context context, String tag, String adTag, AdEventListener adEventListener) {
        getBannerAdView(context, tag, adTag, adEventListener, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    /**
     * 获取banner广告
     *
     * @param tag         调用模块Tag
     * @param adTag       广告位ID
     */
    public void getBannerAdView(Context context, String tag, String adTag, AdEventListener adEventListener, AdPosition adPosition) {
        // Type 3 loads through `BannerAdLoader`; type 2 and all other types, including the
        // default, use `NormalGroupRequest` without the preload flag.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "getBannerAdView id = " + adTag);

        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        if (adPlatType == 2) {
            new NormalGroupRequest(context, tag, adTag, adEventListener, adPosition).run();
        } else if (adPlatType == 3) {
            new BannerAdLoader(context, tag, adTag, adEventListener, adPosition).run();
        } else {
            new NormalGroupRequest(context, tag, adTag, adEventListener, adPosition).run();
        }
    }

    /**
     * 预加载draw广告
     *
     * @param tag                   调用模块Tag
     * @param adTag                 广告位ID
     */
    public void preLoadDrawAd(Context context, String tag, String adTag, int requestNum, DrawAdEventListener adUnifiedListener, AdPosition adPosition) {
        // The final `true` marks a preload; `getDrawAdView` builds the same `DrawGroupRequest`
        // with `false`.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLogger.logDebug(TAG, "preLoadFeedAd id =" + adTag);
        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        new DrawGroupRequest(context, tag, adTag, requestNum, adUnifiedListener, adPosition, true).run();
    }


    /**
     * 获取draw广告
     *
     * @param tag                   调用模块Tag
     * @param adTag                 广告位ID
     */
    public void getDrawAdView(Context context, String tag, String adTag, int requestNum, DrawAdEventListener adUnifiedListener, AdPosition adPosition) {
        // Same steps as `preLoadDrawAd` without the debug log, and with the preload flag off.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdConfigLoader.getInstance().loadConfig(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        int adPlatType = 4;
        List<AdConfigData> adConfigDataList = AdConfigStore.getConfigMap().get(adTag);
        if (null != adConfigDataList && adConfigDataList.size() > 0) {
            AdConfigData adConfigData = adConfigDataList.get(0);
            adPlatType = adConfigData.getAdPlatType();
        }

        new DrawGroupRequest(context, tag, adTag, requestNum, adUnifiedListener, adPosition, false).run();
    }

    /**
     * The lifecycle state is set to `DESTROY` first, then every manager for every config of each
     * listed id gets `destroyAd`. Configs whose manager `obtainManager` does not return are
     * skipped. With a null list, the state is still set and the cache is still flushed.
     */
    public void onDestroy(List<String> adIds) {
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        LifecycleManager.getInstance().setState(LifecycleManager.ActivityState.DESTROY);
        if (adIds != null) {
            for (String adId : adIds) {
                AdLogger.logDebug(TAG, "onDestroy adId= " + adId);
                List<AdConfigData> adConfigs = AdConfigStore.getConfigMap().get(adId);
                if (adConfigs != null) {
                    for (AdConfigData adConfigData : adConfigs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);// 获取广告管理器
                        if (null != adManager) {
                            adManager.destroyAd(adId);
                        }
                    }
                }
            }
        }
        // Flushes the report cache through the stored application context; it is skipped only if
        // `init` never stored one.
        if (mContext != null) {
            AdCacheManager.getInstance(mContext).flush();
        }
    }

    /**
     * Sets the `RESUME` state, then resumes each id on every manager that `obtainManager` returns
     * for its configs; unknown ids are skipped.
     */
    public void onResume(List<String> adIds) {
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        LifecycleManager.getInstance().setState(LifecycleManager.ActivityState.RESUME);
        if (adIds != null) {
            for (String adId : adIds) {
                AdLogger.logDebug(TAG, "onResume adId= " + adId);
                List<AdConfigData> adConfigs = AdConfigStore.getConfigMap().get(adId);
                if (adConfigs != null) {
                    for (AdConfigData adConfigData : adConfigs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);// 获取广告管理器
                        if (null != adManager) {
                            adManager.resumeAd(adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors `onResume` with the `PAUSE` state and `pauseAd`.
     */
    public void onPause(List<String> adIds) {
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        LifecycleManager.getInstance().setState(LifecycleManager.ActivityState.PAUSE);
        if (adIds != null) {
            for (String adId : adIds) {
                AdLogger.logDebug(TAG, "onPause adId= " + adId);
                List<AdConfigData> adConfigs = AdConfigStore.getConfigMap().get(adId);
                if (adConfigs != null) {
                    for (AdConfigData adConfigData : adConfigs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);// 获取广告管理器
                        if (null != adManager) {
                            adManager.pauseAd(adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 监听焦点
     */
    public void onWindowFocusChanged(boolean hasFocus, List<String> adIds) {
        // Unlike the other lifecycle methods, this leaves `LifecycleManager` unchanged. Focus
        // changes are forwarded only for configs whose `adType` is 1 and whose manager is
        // non-null.
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        if (adIds != null) {
            for (String adId : adIds) {
                AdLogger.logDebug(TAG, "onPause adId= " + adId);
                List<AdConfigData> adConfigs = AdConfigStore.getConfigMap().get(adId);
                if (adConfigs != null) {
                    for (AdConfigData adConfigData : adConfigs) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);// 获取广告管理器
                        if (adConfigData.adType == 1 && adManager != null) {
                            adManager.onWindowFocusChanged(hasFocus, adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters receivers through the stored application context and releases the manager
     * factory. It leaves `mIsInit` as is, so later calls still pass the init gate.
     */
    public void onAppDestroy() {
        if (!mIsInit) {
            AdLogger.logDebug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        unregisterReceiver(mContext);
        AdManagerFactory.getInstance().release();
    }

    /**
     * 当前时间与上次记录的时间不在同一天时，清空融合展示记录并更新记录时间
     */
    private void clearAdMixPreferenceIfAdExplosureDiff(Context context) {
        // Resets the daily display records on the first call of a new day. For example, with the
        // last record at 23:50 and the call at 00:10 the next day, both in the default time zone,
        // `isSameDay` is false, so the store is cleared and the last time moves to now. A second
        // call on the same day changes nothing.
        long now = System.currentTimeMillis();
        long last = AdCacheStore.getInstance(context.getApplicationContext()).getLastTime();
        if (!AdCacheStore.isSameDay(now, last, TimeZone.getDefault())) {
            AdCacheStore.getInstance(context.getApplicationContext()).clear();
            AdCacheStore.getInstance(context.getApplicationContext()).setLastTime(System.currentTimeMillis());
        }
    }

    /**
     * Treats a null, finishing or, on API 17 and up where `isDestroyed` exists, destroyed activity
     * as gone. When true, the log line also shows the activity, printed as "null" for a null one.
     */
    public static boolean isDestroy(Activity activity) {
        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            AdLogger.logDebug(TAG, "activity is isDestroy" + activity);
            return true;
        }
        return false;
    }

    /**
     * Callback set that reports views, view removal and the result together with the config, ad id
     * and caller tag.
     */
    public interface AdResultListener extends AdListener {
        void onAdViewRemoved(AdBaseView adView);

        void onAdListReady(List<AdBaseView> adViewList, AdConfigData adConfigData, String adTag, String tag);

        void onAdResult(boolean success, AdConfigData adConfigData, String adTag, String tag);
    }

    /**
     * Listener type passed to `DrawGroupRequest` by both draw methods.
     */
    public interface DrawAdEventListener extends AdListener {
        void onDrawAdFailed(AdConfigData adConfigData, String errorCode, String errorMsg);

        void onDrawAdResult(boolean success, AdConfigData adConfigData, String adTag, String tag);
    }

    /**
     * Listener type passed to all three feed task classes by `getFeedAdView`.
     */
    public interface ADUnifiedListener extends AdListener {
        void removeView(AdBaseView baseUnifiedAdView);

        void loadAdSuccess(List<AdBaseView> baseUnifiedAdViewList);
    }

    @Keep
    public interface AdEventListener extends AdListener {
        void onAdLoaded(AdBaseView adBaseView);

        void onError();

        void onADExposure();

        void onAdClick();

        void onADDismissed();

        void onAdClose();
    }

    /**
     * The preload methods call `preLoadedAd(false)` on this directly for platform types that have
     * no preload path.
     */
    public interface PreLoadAdEventListener extends AdListener{
        /**
         * 广告预加载是否成功
         * @param success
         */
        void preLoadedAd(boolean success);
    }

    /**
     * Passed unchanged to whichever splash task `showSplashAd` builds; the splash task also
     * obtains a close intent from it.
     */
    public interface LoadSplashListener {
        /**
         * 开屏加载完成
         */
        void onAdLoaded();

        /**
         * 广告关闭
         */
        void onAdClose();

        /**
         * 开屏广告超时
         */
        void onTimeout();

        /**
         * 整体超时
         */
        void onGlobalTimeout();

        /**
         * 开屏广告成功展示
         */
        void onADExposure();

        /**
         * 点击了广告
         */
        void onAdClick();

        /**
         * 开屏广告消失的时候
         */
        void onADDismissed();

        /**
         * 用户跳过了开屏广告的时候
         */
        void onAdSkip();

        /**
         * 开屏广告加载出错时的回调
         *
         * @param tag
         * @param errString
         */
        void onError(String tag, String errString);

        /**
         * 获得关闭开屏的intent
         */
        Intent getSplashCloseIntent();

        /**
         * Declared alongside the other callbacks; this class never calls it directly.
         */
        void onTTAdClick();

    }

    /**
     * Listener that reports a loaded view, failures with error code and message, status changes,
     * close and show.
     */
    public interface AdStateListener extends AdListener {
        void onAdViewLoaded(AdBaseView baseUnifiedAdView);

        void onAdFailed(AdConfigData adConfigData, String errorCode, String errorMsg);

        void onAdStatusChanged(boolean success, AdConfigData adConfigData, String adTag, String tag);

        void onAdClose();

        void onAdShow();
    }

    /**
     * Listener whose callbacks carry the `AdConfigData`, including a numeric error code on
     * failure.
     */
    public interface AdStatusListener {
        void onAdShow();

        void onAdLoaded(AdConfigData adConfigData);

        void onAdFailed(int errorCode, String errorMsg, AdConfigData adConfigData);

        void onRewarded();

        void onVideoComplete();

        void onAdClose();
    }

    /**
     * Passed to both reward task classes by `showRewardAd` and `loadRewardAd`. The download and
     * install callbacks receive an SDK type string.
     */
    public interface LoadRewardListener {
        void onLoaded();

        void onError(String error);

        void onShowed();

        void onVideoComplete();

        void onRewarded();

        void onClicked();

        void onClosed();

        void onDownloadStarted(String sdkType);//点击下载

        void onDownloadFinished(String name, String sdkType);

        void onInstalled(String name, String sdkType);
    }
}
