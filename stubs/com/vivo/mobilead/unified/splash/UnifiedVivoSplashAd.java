// Stand-in for the vivo ad SDK's UnifiedVivoSplashAd: loadAd posts onAdReady(blank FrameLayout) then onAdShow (or
// onAdFailed(402) for an empty position id); the splash then counts down 5 s and reports onAdTimeOver, unless its view
// is clicked first (the skip button), which reports onAdSkip. Only one of the two ends is reported.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd {
    private static final long COUNTDOWN_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private boolean ended;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (!ended) {
                ended = true;
                listener.onAdTimeOver();
            }
        }
    };

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getPositionId())) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                FrameLayout view = new FrameLayout(activity);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ended) {
                            ended = true;
                            handler.removeCallbacks(timeOver);
                            listener.onAdSkip();
                        }
                    }
                });
                listener.onAdReady(view);
                listener.onAdShow();
                handler.postDelayed(timeOver, COUNTDOWN_MS);
            }
        });
    }
}
