/*
 * Static entry points that relay game-side requests to a single CocosGameManager set through
 * setCocosGameManager. Almost every method checks that the manager is set and then posts a
 * Runnable to TaskDispatcher. The manager call therefore runs as a dispatcher task instead of on
 * the caller's stack, and a call made before the manager is set is silently dropped.
 * CocosJsBridge's ready flag is set both by initCocosSuccess, which then schedules onLoadEnd half
 * a second later, and by onLoadStart. The two short share overloads delegate to the five-argument
 * share. jumpLeisureSubject and goFiveStarHighPraise call AppInitializer directly, with no manager
 * check.
 */
package com.smart.game.cocos2dx.bridge;

import android.util.Log;

import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.cocos2dx.MyApplication;
import com.smart.game.init.AppInitializer;
import com.smart.game.task.TaskDispatcher;

public class JavaScriptToJavaBridge {

    private static final String TAG = "JavaScriptToJavaBridge";

    /**
     * Static and shared by every entry point. It stays null until setCocosGameManager runs, and
     * setting it back to null turns every dispatched method into a no-op.
     */
    private static CocosGameManager sCocosGameManager;

    public static void setCocosGameManager(CocosGameManager cocosGameManager) {
        // Tasks read this field when they run, so replacing the manager affects tasks already
        // posted as well as future calls.
        sCocosGameManager = cocosGameManager;
    }

