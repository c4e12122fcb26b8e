/*
 * Loads a vivo unified interstitial video ad for an activity and reports each stage both to
 * AdStatistics and to the caller's AdStateListener. loadInterstitialAd checks the activity, marks
 * the request start, builds AdParams from the partner position id, creates the SDK ad with a
 * listener that forwards show, failure, close and click events, attaches a media listener, then
 * starts loading. When the video is cached, success is reported, an AdBaseView and AdRequest are
 * passed to dispatchAdLoaded, and the ad is shown at once. The lifecycle overrides only log.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;
import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class VivoInterstitialAd extends AdLifecycleBase {

    private static final String LOG_TAG = "g";

    private AdParams adParams;

    private boolean active = true;
    private UnifiedVivoInterstitialAd interstitialAd;

    public VivoInterstitialAd(Context context)
    {
        AdLogger.logDebug(LOG_TAG,"TTExpressInterAd");
    }

    /**
     * 加载视频插屏广告
     */
    public void loadInterstitialAd(final Activity activity, final String fromId, final AdConfigData adConfigData, final JJAdManager.AdStateListener listener, final AdPosition position)
    {
        AdLogger.logDebug(LOG_TAG,"loadExpressInterAd ->");
        // A destroyed activity ends the call before any SDK object is made: response code 0 with
        // "isDestory" goes to statistics and "0" goes to the listener, and markRequestStart has
        // not run yet.
        if(JJAdManager.isDestroy(activity))
        {
            AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, false, 0, "isDestory", getRequestTime());
            if(listener!=null) {
                listener.onAdFailed(adConfigData, "0", "isDestory");
            }
            return;
        }
        // The failure and cached callbacks below report getRequestTime(), so the start mark is
        // taken here, before the SDK request is issued.
        markRequestStart();

        // 统计
        AdStatistics.reportAdRequestAdapter(activity, adConfigData, fromId, 3);
        // The vivo slot is chosen by the partner position id from the config, so every load for
        // one AdConfigData targets the same slot.
        AdParams.Builder builder = new AdParams.Builder(adConfigData.getPartnerPosId());

        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com","testabcdteststststststtsst"));
        adParams = builder.build();

        // Kept in a field because onVideoCached reads it to show the ad; each call replaces the
        // instance from the previous call.
        interstitialAd = new UnifiedVivoInterstitialAd(activity,
                adParams, new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShow() {
                AdLogger.logDebug(LOG_TAG,"onAdShow -->");
                AdStatistics.reportAdExpose(activity,adConfigData,fromId);
                if(listener!=null) {
                    listener.onAdShow();
                }
                // The show count is keyed by adId and partnerPosId and uses the application
                // context, so the cache store does not hold the activity.
                AdCacheStore.getInstance(activity.getApplicationContext()).increaseShowCount(adConfigData.adId, adConfigData.partnerPosId);
            }

            @Override
            public void onAdFailed(VivoAdError adError) {
                AdLogger.logDebug(LOG_TAG,"onAdFailed -->"+adError.getMsg()+adError.getCode());
                // The numeric SDK error code is turned into a string, so statistics and the
                // listener receive the same code and message.
                AdStatistics.reportAdResponseDefault(activity, adConfigData, fromId, false, String.valueOf(adError.getCode()), adError.getMsg(), getRequestTime());
                if(listener!=null) {
                    listener.onAdFailed(adConfigData,String.valueOf(adError.getCode()),adError.getMsg());
                }
            }

            @Override
            public void onAdClose() {
                AdLogger.logDebug(LOG_TAG,"onAdClose -->");
                if(listener!=null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.logDebug(LOG_TAG,"onAdClicked -->");
                // Clicks go only to statistics; the caller's listener gets no click event.
                AdStatistics.reportAdClick(activity, adConfigData, fromId);
            }
        });
        // Only onVideoCached does anything here; success is reported when the video is cached, not
        // in onAdReady.
        interstitialAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoCompletion() {

            }

            @Override
            public void onVideoError(VivoAdError adError) {

            }

            @Override
            public void onVideoCached() {
                AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, true, 0, "success", getRequestTime());
                AdLogger.logDebug(LOG_TAG,"onVideoCached -->");
                AdBaseView ad = new AdBaseView(activity);
                ad.setAdConfigData(adConfigData);
                ad.setFromId(fromId);
                // useCache is set to false, marking this view as built from a fresh load.
                ad.setUseCache(false);
                AdRequest mRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(adConfigData)
                        .setFromId(fromId)
                        .setAdPosition(position)
                        .setListener(listener)
                        .build();
                // The request carries the same config, fromId, position and listener that were
                // passed to loadInterstitialAd, so the loaded event reaches the original caller.
                dispatchAdLoaded(activity, mRequest, false, ad, null, false, false);
                if (interstitialAd!= null) {
                    // Showing follows straight after caching, so loading and displaying happen in
                    // one step without another call from the caller.
                    interstitialAd.showVideoAd(activity);
                }
            }
        });
        // Loading runs asynchronously; every outcome arrives through the two listeners above.
        interstitialAd.loadVideoAd();

    }

    @Override
    public void destroy(){
        AdLogger.logDebug(LOG_TAG,"onDestroy ->");
    }

    @Override
    public void onResume() {
        AdLogger.logDebug(LOG_TAG,"onResume ->");
    }

    @Override
    public void onPause() {
        AdLogger.logDebug(LOG_TAG,"onPause ->");
    }
}
