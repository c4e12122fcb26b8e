/*
 * Launches AppActivity under Robolectric and follows its first-start consent flow, its refusal
 * flow, the start-up scripts sent to JS, network reports, the splash shown on return, ad SDK
 * lifecycle logging and the WeChat progress overlay. Scripts reach JS from a worker, so the js,
 * count and waitJs helpers read them from the "Cocos2dxJavascriptJavaBridge" log tag and poll
 * until the expected one appears. setUp leaves JS not ready so scripts queue, and tearDown makes
 * JS ready and waits for a marker script so nothing queued spills into the next test. The bridge
 * tests create an instance of this class and call setUp, tearDown, consent and installWeChat
 * themselves, which is why those stay public.
 */
package com.smart.game.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evbeto.appupgrade.impl.NetworkMonitor;
import com.evbeto.appupgrade.sdk.config.UrlConfig;
import com.evbeto.appupgrade.server.UpgradeServer;
import com.smart.game.cocos2dx.bridge.CocosJsBridge;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.R;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.common.prefs.AdCachePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher activity's jobs, checked by what JS received (the engine stand-in's log), dialogs and started intents. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // 单例 NetworkMonitor 的接收者属于先前测试的 Application：每个测试用新的
        Field monitor = NetworkMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        // Clearing the static field makes the next getInstance build a monitor whose receiver
        // belongs to this test's Application.
        monitor.set(null, null);
        // With JS marked not ready, scripts evaluated from here on wait in the queue until the
        // test makes JS ready.
        CocosJsBridge.setEnabled(false);
        CocosJsBridge.setJsReady(false);
    }

    @After
    public void tearDown() throws Exception {
        // 让本局排队的脚本全部送出
        CocosJsBridge.setEnabled(false);
        // Marking JS ready releases the queue; the "flushed" marker is queued last, so once it
        // appears every earlier script has reached the log before the next test starts.
        CocosJsBridge.setJsReady(true);
        CocosJsBridge.evalScript("flushed");
        waitJs("flushed");
        // 广告SDK的单例回到未初始化、无缓存配置（其它测试各自初始化）
        JJAdManager.getInstance().deinit(app);
        AdCachePreferences.getInstance(app).setConfigData("");
    }

    @Test
    public void firstStartAsksConsentThenStartsGameAndChecksUpgrade() throws Exception {
        // A three-byte temporary APK is served by an UpgradeServer started with 0, and the check
        // URL points at it; the finally block restores the URL and stops the server so later tests
        // do not reach it.
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        UpgradeServer server = new UpgradeServer(apk, 1000, "9.0", "new", 0);
        server.start(0);
        UrlConfig.setCheckUrl(server.getCheckUrl());
        try {
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            assertNull(activity.getActionBar()); // 全屏，无标题栏
            Dialog agreement = ShadowDialog.getLatestDialog();
            assertTrue(agreement.isShowing());
            TextView text = agreement.findViewById(R.id.message_view);
            // The agreement text carries two clickable spans; the second opens BrowserActivity on
            // the privacy page.
            ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            links[1].onClick(text);
            Intent browser = shadowOf(app).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals("http://games.example/static/privacy/pubprivacy.html", browser.getDataString());

            click(agreement, R.id.positiveTextView); // 同意
            assertTrue(UserAuthManager.isUserAuthorized(app));
            assertNotNull(activity.findViewById(R.id.load_progress_bar));
            // The 200 ms pause gives the worker time to deliver; initSuccess must still be absent
            // because JS has not reported ready.
            Thread.sleep(200);
            assertFalse(js().contains("Global.initSuccess()")); // JS 未就绪前不发送

            JavaScriptToJavaBridge.initCocosSuccess();
            waitJs("Global.initSuccess()");
            List<String> js = js();
            // The start-up scripts arrive as one run: version code, then version name, user agent
            // and network state, each at the next index.
            int i = js.indexOf("Global.setAppVersionCode('1')");
            assertEquals("Global.setAppVersionName('1.0.0')", js.get(i + 1));
            assertTrue(js.get(i + 2).startsWith("Global.setUserAgent('Mozilla"));
            assertEquals("Global.onNetworkStateChange(true)", js.get(i + 3));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // onLoadEnd 移除加载层
            assertNull(activity.findViewById(R.id.load_progress_bar));
            // The first request the server saw is the upgrade check, so the activity ran it after
            // consent.
            assertTrue(server.requests.get(0).startsWith(UpgradeServer.CHECK_PATH + "?"));
        } finally {
            UrlConfig.setCheckUrl(null);
            server.stop();
        }
    }

    @Test
    public void refusingConsentEndsInExitAndAgreementCanBeReread() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.negativeTextView);  // 不同意
        // Each refusal swaps in a new dialog, so the latest dialog is read again after every
        // click.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.auth_message2), message(refusal));
        click(refusal, R.id.negativeTextView);
        assertEquals(app.getString(R.string.auth_message3), message(ShadowDialog.getLatestDialog()));
        click(ShadowDialog.getLatestDialog(), R.id.positiveTextView);  // 查看协议
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.message_view));
        // After rereading the agreement, two more refusals still leave the activity open; the next
        // one finishes it and consent stays unset.
        click(ShadowDialog.getLatestDialog(), R.id.negativeTextView);
        click(ShadowDialog.getLatestDialog(), R.id.negativeTextView);
        assertFalse(activity.isFinishing());
        click(ShadowDialog.getLatestDialog(), R.id.negativeTextView);  // 退出应用
        assertTrue(activity.isFinishing());
        assertFalse(UserAuthManager.isUserAuthorized(app));
    }

    @Test
    public void laterStartSkipsConsentAndInitsJsOnce() throws Exception {
        consent();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        JavaScriptToJavaBridge.onLoadStart(); // JS 就绪时 startGame 的 init 已在执行（等待中）：不再发第二次
        waitJs("Global.initSuccess()");
        // The "after" marker is queued behind any second initSuccess, so once it arrives the count
        // of one is final.
        CocosJsBridge.evalScript("after");
        waitJs("after");
        assertEquals(1, count("Global.initSuccess()"));
    }

    @Test
    public void networkLossAndReturnReachJsAndLossToastsOnResume() throws Exception {
        consent();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        JavaScriptToJavaBridge.onLoadStart();
        waitJs("Global.initSuccess()");
        // The connectivity broadcast leads to a network-state script for JS carrying false.
        setNetwork(false);
        waitJs("Global.onNetworkStateChange(false)");
        // Pausing and resuming while offline shows the no-network toast.
        controller.pause().resume();
        assertEquals("网络不可用，请检查网络设置。", ShadowToast.getTextOfLatestToast());
        setNetwork(true);
        waitJs("Global.onNetworkStateChange(true)");
    }

    @Test
    @Config(instrumentedPackages = "com.smart.game.cocos2dx.CocosGameManager") // its System.currentTimeMillis follows the looper clock
    public void lifecycleReachesAdSdkWithKeysReturnShowsSplashBackClosesProgress() throws Exception {
        // the ad SDK's own switch for its debug log (read once, in this test's own sandbox)
        File marker = new File(Environment.getExternalStorageDirectory(), "Smart_System_Environment_Config/Smart_Advertisement_Sdk_debug");
        // Both steps must succeed, so the test fails if the marker already exists.
        assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
        consent();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        controller.pause();
        controller.newIntent(new Intent(app, AppActivity.class)); // 刚离开：不展示开屏
        assertEquals(0, splashCount());
        // The second pause is followed by 31 seconds of looper time, so the next return counts as
        // a long absence.
        controller.resume().pause();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        controller.newIntent(new Intent(app, AppActivity.class)); // 离开超过30秒：开屏广告 A506
        ShadowLooper.idleMainLooper();
        assertEquals(1, splashCount());
        controller.resume().pause();
        // Once the splash exists, the activity's resume and pause reach the ad SDK for A506, as
        // its debug log shows.
        assertTrue(adLog("onResume adId= A506") && adLog("onPause adId= A506"));

        controller.resume();
        // WeChat must look installed for the login request to go ahead and show the overlay.
        installWeChat();
        JavaScriptToJavaBridge.authFromWeixin("login"); // 进度层显示到微信回应为止，返回键关闭它
        ShadowLooper.idleMainLooper();
        assertTrue(ProgressOverlay.getInstance(activity).isShowing());
        // Both back-key events are reported as handled; the key closes the overlay and does not
        // finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(ProgressOverlay.getInstance(activity).isShowing());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity is forwarded to the ad SDK as well.
        assertTrue(adLog("onDestroy adId= A506"));
    }

    /**
     * Searches every log line regardless of tag and compares only its end, the "JJAdManager --> "
     * text plus the message.
     */
    private static boolean adLog(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.endsWith("JJAdManager --> " + message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts exact "showSplashAd1: onNewIntent" lines on the CocosGameManager tag; each one is a
     * splash shown on return.
     */
    private int splashCount() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosGameManager")) {
            n += item.msg.equals("showSplashAd1: onNewIntent") ? 1 : 0;
        }
        return n;
    }

    /**
     * Writes the authorised flag into the "cocos_game" preferences with commit, which writes
     * synchronously, so an activity built next skips the consent dialog.
     */
    public void consent() {
        app.getSharedPreferences("cocos_game", Context.MODE_PRIVATE).edit().putBoolean("user_authorized_state", true).commit();
    }

    /**
     * Sets a Wi-Fi network info whose state, detailed state and availability all follow on,
     * broadcasts the connectivity change and idles the looper so receivers run.
     */
    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in for the WeChat app (BUILD.md): a package com.tencent.mm with WeChat's signature. */
    public void installWeChat() throws Exception {
        // Reads the signature the WeChat SDK checks against, so the installed package passes that
        // check.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.signatures = new Signature[]{new Signature((String) sig.get(null))};
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = "com.tencent.mm";
        pi.applicationInfo.metaData = new Bundle();
        // The SDK reads this open-SDK version meta-data; the subscribe test reinstalls the package
        // with a lower value to reach the too-old path.
        pi.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Clicks, then idles so the dialog the click posts is shown before the caller reads the latest
     * dialog.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Every script JS has received so far, in log order, as a new list on each call.
     */
    public static List<String> js() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Counts exact matches only, so a script with extra text is not counted.
     */
    public static int count(String script) {
        int n = 0;
        for (String s : js()) {
            n += s.equals(script) ? 1 : 0;
        }
        return n;
    }

    /** Runs posted main-thread work and waits for the JS worker until JS has received the script. */
    public static void waitJs(String script) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; each round also idles the main looper,
        // since some scripts are only queued by posted main-thread work.
        for (int i = 0; i < 100 && !js().contains(script); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The failure message lists every script seen, to show what arrived instead.
        assertTrue(script + " not in " + js(), js().contains(script));
    }
}
