/*
 * Keeps one inflated progress view that callers attach to a container with show and detach with
 * hide, while isShowing reports whether it is attached. getInstance creates the shared instance
 * lazily. Tapping the progress bar area shows a short toast asking the user to check network
 * settings.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.smart.game.hulumanor.R;

public class ProgressOverlay {
    private static ProgressOverlay instance;
    private Context context;
    private View view;

    public ProgressOverlay(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
        view.findViewById(R.id.progressbar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "正在努力联网中，请检查网络设置。", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the first call's context is used; later calls return the existing overlay whatever
     * context they pass.
     */
    public static ProgressOverlay getInstance(Context context) {
        if (instance == null) {
            synchronized (ProgressOverlay.class) {
                if (instance == null) {
                    instance = new ProgressOverlay(context);
                }
            }
        }
        return instance;
    }

    public void show(ViewGroup container) {
        // A view may have only one parent, so it is detached first; otherwise addView would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    public void hide() {
        if (view.getParent() != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
    }
}
