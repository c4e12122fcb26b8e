/*
 * Wraps one feed slot. A destroyed hosting Activity is answered with onAdListReady carrying a null
 * list. Otherwise it records a request statistic and asks the SDK's native loader for express feed
 * ads using a slot built from the config. destroy sets a flag and forwards destroy to the SDK's
 * native loader.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.smart.jjadsdk.JJAdNative;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.JJAdManager.AdResultListener;
import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.stats.AdStatistics;

public class TtFeedAd extends AdLifecycleBase
{
	private static final String tag = "";
	private boolean destroyed = false;

	public TtFeedAd()
	{
	}

	public void loadFeedAd(final Context context, final String unitId, int adNum, final AdConfigData adConfigData, boolean isDirectDownload, final AdResultListener listener, AdPosition adPosition)
	{


		// Failure goes through onAdListReady with a null list and code "0", so listeners must
		// handle a null list. Non-Activity contexts skip this check.
		if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)){
			if(listener!=null){
				listener.onAdListReady(null, adConfigData,"0","isDestory");
			}
			return;
		}


		AdStatistics.reportAdRequestAdapter(context, adConfigData, unitId, 3);
		// Unlike the banner slot, this one sets no width or height, only the sid and style from
		// the config.
		JJAdSlot adSlot = new JJAdSlot.Builder()
				.setSlotSid(adConfigData.partnerPosId)
				.setAdStyle(adConfigData.adStyle)
				.build();
		JJAdSDk.getJJAdNative().loadJJExpressFeedAd(adSlot, context, new JJAdNative.JJExpressAdListener()
		{
		});


	}

	@Override
	public void destroy()
	{
		// Sets the flag, then forwards destroy to the object returned by getJJAdNative.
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
