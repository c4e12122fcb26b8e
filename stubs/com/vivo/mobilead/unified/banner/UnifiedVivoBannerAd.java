// Stand-in for the vivo ad SDK's UnifiedVivoBannerAd: loadAd posts onAdReady(blank FrameLayout) then onAdShow, or
// onAdFailed(402) for an empty position id; destroy() of a delivered banner reports onAdClose once, at once.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Events arrive later on the main thread. Calling destroy() before that posted task runs, or
 * before any load, silences it, and later loads then report nothing.
 */
public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(params.getPositionId())) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                loaded = true;
                listener.onAdReady(new FrameLayout(activity));
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (loaded) {
            listener.onAdClose();
        }
    }
}
