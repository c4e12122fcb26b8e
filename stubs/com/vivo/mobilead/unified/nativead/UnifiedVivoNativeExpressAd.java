// Stand-in for the vivo ad SDK's UnifiedVivoNativeExpressAd: loadAd posts onAdReady(blank VivoNativeExpressView), then
// onAdShow(view) and onAdClose(view) (the placeholder closes itself), or onAdFailed(402) for an empty position id.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getPositionId())) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                final VivoNativeExpressView view = new VivoNativeExpressView(activity);
                listener.onAdReady(view);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(view);
                        listener.onAdClose(view);
                    }
                });
            }
        });
    }
}
