/*
 * Shows splash ads from JJAdManager inside a container view. It hides that container when the ad
 * ends, or when the game finishes loading with no ad on screen. The field current holds the
 * listener of the ad being shown; each show installs a new listener, and a listener may clear
 * current and hide the layer only while it is still current. updateLayout stores the layer size,
 * which is used both for the container's layout params and, converted to dp, for the next ad
 * request.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.util.screen.ScreenUtils;

/**
 * 开屏广告：通过 JJAdManager 在开屏层中展示，广告结束后隐藏开屏层。
 */
public class SplashAdManager {
    private static final String TAG = "SplashAdManager";
    /**
     * volatile is needed for the double-checked creation in getInstance, so other threads never
     * see a half-built instance.
     */
    private static volatile SplashAdManager instance;

    private ViewGroup container;
    // 当前正在展示的开屏广告回调，为空时没有开屏广告
    private SplashListener current;
    // 开屏层大小（px），0 表示由广告决定
    private int width = 0;
    private int height = 0;

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void show(Activity activity, ViewGroup container, String source, String adKey) {
        Log.d(TAG, "show: " + source + ", " + adKey);
        this.container = container;
        container.setVisibility(View.VISIBLE);
        float density = ScreenUtils.getDensity(activity);
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth((int) (width / density))
                .setHeight((int) (height / density))
                .build();
        SplashListener listener = new SplashListener();
        // Making this listener current gives it ownership of the layer. Callbacks still arriving
        // from an earlier ad no longer match and are ignored.
        current = listener;
        // isSideDisplay 为 false：广告结束时不关闭游戏界面
        JJAdManager.getInstance().showSplashAd(activity, source, container, adKey, listener, false, adPosition);
    }

    public boolean isShowing() {
        return current != null;
    }

    public void updateLayout(int width, int height) {
        this.width = width;
        this.height = height;
        // Without a container or its layout params, only the size is kept for the next show. A
        // non-positive size becomes MATCH_PARENT.
        if (container != null && container.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);
        }
    }

    /**
     * 游戏加载完成：没有开屏广告在展示时隐藏开屏层。
     */
    public void notifyGameLoaded() {
        Log.d(TAG, "notifyGameLoaded, showing: " + isShowing());
        // While an ad is still showing, hiding is left to that ad's close callback.
        if (current == null) {
            hideLayer();
        }
    }

    private void hideLayer() {
        if (container != null) {
            // Removing the ad views before hiding lets the next show start from an empty
            // container.
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    private class SplashListener implements JJAdManager.LoadSplashListener {

        private void close(String reason) {
            Log.d(TAG, "close: " + reason);
            // Several end callbacks can fire for one ad, e.g. skip followed by dismiss. After the
            // first one clears current, the rest only log.
            if (current == this) {
                current = null;
                hideLayer();
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "onAdLoaded");
        }

        @Override
        public void onAdClose() {
            close("onAdClose");
        }

        @Override
        public void onTimeout() {
            close("onTimeout");
        }

        @Override
        public void onGlobalTimeout() {
            close("onGlobalTimeout");
        }

        @Override
        public void onADExposure() {
            Log.d(TAG, "onADExposure");
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onADDismissed() {
            close("onADDismissed");
        }

        @Override
        public void onAdSkip() {
            close("onAdSkip");
        }

        @Override
        public void onError(String tag, String errString) {
            close("onError " + tag + ": " + errString);
        }

        @Override
        public Intent getSplashCloseIntent() {
            // 开屏结束后留在游戏界面，不启动其他页面
            return null;
        }

        @Override
        public void onTTAdClick() {
            Log.d(TAG, "onTTAdClick");
        }
    }
}
