// Stand-in for the vivo ad SDK's UnifiedVivoNativeExpressAd: loadAd posts onAdReady(blank VivoNativeExpressView), then
// onAdShow(view); the ad stays until the user closes it: a click on the view stands for its close button (onAdClose(view)).
// An empty position id gives onAdFailed(402).
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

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
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClose(view);
                    }
                });
            }
        });
    }
}
