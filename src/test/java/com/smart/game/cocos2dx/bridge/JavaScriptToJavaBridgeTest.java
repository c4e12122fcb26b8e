/*
 * Starts AppActivity with consent given and JS ready, then calls the bridge's non-ad static
 * methods as the game's JS does and checks what JS got back or which activity was started.
 * Requests to WeChat are read through sentToWeChat as the activity the SDK starts in the WeChat
 * package. WeChat's answers come back either as Intents built in WeChat's format and delivered to
 * WXEntryActivity, or, for shares, straight to WXApiManager.onResp. WeChat appears installed
 * through installWeChat, and a ContentProvider under its authority records subscribe queries.
 * Setup, teardown, consent and the JS log helpers come from an AppActivityTest instance.
 */
package com.smart.game.cocos2dx.bridge;

import static com.smart.game.cocos2dx.AppActivityTest.count;
import static com.smart.game.cocos2dx.AppActivityTest.waitJs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.smart.game.cocos2dx.AppActivity;
import com.smart.game.cocos2dx.AppActivityTest;
import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.game.cocos2dx.SettingActivity;
import com.smart.game.cocos2dx.view.LoadProgressBar;
import com.smart.game.cocos2dx.view.OnlineGoldCoin;
import com.smart.game.hulumanor.R;
import com.smart.game.hulumanor.wxapi.WXApiManager;
import com.smart.game.hulumanor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Each job the game's JS reaches through JavaScriptToJavaBridge, with the program started: what JS got back or what was started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG sizes: the SDK bounds the thumbnails WeChat receives
public class JavaScriptToJavaBridgeTest {
    /**
     * Package name the SDK starts activities in, and the one the tests install and remove.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * The message JS receives when WeChat is not installed.
     */
    private static final String NOT_INSTALLED = "您的设备未安装微信客户端";
    private final AppActivityTest game = new AppActivityTest();
    private Application app;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        game.setUp();
        app = RuntimeEnvironment.getApplication();
        // 单例 WXApiManager 持有先前测试的 Activity（及其 PackageManager）：每个测试用新的
        Field wx = WXApiManager.class.getDeclaredField("instance");
        wx.setAccessible(true);
        wx.set(null, null);
        // Consent comes before the build so no dialog appears; onLoadStart and the wait make JS
        // ready, so each callback below is delivered, not queued.
        game.consent();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        JavaScriptToJavaBridge.onLoadStart();
        waitJs("Global.initSuccess()");
    }

    @After
    public void tearDown() throws Exception {
        game.tearDown();
    }

    @Test
    public void weChatLoginAnswerReachesJsThroughEntryActivityFailuresCarryMessage() throws Exception {
        game.installWeChat();
        JavaScriptToJavaBridge.authFromWeixin("s1");
        // The login request carries the user-info scope in its extras.
        assertEquals("snsapi_userinfo", sentToWeChat().getString("_wxapi_sendauth_req_scope"));
        // An errCode of 0 with code c1 becomes a true callback carrying the state s1 and the code.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer(auth(0, "c1"))).setup();
        waitJs("Global.onAuthFromWXCallback(true,'s1','c1')");

        JavaScriptToJavaBridge.authFromWeixin("s2"); // 取消：onNewIntent 处理新送来的回应
        sentToWeChat();
        // The same entry activity takes the cancel answer through onNewIntent; JS gets false with
        // the state and the re-authorise message.
        entry.newIntent(answer(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)));
        waitJs("Global.onAuthFromWXCallback(false,'s2','微信授权失败，请重新授权或者使用游客登陆')");

        shadowOf(app.getPackageManager()).deletePackage(WX);
        JavaScriptToJavaBridge.authFromWeixin("s3");
        waitJs("Global.onAuthFromWXCallback(false,'s3','" + NOT_INSTALLED + "')");
        // With the package deleted, the bridge answers JS directly and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatSharesReachWeChatAndItsAnswerReachesJsMissingImageOrWeChatFails() throws Exception {
        game.installWeChat();
        File image = File.createTempFile("shot", ".png");
        FileOutputStream out = new FileOutputStream(image);
        // A real 200x200 PNG, so the SDK has an image to scale into the thumbnail.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        JavaScriptToJavaBridge.shareTextToWX("hello", "t1");
        assertEquals("hello", sentToWeChat().getString("_wxobject_description"));
        shareAnswer(0);
        waitJs("Global.onShareToWXCallback(true,'t1')");

        JavaScriptToJavaBridge.shareImageToWX(image.getPath(), "i1");
        assertTrue(sentToWeChat().getByteArray("_wxobject_thumbdata").length > 0);
        shareAnswer(0);
        waitJs("Global.onShareToWXCallback(true,'i1')");

        // An empty icon path makes the web-page share use the default icon, which still yields
        // thumbnail bytes; a user-cancel answer gives false.
        JavaScriptToJavaBridge.shareWebPageToWX("http://games.example/w", "title", "desc", "", "w1"); // 默认图标
        Bundle web = sentToWeChat();
        assertEquals("title", web.getString("_wxobject_title"));
        assertEquals("http://games.example/w", web.getString("_wxwebpageobject_webpageUrl"));
        assertTrue(web.getByteArray("_wxobject_thumbdata").length > 0);
        shareAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitJs("Global.onShareToWXCallback(false,'w1')");

        JavaScriptToJavaBridge.shareToWX("http://games.example/k", "title4", "desc4", null); // 4参数形式：无回调标识
        assertEquals("desc4", sentToWeChat().getString("_wxobject_description"));
        shareAnswer(0);
        // The four-argument form has no callback id, so the callback carries the text null.
        waitJs("Global.onShareToWXCallback(true,'null')");

        JavaScriptToJavaBridge.shareMiniProgramToWX("m1", "gh_mini", "pages/home", "http://games.example/m", "desc", "", "0");
        Bundle mini = sentToWeChat();
        // The mini-program user name reaches WeChat with "@app" appended, and the path with
        // ".html" appended.
        assertEquals("gh_mini@app", mini.getString("_wxminiprogram_username"));
        assertEquals("pages/home.html", mini.getString("_wxminiprogram_path"));
        assertTrue(mini.getByteArray("_wxobject_thumbdata").length > 0);
        shareAnswer(0);
        waitJs("Global.onShareToWXCallback(true,'m1')");

        // A missing image file fails before anything is sent, as does any share once WeChat is
        // removed; the final check confirms neither started an activity.
        JavaScriptToJavaBridge.shareImageToWX(image.getPath() + ".missing", "i2");
        waitJs("Global.onShareToWXCallback(false,'i2')");
        shadowOf(app.getPackageManager()).deletePackage(WX);
        JavaScriptToJavaBridge.shareTextToWX("hello", "t2");
        waitJs("Global.onShareToWXCallback(false,'t2')");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void subscribeReachesWeChatWithTemplateIdItsAnswersReachJsOldWeChatStopsBeforeSending() throws Exception {
        game.installWeChat();
        // Registers the provider under the authority the SDK queries for a subscribe request, so
        // its query arguments can be checked.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        String template = app.getString(R.string.wx_subscribe_template_id);
        JavaScriptToJavaBridge.subscribeMessageForWeixin(7);
        ShadowLooper.idleMainLooper();
        // Arguments 1 to 3 of the query are "1", the scene and the template id from resources.
        assertEquals(Arrays.asList("1", "7", template), WeChatProvider.args.subList(1, 4));
        // A confirm answer gives true with openid o1, scene 7 and a trailing 0.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, subscribed(7, template, "confirm")).setup();
        waitJs("Global.onSubscribeMessageCallback(true,'o1',7,0)");

        JavaScriptToJavaBridge.subscribeMessageForWeixin(9);
        ShadowLooper.idleMainLooper();
        // A cancel answer gives false with an empty openid and shows the cancel toast.
        entry.newIntent(subscribed(9, template, "cancel"));
        waitJs("Global.onSubscribeMessageCallback(false,'',9,0)");
        ShadowLooper.idleMainLooper();
        assertEquals("微信取消授权，请重试", ShadowToast.getTextOfLatestToast());

        // Reinstalling WeChat with a lower open-SDK version makes the bridge refuse scene 8 with
        // the upgrade toast; args still holds scene 9 from the earlier query, so nothing reached
        // the provider.
        PackageInfo old = app.getPackageManager().getPackageInfo(WX, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
        old.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x25000000);
        shadowOf(app.getPackageManager()).installPackage(old);
        JavaScriptToJavaBridge.subscribeMessageForWeixin(8);
        waitJs("Global.onSubscribeMessageCallback(false,'',8,0)");
        assertEquals("您的微信版本不支持该功能，请升级微信app", ShadowToast.getTextOfLatestToast());
        assertEquals("9", WeChatProvider.args.get(2)); // not handed to WeChat
    }

    @Test
    public void logoutAndSettingsLogoutShowLoginAndTellJs() throws Exception {
        JavaScriptToJavaBridge.logout();
        ShadowLooper.idleMainLooper();
        ViewGroup login = activity.findViewById(R.id.login_layout);
        // logout shows one view in the login layer and tells JS.
        assertEquals(1, login.getChildCount());
        waitJs("Global.logout()");
        // Clearing the layer lets the settings path be checked by the view it adds again.
        login.removeAllViews();

        JavaScriptToJavaBridge.startSettingActivity("nick", "", true);
        ShadowLooper.idleMainLooper();
        // startSettingActivity uses request code 1 and passes the nickname as "nick_name".
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("nick", started.intent.getStringExtra("nick_name"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(page.getChildCount() - 1).performClick(); // 退出登录
        assertTrue(settings.isFinishing());
        // The settings result is handed back to the activity as a real result would be, which
        // shows the login view again and queues a second Global.logout.
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(1, login.getChildCount());
        // flushJs makes sure the second logout script has been delivered before counting.
        flushJs();
        assertEquals(2, count("Global.logout()"));
    }

    @Test
    public void browserOpensUrlAndCoinBrowserReportsCoinsToJs() throws Exception {
        JavaScriptToJavaBridge.startBrowser("http://games.example/a");
        Intent plain = next();
        assertEquals(BrowserActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("http://games.example/a", plain.getDataString());

        JavaScriptToJavaBridge.startBrowserShowJinbi("http://games.example/b", 0, 1000, 5, 100); // 每 1 s 5 个，最多 100
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The coin page is started for result with request code 1 and the show_jinbi_view flag
        // set.
        assertTrue(started.intent.getBooleanExtra("show_jinbi_view", false));
        // 动画按 15 ms 一帧运行，8 s 无触摸后暂停：其间走完 7 个 1 s 周期
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started.intent).setup().get();
        browser.finish();
        Intent result = shadowOf(browser).getResultIntent();
        // Seven completed one-second cycles of five coins give 35, under the cap of 100.
        assertEquals(7 * 5, result.getIntExtra(BrowserActivity.EXTRA_JINBI_NUMBER, 0));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The result reaches JS as two callbacks: first argument 0 with the coin count, and first
        // argument 1 with the progress time read from the same result.
        waitJs("Global.onJinbiCallback(0,35)");
        waitJs("Global.onJinbiCallback(1," + result.getLongExtra(BrowserActivity.EXTRA_PROGRESS_TIME, -1) + ")");
    }

    @Test
    public void screenOnLoadingBarLoadEndAndFinishReachTheActivity() throws Exception {
        JavaScriptToJavaBridge.setKeepScreenOn(true);
        ShadowLooper.idleMainLooper();
        // The flag is read from the window attributes after idling, since the bridge posts the
        // change.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JavaScriptToJavaBridge.setKeepScreenOn(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        JavaScriptToJavaBridge.onLoading(3, 4);
        ShadowLooper.idleMainLooper();
        Field progress = LoadProgressBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // onLoading(3, 4) sets the bar's private progress to 3/4 = 0.75, read by reflection.
        assertEquals(0.75f, progress.getFloat(activity.findViewById(R.id.load_progress_bar)), 0f);
        JavaScriptToJavaBridge.onLoadEnd();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.load_progress_bar));

        assertFalse(activity.isFinishing());
        // finish reaches the activity only after the posted work runs.
        JavaScriptToJavaBridge.finish();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventsReachTheTracker() {
        JavaScriptToJavaBridge.onEvent("start");
        JavaScriptToJavaBridge.onEvent("level", "3");
        JavaScriptToJavaBridge.onEventMap("buy", "{\"item\":\"seed\"}");
        JavaScriptToJavaBridge.onEventValue("coins", "gold", 20);
        ShadowLooper.idleMainLooper();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            events.add(item.msg);
        }
        // The tracker logs each event as name then detail: a single-argument event leaves a
        // trailing space, onEventMap prefixes "detail:", and onEventValue writes key=value, here
        // gold=20. Only the last four lines are compared, so earlier lines on the tag do not
        // matter.
        assertEquals(Arrays.asList("start ", "level 3", "buy detail:{\"item\":\"seed\"}", "coins gold=20"),
                events.subList(events.size() - 4, events.size()));
    }

    @Test
    public void checkPermissionRequestsOnlyMissingOnesAndOnlyWhenShown() {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // With the first argument false nothing is requested, even though RECORD_AUDIO is missing.
        JavaScriptToJavaBridge.checkPermission(false, "android.permission.CAMERA,android.permission.RECORD_AUDIO");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // With true, only the missing permission is requested, since CAMERA was granted above.
        JavaScriptToJavaBridge.checkPermission(true, "android.permission.CAMERA,android.permission.RECORD_AUDIO");
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The no-list form requests the two storage permissions.
        JavaScriptToJavaBridge.checkPermission(true);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void leisureSubjectRatingAndSystemShareOpenTheirPages() {
        JavaScriptToJavaBridge.jumpLeisureSubject();
        Intent subject = next();
        assertEquals(BrowserActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals(app.getString(R.string.leisure_subject_url), subject.getDataString());

        JavaScriptToJavaBridge.goFiveStarHighPraise();
        Intent market = next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The rating intent views the market details page for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        JavaScriptToJavaBridge.share("invite");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The system share wraps a text intent in a chooser; the text travels as EXTRA_TEXT inside
        // EXTRA_INTENT.
        assertEquals("invite", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Idles first because the bridge posts its startActivity calls; returns null when nothing was
     * started.
     */
    private Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the bridge's posted work; returns the request the SDK handed to WeChat's entry activity. */
    private Bundle sentToWeChat() {
        Intent sent = next();
        // Every request must target the WeChat package.
        assertEquals(WX, sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat's provider that the SDK queries with a subscribe request: keeps the request's arguments. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test reads it from the class; each query replaces it, so it keeps only
         * the latest query's arguments.
         */
        static List<String> args;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            args = Arrays.asList(selectionArgs);
            // A null cursor; the test reads only the recorded arguments.
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** WeChat's answer to a subscribe request: a message from WeChat whose extra info the SDK turns into SubscribeMessage.Resp. */
    private Intent subscribed(int scene, String template, String action) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        // The extra info carries ret, openid, template id, scene and action; a confirm action
        // leads to a true callback and cancel to false in the test above.
        req.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=0&openid=o1&template_id="
                + template + "&scene=" + scene + "&action=" + action;
        Bundle extras = new Bundle();
        req.toBundle(extras);
        return answer(extras, req.getType());
    }

    private void shareAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Shares skip the entry activity: the response goes straight to the manager singleton,
        // where errCode 0 gives true and user cancel gives false.
        WXApiManager.getInstance(app).onResp(resp);
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** WeChat's answer as WeChat sends it to the app's wxapi.WXEntryActivity (token and checksum the SDK checks). */
    private Intent answer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return answer(extras, resp.getType());
    }

    private Intent answer(Bundle extras, int type) {
        // Extras the entry activity's SDK handler reads besides the response itself; the command
        // type is the response's own type.
        return new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, WX))
                .putExtra("_wxapi_command_type", type);
    }

    /** Waits until JS has received every script queued before this call. */
    private static void flushJs() throws InterruptedException {
        CocosJsBridge.evalScript("flush");
        waitJs("flush");
    }

    @Test
    public void webPageAndMiniProgramSharesWithMissingIconUseDefaultIcon() throws Exception {
        game.installWeChat();
        String missing = new File(app.getCacheDir(), "missing.png").getPath();
        // The path names a file never written in the cache dir, so both shares fall back to the
        // default icon and thumbnail bytes are still present.
        JavaScriptToJavaBridge.shareWebPageToWX("http://games.example/w", "title", "desc", missing, "w2");
        assertTrue(sentToWeChat().getByteArray("_wxobject_thumbdata").length > 0);
        shareAnswer(0);
        waitJs("Global.onShareToWXCallback(true,'w2')");
        JavaScriptToJavaBridge.shareMiniProgramToWX("m2", "gh_mini", "pages/home", "http://games.example/m", "desc", missing, "0");
        assertTrue(sentToWeChat().getByteArray("_wxobject_thumbdata").length > 0);
        shareAnswer(0);
        waitJs("Global.onShareToWXCallback(true,'m2')");
    }

    @Test
    public void scriptsWaitWhileJsIsNotReadyEvenWhenWoken() throws Exception {
        CocosJsBridge.setEnabled(false);
        CocosJsBridge.setJsReady(false);
        CocosJsBridge.evalScript("queued");
        Thread.sleep(200);
        CocosJsBridge.setJsReady(false); // 再次报告未就绪：排队的脚本继续等待
        Thread.sleep(200);
        // After 400 ms with JS not ready the script has not been delivered; initCocosSuccess then
        // releases it.
        assertFalse(AppActivityTest.js().contains("queued"));
        JavaScriptToJavaBridge.initCocosSuccess();
        waitJs("queued");
    }

    @Test
    public void coinStartedAgainCountsEachRoundOnce() {
        OnlineGoldCoin coin = new OnlineGoldCoin(activity);
        // Starting twice before startAnimation must not double the rate: seven cycles at five
        // coins give 35, where double counting would give 70.
        coin.startJinbiAnimation(0, 1000, 5, 100);
        coin.startJinbiAnimation(0, 1000, 5, 100); // 例如每次回到页面时
        coin.startAnimation();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // 8 s 无触摸后暂停：其间走完 7 个 1 s 周期
        assertEquals(7 * 5, coin.getCurrentJinbiNumber());
    }
}
