/*
 * A do-nothing ad manager: every ad type fails immediately through the base class notify helpers,
 * and the SDK support flag is always false. The feed path also records a failed response
 * statistic, and prepare only logs the config it is given. Lifecycle calls resolve an ad id to
 * configs in AdConfigStore and forward destroy, pause or resume to any AdLifecycleBase held in
 * adViews under each config's partnerPosId. Entries are only read and removed here, never added.
 */
package com.smart.system.advertisement.noop;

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
import com.smart.system.advertisement.stats.AdStatistics;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NoopAdManager extends BaseAdManager
{

	/**
	 * Set once in the constructor from checkSdkSupported, which always returns false.
	 */
	private boolean supported;
	/**
	 * Weakly keyed by partnerPosId, so entries can vanish when their key string is no longer
	 * strongly referenced.
	 */
	private Map<String, AdLifecycleBase> adViews = new WeakHashMap<>();
	private static volatile NoopAdManager instance = null;

	/**
	 * Protected rather than private, so subclasses can be constructed. getInstance still only ever
	 * builds a plain NoopAdManager.
	 */
	protected NoopAdManager()
	{
		supported = checkSdkSupported();
		AdLogger.logDebug("", "" + supported);
	}

	/**
	 * Double-checked locking on the volatile field: the inner check prevents two threads from both
	 * creating an instance.
	 */
	public static NoopAdManager getInstance()
	{
		if (instance == null)
		{
			synchronized (NoopAdManager.class)
			{
				if (instance == null)
				{
					instance = new NoopAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null if getInstance has not yet run, and never creates an instance.
	 */
	public static NoopAdManager peekInstance()
	{
		return instance;
	}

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
		AdLogger.logDebug("", "");
		notifyBannerError(listener, "", adConfigData);

	}

	@Override
	public void loadFeedAd(Context context, final String unitId, AdConfigData adConfigData,
			final int adNum, final boolean direct, final AdResultListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug("", "");
		notifyFeedError(listener, "", adConfigData);
		// The statistic is recorded after the listener has been told of the failure: success
		// false, code 0, an empty message and 0L as the last value. Only the feed path reports
		// this.
		AdStatistics.reportAdResponseCode(context, adConfigData, unitId, false, 0, "", 0L);

	}

	@Override
	public void loadInterstitialAd(Context context, final String unitId, AdConfigData adConfigData,
			final AdStateListener listener, AdPosition adPosition)
	{
		AdLogger.logDebug("", "");
		notifyInterstitialError(listener, "", adConfigData);
		
	}

	@Override
	public void loadSplashAd(final Activity activity, final String unitId, final ViewGroup splashViewContainer,
			AdConfigData adConfigData, final LoadSplashListener listener, boolean disableNativeDispatch,
			AdPosition adPosition)
	{

		notifySplashError(activity, listener, "");
	}


	/**
	 * Only logs. Concatenating with an empty string turns a null config into the text "null"
	 * instead of throwing.
	 */
	@Override
	public void prepare(Context activity, AdConfigData adConfigData)
	{
		AdLogger.logDebug("", "" + adConfigData);

	}

	@Override
	public void loadRewardAd(Context context, final String unitId, AdConfigData adConfigData, final AdStatusListener listener, boolean isSoftwareReward)
	{
		AdLogger.logDebug("", "");
		notifyRewardError(listener, "", adConfigData);

	}

	@Override
	public void destroyAd(String adId)
	{
		AdLogger.logDebug("", adId + "");
		String appAdId = null;
		// The list must exist for adId, because the loop dereferences it directly and a missing
		// entry throws NullPointerException.
		List<AdConfigData> configList = AdConfigStore.getConfigMap().get(adId);
		for (AdConfigData adConfig : configList)
		{
			appAdId = adConfig.partnerPosId;
			AdLifecycleBase adBase = adViews.get(appAdId);
			if (adBase != null)
			{
				adBase.destroy();
				// Removing the entry after destroy keeps pauseAd and resumeAd from reaching a
				// destroyed object.
				adViews.remove(appAdId);
			}
		}
	}

	@Override
	public void pauseAd(String adId)
	{
		//这里取的appAdId只是为了取得map中的AdLifecycleBase对象
		AdLogger.logDebug("", adId + "");
		String appAdId = null;
		// pauseAd forwards only onPause and leaves the entry in the map so that resumeAd can find
		// it later.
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
		AdLogger.logDebug("", adId + "");
		String appAdId = null;
		// Same resolution as pauseAd: each config's partnerPosId is the key into adViews.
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
