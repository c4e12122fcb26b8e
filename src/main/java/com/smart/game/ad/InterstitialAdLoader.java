/*
 * Loads an interstitial ad through JJAdManager, lays it over the Activity's content frame, and
 * reports load, failure and dismissal to a caller-supplied Callback. Each load creates its own
 * listener that remembers the view it added, so a dismissal removes and reports only that load's
 * ad. The singleton holds just the Context passed last, which must be an Activity when load runs.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.util.screen.ScreenUtils;

/**
 * 插屏广告：通过 JJAdManager 获取插屏广告，展示在游戏上方，关闭时移除。
 */
public class InterstitialAdLoader {
    private static final String TAG = "InterstitialAdLoader";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile InterstitialAdLoader instance;

    public interface Callback {
        void onSuccess();

        void onFail(String msg);

        void onDismissed();
    }

    private Context context;

    private InterstitialAdLoader(Context context) {
        this.context = context;
    }

    public static InterstitialAdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdLoader.class) {
                if (instance == null) {
                    instance = new InterstitialAdLoader(context);
                }
            }
        }
        // 使用当前的 Activity
        instance.context = context;
        return instance;
    }

    /**
     * @param width  广告宽度（px）
     * @param height 广告高度（px）
     */
    public void load(final String adType, String adKey, final int width, final int height, final Callback callback) {
        Log.d(TAG, "load: " + adType + ", " + adKey + ", " + width + "x" + height);
        // Captured once, so this load's ad goes into this Activity even if getInstance later
        // receives another Context.
        final Activity activity = (Activity) context;
        // Pixel sizes become dp for the request, truncated: 1080 px at density 3 becomes 360 dp.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth((int) (width / ScreenUtils.getDensity(activity)))
                .setHeight((int) (height / ScreenUtils.getDensity(activity)))
                .build();
        JJAdManager.getInstance().getInterstitialAd(activity, adType, adKey, new JJAdManager.AdEventListener() {
            // Set when the ad is shown and cleared on dismissal, so dismissal is reported at most
            // once.
            private AdBaseView adView;

            @Override
            public void onAdLoaded(AdBaseView view) {
                Log.d(TAG, adType + " onAdLoaded");
                adView = view;
                AdBaseView.removeFromParent(view);
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Centered; a width or height of 0 or less falls back to match-parent, covering
                // the content frame.
                content.addView(view, new FrameLayout.LayoutParams(
                        width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                        height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
                // onSuccess runs only after the view is attached.
                callback.onSuccess();
            }

            @Override
            public void onError() {
                Log.d(TAG, adType + " onError");
                callback.onFail("interstitial ad failed: " + adType);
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
                dismiss();
            }

            @Override
            public void onAdClose() {
                dismiss();
            }

            private void dismiss() {
                Log.d(TAG, adType + " dismiss");
                // Whichever of onADDismissed and onAdClose arrives first removes the view and
                // calls onDismissed, and the second finds adView null. A close before any load
                // reports nothing.
                if (adView != null) {
                    AdBaseView.removeFromParent(adView);
                    adView = null;
                    callback.onDismissed();
                }
            }
        }, adPosition);
    }
}
