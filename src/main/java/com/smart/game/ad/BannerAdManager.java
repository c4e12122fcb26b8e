/*
 * Shows banner ads from JJAdManager inside a layout and tells the game through CocosJsBridge when
 * a banner is closed. A process-wide singleton holds three things: the Context passed last, the
 * banner on screen, and the listener of the latest request. Each showInLayout makes a new listener
 * current, and loads arriving at any other listener are destroyed; hide() clears current so loads
 * still in flight are dropped too. With autoRefresh, later loads on the current listener replace
 * the banner; without it, only the first is kept.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.game.cocos2dx.bridge.CocosJsBridge;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.util.screen.ScreenUtils;

/**
 * Banner广告：通过 JJAdManager 获取 banner，放入指定布局；刷新时替换，关闭或 hide() 时移除。
 */
public class BannerAdManager {
    private static final String TAG = "BannerAdManager";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BannerAdManager instance;

    private Context context;
    // 当前展示的 banner
    private AdBaseView bannerView;
    // 当前请求的回调，hide() 之后为空，之前请求返回的 banner 不再展示
    private BannerListener current;

    private BannerAdManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates a single instance; every call then replaces its Context, so
     * all methods use the one passed last.
     */
    public static BannerAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager(context);
                }
            }
        }
        // 使用当前的 Activity
        instance.context = context;
        return instance;
    }

    /**
     * 预加载 banner（游戏的 prepareBannerAd）
     */
    public void preload(String adType, String adKey, JJAdManager.PreLoadAdEventListener listener) {
        Log.d(TAG, "preload: " + adType + ", " + adKey);
        // Preloading uses a default AdPosition with no size set.
        JJAdManager.getInstance().preLoadBannerAdView(context, adType, adKey, listener, new AdPosition.Builder().build());
    }

    /**
     * 在 Activity 内容区上展示 banner
     */
    public void show(String adType, String adKey, int width, int height, boolean autoRefresh) {
        // The stored Context must be an Activity. The banner goes on the window's content frame
        // with the given size, no click-to-close and no width cap.
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        showInLayout(content, adType, adKey, width, height, false, 0, autoRefresh);
    }

    /**
     * @param width        banner 宽度（px），0 为布局宽度
     * @param height       banner 高度（px），0 为自适应
     * @param autoClose    点击 banner 后自动关闭
     * @param maxAdWidthDp banner 最大宽度（dp），0 为不限
     * @param autoRefresh  广告刷新时是否替换为新的 banner
     */
    public void showInLayout(ViewGroup layout, String adType, String adKey, int width, int height, boolean autoClose, int maxAdWidthDp, boolean autoRefresh) {
        Log.d(TAG, "showInLayout: " + adType + ", " + adKey + ", " + width + "x" + height);
        float density = ScreenUtils.getDensity(context);
        int widthPx = width;
        // Caps the pixel width at maxAdWidthDp converted by density, and a width of 0 or less
        // takes the cap. Example: density 3, cap 320 dp, width 1080 px gives 960 px.
        if (maxAdWidthDp > 0 && (widthPx <= 0 || widthPx > maxAdWidthDp * density)) {
            widthPx = (int) (maxAdWidthDp * density);
        }
        // The ad request is sized in dp, truncated: 960 px at density 3 becomes 320 dp, and a
        // height of 0 stays 0.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth((int) (widthPx / density))
                .setHeight((int) (height / density))
                .build();
        BannerListener listener = new BannerListener(layout, adType, widthPx, height, autoClose, autoRefresh);
        // Set before the request, so callbacks from any earlier listener fail the current check in
        // onAdLoaded and onAdClose.
        current = listener;
        JJAdManager.getInstance().getBannerAdView(context, adType, adKey, listener, adPosition);
    }

    public void hide() {
        Log.d(TAG, "hide");
        // Clearing current first means a banner still loading is destroyed on arrival instead of
        // shown.
        current = null;
        removeBanner();
    }

    private void removeBanner() {
        if (bannerView != null) {
            // Detaches the view before destroying it, then forgets it so a repeated call does
            // nothing.
            AdBaseView.removeFromParent(bannerView);
            bannerView.onDestroy();
            bannerView = null;
        }
    }

    private class BannerListener implements JJAdManager.AdEventListener {
        private final ViewGroup layout;
        private final String adType;
        private final int width;
        private final int height;
        private final boolean autoClose;
        private final boolean autoRefresh;
        /**
         * Becomes true after the first accepted banner, so any later onAdLoaded on this listener
         * is a refresh.
         */
        private boolean loaded = false;

        BannerListener(ViewGroup layout, String adType, int width, int height, boolean autoClose, boolean autoRefresh) {
            this.layout = layout;
            this.adType = adType;
            this.width = width;
            this.height = height;
            this.autoClose = autoClose;
            this.autoRefresh = autoRefresh;
        }

        @Override
        public void onAdLoaded(AdBaseView view) {
            Log.d(TAG, adType + " onAdLoaded, refresh: " + loaded);
            // Example: with autoRefresh false, the first load is shown and a second load on the
            // same listener is destroyed; a listener that is no longer current destroys every
            // load.
            if (current != this || (loaded && !autoRefresh)) {
                // 已隐藏，或不自动刷新：丢弃新的 banner
                view.onDestroy();
                return;
            }
            loaded = true;
            // The old banner is destroyed before the new one is attached, so only one banner is
            // tracked at a time.
            removeBanner();
            bannerView = view;
            // addView throws if the view still has a parent, so it is detached first.
            AdBaseView.removeFromParent(view);
            // Anchored bottom center; a width or height of 0 falls back to match-parent width or
            // wrap-content height.
            layout.addView(view, new FrameLayout.LayoutParams(
                    width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            if (autoClose) {
                view.setOnMyClickListener(new AdBaseView.OnMyClickListener() {
                    @Override
                    public void onMyClick(View v) {
                        // 点击处理完后再关闭
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                onAdClose();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onError() {
            Log.d(TAG, adType + " onError");
        }

        @Override
        public void onADExposure() {
            Log.d(TAG, adType + " onADExposure");
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, adType + " onAdClick");
        }

        @Override
        public void onADDismissed() {
            // A dismissal from the SDK is handled exactly like a close.
            onAdClose();
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, adType + " onAdClose");
            // Only the current listener, with a banner on screen, removes it and notifies the
            // game. A second close finds bannerView null, and a close after hide() finds current
            // cleared, so the game is told at most once.
            if (current == this && bannerView != null) {
                removeBanner();
                CocosJsBridge.onBannerAdDismissCallback(adType);
            }
        }
    }
}
