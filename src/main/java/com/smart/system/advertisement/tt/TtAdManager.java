/*
 * Loads banner and feed ads through JJAdSDk when that SDK class can be found at runtime. The SDK
 * is initialized lazily on the first load, using the config's appId. Each load reuses or creates a
 * TtBannerAd or TtFeedAd stored in adViews under the config's partnerPosId. destroyAd, pauseAd and
 * resumeAd later reach those objects by resolving an ad id through AdConfigStore. If the SDK is
 * missing, or a banner config fails isBannerAd, an ERROR_CONFIG response is reported and the
 * listener is notified of failure. Interstitial, splash and reward requests fail at once.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.jjadsdk.JJADConfig;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.JJAdManager.AdResultListener;
import com.smart.system.advertisement.JJAdManager.AdStateListener;
import com.smart.system.advertisement.JJAdManager.AdStatusListener;
import com.smart.system.advertisement.JJAdManager.LoadSplashListener;
import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TtAdManager extends BaseAdManager
{

	/**
	 * Becomes true after the first JJAdSDk.init call, so later initSdk calls skip initialization.
	 */
	private boolean sdkInitialized = false;

	private static final String TAG = "JJOwneAdManager";
	private static volatile TtAdManager mInstance = null;

	/**
	 * Computed once at construction. When false, initSdk does nothing and both load paths report
	 * ERROR_CONFIG.
	 */
	private boolean ttSdkSupported;
	private Map<String, AdLifecycleBase> adViews;

	private TtAdManager()
	{
		adViews = new WeakHashMap<>();
		ttSdkSupported = checkSdkPresent();
		AdLogger.logDebug(TAG, "mIsSupportTTSdk = " + ttSdkSupported);
	}

	public static TtAdManager getInstance()
	{
		if (mInstance == null)
		{
			synchronized (TtAdManager.class)
			{
				if (mInstance == null)
				{
					mInstance = new TtAdManager();
				}
			}
		}
		return mInstance;
	}

	public static TtAdManager peekInstance()
	{
		return mInstance;
	}

	/**
	 * Only the first call made while the SDK is present actually initializes it. Example: if loads
	 * arrive with appId A and then appId B, the SDK stays initialized with A.
	 */
	@Override
	public void initSdk(Context context, AdConfigData adConfigData)
	{
		if (ttSdkSupported)
		{
			if (!sdkInitialized)
			{
				// The show-when-locked flag is read from the global JJAdManager at init time.
				// Because init runs once, later changes to that flag are not applied.
				JJAdSDk.init(new JJADConfig.Builder()
						.setAppId(adConfigData.appId)
						.setShowWhenLocked(JJAdManager.getInstance().mShowPageWhenScreenLock)
						.build());

				sdkInitialized = true;

				AdLogger.logDebug(TAG, "initSdkIfNeed ");
			}

			AdLogger.logDebug(TAG, "initSdkIfNeed " + sdkInitialized);
		}
	}

	@Override
	public void loadBannerAd(final Context context, final String unitId, AdConfigData adConfigData,
			final AdStateListener listener, AdPosition adPosition)
	{

		AdLogger.logDebug(TAG, "getBannerAdView -> TT");
		// Banners need an Activity. Any other Context fails here, before the SDK is initialized
		// and without reporting a statistic.
		if (!(context instanceof Activity))
		{
			notifyBannerError(listener, "", adConfigData);
			return;
		}

		// Initialization happens before the request is built, so the SDK is ready when TtBannerAd
		// calls into it.
		initSdk(context, adConfigData);

		final Activity activity = (Activity) context;
		// Both conditions must hold: the SDK class is present, and the base class recognizes the
		// config as a banner.
		if (ttSdkSupported && isBannerAd(adConfigData))
		{
			loadBannerTt(activity, adConfigData, unitId, listener, adPosition, false);
		}
		else
		{
			AdStatistics.reportAdResponseCode(context, adConfigData, unitId, false, 0, "ERROR_CONFIG", 0L);
			notifyBannerError(listener, "", adConfigData);
		}
	}

	/**
	 * Reuses the TtBannerAd already stored for this partnerPosId. If the slot is empty or holds
	 * another type, such as a TtFeedAd, a new banner is created and replaces it in adViews.
	 */
	private void loadBannerTt(final Activity activity, AdConfigData adConfigData, final String unitId, final AdStateListener listener, AdPosition adPosition, boolean fromCache)
	{
		TtBannerAd ttAdBanner;
		AdLifecycleBase adLifecycleBase = adViews.get(adConfigData.partnerPosId);
		if (adLifecycleBase instanceof TtBannerAd)
		{
			ttAdBanner = (TtBannerAd) adLifecycleBase;
		}
		else
		{
			ttAdBanner = new TtBannerAd();
			adViews.put(adConfigData.partnerPosId, ttAdBanner);
		}

		// Requests a single ad (adNum 1) with fromCache false, whatever fromCache value this
		// method received.
		ttAdBanner.loadBannerAd(activity, unitId, 1, adConfigData, false, listener, adPosition);
	}

	@Override
	public void loadFeedAd(Context context, final String unitId, AdConfigData adConfigData, final int adNum,
			final boolean isDirectDownload, final AdResultListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug(TAG, "getFeedAdView ->");
		// Unlike the banner path, feed loads accept any Context and initialize the SDK without an
		// Activity check.
		initSdk(context, adConfigData);

		// Only SDK presence is checked here; there is no ad-style test like isBannerAd on this
		// path.
		if (ttSdkSupported)
		{
			AdLogger.logDebug(TAG, "EXPRESS ->");
			loadFeedTt(context, adConfigData, unitId, adConfigData.partnerPosId, adNum, isDirectDownload, listener, adPosition);
		}
		else
		{
			AdStatistics.reportAdResponseCode(context, adConfigData, unitId, false, 0, "ERROR_CONFIG", 0L);
			notifyFeedError(listener, "", adConfigData);
		}
	}

	/**
	 * Follows the same reuse rule as loadBannerTt, keyed by partnerPosId. A stored banner for the
	 * same id is replaced by a new TtFeedAd.
	 */
	private void loadFeedTt(Context context, AdConfigData adConfigData, final String unitId, final String sid, final int adNum,
			final boolean isDirectDownload, final AdResultListener listener, AdPosition adPosition)
	{
		AdLifecycleBase adLifecycleBase = adViews.get(adConfigData.partnerPosId);
		TtFeedAd ttAdExpress;
		if (adLifecycleBase instanceof TtFeedAd)
		{
			ttAdExpress = (TtFeedAd) adLifecycleBase;
		}
		else
		{
			ttAdExpress = new TtFeedAd();
			adViews.put(adConfigData.partnerPosId, ttAdExpress);
		}
		ttAdExpress.loadFeedAd(context, unitId, adNum, adConfigData, isDirectDownload, listener, adPosition);
	}

	@Override
	public void loadInterstitialAd(Context context, final String unitId, AdConfigData adConfigData,
			final AdStateListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug(TAG, "getInterstitialAdView -> TT");
		// Interstitials are not loaded; failure is reported synchronously with an empty message.
		notifyInterstitialError(listener, "", adConfigData);

	}

	@Override
	public void loadSplashAd(final Activity activity, final String unitId, final ViewGroup splashViewContainer,
			AdConfigData adConfigData, final LoadSplashListener listener, boolean forceOrientationVertical,
			final AdPosition adPosition)
	{
		notifySplashError(activity, listener, "");
	}

	@Override
	public void loadRewardAd(Context context, String unitId, AdConfigData adConfigData, AdStatusListener listener, boolean isSoftwareReward)
	{
		AdLogger.logDebug(TAG, "showRewardAd -> TT");
		notifyRewardError(listener, "", adConfigData);
	}

	@Override
	public void destroyAd(String adId)
	{
		//这里取的appAdId只是为了取得map中的AdLifecycleBase对象
		AdLogger.logDebug(TAG, adId + "");
		String appAdId;
		// The list must exist for adId, because the loop dereferences it directly. Each config's
		// partnerPosId selects the object to destroy, which is then removed from adViews.
		List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
		for (AdConfigData adConfig : configList)
		{
			appAdId = adConfig.partnerPosId;
			AdLifecycleBase adBase = adViews.get(appAdId);
			if (adBase != null)
			{
				adBase.destroy();
				adViews.remove(appAdId);
			}
		}
	}

	@Override
	public void pauseAd(String adId)
	{
		//这里取的appAdId只是为了取得map中的AdLifecycleBase对象
		AdLogger.logDebug(TAG, adId + "");
		String appAdId;
		List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
		// Forwards onPause and leaves the entry in place so that resumeAd can reach it.
		for (AdConfigData adConfig : configList)
		{
			appAdId = adConfig.partnerPosId;
			AdLifecycleBase adBase = adViews.get(appAdId);
			if (adBase != null)
			{
				adBase.onPause();
			}
		}
	}

	@Override
	public void resumeAd(String adId)
	{
		//这里取的appAdId只是为了取得map中的AdLifecycleBase对象
		AdLogger.logDebug(TAG, adId + "");
		String appAdId;
		List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
		for (AdConfigData adConfig : configList)
		{
			appAdId = adConfig.partnerPosId;
			AdLifecycleBase adBase = adViews.get(appAdId);
			if (adBase != null)
			{
				adBase.onResume();
			}
		}
	}

	/**
	 * Class.forName loads and initializes the SDK entry class. A ClassNotFoundException means the
	 * SDK is not bundled, so the method prints the trace and returns false.
	 */
	private boolean checkSdkPresent()
	{
		boolean isPresent = true;
		try
		{
			Class.forName("com.smart.jjadsdk.JJAdSDk");
		} catch (ClassNotFoundException e)
		{
			isPresent = false;
			e.printStackTrace();
		}
		return isPresent;
	}
}
