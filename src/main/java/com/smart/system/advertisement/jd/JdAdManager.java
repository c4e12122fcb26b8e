/*
 * Lazily creates one shared manager for this ad network. Every load request for banner, feed,
 * interstitial, splash and reward ads is answered at once with a failure through the base class
 * notify helpers, and no network request is made. The SDK support flag is fixed to false.
 * destroyAd, pauseAd and resumeAd resolve an ad id to its configuration list in AdConfigStore,
 * then forward the lifecycle call to any AdLifecycleBase stored in adViews under each config's
 * partnerPosId. This class only reads entries from adViews and removes them; it never puts any in.
 */
package com.smart.system.advertisement.jd;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager.AdResultListener;
import com.smart.system.advertisement.JJAdManager.AdStateListener;
import com.smart.system.advertisement.JJAdManager.AdStatusListener;
import com.smart.system.advertisement.JJAdManager.LoadSplashListener;
import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.debug.AdLogger;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 京东广告管理类
 */
public class JdAdManager extends BaseAdManager
{

	/**
	 * Field initializers run before the constructor body, so the constructor's log line already
	 * sees the computed flag.
	 */
	private boolean jdSdkSupported = checkSdkSupported();
	/**
	 * Keyed by partnerPosId. Because a WeakHashMap holds its keys weakly, an entry can disappear
	 * once nothing else strongly references the key string.
	 */
	private Map<String, AdLifecycleBase> adViews = new WeakHashMap<>();
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile JdAdManager instance = null;

	private JdAdManager()
	{
		AdLogger.logDebug("JDAdManager", "mIsSupportJDSdk = " + jdSdkSupported);
	}

	/**
	 * The first null check skips locking once the instance exists. The second check, inside the
	 * lock, stops two racing threads from each building an instance.
	 */
	public static JdAdManager getInstance()
	{
		if (instance == null)
		{
			synchronized (JdAdManager.class)
			{
				if (instance == null)
				{
					instance = new JdAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the instance or null and never creates one, so callers can act only when the manager
	 * already exists.
	 */
	public static JdAdManager peekInstance()
	{
		return instance;
	}

	/**
	 * Always returns false, so jdSdkSupported is false for the life of the singleton.
	 */
	private boolean checkSdkSupported()
	{
		return false;
	}

	@Override
	public void initSdk(Context context, AdConfigData adConfigData)
	{

	}

	@Override
	public void loadBannerAd(Context context, final String unitId, AdConfigData adConfigData,
			final AdStateListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug("JDAdManager", "getBannerAdView -> JD");
		// Failure is reported synchronously on the caller's thread with an empty message, so the
		// listener may fire before this method returns.
		notifyBannerError(listener, "", adConfigData);
	}

	@Override
	public void loadFeedAd(Context context, final String unitId, AdConfigData adConfigData,
			final int adNum, final boolean direct, final AdResultListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug("JDAdManager", "getFeedAdView -> JD");
		notifyFeedError(listener, "", adConfigData);
	}

	@Override
	public void loadInterstitialAd(Context context, final String unitId, AdConfigData adConfigData,
			final AdStateListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug("JDAdManager", "getInterstitialAdView -> JD");
		notifyInterstitialError(listener, "", adConfigData);
	}

	@Override
	public void loadSplashAd(final Activity activity, final String unitId, final ViewGroup splashViewContainer,
			AdConfigData adConfigData, final LoadSplashListener listener, boolean disableNativeDispatch, AdPosition adPosition)
	{

		// Splash failure is reported with the activity rather than the config, matching the splash
		// helper's signature.
		notifySplashError(activity, listener, "");
	}

	@Override
	public void loadRewardAd(Context context, final String unitId, AdConfigData adConfigData, final AdStatusListener listener, boolean isSoftwareReward)
	{
		AdLogger.logDebug("JDAdManager", "showRewardAd -> JD");
		notifyRewardError(listener, "", adConfigData);
	}

	@Override
	public void destroyAd(String adId)
	{
		AdLogger.logDebug("JDAdManager", adId + "");
		String appAdId = null;
		// Precondition: adId must have a registered list, because the for-each dereferences the
		// result directly and a null list would throw NullPointerException. Example: an id mapped
		// to configs with partnerPosIds p1 and p2 visits both of them.
		List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
		for (AdConfigData adConfig : configList)
		{
			appAdId = adConfig.partnerPosId;
			AdLifecycleBase adBase = adViews.get(appAdId);
			if (adBase != null)
			{
				adBase.destroy();
				// Removing after destroy stops a later pauseAd or resumeAd from reaching an object
				// that is already destroyed.
				adViews.remove(appAdId);
			}
		}
	}

	/**
	 * Same lookup as destroyAd, but the object stays in adViews, so a later resumeAd can still
	 * find it.
	 */
	@Override
	public void pauseAd(String adId)
	{
		//这里取的appAdId只是为了取得map中的AdLifecycleBase对象
		AdLogger.logDebug("JDAdManager", adId + "");
		String appAdId = null;
		List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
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
		AdLogger.logDebug("JDAdManager", adId + "");
		String appAdId = null;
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
}
