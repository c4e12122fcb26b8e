/*
 * Loads a vivo unified interstitial ad for a configured position and displays it as soon as it is
 * ready, reporting request, response, exposure and click statistics along the way. loadAd checks
 * the activity, marks the request start, builds AdParams from the partner position id, creates the
 * ad with an anonymous listener and starts the load. All later work happens in that listener:
 * onAdReady reports success, hands an AdBaseView and an AdRequest to dispatchAdLoaded, then calls
 * showAd. onAdShow reports exposure and drops the cache entry for this ad. The lifecycle overrides
 * only log.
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
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class ExpressInterstitialAd extends AdLifecycleBase {
    private final static String TAG = "d";
    private UnifiedVivoInterstitialAd interstitialAd;
    private AdParams adParams;
    private boolean canShow = true;

    public ExpressInterstitialAd(Context context) {
        AdLogger.logDebug(TAG, "TTExpressInterAd");
    }

    public void loadAd(final Activity activity, String fromId, final AdConfigData adConfigData,
                        final JJAdManager.AdStateListener listener, AdPosition position) {

        AdLogger.logDebug(TAG, "loadExpressInterAd ->");

        // For a destroyed activity, the failure is reported with code 0 and passed to the
        // listener, and no SDK request is made. getRequestTime is read here before
        // markRequestStart runs.
        if (JJAdManager.isDestroy(activity)) {
            AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, false, 0, "isDestory", getRequestTime());
            if (null != listener) {
                listener.onAdFailed(adConfigData, "0", "isDestory");
            }
            return;
        }

        // Records the start time that getRequestTime uses in every callback below, so it must come
        // before loadAd.
        markRequestStart();

        // Request type 3 is the same value RewardVideoAd reports for its show-immediately path.
        AdStatistics.reportAdRequestAdapter(activity, adConfigData, fromId, 3);

        AdParams.Builder builder = new AdParams.Builder(adConfigData.getPartnerPosId());
        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
        this.adParams = builder.build();
        // The listener captures activity, adConfigData, fromId, position and listener, so each
        // callback reports against the request that created it.
        this.interstitialAd = new UnifiedVivoInterstitialAd(activity, adParams, new UnifiedVivoInterstitialAdListener() {

            @Override
            public void onAdReady() {
                AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, true, 0, "success", getRequestTime());

                AdLogger.logDebug(TAG, "onAdReady -->");

                // Caching is turned off on the view because the ad is displayed at once instead of
                // being kept for later.
                final AdBaseView mJJView = new AdBaseView(activity);
                mJJView.setAdConfigData(adConfigData);
                mJJView.setFromId(fromId);
                mJJView.setUseCache(false);

                AdRequest request = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(adConfigData)
                        .setFromId(fromId)
                        .setAdPosition(position)
                        .setListener(listener)
                        .build();

                // The caller is told about the load before showAd runs, so onAdLoaded handling
                // precedes onAdShow.
                dispatchAdLoaded(activity, request, false, mJJView, null, false, false);

                // interstitialAd is assigned before loadAd is called, so it is normally set here.
                // The ad is shown without waiting for the caller.
                if (interstitialAd != null){
                    interstitialAd.showAd();
                }

            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                AdLogger.logDebug(TAG, "onAdFailed -->" + vivoAdError.getMsg() + vivoAdError.getCode());

                // The SDK's numeric error code is turned into a String for both the statistic and
                // the listener.
                AdStatistics.reportAdResponseDefault(activity, adConfigData, fromId, false, String.valueOf(vivoAdError.getCode()), vivoAdError.getMsg(),
                        getRequestTime());

                if (listener != null) {
                    listener.onAdFailed(adConfigData, String.valueOf(vivoAdError.getCode()), vivoAdError.getMsg());
                }

            }

            @Override
            public void onAdClick() {
                AdLogger.logDebug(TAG, "onAdClicked -->");
                AdStatistics.reportAdClick(activity, adConfigData, fromId);
            }

            @Override
            public void onAdShow() {
                AdLogger.logDebug(TAG, "onAdShow -->");
                AdStatistics.reportAdExpose(activity, adConfigData, fromId);

                if (listener != null) {
                    listener.onAdShow();
                }

                // 已展示，清除该广告的缓存
                AdCacheStore.getInstance(activity.getApplicationContext()).removeCache(adConfigData.adId, adConfigData.partnerPosId);
            }

            @Override
            public void onAdClose() {
                AdLogger.logDebug(TAG, "onAdClose -->");

                if (listener != null) {
                    listener.onAdClose();
                }
            }

        });
        // Starts the asynchronous request. Success, failure and display all arrive only through
        // the listener above.
        interstitialAd.loadAd();

    }

    @Override
    public void destroy() {
        // Nothing is released here. interstitialAd stays referenced by this object.
        AdLogger.logDebug(TAG, "onDestroy ->");
    }

    @Override
    public void onResume() {
        AdLogger.logDebug(TAG, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLogger.logDebug(TAG, "onPause ->");
    }

}
