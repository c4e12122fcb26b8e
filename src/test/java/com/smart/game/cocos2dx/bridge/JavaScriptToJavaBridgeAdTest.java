/*
 * Starts AppActivity with consent already given and JS ready, then calls the bridge's static ad
 * methods as the game's JS does. The fixture and the JS log helpers come from an AppActivityTest
 * instance, whose setUp and tearDown are called from this class's own, since JUnit runs only this
 * class's annotated methods. Results are read from the JS callbacks, from the children and
 * visibility of the activity's banner_layout and splash_layout, and from the "adver" log tag.
 */
package com.smart.game.cocos2dx.bridge;

import static com.smart.game.cocos2dx.AppActivityTest.js;
import static com.smart.game.cocos2dx.AppActivityTest.waitJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.smart.game.cocos2dx.AppActivity;
import com.smart.game.cocos2dx.AppActivityTest;
import com.smart.game.cocos2dx.ProgressOverlay;
import com.smart.game.hulumanor.R;
import com.smart.system.advertisement.AdBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The game's ad calls through JavaScriptToJavaBridge, with the program started: the JS callbacks and the ad layers. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptToJavaBridgeAdTest {
    /**
     * A key the tests expect no ad config to hold, used to reach each failure answer.
     */
    private static final String MISSING = "no_such_ad";
    /**
     * Used only as a fixture and helper holder; its test methods never run here.
     */
    private final AppActivityTest game = new AppActivityTest();
    private ActivityController<AppActivity> controller;
    private ViewGroup bannerLayout;
    private ViewGroup splashLayout;
    // 曾放入 banner 层的广告 View
    private final List<View> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // game.setUp resets the shared singletons and JS flags before the activity is built, and
        // consent comes before the build so no consent dialog appears.
        game.setUp();
        game.consent();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        bannerLayout = controller.get().findViewById(R.id.banner_layout);
        splashLayout = controller.get().findViewById(R.id.splash_layout);
        // Additions only, so added counts every feed view ever placed, even after it was removed.
        bannerLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // onLoadStart makes JS ready, and waiting for initSuccess means later callbacks are
        // delivered rather than queued.
        JavaScriptToJavaBridge.onLoadStart();
        waitJs("Global.initSuccess()");
    }

    @After
    public void tearDown() throws Exception {
        game.tearDown();
    }

    @Test
    public void splashShowsInSplashLayerThroughLoadEndThenHides() {
        JavaScriptToJavaBridge.showSplashAd("splash", "info");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, splashLayout.getVisibility());
        assertEquals(1, splashLayout.getChildCount());
        ViewGroup root = (ViewGroup) splashLayout.getParent(); // 加载层紧在开屏层之下
        // The view just below the splash layer holds the loading bar, so the splash covers it
        // until onLoadEnd.
        assertNotNull(root.getChildAt(root.indexOfChild(splashLayout) - 1).findViewById(R.id.load_progress_bar));
        JavaScriptToJavaBridge.onLoadEnd(); // 加载层移除，开屏继续
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().findViewById(R.id.load_progress_bar));
        assertEquals(1, splashLayout.getChildCount());
        // Six seconds of looper time let the splash end; the layer is then hidden and empty.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, splashLayout.getVisibility());
        assertEquals(0, splashLayout.getChildCount());
    }

    @Test
    public void rewardShownDuringItsPreloadAnswersJsTrueAndMissingKeyFalseWithToast() throws Exception {
        // The show comes before the preload finishes, yet JS still gets true, with the callback id
        // and info echoed back.
        JavaScriptToJavaBridge.prepareRewardAd("reward", "info", "cb");
        JavaScriptToJavaBridge.showRewardAd("reward", "info", "cb"); // 预加载未完成时展示
        waitJs("Global.onRewardAdCallback(true,'cb','info')");
        assertFalse(progressShowing());

        JavaScriptToJavaBridge.showRewardAd(MISSING, "info", "cb2");
        waitJs("Global.onRewardAdCallback(false,'cb2','info')");
        // A missing key answers false with a network-failure toast, and the progress overlay is
        // gone in both cases.
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
    }

    @Test
    public void interstitialAnswersShownThenDismissedAndMissingKeyFails() throws Exception {
        JavaScriptToJavaBridge.prepareInterstitialAd("interstitial", "cb", 600, 400);
        ShadowLooper.idleMainLooper();
        // The preload's own log line shows the prepare call reached the SDK.
        assertTrue(log("adver", "preLoadInterstitalAdView->false"));
        JavaScriptToJavaBridge.showInterstitialAd("interstitial", "cb", 600, 400);
        waitJs("Global.onInterstitialAdDismissCallback('cb')");
        // The shown callback must come before the dismiss callback in the log.
        assertTrue(js().indexOf("Global.onInterstitialAdCallback(true,'cb')") < js().indexOf("Global.onInterstitialAdDismissCallback('cb')"));
        JavaScriptToJavaBridge.showInterstitialAd(MISSING, "cb2", 600, 400);
        waitJs("Global.onInterstitialAdCallback(false,'cb2')");
    }

    @Test
    public void bannerInBannerLayerHiddenSilentlyClosedByActivityEndToJs() throws Exception {
        JavaScriptToJavaBridge.prepareBannerAd("banner", "cb", 0, 0, false);
        ShadowLooper.idleMainLooper();
        assertTrue(log("adver", "preLoadedAd->false"));
        JavaScriptToJavaBridge.showBannerAd("banner", "cb", 0, 0, false, 0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, bannerLayout.getChildCount());
        assertTrue(bannerLayout.getChildAt(0) instanceof AdBaseView);
        // hideBannerAd removes the view without calling back, as the final check that 'cb' never
        // got a dismiss confirms.
        JavaScriptToJavaBridge.hideBannerAd();
        ShadowLooper.idleMainLooper();
        assertEquals(0, bannerLayout.getChildCount());

        JavaScriptToJavaBridge.showBannerAd("banner", "cb2", 0, 0, false, 0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, bannerLayout.getChildCount());
        // Driving the activity to destroy closes the shown banner, which sends the cb2 dismiss
        // callback and empties the layer.
        controller.pause().resume().pause().stop().destroy(); // 游戏的广告位随 Activity 结束：banner 关闭
        waitJs("Global.onBannerAdDismissCallback('cb2')");
        assertEquals(0, bannerLayout.getChildCount());
        assertFalse(js().contains("Global.onBannerAdDismissCallback('cb')"));
    }

    @Test
    public void feedStaysInBannerLayerUntilClosedOrHiddenAndHideDropsPendingOne() {
        JavaScriptToJavaBridge.prepareFeedAd("feed", "cb", 0, 0, false);
        ShadowLooper.idleMainLooper();
        assertTrue(log("adver", "preLoadedAd->false"));
        JavaScriptToJavaBridge.showFeedAd("feed", "cb", 0, 0, false, 0, false);
        // Ten seconds of looper time pass and the feed is still there, so it has no timed close
        // with these arguments.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, bannerLayout.getChildCount());
        View ad = bannerLayout.getChildAt(0);
        assertTrue(ad instanceof AdBaseView);
        ((ViewGroup) ad.findViewById(R.id.iv_listitem_express)).getChildAt(0).performClick(); // 替身的关闭按钮
        // The close button's click removes the feed at once, with no idle needed.
        assertEquals(0, bannerLayout.getChildCount());

        JavaScriptToJavaBridge.showFeedAd("feed", "cb", 0, 0, false, 0, false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, bannerLayout.getChildCount());
        JavaScriptToJavaBridge.hideFeedAd();
        ShadowLooper.idleMainLooper();
        assertEquals(0, bannerLayout.getChildCount());

        // Show and hide in the same looper turn: the hide drops the pending show, so only the two
        // earlier feeds were ever added.
        JavaScriptToJavaBridge.showFeedAd("feed", "cb", 0, 0, false, 0, false);
        JavaScriptToJavaBridge.hideFeedAd();
        ShadowLooper.idleMainLooper();
        assertEquals(2, added.size());
    }

    /**
     * Idles first so a posted hide of the overlay has run.
     */
    private boolean progressShowing() {
        ShadowLooper.idleMainLooper();
        return ProgressOverlay.getInstance(controller.get()).isShowing();
    }

    /**
     * Exact message match on one tag.
     */
    private static boolean log(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
