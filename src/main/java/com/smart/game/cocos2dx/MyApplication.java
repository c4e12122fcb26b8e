/*
 * Application class that tracks foreground state and the current activity through lifecycle
 * callbacks, and initializes the ad SDK and push on request. onCreate sets the static instance and
 * registers the callbacks. initSdk is a separate step: it reads the bundled ad config from assets
 * and passes it to JJAdManager after init.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.smart.game.app.AppState;
import com.smart.system.advertisement.JJAdManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    // 随包发布的广告配置（assets）
    private static final String AD_CONFIG_ASSET = "ad_config.json";
    private static MyApplication instance;
    private Activity currentActivity;
    /**
     * Number of activities started but not yet stopped. The app is in the foreground while this is
     * above zero.
     */
    private int startedCount = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                AppState.setForeground(true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Last resumed activity. It is cleared only when that same activity is destroyed,
                // so a pause or stop leaves it set.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // Counting handles overlapping transitions, e.g. A started (1), B started (2), A
                // stopped (1) keeps the app in the foreground.
                AppState.setForeground(startedCount > 0);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 用户同意隐私协议后初始化广告SDK与推送。
     */
    public void initSdk() {
        JJAdManager.getInstance().init(this, false);
        // Initialization runs first, then the config. When the asset cannot be read, an empty
        // string is passed.
        JJAdManager.getInstance().initConfigData(this, readAsset(AD_CONFIG_ASSET));
        PushHelper.register(this);
    }

    private String readAsset(String name) {
        InputStream is = null;
        try {
            is = getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
            // across two 4 KB reads stays intact.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "read " + name + " failed: " + e);
            return "";
        } finally {
            // Close errors are ignored so they cannot replace the returned text or the empty
            // string.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
