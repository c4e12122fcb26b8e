/*
 * Reads density and pixel sizes from the context's current display metrics.
 */
package com.smart.system.advertisement.util.screen;

import android.content.Context;

/**
 * 屏幕尺寸与密度
 */
public class ScreenUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return 屏幕宽度，px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕高度，px
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before the int cast rounds to the nearest value: 101 px at density 2 gives
        // 50.5 + 0.5 = 51 dp, and 100 px at density 3 gives 33.
        return (int) (px / getDensity(context) + 0.5f);
    }
}
