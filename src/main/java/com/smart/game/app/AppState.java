/*
 * Holds one process-wide foreground flag. volatile lets any thread read the latest value written
 * by the lifecycle callbacks.
 */
package com.smart.game.app;

/**
 * 应用是否在前台，由 MyApplication 的 Activity 生命周期回调更新。
 */
public class AppState {
    private static volatile boolean foreground;

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean value) {
        foreground = value;
    }
}