    /**
     * cocos创建成功, Java端设置JS端准备就绪.
     */
    public static void initCocosSuccess() {
        // This works in two hops. This task marks the JS side ready, then delayOnLoadEnd posts a
        // second task delayed by 500 ms, so onLoadEnd reaches the manager at least half a second
        // after this task runs.
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosJsBridge.setJsReady(true);
                    delayOnLoadEnd();
                }
            });
        }
    }

    public static void logout() {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // A logout request is answered by showing the login screen again.
                    sCocosGameManager.showLogin();
                }
            });
        }
    }

    public static void authFromWeixin(final String state) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The state string passes unchanged to sendWechatAuth.
                    sCocosGameManager.sendWechatAuth(state);
                }
            });
        }
    }
    public static void share(final String text) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareSystemText(text);
                }
            });
        }
    }
    public static void shareTextToWX(final String description, final String callbackId) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The argument order is swapped: the manager takes the callback id first and
                    // the description second, the reverse of this method's parameters.
                    sCocosGameManager.shareTextToWx(callbackId, description);
                }
            });
        }
    }

    public static void shareImageToWX(final String path, final String callbackId) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The same swap as the text share applies here: callbackId first, then the
                    // image path.
                    sCocosGameManager.shareImageToWx(callbackId, path);
                }
            });
        }
    }

    public static void shareWebPageToWX(final String link, final String title,
                                        final String description, final String imagePath, final String callbackId) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Parameters are reordered for the manager as callbackId, title, description,
                    // link, imagePath. The four-argument overload sends a null callbackId through
                    // here.
                    sCocosGameManager.shareWebPageToWx(callbackId, title, description, link, imagePath);
                }
            });
        }
    }

    public static void shareMiniProgramToWX(final String callBackKey, final String miniUserName, final String miniPath,
                                            final String webPageUrl, final String description, final String imagePath,
                                            final String miniType) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareMiniProgramToWx(callBackKey, description, description, webPageUrl, imagePath, miniUserName, miniPath);
                }
            });
        }
    }

    public static void subscribeMessageForWeixin(final int scene) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The scene value goes to subscribeMessage unchanged.
                    sCocosGameManager.subscribeMessage(scene);
                }
            });
        }
    }


    public static void showSplashAd (final String posID, final String source) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // A fixed 0L leads the manager's arguments, and posID and source trade places.
                    sCocosGameManager.showSplashAd(0L, source, posID);
                }
            });
        }
    }

    /*---------------------广告接口调用------------------------*/
    public static void prepareRewardAd (final String posID, final String rewardInfo, final String cbKey) {
        // Logged before the manager check, so the request appears in the log even when it is
        // dropped.
        Log.d(TAG, posID + "," + rewardInfo + "," +cbKey);
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareRewardAd(cbKey, posID);
                }
            });
        }
    }

    public static void showRewardAd (final String posID, final String rewardInfo, final String cbKey) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // rewardInfo is forwarded between the callback key and the position id.
                    sCocosGameManager.showAdWithCallback(cbKey, rewardInfo, posID);
                }
            });
        }
    }

    public static void showInterstitialAd (final String posID, final String cbKey, final int w, final int h) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The interstitial size w and h passes through unchanged after cbKey and
                    // posID.
                    sCocosGameManager.showInterstitialAd(cbKey, posID, w, h);
                }
            });
        }
    }

    public static void prepareInterstitialAd (final String posID, final String cbKey, final int w, final int h) {
        // Logged before the manager check, as in prepareRewardAd.
        Log.d("adlog", "prepareInterstitialAd: w-"  + w +"h-" + h);
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Preloading uses preloadInterstitialAd with the same argument order as
                    // showInterstitialAd.
                    sCocosGameManager.preloadInterstitialAd(cbKey, posID, w, h);
                }
            });
        }
    }

    public static void prepareBannerAd(final String posID, final String cbKey, final int x, final int y, final boolean centerX) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareBannerAd(cbKey, posID);
                }
            });
        }
    }

    public static void showBannerAd (final String posID, final String cbKey, final int width, final int height, final boolean autoClose, final int maxAdWidthDp, final boolean autoRefresh) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // All seven values pass through, with cbKey moved ahead of posID.
                    sCocosGameManager.showBannerAd(cbKey, posID, width, height, autoClose, maxAdWidthDp, autoRefresh);
                }
            });
        }
    }

    public static void hideBannerAd () {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.hideBannerAd();
                }
            });
        }
    }

    public static void prepareFeedAd(final String posID, final String cbKey, final int x, final int y, final boolean centerX) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareFeedAd(cbKey, posID);
                }
            });
        }
    }

    public static void showFeedAd (final String posID, final String cbKey, final int width, final int height, final boolean autoClose, final int maxAdWidthDp, final boolean autoRefresh) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Feed ads are shown through showAdInLayout, and hideFeedAd below hides them
                    // through hideFloatAd.
                    sCocosGameManager.showAdInLayout(cbKey, posID, width, height, autoClose, maxAdWidthDp, autoRefresh);
                }
            });
        }
    }

    public static void hideFeedAd () {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.hideFloatAd();
                }
            });
        }
    }

    /*---------------------广告接口调用 end------------------------*/

    public static void startBrowser(final String url) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The url reaches openBrowser as given; this bridge does not validate it.
                    sCocosGameManager.openBrowser(url);
                }
            });
        }
    }

    public static void startBrowserShowJinbi(final String url, final int startTime, final int jinbiCycleTime, final int eachJinbiNumber, final int maxJinbiNumber) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The four int arguments pass through unchanged after the url.
                    sCocosGameManager.openBrowserWithJinbi(url, startTime, jinbiCycleTime, eachJinbiNumber, maxJinbiNumber);
                }
            });
        }
    }


    public static void startSettingActivity(final String nickName, final String headIconPath, final boolean maybeLogout) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // nickName, headIconPath and maybeLogout pass to openSettings in the same
                    // order.
                    sCocosGameManager.openSettings(nickName, headIconPath, maybeLogout);
                }
            });
        }
    }


    public static void setKeepScreenOn(final boolean on) {
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.setKeepScreenOn(on);
                }
            });
        }
    }

    /**
     * JavaScript 开始加载接口.
     */
    public static void onLoadStart() {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Sets the ready flag before calling onLoadStart, so the flag is already true
                    // when the manager begins its load handling. initCocosSuccess sets the flag
                    // too, so either path marks readiness.
                    CocosJsBridge.setJsReady(true);
                    sCocosGameManager.onLoadStart();
                }
            });
        }
    }

    /**
     * JavaScript 加载结束接口.
     */
    public static void onLoadEnd() {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the path started by initCocosSuccess, this forwards onLoadEnd with no
                    // delay.
                    sCocosGameManager.onLoadEnd();
                }
            });
        }
    }

    /**
     * 延迟加载结束接口.
     */
    private static void delayOnLoadEnd() {
        // Private helper called only from initCocosSuccess. The manager check is repeated because
        // this runs inside a task that was already posted.
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onLoadEnd();
                }
            }, 500L);
        }
    }

    public static void onLoading(final int current, final int total) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // current and total are passed as given; no ratio is computed and no range is
                    // checked here.
                    sCocosGameManager.onLoading(current, total);
                }
            });
        }
    }

    public static void finish() {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.finish();
                }
            });
        }
    }

    public static void onEvent(final String eventID) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The one-argument form goes to the manager's onEvent, while the labelled form
                    // below goes to logEvent.
                    sCocosGameManager.onEvent(eventID);
                }
            });
        }
    }

    public static void onEvent(final String eventID, final String label) {
        // Logged before the manager check, so the entry appears even when the event is dropped.
        Log.d(TAG, "onEventValue->eventId:" + eventID +" label:" + label);
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.logEvent(eventID, label);
                }
            });
        }
    }


    public static void onEventMap(final String eventID, final String eventData) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // eventData is passed through as a string without any parsing here.
                    sCocosGameManager.logEventDetail(eventID, eventData);
                }
            });
        }
    }

    public static void onEventValue(final String eventID, final String key, final int value) {
        Log.d(TAG, "onEventValue->eventId:" + eventID + " mapString:" + key +" value:" + value);
        if (sCocosGameManager != null){
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.logEventWithCount(eventID, key, value);
                }
            });
        }
    }

    /**
     * 检测权限
     *
     * @param isShown 是否显示给用户
     */
    public static void checkPermission(final boolean isShown) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Defaults to the read and write external storage permissions, written in the
                    // same comma-separated form the two-argument overload takes.
                    sCocosGameManager.checkPermission(isShown,
                            "android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
        }
    }

    /**
     * 检测权限
     *
     * @param isShown      是否显示给用户
     * @param requirePerms 需要的权限集合, 逗号分隔
     */
    public static void checkPermission(final boolean isShown, final String requirePerms) {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // requirePerms is forwarded as a single comma-separated string; this bridge
                    // does not split it.
                    sCocosGameManager.checkPermission(isShown, requirePerms);
                }
            });
        }
    }

    public static void requestWXLogin() {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }


    public static void requestVisitorLogin() {
        if (sCocosGameManager != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * 分享到微信.
     */
    public static void shareToWX(String link, String title, String description, String imagePath) {
        // Alias for the four-argument web page share.
        shareWebPageToWX(link, title, description, imagePath);
    }

    /**
     * 分享到微信.
     */
    public static void shareWebPageToWX(String link, String title, String description, String imagePath) {
        // Passes a null callbackId, so a share started here gives the manager no callback id to
        // report through.
        shareWebPageToWX(link, title, description, imagePath, null);
    }

    /**
     * 跳转精品专题
     */
    public static void jumpLeisureSubject() {
        // Goes straight to AppInitializer during this call, with no manager check and no
        // dispatcher post.
        AppInitializer.jumpLeisureSubject();
    }

    public static void goFiveStarHighPraise() {
        // Also called directly; the current activity is read from MyApplication at call time.
        AppInitializer.goFiveStarHighPraise(MyApplication.getInstance().getCurrentActivity());
    }

}
