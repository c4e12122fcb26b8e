/*
 * Wraps one vivo unified banner. Each loadExpressAd call checks for a live Activity, records the
 * request start and a request statistic, and builds ad params for the config's partnerPosId with a
 * 30-second refresh. It then destroys any previous banner and starts a new load. SDK callbacks
 * become statistics reports and listener calls, and a ready view is placed in an
 * OppoExpressBannerView and handed to dispatchAdLoaded with an AdRequest carrying the config, slot
 * id, position and listener.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.smart.system.advertisement.report.cache.AdCacheManager;
import com.smart.system.advertisement.vivo.view.OppoExpressBannerView;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoExpressBannerAd extends AdLifecycleBase {

    private AdParams adParams;
    /**
     * Replaced on every load; the close callback and destroy both release whichever banner it
     * holds at that moment.
     */
    private UnifiedVivoBannerAd bannerAd;
    /**
     * Created only when the SDK delivers a view, and destroyed in the close callback.
     */
    private OppoExpressBannerView bannerViewHolder;

    public VivoExpressBannerAd() {
    }

    public void loadExpressAd(final Context context, String slotId, final AdConfigData data, final JJAdManager.AdStateListener listener, AdPosition position, boolean isAppPush) {
        AdLogger.logDebug("VivoExpressBannerAd", "loadExpressAd ->");
        // Checked first so that a destroyed Activity fails fast with code "0". The next check
        // rejects any context that is not an Activity.
        if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
            if (listener != null) {
                listener.onAdFailed(data, "0", "isDestory");
            }
            return;
        }

        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onAdFailed(data, "0", "context is must activity");
            }
            return;
        }

        // Marked before the request so each later response report can pass getRequestTime().
        markRequestStart();

        AdStatistics.reportAdRequestAdapter(context, data, slotId, 3);

        AdParams.Builder builder = new AdParams.Builder(data.getPartnerPosId());
        builder.setRefreshIntervalSeconds(30);
        adParams = builder.build();

        // Destroys the banner from a previous call before the field is overwritten, so each
        // wrapper keeps only one SDK banner alive.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new UnifiedVivoBannerAd((Activity) context, adParams, new UnifiedVivoBannerAdListener() {

            @Override
            public void onAdShow() {
                AdStatistics.reportAdExpose(context, data, slotId);
            }

            @Override
            public void onAdFailed(@NonNull VivoAdError vivoAdError) {
                AdStatistics.reportAdResponseDefault(context, data, slotId, false, String.valueOf(vivoAdError.getCode()),
                        vivoAdError.getMsg(), getRequestTime());
                if (listener != null) {
                    listener.onAdFailed(data, String.valueOf(vivoAdError.getCode()), vivoAdError.getMsg());
                }
            }

            @Override
            public void onAdReady(@NonNull View view) {
                // A null view is reported as a failure with code "0" and the message "view is
                // null", both to statistics and to the listener.
                if (view != null) {
                    bannerViewHolder = new OppoExpressBannerView(context, data, slotId);
                    bannerViewHolder.setAdView(view);
                    AdStatistics.reportAdResponseDefault(context, data, slotId, true, "0", "success", getRequestTime());
                    AdRequest adRequest = new AdRequest.AdRequestBuilder().setAdConfigData(data).setFromId(slotId).setAdPosition(position).setListener(listener).build();
                    dispatchAdLoaded(context, adRequest, false, bannerViewHolder, null, false, false);
                } else {
                    AdStatistics.reportAdResponseDefault(context, data, slotId, false, String.valueOf(0), "view is null", getRequestTime());
                    if (listener != null) {
                        listener.onAdFailed(data, String.valueOf(0), "view is null");
                    }
                }
            }

            @Override
            public void onAdClick() {
                AdStatistics.reportAdClick(context, data, slotId);
            }

            // bannerAd and bannerViewHolder are read from the fields when the close happens, so
            // they refer to whatever the latest load on this wrapper set.
            @Override
            public void onAdClose() {
                AdStatistics.reportAdClose(context, data, slotId);
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
                if (listener != null) {
                    listener.onAdClose();
                }
                AdCacheManager.getInstance(context).clear();

                if (bannerViewHolder != null) {
                    bannerViewHolder.onDestroy();
                }
            }
        });
        bannerAd.loadAd();
    }

    /**
     * Releases the SDK banner; the holder view is released only by the close callback.
     */
    @Override
    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

}
