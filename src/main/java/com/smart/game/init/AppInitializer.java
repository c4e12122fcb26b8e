/*
 * Manages a native loading layer shown over the game at start and removed once loading ends, plus
 * two navigation helpers. State is static: initialize remembers the activity and the layer, and
 * release removes the layer. jumpLeisureSubject uses the remembered activity, so it does nothing
 * before the first initialize.
 */
package com.smart.game.init;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.game.hulumanor.R;

/**
 * 游戏启动时的原生加载层（含加载进度条），游戏加载完成后移除；以及精品专题、五星好评的跳转。
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";
    private static Activity activity;
    private static View loadingLayer;

    public static void initialize(Activity activity) {
        // Removing any earlier layer first stops repeated initialize calls from stacking two
        // loading layers.
        release(activity);
        AppInitializer.activity = activity;
        // Inflating with no parent ignores the layout's root params, which is why explicit
        // MATCH_PARENT params are given when adding the layer.
        loadingLayer = LayoutInflater.from(activity).inflate(R.layout.loading_layout, null);
        // 放在开屏层之下（同一父布局、开屏层的位置），加载期间的开屏广告显示在加载层之上
        View splashLayout = activity.findViewById(R.id.splash_layout);
        // The activity's content must contain splash_layout with a parent; otherwise this throws a
        // NullPointerException.
        ViewGroup parent = (ViewGroup) splashLayout.getParent();
        parent.addView(loadingLayer, parent.indexOfChild(splashLayout), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.d(TAG, "initialize: loading layer shown");
    }

    public static void release(Activity activity) {
        if (loadingLayer != null && loadingLayer.getParent() != null) {
            ((ViewGroup) loadingLayer.getParent()).removeView(loadingLayer);
            Log.d(TAG, "release: loading layer removed");
        }
        loadingLayer = null;
    }

    /**
     * 跳转精品专题：在内置浏览器中打开专题页。
     */
    public static void jumpLeisureSubject() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(Uri.parse(activity.getString(R.string.leisure_subject_url)));
        activity.startActivity(intent);
    }

    /**
     * 五星好评：打开应用市场中本应用的详情页。
     */
    public static void goFiveStarHighPraise(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            // NEW_TASK lets the market app open in its own task. If no app handles market URIs,
            // the exception is caught and logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "goFiveStarHighPraise: " + e);
        }
    }
}
