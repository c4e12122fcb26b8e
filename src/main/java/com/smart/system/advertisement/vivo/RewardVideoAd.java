/*
 * Requests a vivo unified reward video, either as a preload (showQuickly false) or to display
 * right away (showQuickly true), and forwards its events to an AdStatusListener while reporting
 * statistics. showRewardAd resets the per-request flags, marks the request start and builds the
 * ad. It attaches one listener for ad events and a MediaListener for video events, then calls
 * loadAd. The instance is reused across calls: isRequesting drops new calls while a show request
 * is pending. rewardEarned and videoCompleted are shared between callbacks so that at most one of
 * the reward and completion statistics is reported per playback.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;

import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.smart.system.advertisement.window.FloatMonkController;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

public class RewardVideoAd extends AdLifecycleBase {
    private UnifiedVivoRewardVideoAd rewardVideoAd;
    private AdParams adParams;

    /**
     * Set by onRewardVerify and also by onAdClose. A later onVideoCompletion reads it to skip its
     * type 1 statistic.
     */
    private boolean rewardEarned = false;
    /**
     * Set by onVideoCompletion. A later onRewardVerify reads it to skip its type 2 statistic.
     */
    private boolean videoCompleted = false;
    /**
     * Only ever set to true by a show request. Failure, show, close, reward, completion and
     * caching all clear it.
     */
    private boolean isRequesting = false;

    public RewardVideoAd() {

    }

    public void showRewardAd(final Activity activity, String fromId, final AdConfigData adConfigData,
                             final JJAdManager.AdStatusListener listener, final boolean showQuickly) {
        AdLogger.logDebug("VivoRewardVideoAd", "showRewardAd ->" +
                "isShowQuikcly" + showQuickly);
        // A call arriving while a show request is pending is dropped with no listener callback.
        if (isRequesting) {
            AdLogger.logDebug("VivoRewardVideoAd", "ad is requesting.");
            return;
        }
        if (JJAdManager.isDestroy(activity)) {
            if (listener != null) {
                listener.onAdFailed(0, "isDestory", adConfigData);
            }
            return;
        }
        isRequesting = showQuickly; // 只有展示请求挡住后来的请求：预加载进行中时展示照常进行（否则游戏收不到结果）
        // These flags live on the instance, so they must be reset per request or the previous
        // playback would suppress this one's statistics.
        rewardEarned = false;
        videoCompleted = false;
        markRequestStart();

        // Request type 1 marks a preload and 3 marks a show-immediately request.
        if (!showQuickly) {
            AdStatistics.reportAdRequestAdapter(activity, adConfigData, fromId, 1);
        } else {
            AdStatistics.reportAdRequestAdapter(activity, adConfigData, fromId, 3);
        }
        AdParams.Builder builder = new AdParams.Builder(adConfigData.partnerPosId);
        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
        this.adParams = builder.build();
        // Replaces any earlier rewardVideoAd. Its callbacks capture this call's showQuickly,
        // listener and config.
        this.rewardVideoAd = new UnifiedVivoRewardVideoAd(activity, adParams, new UnifiedVivoRewardVideoAdListener() {

            @Override
            public void onAdReady() {
                AdLogger.logDebug("VivoRewardVideoAd", "onAdReady ->");
            }

            @Override
            public void onAdFailed(VivoAdError adError) {
                AdLogger.logDebug("VivoRewardVideoAd", "onAdFailed ->" + adError.getMsg());
                isRequesting = false;
                if (null != listener) {
                    listener.onAdFailed(adError.getCode(), adError.getMsg(), adConfigData);
                }
                // Preload failures go through reportAdResponseAdapter with its extra true, 1
                // arguments. Show failures use reportAdResponseDefault.
                if (!showQuickly) {
                    AdStatistics.reportAdResponseAdapter(activity, adConfigData, fromId, false, String.valueOf(adError.getCode()), adError.getMsg(),
                            getRequestTime(), true, 1);
                } else {
                    AdStatistics.reportAdResponseDefault(activity, adConfigData, fromId, false, String.valueOf(adError.getCode()), adError.getMsg(),
                            getRequestTime());
                }
            }

            @Override
            public void onAdShow() {
                AdLogger.logDebug("VivoRewardVideoAd", "onAdShow ->");
                isRequesting = false;
                // Starts the timing mark and the floating service on exposure. onAdClose stops the
                // same service.
                AdStatistics.markSplashBegin();
                AdStatistics.reportAdExpose(activity, adConfigData, fromId);
                FloatMonkController.getInstance().startFloatService(activity);
                if (null != listener) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {
                AdLogger.logDebug("VivoRewardVideoAd", "onVideoPlayClose ->");
                // Closing also counts as earned, so an onVideoCompletion that arrives after the
                // close reports nothing.
                rewardEarned = true;
                isRequesting = false;
                FloatMonkController.getInstance().stopFloatService(activity);
                if (null != listener) {
                    listener.onAdClose();
                }
                AdStatistics.reportSplashShow(activity, adConfigData, fromId, 6);
            }

            @Override
            public void onRewardVerify() {
                AdLogger.logDebug("VivoRewardVideoAd", "onRewardVerify -> rewardVerify= ");
                if (null != listener) {
                    listener.onRewarded();
                }
                rewardEarned = true;
                isRequesting = false;
                // Example: if completion fires first, type 1 is reported and videoCompleted
                // becomes true, so this reward reports nothing. If the reward fires first, type 2
                // is reported here instead.
                if (videoCompleted) {
                    AdLogger.logDebug("VivoRewardVideoAd", "no statistical 1");
                    return;
                }
                AdStatistics.reportSplashShow(activity, adConfigData, fromId, 2);
            }


        });
        rewardVideoAd.setMediaListener(new MediaListener() {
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
                AdLogger.logDebug("VivoRewardVideoAd", "onVideoComplete ->");
                videoCompleted = true;
                isRequesting = false;
                if (listener != null) {
                    listener.onVideoComplete();
                }
                // Mirror of the check in onRewardVerify: an earlier reward or close has already
                // accounted for this playback.
                if (rewardEarned) {
                    AdLogger.logDebug("VivoRewardVideoAd", "no statistical 2");
                    return;
                }
                AdStatistics.reportSplashShow(activity, adConfigData, fromId, 1);
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {

            }

            /**
             * 视频缓存成功
             */
            @Override
            public void onVideoCached() {
                AdLogger.logDebug("VivoRewardVideoAd", "onAdSuccess ->");
                isRequesting = false;
                // Preload success is reported as an adapter response with code "0". Show success
                // is reported with numeric code 0.
                if (!showQuickly) {
                    AdStatistics.reportAdResponseAdapter(activity, adConfigData, fromId, true, "0", "success", getRequestTime(), true, 1);
                } else {
                    AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, true, 0, "success", getRequestTime());
                }
                if (null != listener) {
                    listener.onAdLoaded(adConfigData);
                }
                // Only a show request displays the video. A preload just notifies onAdLoaded.
                if (showQuickly) {
                    if (rewardVideoAd != null) {
                        rewardVideoAd.showAd(activity);
                    }
                }

            }
        });

        // Starts the asynchronous load. onVideoCached or onAdFailed ends the request.
        rewardVideoAd.loadAd();
    }

    /**
     * The lifecycle hooks are empty. The ad object stays referenced until the next showRewardAd
     * replaces it.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

}
