// Stand-in for the vivo ad SDK's UnifiedVivoInterstitialAd: loadAd posts onAdReady, loadVideoAd posts onAdReady then
// MediaListener.onVideoCached (or onAdFailed(402) for an empty position id); showAd/showVideoAd post onAdShow then
// onAdClose (the blank placeholder closes itself).
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Callbacks run later on the main thread. showAd needs no prior load, the Activity arguments are
 * ignored, and onVideoCached fires only if a media listener is set when the load task runs.
 */
public class UnifiedVivoInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        load(false);
    }

    public void loadVideoAd() {
        load(true);
    }

    private void load(final boolean video) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getPositionId())) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                listener.onAdReady();
                if (video && mediaListener != null) {
                    mediaListener.onVideoCached();
                }
            }
        });
    }

    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onAdClose();
            }
        });
    }

    public void showVideoAd(Activity activity) {
        showAd();
    }
}
