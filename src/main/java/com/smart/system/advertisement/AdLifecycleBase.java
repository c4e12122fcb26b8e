/*
 * Base for per-partner ad instances: it times a request, routes loaded ads either straight to the
 * request's listener or into a shared cache, and serves later requests from that cache. Loaded ads
 * go to the cache when the load was asked to show now, was a preload, or finished after the page
 * was destroyed; otherwise they are handed to the caller. preloadToCache sets preloading before a
 * one-ad load, and keepInCache clears it when a showNow or preload result returns. The cache list
 * is synchronized on itself.
 */
package com.smart.system.advertisement;

import android.content.Context;
import android.os.SystemClock;

import com.smart.system.advertisement.config.AdConfigData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 各平台广告实例的基类：生命周期、请求计时、结果回调和已加载广告的缓存
 */
public abstract class AdLifecycleBase {

    //是否正在预加载
    protected boolean preloading = false;

    //预加载或页面销毁后加载完成的广告
    private final List<AdBaseView> cachedViews = new ArrayList<>();

    /**
     * Set from elapsedRealtime, so it is unaffected by wall-clock changes; it stays 0 until
     * markRequestStart is first called.
     */
    private long requestStartTime;

    public void destroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * 从广告平台请求广告
     */
    public void loadFromNetwork(AdRequest request, Context context, int count, boolean showNow, boolean preload) {
    }

    public void markRequestStart() {
        requestStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return 距上次 markRequestStart 的毫秒数
     */
    public long getRequestTime() {
        // Before any markRequestStart this returns the time since boot.
        return SystemClock.elapsedRealtime() - requestStartTime;
    }

    /**
     * 单个广告加载完成：预加载或页面已销毁时存入缓存，否则交给调用方
     */
    protected void dispatchAdLoaded(Context context, AdRequest request, boolean showNow, AdBaseView adView,
                                    Object partnerAd, boolean preload, boolean destroyed) {
        if (partnerAd != null) {
            adView.setPartnerAd(partnerAd);
        }
        JJAdManager.AdStateListener listener = request.getAdListener();
        // An ad that was asked to show now and went to the cache only reports success through
        // onAdStatusChanged; a cached preload or post-destroy ad triggers no callback at all.
        if (keepInCache(Collections.singletonList(adView), showNow, preload, destroyed)) {
            if (showNow && listener != null) {
                listener.onAdStatusChanged(true, request.getAdConfigData(), "0", "success");
            }
        } else if (listener != null) {
            listener.onAdViewLoaded(adView);
        }
    }

    /**
     * 一组广告加载完成：预加载或页面已销毁时存入缓存，否则交给调用方
     */
    protected void deliverAdList(Context context, AdRequest request, boolean showNow, List<AdBaseView> adViews,
                                 boolean preload, boolean destroyed) {
        JJAdManager.AdResultListener listener = request.getResultListener();
        // Same split as dispatchAdLoaded, but through the list listener and onAdResult.
        if (keepInCache(adViews, showNow, preload, destroyed)) {
            if (showNow && listener != null) {
                listener.onAdResult(true, request.getAdConfigData(), "0", "success");
            }
        } else if (listener != null) {
            listener.onAdListReady(adViews, request.getAdConfigData(), "0", "success");
        }
    }

    private boolean keepInCache(List<AdBaseView> adViews, boolean showNow, boolean preload, boolean destroyed) {
        if (showNow || preload) {
            preloading = false;
        }
        if (!showNow && !preload && !destroyed) {
            return false;
        }
        synchronized (cachedViews) {
            for (AdBaseView view : adViews) {
                view.setUseCache(true);
                cachedViews.add(view);
            }
        }
        return true;
    }

    /**
     * 有缓存的广告时取出至多 count 个交给调用方
     *
     * @return true:已从缓存回调
     */
    protected boolean loadFromCache(Context context, int count, AdConfigData adConfigData, AdRequest request) {
        List<AdBaseView> views = new ArrayList<>();
        synchronized (cachedViews) {
            // Math.max makes a count of 0 or less still take one ad; for example, count 3 with 2
            // cached ads delivers both and returns true, and an empty cache returns false with no
            // callback.
            while (!cachedViews.isEmpty() && views.size() < Math.max(count, 1)) {
                views.add(cachedViews.remove(0));
            }
        }
        if (views.isEmpty()) {
            return false;
        }
        if (request.getResultListener() != null) {
            request.getResultListener().onAdListReady(views, adConfigData, "0", "cache");
        }
        return true;
    }

    /**
     * 没有正在进行的预加载时，预加载一个广告存入缓存
     */
    protected void preloadToCache(Context context, AdRequest request, boolean isPreloading) {
        if (isPreloading) {
            return;
        }
        preloading = true;
        // The base loadFromNetwork body is empty, so this reaches a network request only where a
        // subclass overrides it.
        loadFromNetwork(request, context, 1, false, true);
    }
}
