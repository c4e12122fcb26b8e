/*
 * Wraps one banner slot. It fails fast through the listener if the hosting Activity is already
 * destroyed. Otherwise it records a request statistic, builds a JJAdSlot from the config and the
 * position height, and asks the SDK's native loader for an express banner. destroy sets a flag and
 * forwards destroy to the SDK's native loader.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.smart.jjadsdk.JJAdNative;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.JJAdManager.AdStateListener;
import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;

public class TtBannerAd extends AdLifecycleBase
{
	private static final String tag = "";

	boolean destroyed = false;

	public TtBannerAd()
	{
	}

	public void loadBannerAd(final Context context, final String unitId, final int adNum, final AdConfigData adConfigData, final boolean fromCache, final AdStateListener listener, final AdPosition adPosition)
	{
		// adPosition is dereferenced here before any other check, so it must be non-null.
		AdLogger.logDebug(tag, "loadExpressListAd -> adPosition= " + adPosition.getWidth() + ", height= " + adPosition.getHeight());
		// Only Activity contexts are checked. A destroyed Activity gets failure code "0" and no
		// statistic or SDK request.
		if (context instanceof Activity && JJAdManager.isDestroy((Activity) context))
		{
			if (listener != null)
			{
				listener.onAdFailed(adConfigData, "0", "isDestory");
			}
			return;
		}

		// The request is counted, using the given constant 3, before the SDK call, so it is
		// recorded even if loading later fails.
		AdStatistics.reportAdRequestAdapter(context, adConfigData, unitId, 3);

		// The slot has width 0 and the height of adPosition. The sid and style come from the
		// config.
		JJAdSlot adSlot = new JJAdSlot.Builder()
				.setSlotSid(adConfigData.partnerPosId)
				.setAdStyle(adConfigData.adStyle)
				.setWidth(0)
				.setHeight(adPosition.getHeight())
				.build();

		JJAdSDk.getJJAdNative().loadJJExpressBannerAd(adSlot, context, new JJAdNative.JJExpressAdListener()
		{
		});


	}

	@Override
	public void destroy()
	{
		// Sets the flag first, then tells the object returned by getJJAdNative to destroy.
		destroyed = true;

		JJAdSDk.getJJAdNative().destroy();
	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}
}
