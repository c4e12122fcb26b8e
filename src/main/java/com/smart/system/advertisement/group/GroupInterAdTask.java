/*
 * Interstitial variant of BannerAdLoader that changes only the partner call and the log tag.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

public class GroupInterAdTask extends BannerAdLoader {

    public GroupInterAdTask(Context context, String scene, String group, JJAdManager.AdEventListener adListener, AdPosition position) {
        super(context, scene, group, adListener, position);
    }

    @Override
    protected void requestAd(BaseAdManager baseAdManager, AdConfigData adData, AdListener li) {
        AdLogger.logDebug("GroupInterAdTask", "requestAd -> adData= " + adData + " this= " + hashCode());
        // The cast relies on the listener supplied by the base being an AdStateListener; any other
        // type fails here with a ClassCastException.
        baseAdManager.loadInterstitialAd(context, scene, adData, (JJAdManager.AdStateListener) li, position);
    }

    @Override
    protected String getLogTag() {
        return "GroupInterAdTask";
    }
}
