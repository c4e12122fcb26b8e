/*
 * Holds one process-wide activity lifecycle state in a single instance created at class load.
 * Callers record a state with setState and read it back with getState; it reads UNKNOWN until the
 * first set.
 */
package com.smart.system.advertisement.group;

/**
 * 保存activity的生命周期状态
 */
public class LifecycleManager {

    public enum ActivityState {
        /**
         * 不知道任何状态
         */
        UNKNOWN,
        /**
         * 恢复状态
         */
        RESUME,
        /**
         * 暂停状态
         */
        PAUSE,
        /**
         * 销毁状态
         */
        DESTROY
    }

    private static final LifecycleManager INSTANCE = new LifecycleManager();

    private LifecycleManager() {

    }

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    private ActivityState state = ActivityState.UNKNOWN;

    public ActivityState getState() {
        return state;
    }

    /**
     * Accepts any value, null included, and the last call wins.
     */
    public void setState(ActivityState state) {
        this.state = state;
    }

}
