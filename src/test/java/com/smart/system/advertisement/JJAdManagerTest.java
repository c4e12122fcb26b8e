/*
 * Drives JJAdManager end to end under Robolectric and checks the exact sequence of callbacks the
 * app receives for splash, reward, interstitial, banner, feed and draw requests, as recorded by
 * Rec. setUp merges the bundled ad_config.json asset with TEST_GROUPS, then calls init and
 * initConfigData on the shared manager, so every test starts from the same configuration. Platform
 * work is advanced with ShadowLooper, often by fixed amounts of simulated time, so that priority
 * windows, request timeouts and countdowns fire at chosen points. Further tests check the floating
 * close button's window type, burst logging, and GroupAdTask timeouts driven directly.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.group.GroupAdTask;
import com.smart.system.advertisement.noop.NoopAdManager;
import com.smart.system.advertisement.storage.cache.AdCacheStore;
import com.smart.system.advertisement.vivo.VivoAdManager2;
import com.smart.system.advertisement.window.FloatMonkService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JJAdManagerTest {

    // 测试用分组（与随包配置合并）：2 并行、3 加载器、串行中首个平台缺席（BD 适配器只回调失败）、全部失败、请求间隔
    private static final String TEST_GROUPS = "{"
            + "par_feed:[{adId:p_jj,adType:3,adPlatType:2,partner:JJ,partnerPosId:p_jj,priority:1,priorityDuration:1000},"
            + "{adId:p_bd,adType:3,adPlatType:2,partner:BD,priority:2},"
            + "{adId:p_off,adType:3,adPlatType:2,partner:VIVO,disabled:true,priority:3},"
            + "{adId:p_vivo,adType:3,adPlatType:2,partner:VIVO,partnerType:2,partnerPosId:p_feed,priority:4}],"
            + "par_fail:[{adId:f_bd,adType:3,adPlatType:2,partner:BD,priority:1},"
            + "{adId:f_vivo,adType:3,adPlatType:2,partner:VIVO,partnerType:2,partnerPosId:'',priority:2}],"
            + "loader_inter:[{adId:l_bd,adType:2,adPlatType:3,partner:BD,priority:1},"
            + "{adId:l_vivo,adType:2,adPlatType:3,partner:VIVO,partnerType:7,partnerPosId:l_inter,priority:2}],"
            + "fb_reward:[{adId:s_vivo,adType:10,adPlatType:4,partner:VIVO,partnerType:6,partnerPosId:s_reward,ecpm:10},"
            + "{adId:s_bd,adType:10,adPlatType:4,partner:BD,ecpm:20}],"
            + "fail_reward:[{adId:x_bd,adType:10,adPlatType:4,partner:BD,ecpm:20},"
            + "{adId:x_vivo,adType:10,adPlatType:4,partner:VIVO,partnerType:6,partnerPosId:'',ecpm:10}],"
            + "inter_gap:[{adId:g_vivo,adType:2,adPlatType:4,partner:VIVO,partnerType:7,partnerPosId:'',requestInterval:60000}],"
            + "par_mute:[{adId:m_jj,adType:3,adPlatType:2,partner:JJ,partnerPosId:m_jj,priority:1,priorityDuration:1000}],"
            + "par_limit:[{adId:q_bd,adType:3,adPlatType:2,partner:BD,priority:1,maxRequestCount:0},"
            + "{adId:q_vivo,adType:3,adPlatType:2,partner:VIVO,partnerType:2,partnerPosId:q_feed,priority:2}],"
            + "ser_ok:[{adId:o_vivo,adType:3,adPlatType:4,partner:VIVO,partnerType:2,partnerPosId:o_feed,requestTimeout:1000}],"
            + "ser_wait:[{adId:w_bd,adType:3,adPlatType:4,partner:BD,priority:1,requestTimeout:1000},"
            + "{adId:w_jj,adType:3,adPlatType:4,partner:JJ,partnerPosId:w_jj,priority:2,requestTimeout:10000},"
            + "{adId:w_vivo,adType:3,adPlatType:4,partner:VIVO,partnerType:2,partnerPosId:w_feed,priority:3}]}";

    /**
     * Host activity for every ad; splash tests check whether it finishes and which activity it
     * starts.
     */
    private Activity activity;
    private Context app;
    /**
     * The shared instance from getInstance, reconfigured in every setUp.
     */
    private JJAdManager ads;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplicationContext();
        // Reads the whole asset as one token: the \A delimiter matches only at the start of input,
        // so next() returns all of the text.
        JSONObject config = new JSONObject(new Scanner(app.getAssets().open("ad_config.json"), "UTF-8").useDelimiter("\\A").next());
        JSONObject groups = new JSONObject(TEST_GROUPS);
        // put replaces any bundled group with the same key, so the test groups take precedence
        // over the asset.
        for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
            String key = it.next();
            config.put(key, groups.get(key));
        }
        ads = JJAdManager.getInstance();
        ads.init(app, false);
        // The test groups reach the manager only through this string, passed after init.
        ads.initConfigData(app, config.toString());
    }

    @Test
    public void bundledConfigServesSplashThroughVivoAndMissingKeyFails() {
        // 配置中 A506 的唯一平台是 VIVO：经 vivo 管理器加载，广告视图放入容器并回调加载、曝光；点击视图（跳过）回调 onAdSkip
        FrameLayout container = new FrameLayout(activity);
        Rec splash = new Rec();
        ads.showSplashAd(activity, "return", container, "A506", splash);
        // Runs the posted main-thread work so the load and exposure callbacks arrive before the
        // asserts.
        ShadowLooper.idleMainLooper();
        // The splash request must have created the VivoAdManager2 instance.
        assertNotNull(VivoAdManager2.peekInstance());
        assertEquals("[onAdLoaded, onADExposure]", splash.events.toString());
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertEquals("[onAdLoaded, onADExposure, onAdSkip]", splash.events.toString());
        ads.showSplashEyeView(activity, "A506");

        // 统计事件缓存，onDestroy 时写入 SDK 日志
        ads.onDestroy(Collections.singletonList("A506"));
        // Scans every captured log item; a single item containing the expected event text is
        // enough.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("event=8020003 [vivo_splash_return, 1, com.smart.game.hulumanor, return");
        }
        assertTrue(logged);

        // 配置中没有的广告位：回调错误，打开关闭后的页面并结束开屏页
        splash.events.clear();
        ads.showSplashAd(activity, "return", container, "no_such_key", splash);
        // This error is recorded synchronously, with no looper idling between the call and the
        // assert.
        assertEquals("[onError group config empty]", splash.events.toString());
        // Only the component is compared: the started intent must target the class named by
        // getSplashCloseIntent.
        assertEquals(splash.getSplashCloseIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashTimeoutClosesOnlyAfterResumeAndDeinitStopsServing() {
        // 进入落地页（onPause）期间倒计时结束：开屏页不关；回到开屏页（onResume）才打开关闭后的页面并结束开屏页
        Rec splash = new Rec();
        List<String> keys = Collections.singletonList("splash");
        ads.showSplashAd(activity, "start", new FrameLayout(activity), "splash", splash, true,
                new AdPosition.Builder().setWidth(0).setHeight(0).build());
        ShadowLooper.idleMainLooper();
        ads.onPause(keys);
        // Advances simulated time by 5 s so the splash countdown ends while the activity is
        // paused.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[onAdLoaded, onADExposure, onADDismissed]", splash.events.toString());
        // Dismissal has been reported, yet the activity must stay open until onResume.
        assertFalse(activity.isFinishing());
        ads.onResume(keys);
        assertTrue(activity.isFinishing());
        assertEquals(splash.getSplashCloseIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        ads.onDestroy(keys);

        // deinit 之后不再请求广告
        ads.deinit(app);
        Rec after = new Rec();
        ads.getInterstitialAd(activity, "t", "interstitial", after);
        ShadowLooper.idleMainLooper();
        // After deinit there is no callback at all, not even an error.
        assertEquals("[]", after.events.toString());
    }

    @Test
    public void rewardVideoShowsWithFloatingCloseButtonAndLoadsOnly() {
        Rec reward = new Rec();
        ads.showRewardAd(activity, "t", "reward", reward);
        ShadowLooper.idleMainLooper();
        // A single show call yields the whole sequence, from load to close, once the looper idles.
        assertEquals("[onLoaded, onShowed, onVideoComplete, onRewarded, onClosed]", reward.events.toString());
        // 视频展示时启动悬浮关闭按钮，关闭时停止
        assertEquals(FloatMonkService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // The shadow's getNextStartedService and getNextStoppedService consume the recorded
        // intents, so each service start or stop is checked only once.
        assertEquals(FloatMonkService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        reward.events.clear();
        ads.loadRewardAd(activity, "t", "reward", reward);
        ShadowLooper.idleMainLooper();
        // loadRewardAd only loads, so no show, reward or close callbacks follow.
        assertEquals("[onLoaded]", reward.events.toString());

        // Home 键停止悬浮按钮服务
        Robolectric.buildService(FloatMonkService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals(FloatMonkService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void interstitialIsShownAndClosedAndRequestIntervalHoldsUntilNextDay() {
        Rec preload = new Rec();
        ads.preLoadInterstitalAdView(activity, "t", "interstitial", preload, new AdPosition.Builder().build());
        // For this key, preloading answers false synchronously, before any looper idling.
        assertEquals("[preLoadedAd false]", preload.events.toString());

        Rec inter = new Rec();
        ads.getInterstitialAd(activity, "t", "interstitial", inter);
        ShadowLooper.idleMainLooper();
        // The interstitial is loaded, exposed and closed within one looper idle.
        assertEquals("[onAdLoaded view, onADExposure, onAdClose]", inter.events.toString());

        // 间隔 60 s：上一次请求失败后马上再请求被拒（同步回调错误，不等平台）；跨天清空记录后可再请求
        Rec first = new Rec();
        ads.getInterstitialAd(activity, "t", "inter_gap", first);
        ShadowLooper.idleMainLooper();
        // The first request fails only after the looper runs; it is also the request that starts
        // the 60 s interval.
        assertEquals("[onError]", first.events.toString());
        Rec refused = new Rec();
        ads.getInterstitialAd(activity, "t", "inter_gap", refused);
        assertEquals("[onError]", refused.events.toString());
        // Moving the stored last time back one day makes the next request fall on a new day.
        AdCacheStore.getInstance(app).setLastTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        Rec nextDay = new Rec();
        ads.getInterstitialAd(activity, "t", "inter_gap", nextDay);
        // Empty before idling shows the request was sent to the platform rather than refused
        // synchronously.
        assertEquals("[]", nextDay.events.toString());
        ShadowLooper.idleMainLooper();
        assertEquals("[onError]", nextDay.events.toString());
    }

    @Test
    public void bannerIsLoadedAndClosedOnDestroy() {
        Rec preload = new Rec();
        ads.preLoadBannerAdView(activity, "t", "banner", preload, new AdPosition.Builder().build());
        assertEquals("[preLoadedAd false]", preload.events.toString());

        Rec banner = new Rec();
        ads.getBannerAdView(activity, "t", "banner", banner);
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoaded view]", banner.events.toString());
        ads.onDestroy(Collections.singletonList("banner"));
        // onDestroy for the banner key closes the banner loaded for it.
        assertEquals("[onAdLoaded view, onAdClose]", banner.events.toString());
    }

    @Test
    public void feedListReachesTheAppAndClosedViewIsRemoved() {
        Rec preload = new Rec();
        ads.preLoadFeedAd(activity, "t", "feed", 1, preload, new AdPosition.Builder().build());
        assertEquals("[preLoadedAd false]", preload.events.toString());

        Rec feed = new Rec();
        ads.getFeedAdView(activity, "t", "feed", 1, feed);
        ShadowLooper.idleMainLooper();
        assertEquals("[loadAdSuccess 1]", feed.events.toString());
        ((ViewGroup) feed.list.get(0).findViewById(R.id.iv_listitem_express)).getChildAt(0).performClick(); // 关闭
        assertEquals("[loadAdSuccess 1, removeView]", feed.events.toString());
        // The list the app received now holds only one element, equal to the view passed to
        // removeView.
        assertEquals(Collections.singletonList(feed.removed), feed.list);
    }

    @Test
    public void drawAdsFailAsTheCodeOffersNoDrawLoader() {
        Rec draw = new Rec();
        ads.getDrawAdView(activity, "t", "feed", 1, draw, new AdPosition.Builder().build());
        // Both draw calls answer synchronously with the tag "all failed".
        assertEquals("[onDrawAdFailed all failed]", draw.events.toString());
        draw.events.clear();
        ads.preLoadDrawAd(activity, "t", "feed", 1, draw, new AdPosition.Builder().build());
        // The preload path reports the same failure and then onDrawAdResult false.
        assertEquals("[onDrawAdFailed all failed, onDrawAdResult false]", draw.events.toString());
    }

    @Test
    public void parallelGroupSkipsFailedAndMissingPartnersAndFailsOnce() {
        // JJ（优先级最高）不回调，BD 失败、禁用项无管理器都算一个失败的请求；VIVO 的结果在优先时段结束时交给应用
        Rec feed = new Rec();
        ads.getFeedAdView(activity, "t", "par_feed", 1, feed);
        ShadowLooper.idleMainLooper();
        // Nothing is delivered yet: the JJ entry has priority 1 and a 1000 ms priorityDuration, so
        // results are held for that window.
        assertEquals("[]", feed.events.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[loadAdSuccess 1]", feed.events.toString());

        Rec fail = new Rec();
        ads.getFeedAdView(activity, "t", "par_fail", 1, fail);
        ShadowLooper.idleMainLooper();
        // When every entry fails, the app receives loadAdSuccess with a null list exactly once,
        // rather than an error callback.
        assertEquals("[loadAdSuccess null]", fail.events.toString());
    }

    @Test
    public void loaderGroupFallsBackToVivoInterstitial() {
        Rec inter = new Rec();
        ads.getInterstitialAd(activity, "t", "loader_inter", inter);
        ShadowLooper.idleMainLooper();
        // BD is priority 1 in loader_inter, so the VIVO entry supplies the interstitial, giving
        // the same callbacks as the plain interstitial test.
        assertEquals("[onAdLoaded view, onADExposure, onAdClose]", inter.events.toString());
    }

    @Test
    public void serialGroupFallsBackToNextPartnerAndFailsOnce() {
        Rec reward = new Rec();
        ads.showRewardAd(activity, "t", "fb_reward", reward);
        ShadowLooper.idleMainLooper();
        // One of fb_reward's two entries is BD; the full reward sequence still reaches the app
        // through the VIVO entry.
        assertEquals("[onLoaded, onShowed, onVideoComplete, onRewarded, onClosed]", reward.events.toString());

        Rec fail = new Rec();
        ads.showRewardAd(activity, "t", "fail_reward", fail);
        ShadowLooper.idleMainLooper();
        // Both entries of fail_reward fail, yet onError is reported only once.
        assertEquals("[onError]", fail.events.toString());
    }

    @Test
    public void feedPreloadGroupThatAllFailsReportsFailure() {
        // adPlatType 2 的 feed 预加载（串行请求各家）：每一家都失败时告知预加载失败
        Rec preload = new Rec();
        ads.preLoadFeedAd(activity, "t", "par_fail", 1, preload, new AdPosition.Builder().build());
        ShadowLooper.idleMainLooper();
        // The failure is reported once, as a single preLoadedAd false.
        assertEquals("[preLoadedAd false]", preload.events.toString());
    }

    /** 记录应用收到的回调 */
    private class Rec implements JJAdManager.LoadSplashListener, JJAdManager.LoadRewardListener, JJAdManager.AdEventListener,
            JJAdManager.PreLoadAdEventListener, JJAdManager.ADUnifiedListener, JJAdManager.DrawAdEventListener {
        final List<String> events = new ArrayList<>();
        /**
         * The last list passed to loadAdSuccess; it is null after a failed feed group.
         */
        List<AdBaseView> list;
        /**
         * The view handed to removeView, compared with list after a close click.
         */
        AdBaseView removed;

        @Override public void onAdLoaded() { events.add("onAdLoaded"); }
        @Override public void onAdClose() { events.add("onAdClose"); }
        @Override public void onTimeout() { events.add("onTimeout"); }
        @Override public void onGlobalTimeout() { events.add("onGlobalTimeout"); }
        @Override public void onADExposure() { events.add("onADExposure"); }
        @Override public void onAdClick() { events.add("onAdClick"); }
        @Override public void onADDismissed() { events.add("onADDismissed"); }
        @Override public void onAdSkip() { events.add("onAdSkip"); }
        /**
         * Splash errors record both the tag and the message, so asserts include both.
         */
        @Override public void onError(String tag, String err) { events.add("onError " + tag + " " + err); }
        /**
         * Returns a fresh intent on each call; tests compare only its component.
         */
        @Override public Intent getSplashCloseIntent() { return new Intent(activity, Activity.class); }
        @Override public void onTTAdClick() { events.add("onTTAdClick"); }
        @Override public void onLoaded() { events.add("onLoaded"); }
        /**
         * Unlike the splash overload, this one records only the word, so reward failures are
         * asserted without a message.
         */
        @Override public void onError(String error) { events.add("onError"); }
        @Override public void onShowed() { events.add("onShowed"); }
        @Override public void onVideoComplete() { events.add("onVideoComplete"); }
        @Override public void onRewarded() { events.add("onRewarded"); }
        @Override public void onClicked() { events.add("onClicked"); }
        @Override public void onClosed() { events.add("onClosed"); }
        @Override public void onDownloadStarted(String sdkType) { events.add("onDownloadStarted"); }
        @Override public void onDownloadFinished(String name, String sdkType) { events.add("onDownloadFinished"); }
        @Override public void onInstalled(String name, String sdkType) { events.add("onInstalled"); }
        /**
         * Records only whether a view arrived, not which one.
         */
        @Override public void onAdLoaded(AdBaseView view) { events.add(view == null ? "onAdLoaded null" : "onAdLoaded view"); }
        @Override public void onError() { events.add("onError"); }
        @Override public void preLoadedAd(boolean success) { events.add("preLoadedAd " + success); }
        @Override public void removeView(AdBaseView view) { events.add("removeView"); removed = view; }
        @Override public void loadAdSuccess(List<AdBaseView> views) {
            // Records the list size, or null for a null list, which is the form a failed feed
            // group takes.
            events.add("loadAdSuccess " + (views == null ? null : views.size()));
            list = views;
        }
        @Override public void onDrawAdFailed(AdConfigData data, String adTag, String tag) { events.add("onDrawAdFailed " + tag); }
        @Override public void onDrawAdResult(boolean success, AdConfigData data, String adTag, String tag) { events.add("onDrawAdResult " + success); }
    }

    @Test
    public void floatCloseButtonUsesOverlayWindowType() {
        // Android 8 起应用的悬浮窗只能用 TYPE_APPLICATION_OVERLAY
        FloatMonkService service = Robolectric.buildService(FloatMonkService.class).create().get();
        // The shadow of the service's window manager records each view added to it.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The float view is taken to be the last one added.
        View floatView = wm.getViews().get(wm.getViews().size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) floatView.getLayoutParams()).type);
    }

    @Test
    public void burstOfLogCallsIsQueuedWhenTheLogDirectoryExists() {
        // 日志目录存在时，连续的日志调用排队写文件，不因队列满而抛出异常
        assertTrue(new File(Environment.getExternalStorageDirectory(), "adsk").mkdirs());
        AdLogger.setLogDirectory("adsk");
        // Fifty calls in a row; the test passes as long as none of them throws.
        for (int i = 0; i < 50; i++) {
            AdLogger.logDebug("t", "burst " + i);
        }
    }

    @Test
    public void parallelGroupFailsAtTimeoutAndSkipsOnlyTheLimitedAd() {
        // 唯一的 JJ 不回调：30 秒超时时回调失败
        Rec mute = new Rec();
        ads.getFeedAdView(activity, "t", "par_mute", 1, mute);
        // 31 s of simulated time gets past the 30 s group timeout.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("[loadAdSuccess null]", mute.events.toString());

        // 优先级最高的广告达到每天请求上限：只跳过它，仍请求下一个
        Rec limited = new Rec();
        ads.getFeedAdView(activity, "t", "par_limit", 1, limited);
        ShadowLooper.idleMainLooper();
        // q_bd has maxRequestCount 0, so it is skipped and q_vivo supplies the single view.
        assertEquals("[loadAdSuccess 1]", limited.events.toString());
    }

    @Test
    public void groupTaskTimeoutIsRemovedWhenARequestAnswers() {
        // VIVO 成功后它的超时（1 s）不再触发新一轮请求（无广告可请求时会再回调一次 null）
        Rec ok = new Rec();
        ads.getFeedAdView(activity, "t", "ser_ok", 1, ok);
        // 2 s covers the 1 s requestTimeout; a single callback shows that the timeout after
        // success started no new round.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[loadAdSuccess 1]", ok.events.toString());

        // BD 失败后它的超时（1 s）不再触发：等 JJ 的超时（10 s）后才请求 VIVO
        Rec wait = new Rec();
        ads.getFeedAdView(activity, "t", "ser_wait", 1, wait);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // At 2 s, BD has failed and its 1 s timeout has passed, yet nothing is delivered because
        // JJ is still inside its 10 s timeout.
        assertEquals("[]", wait.events.toString());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // By 11 s, the JJ timeout has expired, VIVO has been asked, and its one view has been
        // delivered.
        assertEquals("[loadAdSuccess 1]", wait.events.toString());

        // 整组预加载失败回调 false；之后一次预加载成功（超时 5 s）：超时不再触发新一轮请求
        Rec preload = new Rec();
        GroupAdTask task = new GroupAdTask(activity, "t", "feed", 1, false, preload, new AdPosition.Builder().build(), true);
        // Running the task directly performs the group round that reports preLoadedAd false.
        task.run();
        // The NoopAdManager's feed error hook reports a success to the request's own listener, so
        // this request ends in a successful result.
        task.requestAd(activity, "t", AdConfigStore.getConfigMap().get("feed").get(0), new NoopAdManager() {
            @Override
            public void callbackFeedError(Context context, AdRequest request, int count) {
                request.getResultListener().onAdResult(true, request.getAdConfigData(), "0", "ok");
            }
        });
        // 6 s passes the 5 s timeout; exactly one more event, preLoadedAd true, shows that no new
        // round began.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("[preLoadedAd false, preLoadedAd true]", preload.events.toString());
    }
}
