/*
 * Drives the splash, reward, interstitial, banner and feed managers under Robolectric against a
 * plain Activity's content view, after MyApplication.initSdk has set up the ad SDK. Each show or
 * load call posts its work to the main looper, so every test idles the looper before it asserts,
 * advancing the looper clock where an ad runs for a while. Outcomes are read from three places:
 * the content layout's children and visibility, the added list fed by a hierarchy listener, and
 * the events list that the two callback factories append to.
 */
package com.smart.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smart.game.cocos2dx.MyApplication;
import com.smart.system.advertisement.AdBaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 各广告管理类经 JJAdManager 与 vivo 替身展示随包配置中的广告。
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    /**
     * A key the tests expect the bundled config to lack, so each manager takes its failure path in
     * unknownAdKeyFails.
     */
    private static final String UNKNOWN = "no_such_ad";
    private Activity activity;
    private ViewGroup layout;
    /**
     * Callback outcomes in arrival order; JUnit builds a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    // 曾放入布局的广告 View
    private final List<View> added = new ArrayList<>();

    /**
     * initSdk runs before the activity is built so the managers find an initialised SDK; the final
     * idle drains work posted during activity setup so each test starts from a settled looper.
     */
    @Before
    public void setUp() {
        ((MyApplication) RuntimeEnvironment.getApplication()).initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only additions are recorded, so added still holds views that were shown and then removed
        // again, which the interstitial and unknown-key tests rely on.
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reward results arrive through InterstitialAdManager.Callback, which has no dismiss event, so
     * a shown reward adds only "success".
     */
    private InterstitialAdManager.Callback rewardCallback() {
        return new InterstitialAdManager.Callback() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFail(String msg) {
                events.add("fail");
            }
        };
    }

    private InterstitialAdLoader.Callback interstitialCallback() {
        return new InterstitialAdLoader.Callback() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFail(String msg) {
                events.add("fail");
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }
        };
    }

    @Test
    public void splashShowsInLayerUntilItEnds() {
        SplashAdManager splash = SplashAdManager.getInstance(activity);
        // The layer starts GONE so the test can see show make it VISIBLE and the splash's end make
        // it GONE again.
        layout.setVisibility(View.GONE);
        splash.show(activity, layout, "test", "A506");
        ShadowLooper.idleMainLooper();
        // 游戏加载完成不打断正在展示的开屏
        splash.notifyGameLoaded();
        assertTrue(splash.isShowing());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(1, layout.getChildCount());

        // Advancing the looper clock six seconds lets the splash run out; its end hides the layer
        // and removes its one child.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void rewardVideoAnswersSuccess() {
        InterstitialAdManager.getInstance().show("cb", activity, "info", "reward", rewardCallback());
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("success"), events);
    }

    @Test
    public void interstitialShownOverGameThenRemoved() {
        // The whole show-and-dismiss cycle happens within one idle: exactly one AdBaseView was
        // added, the layout is already empty again, and success came before dismissed.
        InterstitialAdLoader.getInstance(activity).load("cb", "interstitial", 600, 400, interstitialCallback());
        ShadowLooper.idleMainLooper();
        assertEquals(1, added.size());
        assertTrue(added.get(0) instanceof AdBaseView);
        assertEquals(0, layout.getChildCount());
        assertEquals(Arrays.asList("success", "dismissed"), events);
    }

    @Test
    public void bannerPlacedInLayoutUntilHidden() {
        BannerAdManager banner = BannerAdManager.getInstance(activity);
        banner.showInLayout(layout, "cb", "banner", 0, 0, false, 0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdBaseView);

        // No idle follows hide, so the banner's removal happens inside the call itself.
        banner.hide();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void feedWithAutoCloseStaysUntilClicked() {
        FloatAdManager.getInstance(activity).showInLayout(layout, "cb", "feed", 0, 0, true, 0, false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, layout.getChildCount());
        View ad = layout.getChildAt(0);
        assertTrue(ad instanceof AdBaseView);
        // A DOWN then UP pair at (1,1) is a tap on the ad; the idle after it runs the posted
        // close, which empties the layout.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void unknownAdKeyFails() {
        // All five managers get the missing key in one pass before a single idle.
        SplashAdManager.getInstance(activity).show(activity, layout, "test", UNKNOWN);
        InterstitialAdManager.getInstance().show("cb", activity, "info", UNKNOWN, rewardCallback());
        InterstitialAdLoader.getInstance(activity).load("cb", UNKNOWN, 600, 400, interstitialCallback());
        BannerAdManager.getInstance(activity).showInLayout(layout, "cb", UNKNOWN, 0, 0, false, 0, true);
        FloatAdManager.getInstance(activity).showInLayout(layout, "cb", UNKNOWN, 0, 0, false, 0, false);
        ShadowLooper.idleMainLooper();

        assertFalse(SplashAdManager.getInstance(activity).isShowing());
        assertEquals(View.GONE, layout.getVisibility());
        // Only the reward and interstitial calls take a callback, so exactly two "fail" entries
        // are expected; the layer ends GONE and the banner and feed add nothing.
        assertEquals(Arrays.asList("fail", "fail"), events);
        assertTrue(added.isEmpty());
    }

    @Test
    public void feedClosedByClickIsDestroyed() {
        FloatAdManager.getInstance(activity).showInLayout(layout, "cb", "feed", 0, 0, true, 0, false);
        ShadowLooper.idleMainLooper();
        // The reference is kept because the ad leaves the layout on close; its own child count
        // then shows that its content was released.
        ViewGroup ad = (ViewGroup) layout.getChildAt(0);
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ad.getChildCount()); // onDestroy released the ad's content
    }
}
