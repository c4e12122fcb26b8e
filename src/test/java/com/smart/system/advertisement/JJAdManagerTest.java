package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.smart.system.advertisement.vivo.VivoAdManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class JJAdManagerTest {

    @Test
    public void bundledConfigServesSplashThroughVivoAndMissingKeyFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        String json = new Scanner(app.getAssets().open("ad_config.json"), "UTF-8").useDelimiter("\\A").next();
        JJAdManager ads = JJAdManager.getInstance();
        ads.init(app, false);
        ads.initConfigData(app, json);

        // 配置中 A506 的唯一平台是 VIVO：经 vivo 管理器加载，广告视图放入容器并回调加载、曝光
        FrameLayout container = new FrameLayout(activity);
        Splash splash = new Splash(new Intent(activity, Activity.class));
        ads.showSplashAd(activity, "return", container, "A506", splash);
        ShadowLooper.idleMainLooper();
        assertNotNull(VivoAdManager2.peekInstance());
        assertEquals("[onAdLoaded, onADExposure]", splash.events.toString());
        assertEquals(1, container.getChildCount());

        // 统计事件缓存，onDestroy 时写入 SDK 日志
        ads.onDestroy(Collections.singletonList("A506"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("event=8020003 [vivo_splash_return, 1, com.smart.game.hulumanor, return");
        }
        assertTrue(logged);

        // 配置中没有的广告位：回调错误，打开关闭后的页面并结束开屏页
        splash.events.clear();
        ads.showSplashAd(activity, "return", container, "no_such_key", splash);
        assertEquals("[onError group config empty]", splash.events.toString());
        assertEquals(splash.closeIntent.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    private static class Splash implements JJAdManager.LoadSplashListener {
        final List<String> events = new ArrayList<>();
        final Intent closeIntent;

        Splash(Intent closeIntent) {
            this.closeIntent = closeIntent;
        }

        @Override public void onAdLoaded() { events.add("onAdLoaded"); }
        @Override public void onAdClose() { events.add("onAdClose"); }
        @Override public void onTimeout() { events.add("onTimeout"); }
        @Override public void onGlobalTimeout() { events.add("onGlobalTimeout"); }
        @Override public void onADExposure() { events.add("onADExposure"); }
        @Override public void onAdClick() { events.add("onAdClick"); }
        @Override public void onADDismissed() { events.add("onADDismissed"); }
        @Override public void onAdSkip() { events.add("onAdSkip"); }
        @Override public void onError(String tag, String err) { events.add("onError " + tag + " " + err); }
        @Override public Intent getSplashCloseIntent() { return closeIntent; }
        @Override public void onTTAdClick() { events.add("onTTAdClick"); }
    }
}
