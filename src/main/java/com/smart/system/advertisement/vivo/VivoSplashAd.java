/*
 * Requests a vivo unified splash ad for a configured position, shows it in a container the caller
 * supplies, and ends the splash activity when the ad finishes. loadSplashAd builds AdParams from
 * the config's partner position id, optional app meta-data and the screen orientation. It then
 * registers an SDK listener that reports each event to AdStatistics and forwards it to the
 * LoadSplashListener. Skip and time-over both go through closeSplash, which shares the resumed
 * flag with onResume and onPause so the activity is finished only while it is in the foreground.
 * If the ad ends while the user is away, finishing waits for the next onResume.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

import java.util.ArrayList;
import java.util.List;

public class VivoSplashAd extends AdLifecycleBase
{

    //是否自动关闭开屏页
    private boolean autoFinish = true;

    private List<String> tags = new ArrayList<>();

    private Activity activity;
    //广告请求回调
    private JJAdManager.LoadSplashListener listener;

    private AdParams adParams;

    //是否进入详情页再回来
    private boolean resumed = false;

    /**
     * Stores autoFinish, activity and listener for closeSplash before loading. Any exception while
     * building the params or starting the load is reported as a failed response with code 0 and
     * passed on as listener.onError("0", "exception").
     */
    public void loadSplashAd(final Activity activity, final String fromId, final AdConfigData adConfigData,
                             final ViewGroup splashContainer, final JJAdManager.LoadSplashListener listener, boolean autoFinish,
                             AdPosition position, boolean isPortrait) {
        this.autoFinish = autoFinish;
        this.activity = activity;
        this.listener = listener;

        markRequestStart();

        // 统计
        AdStatistics.reportAdRequestAdapter(activity, adConfigData, fromId, 3);

        // The default title and description are used unless the app's manifest meta-data supplies
        // VIVO_SPLASH_TITLE and VIVO_SPLASH_DES.
        String title = "\u597d\u73a9\u7684\u5c0f\u6e38\u620f";
        try {
            String desc = "\u5404\u79cd\u597d\u73a9\u6e38\u620f\u7b49\u60a8\u89e3\u9501";
            String vivoSplashId = adConfigData.partnerPosId;

            AdParams.Builder builder = new AdParams.Builder(vivoSplashId);
            try {
                ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                        activity.getApplicationInfo().packageName,
                        PackageManager.GET_META_DATA);

                // If the application has no meta-data bundle or a key is absent, the exception is
                // caught below. If only the description key is missing, title is already replaced
                // while desc keeps its default.
                title = info.metaData.get("VIVO_SPLASH_TITLE").toString();
                desc = info.metaData.get("VIVO_SPLASH_DES").toString();
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.logDebug("OppoSplashAd", "app_key...=" + e.getMessage());
            }
            builder.setFetchTimeout(AdConfigStore.SPLASH_FETCH_TIMEOUT);
            builder.setAppTitle(title);
            builder.setAppDesc(desc);
            builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com?i=12", "test"));
            // When isPortrait is true, 1 is passed to setSplashOrientation; otherwise 2 is passed.
            if (isPortrait){
                builder.setSplashOrientation(1);
            }else{
                builder.setSplashOrientation(2);
            }

            adParams = builder.build();
            // These callbacks call the listener parameter captured here, not the field, so
            // clearing the field in destroy does not stop these forwards.
            UnifiedVivoSplashAd unifiedVivoSplashAd = new UnifiedVivoSplashAd(activity, new UnifiedVivoSplashAdListener() {
                @Override
                public void onAdShow() {
                    // The splash start mark is set before the exposure report and before the
                    // listener is told of the exposure.
                    AdStatistics.markSplashBegin();
                    //原平台上报曝光
                    AdStatistics.reportAdExpose(activity,adConfigData,fromId);
                    listener.onADExposure();
                }

                @Override
                public void onAdFailed(@NonNull VivoAdError adError) {
                    AdLogger.logDebug("OppoSplashAd", String.format("onError -> code= %d, msg= %s", adError.getCode(), adError.getMsg()));
                    AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, false, adError.getCode(), adError.getMsg(), getRequestTime());
                    listener.onError(adError.getCode()+"", adError.getMsg());

                }

                @Override
                public void onAdReady(@NonNull View adView) {
                    AdLogger.logDebug("OppoSplashAd", "onAdReady");
                    AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, true, 0, "success", getRequestTime());
                    // The container is cleared first so the ready view replaces any earlier child
                    // instead of stacking on it.
                    splashContainer.removeAllViews();
                    splashContainer.addView(adView);
                    listener.onAdLoaded();

                }

                @Override
                public void onAdClick() {
                    AdLogger.logDebug("OppoSplashAd", "onAdClicked");
                    AdStatistics.reportAdClick(activity,adConfigData,fromId);
                    listener.onTTAdClick();
                }

                @Override
                public void onAdSkip() {
                    AdLogger.logDebug("OppoSplashAd", "onAdSkip");
                    // closeSplash runs before the report and the listener call, so with autoFinish
                    // set the close intent and finish are already requested when the listener
                    // hears of the skip. A skip reports 2 and a time-over reports 1.
                    closeSplash();
                    AdStatistics.reportSplashShow(activity,adConfigData,fromId,2);
                    listener.onAdSkip();

                }

                @Override
                public void onAdTimeOver() {
                    AdLogger.logDebug("OppoSplashAd", "onAdTimeOver");
                    closeSplash();
                    AdStatistics.reportSplashShow(activity,adConfigData,fromId,1);
                    listener.onADDismissed();

                }
            },adParams);
            // Results arrive only through the listener above.
            unifiedVivoSplashAd.loadAd();
        } catch (Exception e) {
            AdStatistics.reportAdResponseCode(activity, adConfigData, fromId, false, 0, "exception", getRequestTime());
            listener.onError("0", "exception");
        }
    }

    /**
     * When resumed is false, this call only sets it to true. When resumed is true, it starts the
     * listener's close intent if one is returned and then finishes the activity, both only when
     * autoFinish is set. Example: the user clicks the ad, onPause clears resumed, time-over calls
     * this and sets resumed, and when the user returns onResume sees true and calls this again,
     * which now finishes.
     */
    private void closeSplash() //首次调用只记录状态，再次调用时才关闭开屏页
    {
        if (resumed) {
            if (autoFinish && listener != null && activity != null) {
                Intent intentSkip = listener.getSplashCloseIntent();
                if (intentSkip != null) {
                    activity.startActivity(intentSkip);
                }
            }
            if(autoFinish && activity!=null) {
                activity.finish();
            }
        } else {
            resumed = true;
        }

    }

    @Override
    public void destroy(){
        // Only the field is cleared, so closeSplash then skips the close intent but still finishes
        // the activity when autoFinish is set.
        if(listener!=null) {
            this.listener = null;
        }
    }

    @Override
    public void onResume(){
        // On the first resume after loading, resumed is false and nothing closes. It is true here
        // after an ad ended while the activity was paused.
        if(resumed) {
            closeSplash();
        }
        resumed = true;
    }

    @Override
    public void onPause(){
        // With the flag cleared, a skip or time-over that arrives while the user is away defers
        // finishing to the next onResume.
        resumed = false;
    }

}
