/*
 * Shows the first item of a JJAdManager feed ad over a layout, one request at a time. The
 * singleton keeps the Context passed last, the ad on screen and the listener of the latest
 * showInLayout. Results reaching a listener that is no longer current are destroyed, and hide()
 * clears current so loads still in flight are dropped too. Removal is not reported back to the
 * game, and a later load replaces the ad shown.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.util.List;

/**
 * 悬浮（信息流）广告：通过 JJAdManager 获取信息流广告，展示第一条；广告移除或 hide() 时移除。
 */
public class FloatAdManager {
    private static final String TAG = "FloatAdManager";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile FloatAdManager instance;

    private Context context;
    // 当前展示的信息流广告
    private AdBaseView feedView;
    // 当前请求的回调，hide() 之后为空，之前请求返回的广告不再展示
    private FeedListener current;

    private FloatAdManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates a single instance; every call then replaces its Context, so
     * all methods use the one passed last.
     */
    public static FloatAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatAdManager.class) {
                if (instance == null) {
                    instance = new FloatAdManager(context);
                }
            }
        }
        // 使用当前的 Activity
        instance.context = context;
        return instance;
    }

    /**
     * 预加载信息流广告（游戏的 prepareFeedAd）
     */
    public void preload(String adType, String adKey, JJAdManager.PreLoadAdEventListener listener) {
        Log.d(TAG, "preload: " + adType + ", " + adKey);
        // Preloading uses a default AdPosition with no size set.
        JJAdManager.getInstance().preLoadFeedAd(context, adType, adKey, 1, listener, new AdPosition.Builder().build());
    }

    /**
     * 悬浮在 Activity 内容区上展示
     */
    public void show(String adType, String adKey, int width, int height, boolean autoClose) {
        // The stored Context must be an Activity. The ad floats over the content frame with no
        // width cap, and autoRefresh is passed as false.
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        showInLayout(content, adType, adKey, width, height, autoClose, 0, false);
    }

    /**
     * @param width        广告宽度（px），0 为布局宽度
     * @param height       广告高度（px），0 为自适应
     * @param autoClose    点击广告后自动关闭
     * @param maxAdWidthDp 广告最大宽度（dp），0 为不限
     * @param autoRefresh  信息流广告不自动刷新，未使用
     */
    public void showInLayout(ViewGroup layout, String adType, String adKey, int width, int height, boolean autoClose, int maxAdWidthDp, boolean autoRefresh) {
        Log.d(TAG, "showInLayout: " + adType + ", " + adKey + ", " + width + "x" + height);
        float density = ScreenUtils.getDensity(context);
        int widthPx = width;
        // Caps the pixel width at maxAdWidthDp converted by density, and a width of 0 or less
        // takes the cap. Example: density 2, cap 300 dp, width 0 gives 600 px.
        if (maxAdWidthDp > 0 && (widthPx <= 0 || widthPx > maxAdWidthDp * density)) {
            widthPx = (int) (maxAdWidthDp * density);
        }
        // The ad request is sized in dp, truncated: 601 px at density 2 becomes 300 dp.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth((int) (widthPx / density))
                .setHeight((int) (height / density))
                .build();
        FeedListener listener = new FeedListener(layout, adType, widthPx, height, autoClose);
        // Set before the request, so a result for any earlier request is destroyed when it
        // arrives.
        current = listener;
        JJAdManager.getInstance().getFeedAdView(context, adType, adKey, 1, false, listener, adPosition);
    }

    public void hide() {
        Log.d(TAG, "hide");
        // Clearing current first means an ad still loading is destroyed on arrival instead of
        // shown.
        current = null;
        if (feedView != null) {
            AdBaseView.removeFromParent(feedView);
            feedView.onDestroy();
            feedView = null;
        }
    }

    private class FeedListener implements JJAdManager.ADUnifiedListener {
        private final ViewGroup layout;
        private final String adType;
        private final int width;
        private final int height;
        private final boolean autoClose;

        FeedListener(ViewGroup layout, String adType, int width, int height, boolean autoClose) {
            this.layout = layout;
            this.adType = adType;
            this.width = width;
            this.height = height;
            this.autoClose = autoClose;
        }

        @Override
        public void loadAdSuccess(List<AdBaseView> list) {
            // A null or empty result is only logged, and any ad already on screen stays.
            if (list == null || list.isEmpty()) {
                Log.d(TAG, adType + " load failed");
                return;
            }
            if (current != this) {
                Log.d(TAG, adType + " hidden, drop ad");
                list.get(0).onDestroy();
                return;
            }
            final AdBaseView view = list.get(0);
            // The previous ad is detached and destroyed before the new one takes its place, so
            // only one is tracked.
            if (feedView != null) {
                AdBaseView.removeFromParent(feedView);
                feedView.onDestroy();
            }
            feedView = view;
            // addView throws if the view still has a parent, so it is detached first.
            AdBaseView.removeFromParent(view);
            // Centered in the layout; a width or height of 0 falls back to match-parent width or
            // wrap-content height.
            layout.addView(view, new FrameLayout.LayoutParams(
                    width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            if (autoClose) {
                view.setOnMyClickListener(new AdBaseView.OnMyClickListener() {
                    @Override
                    public void onMyClick(View v) {
                        // 点击处理完后再关闭
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                // Goes through removeView, which clears feedView only if this view
                                // is still the one shown.
                                removeView(view);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void removeView(AdBaseView view) {
            Log.d(TAG, adType + " removeView");
            AdBaseView.removeFromParent(view);
            view.onDestroy();
            if (view == feedView) {
                feedView = null;
            }
        }
    }
}
