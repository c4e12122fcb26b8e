/*
 * Runs a splash ad for an ad group on top of SerialRequestTask. Candidates are sorted by a score
 * that shrinks with their stored show counts. Each request counts one showing and passes the
 * activity, container, closeOnJump and position to the BaseAdManager, and the inner adapter relays
 * that manager's splash callbacks to the caller's LoadSplashListener. A candidate error goes to
 * retryNextRound and a load goes to reportSuccess. When the whole task fails, it first leaves the
 * splash through the caller's close intent and then reports the error with code "group".
 */
package com.smart.system.advertisement.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.smart.system.advertisement.debug.AdLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 组广告 轮询开屏
 */
public class GroupSplashAdTask extends SerialRequestTask {

    private final ViewGroup container;
    private final Activity activity;
    private final boolean closeOnJump;
    private final GroupSplashListenerAdapter adListener;
    private final AdPosition position;
    /**
     * Kept for the reportAdRequest calls made from the adapter.
     */
    private String placeId;

    public GroupSplashAdTask(Activity activity, String placeId, ViewGroup container, String groupId,
                             JJAdManager.LoadSplashListener listener, boolean closeOnJump, AdPosition position) {
        super(activity, placeId, groupId);
        this.activity = activity;
        this.container = container;
        this.adListener = new GroupSplashListenerAdapter(listener);
        this.closeOnJump = closeOnJump;
        this.position = position;
        this.placeId = placeId;
    }

    @Override
    public void requestAd(Context context, String unitId, AdConfigData ad, BaseAdManager adManager) {

        //更新广告展现次数，排序时按 ecpm * Math.pow(ecpm系数,展现次数) 计算
        AdCacheStore.getInstance(context.getApplicationContext()).increaseShowCount(ad.adId, ad.partnerPosId);
        // The show count was raised just above on every request, with no preload check, so each
        // attempt lowers this ad's next score even if the load then fails.
        adManager.loadSplashAd(activity, unitId,  container, ad, adListener, closeOnJump, position);
    }

    @Override
    public void onFailed(String reason) {
        // Navigation happens before the caller's onError, which always receives the code "group"
        // for a task-level failure.
        nextAd();
        this.adListener.reportError("group" , reason);
    }

    @Override
    public void onAdListLoaded(List<AdConfigData> ads) {
        // Descending by ecpm times ecpmFactor to the power of the show count; e.g. ecpm 50, factor
        // 0.5, shown once scores 25 and ranks below an unshown ad of ecpm 30.
        Collections.sort(ads, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparebyprice((AdConfigData)o1,(AdConfigData)o2);
            }
            //比较器实现，得分高的排在前面
            public int comparebyprice(AdConfigData o1 , AdConfigData o2){
                int  o3 =  AdCacheStore.getInstance(activity.getApplicationContext()).getShowCount(o1.adId, o1.partnerPosId);
                int  o4=  AdCacheStore.getInstance(activity.getApplicationContext()).getShowCount(o2.adId, o2.partnerPosId);
                AdLogger.logDebug("GroupSplashAdTask", "ascSort.."+o1.getPartner()+o1.getEcpm()* (Math.pow(o1.getEcpmFactor(), o3))+"o2="+o2.getPartner()+o2.getEcpm()* (Math.pow(o2.getEcpmFactor(), o4)));
                // Passing o2 first gives descending order; equal scores compare as 0, and since
                // Collections.sort is stable, tied ads keep their incoming order.
                return Double.compare(o2.getEcpm()* (Math.pow(o2.getEcpmFactor(), o4)), o1.getEcpm()* (Math.pow(o1.getEcpmFactor(), o3)));
            }
        });
    }

    /**
     * The close intent is started even while the activity is finishing, but finish() is called
     * only for an activity that is not already finishing and only when closeOnJump is set.
     */
    private void nextAd() {
        AdLogger.logDebug("GroupSplashAdTask", "jump");
        startMainActivity(activity, adListener);
        if (activity != null && !activity.isFinishing()) {
            if (closeOnJump) {
                activity.finish();
                AdLogger.logDebug("GroupSplashAdTask", "jump -> finish");
            }
        }
    }

    /**
     * 打开外部提供的开屏关闭后要进入的页面.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener adStatusListener) {
        AdLogger.logDebug("GroupSplashAdTask", "startMainActivity -->");
        // nextAd passes the adapter, which is never null, so this branch depends on the activity;
        // the adapter returns a null intent when the caller gave no listener, and then nothing is
        // started.
        if (adStatusListener != null && activity != null) {
            //回调给外部
            Intent intent = adStatusListener.getSplashCloseIntent();
            if (intent != null) {
                AdLogger.logDebug("GroupSplashAdTask", "startMainActivity --> intent=" + intent);
                activity.startActivity(intent);
            }
        } else {
            AdLogger.logDebug("GroupSplashAdTask", "startMainActivity Illegal params.");
        }
    }

    /**
     * Forwards each splash callback to the caller's listener when one was given, and adds request
     * reporting for errors, timeouts and loads; it also supplies the close intent to
     * startMainActivity.
     */
    private class GroupSplashListenerAdapter implements JJAdManager.LoadSplashListener {
        private final JJAdManager.LoadSplashListener listener;

        public GroupSplashListenerAdapter(JJAdManager.LoadSplashListener listener) {
            this.listener = listener;
        }

        public void reportError(String code , String reason) {
            if (listener != null) {
                listener.onError(code,reason);
            }
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdClick");
                listener.onAdClick();
            }
        }

        @Override
        public void onTTAdClick() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onTTAdClick");
                listener.onTTAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdClose");
                listener.onAdClose();
            }
        }

        @Override
        public void onError(String code, String s) {
            AdLogger.logDebug("GroupSplashAdTask", "onError");
            // These callbacks carry no AdConfigData, so getCurrentAd is reported; code and message
            // are joined for retryNextRound, e.g. code 5 and "no fill" give "5 : no fill".
            reportAdRequest(getCurrentAd(), placeId, false,  code, s, false);
            retryNextRound(code + " : " + s);
        }

        @Override
        public void onTimeout() {
            // A timeout is recorded as a failed request with code "0" and passed to the caller's
            // onTimeout; it does not call retryNextRound.
            reportAdRequest(getCurrentAd(), placeId, false,  0 + "", "onTimeout", false);
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onTimeout");
                listener.onTimeout();
            }
        }

        @Override
        public void onADExposure() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onADExposure");
                listener.onADExposure();
            }
        }

        @Override
        public void onAdLoaded() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdLoaded");
                listener.onAdLoaded();
            }
            reportAdRequest(getCurrentAd(), placeId, true, 0 + "", "success", false);
            reportSuccess();
        }

        @Override
        public void onAdSkip() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onAdSkip");
                listener.onAdSkip();
            }
        }

        @Override
        public void onADDismissed() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onADDismissed");
                listener.onADDismissed();
            }
        }

        @Override
        public void onGlobalTimeout() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "onGlobalTimeout");
                listener.onGlobalTimeout();
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (listener != null) {
                AdLogger.logDebug("GroupSplashAdTask", "getSplashCloseIntent");
                return listener.getSplashCloseIntent();
            }
            return null;
        }
    }

}
