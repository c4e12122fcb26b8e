/*
 * Keeps one full-screen FrameLayout that is attached to and detached from containers; whether it
 * has a parent is its only showing state.
 */
package com.smart.game.login;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 原生登录层，显示在 login_layout 中。
 */
public class LoginHelper {
    private final FrameLayout panel;

    public LoginHelper(Activity activity) {
        panel = new FrameLayout(activity);
    }

    public boolean isShowing() {
        return panel.getParent() != null;
    }

    public void show(ViewGroup container) {
        // Detaching first lets show move the panel to a new container, because adding a view that
        // already has a parent throws IllegalStateException.
        hide();
        container.addView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }
}
