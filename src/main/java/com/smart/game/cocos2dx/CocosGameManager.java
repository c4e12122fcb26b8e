/*
 * Glue between an Android activity and a Cocos game's script layer: JavaScriptToJavaBridge calls
 * into it, and results go back out through CocosJsBridge. The constructor inflates the game
 * layout, then runs the user authorization check. Only after authorization are the SDKs
 * initialized, the script bridge enabled and the game started. Its methods route script requests
 * to the ad managers, the WX API manager, share and browser intents, permissions and event
 * tracking. adKeys collects every ad key used so the ad SDK's resume, pause and destroy hooks get
 * them, and lastPauseTime from onPause decides whether a splash ad is shown on return.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.smart.game.ad.BannerAdManager;
import com.smart.game.ad.FloatAdManager;
import com.smart.game.ad.InterstitialAdLoader;
import com.smart.game.ad.InterstitialAdManager;
import com.smart.game.ad.SplashAdManager;
import com.smart.game.analytics.EventTracker;
import com.smart.game.cocos2dx.bridge.CocosJsBridge;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.cocos2dx.view.LoadProgressBar;
import com.smart.game.hulumanor.R;
import com.smart.game.hulumanor.wxapi.AuthCallback;
import com.smart.game.hulumanor.wxapi.ShareCallback;
import com.smart.game.hulumanor.wxapi.SubscribeCallback;
import com.smart.game.hulumanor.wxapi.WXApiManager;
import com.smart.game.init.AppInitializer;
import com.smart.game.login.LoginHelper;
import com.smart.game.task.TaskDispatcher;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.network.UserAgentCacheUtil;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.evbeto.appupgrade.impl.MyUpgrade;
import com.evbeto.appupgrade.impl.NetworkMonitor;
import com.evbeto.appupgrade.impl.NetworkStateListener;
import com.evbeto.appupgrade.sdk.net.HttpUtils;
import com.evbeto.appupgrade.sdk.utils.AppUtils;

import java.util.ArrayList;

/**
 * 控制Cocos游戏界面，以及广告、微信登录与分享、统计等功能的管理类。
 */
public class CocosGameManager implements NetworkStateListener {

    /**
     * Receives results that the script layer pushes to the host. onResultReceived gets the
     * comma-split payload and onStateChanged gets login-state changes.
     */
    public interface ResultListener {
        void onResultReceived(boolean login, final String[] result);

        void onStateChanged(boolean login);
    }

    /**
     * Host activity. It is the context for every manager, toast and intent, and it is finished on
     * exit or on request.
     */
    private Activity activity;
    /**
     * Inflated cocos_game_layout. The banner, login and splash containers come from it, and the
     * progress overlay is shown on top of it.
     */
    private ViewGroup rootLayout;
    private ViewGroup loginLayout;
    private ViewGroup splashLayout;
    private ViewGroup bannerLayout;
    private LoginHelper loginHelper;
    /**
     * Gates startup. Its isAuthorized result is also rechecked before any splash ad is shown.
     */
    private UserAuthManager startupChecker;
    private ResultListener listener;
    /**
     * Distinct ad keys used through this manager, in first-use order. Every ad method adds its key
     * only if absent, and the whole list is passed to JJAdManager on resume, pause and destroy.
     */
    private ArrayList<String> adKeys = new ArrayList<>();
    // 最近一次onPause的时间戳
    private long lastPauseTime = 0;
    /**
     * Set true at construction and on a new intent, false on pause.
     */
    private boolean resumed = false;

    /**
     * Order matters here. The bridge is pointed at this instance first so script calls can reach
     * it, and the network receiver is registered with the application context, which onDestroy
     * uses again to unregister.
     */
    public CocosGameManager(final Activity activity, ViewGroup container) {
        JavaScriptToJavaBridge.setCocosGameManager(this);

        NetworkMonitor.getInstance().addListeners(new NetworkStateListener[]{this});
        NetworkMonitor.getInstance().registerReceiver(activity.getApplicationContext());

        this.activity = activity;
        // Inflated without a parent so that addView below attaches it to the given container.
        rootLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cocos_game_layout, null);
        bannerLayout = rootLayout.findViewById(R.id.banner_layout);
        loginLayout = rootLayout.findViewById(R.id.login_layout);
        splashLayout = rootLayout.findViewById(R.id.splash_layout);
        // The splash manager receives its container before any showSplashAd call can use it.
        SplashAdManager.getInstance(this.activity).setContainer(splashLayout);
        container.addView(rootLayout);

        loginHelper = new LoginHelper(this.activity);
        startupChecker = new UserAuthManager(this.activity);

        resumed = true;
        // Both branches run the same init sequence (initializer, SDK, enable the bridge, start the
        // game), either at once when already authorized or after the asynchronous authorization
        // succeeds.
        if (startupChecker.isAuthorized()) {
            AppInitializer.initialize(this.activity);
            MyApplication.getInstance().initSdk();
            CocosJsBridge.setEnabled(true);
            startGame(activity);
        } else {
            startupChecker.authorize(new UserAuthManager.AuthListener() {
                @Override
                public void onAuthorized() {
                    AppInitializer.initialize(CocosGameManager.this.activity);
                    MyApplication.getInstance().initSdk();
                    CocosJsBridge.setEnabled(true);
                    startGame(activity);
                }

                @Override
                public void onExit(String message) {
                    // A declined authorization closes the activity, so the game is never started.
                    CocosGameManager.this.activity.finish();
                }
            });
        }
    }

    /**
     * Dismisses any login screen still up, sends the app's version code, version name and user
     * agent to the script side, then queues the upgrade check through TaskDispatcher.
     */
    private void startGame(Activity activity) {
        if (loginHelper.isShowing()) {
            loginHelper.hide();
        }
        CocosJsBridge.initWithVersion(AppUtils.getVersionCode(activity), AppUtils.getVersionName(activity), UserAgentCacheUtil.getUserAgent(activity));

        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MyUpgrade.getInstance().init(activity);
                    MyUpgrade.getInstance().setIsIncUpgrade(true);
                    // The upgrade channel is read from the manifest's "channel" meta-data. If the
                    // manifest has no meta-data, appInfo.metaData is null and the resulting
                    // exception is caught below, which skips the version check.
                    ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    String channel = appInfo.metaData.getString("channel");
                    MyUpgrade.getInstance().setChannel(channel);
                    MyUpgrade.getInstance().checkVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returning through a new intent may show a splash ad, but only if the app was away for more
     * than 30 * 1000 = 30000 ms since the last onPause.
     */
    public void handleNewIntent(Intent intent) {
        resumed = true;
        showSplashAd(30 * 1000, "onNewIntent", "A506");
    }

    public void onResume() {
        // Resumes ads for every key collected so far.
        JJAdManager.getInstance().onResume(adKeys);

        // Clears any progress overlay left over from a share, auth or ad flow that ended while the
        // activity was in the background.
        hideProgress();

        if (!HttpUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请检查网络设置。", Toast.LENGTH_SHORT).show();
        }

        WXApiManager.getInstance(activity).onStart();
    }

    public void onPause() {
        // The timestamp is taken before anything else so that showSplashAd can measure time away
        // from this moment.
        lastPauseTime = System.currentTimeMillis();
        resumed = false;
        JJAdManager.getInstance().onPause(adKeys);
        WXApiManager.getInstance(activity).onStop();
    }

    /**
     * Releases the ad keys and undoes the network listener and receiver added in the constructor.
     */
    public void onDestroy() {
        JJAdManager.getInstance().onDestroy(adKeys);
        NetworkMonitor.getInstance().removeListener(this);
        NetworkMonitor.getInstance().unregisterReceiver(activity.getApplicationContext());
    }

    /**
     * Null or empty results are dropped. Otherwise the string is split on commas, so "a,b" becomes
     * {"a", "b"}.
     */
    public void notifyResult(boolean login, String result) {
        if (listener != null && !TextUtils.isEmpty(result)) {
            listener.onResultReceived(login, result.split(","));
        }
    }

    /**
     * Shows the login screen in its container and tells the script side the user is logged out.
     */
    public void showLogin() {
        loginHelper.show(loginLayout);
        CocosJsBridge.logout();
    }

    /**
     * Starts WX authorization under a progress overlay. Success passes the auth code to the script
     * side, while failure passes the error message and also shows it as a toast. The caller's
     * state string is echoed back in both cases and logged with each tracking event.
     */
    public void sendWechatAuth(final String state) {
        showProgress();
        EventTracker.logEventWithParams(activity, "send_auth_from_wx", new String[]{"sendAuth", state});
        WXApiManager.getInstance(activity).authLogin(new AuthCallback() {
            @Override
            public void onAuthCode(String code) {
                EventTracker.logEventWithParams(activity, "send_auth_from_wx", new String[]{"onAuthSuccess", state});
                CocosJsBridge.onWxAuthCallback(true, state, code);
                hideProgress();
            }

            @Override
            public void onAuthError(final String msg) {
                EventTracker.logEventWithParams(activity, "send_auth_from_wx", "onAuthFail", state, msg);
                CocosJsBridge.onWxAuthCallback(false, state, msg);
                hideProgress();
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Opens the system chooser for plain-text sharing. Nothing is reported back to the script
     * side.
     */
    public void shareSystemText(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(shareIntent, "share");
        activity.startActivity(chooser);
    }

    /**
     * Same flow for all share methods: overlay on, start event logged, then success or failure
     * reported by callbackId, and on failure the message is also shown as a long toast.
     */
    public void shareTextToWx(final String callbackId, String text) {
        showProgress();
        EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareTextToWX", callbackId});
        WXApiManager.getInstance(activity).shareText(text, new ShareCallback() {
            @Override
            public void onShareSuccess() {
                EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareTextToWX_onSendMessageSuccess", callbackId});
                CocosJsBridge.onWxShareCallback(true, callbackId);
                hideProgress();
            }

            @Override
            public void onShareError(final String msg) {
                EventTracker.logEventWithParams(activity, "share_to_wx", "shareTextToWX_onSendMessageFail", callbackId, msg);
                CocosJsBridge.onWxShareCallback(false, callbackId);
                hideProgress();
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public void shareImageToWx(final String callbackId, String imgPath) {
        showProgress();
        EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareImageToWX", callbackId});
        // The image is decoded in full from the path before it is handed to the share call.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        WXApiManager.getInstance(activity).shareImage(bitmap, new ShareCallback() {
            @Override
            public void onShareSuccess() {
                EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareImageToWX_onSendMessageSuccess", callbackId});
                CocosJsBridge.onWxShareCallback(true, callbackId);
                hideProgress();
            }

            @Override
            public void onShareError(final String msg) {
                EventTracker.logEventWithParams(activity, "share_to_wx", "shareImageToWX_onSendMessageFail", callbackId, msg);
                CocosJsBridge.onWxShareCallback(false, callbackId);
                hideProgress();
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * The thumbnail is always scaled to 120x120 without keeping aspect ratio. With no icon path,
     * or when the file can't be decoded, the bundled share drawable is used.
     */
    public void shareWebPageToWx(final String callbackId, String title, String description, String url, String iconPath) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(iconPath)) {
            Bitmap source = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share);
            bitmap = Bitmap.createScaledBitmap(source, 120, 120, true);
            // createScaledBitmap may return the source itself when no scaling is needed
            if (source != bitmap) {
                source.recycle();
            }
        } else {
            Bitmap source = BitmapFactory.decodeFile(iconPath);
            if (source == null) {
                source = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share);
            }
            bitmap = Bitmap.createScaledBitmap(source, 120, 120, true);
            if (source != bitmap) {
                source.recycle();
            }
        }
        showProgress();
        EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareWebPageToWX", callbackId});
        WXApiManager.getInstance(activity).shareWebpage(title, description, url, bitmap, new ShareCallback() {
            @Override
            public void onShareSuccess() {
                EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareWebPageToWX_onSendMessageSuccess", callbackId});
                CocosJsBridge.onWxShareCallback(true, callbackId);
                hideProgress();
            }

            @Override
            public void onShareError(final String msg) {
                EventTracker.logEventWithParams(activity, "share_to_wx", "shareWebPageToWX_onSendMessageFail", callbackId, msg);
                CocosJsBridge.onWxShareCallback(false, callbackId);
                hideProgress();
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * @param callbackId  用来回调的id
     * @param title       小程序分享标题
     * @param description 小程序分享内容描述
     * @param webpageUrl  网页链接
     * @param iconPath    分享图标的路径，为空时使用默认图标
     * @param userName    小程序原始ID
     * @param path        小程序页面路径
     */
    public void shareMiniProgramToWx(final String callbackId, String title, String description, String webpageUrl, String iconPath, String userName, String path) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(iconPath)) {
            Bitmap source = BitmapFactory.decodeResource(activity.getResources(), R.drawable.miniprogram_thumb_icon);
            bitmap = Bitmap.createScaledBitmap(source, 300, 300, true);
            if (source != bitmap) {
                source.recycle();
            }
        } else {
            Bitmap source = BitmapFactory.decodeFile(iconPath);
            if (source == null) {
                source = BitmapFactory.decodeResource(activity.getResources(), R.drawable.miniprogram_thumb_icon);
            }
            bitmap = Bitmap.createScaledBitmap(source, 300, 300, true);
            if (source != bitmap) {
                source.recycle();
            }
        }
        showProgress();
        EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareMiniProgramToWX", callbackId});
        WXApiManager.getInstance(activity).shareMiniProgram(title, description, webpageUrl, bitmap, userName, path, new ShareCallback() {
            @Override
            public void onShareSuccess() {
                EventTracker.logEventWithParams(activity, "share_to_wx", new String[]{"shareMiniProgramToWX_onSendMessageSuccess", callbackId});
                CocosJsBridge.onWxShareCallback(true, callbackId);
                hideProgress();
            }

            @Override
            public void onShareError(final String msg) {
                EventTracker.logEventWithParams(activity, "share_to_wx", "shareMiniProgramToWX_onSendMessageFail", callbackId, msg);
                CocosJsBridge.onWxShareCallback(false, callbackId);
                hideProgress();
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Requests a WX message subscription for the given scene. Success passes the openId and scene
     * to the script side, while failure passes an empty openId and shows the error as a toast.
     */
    public void subscribeMessage(final int scene) {
        EventTracker.logEventWithParams(activity, "subscribe_message_from_weixin", new String[]{"subscribeMessage", "scene : " + scene});
        WXApiManager.getInstance(activity).subscribeMessage(scene, new SubscribeCallback() {
            @Override
            public void onSubscribeSuccess(String openId, int scene) {
                EventTracker.logEventWithParams(activity, "subscribe_message_from_weixin", new String[]{"onSubscribeMessageSuccess", "scene : " + scene});
                CocosJsBridge.onSubscribeMessageCallback(true, openId, scene);
                hideProgress();
            }

            @Override
            public void onSubscribeError(final String msg) {
                // The scene logged here is the method argument, while the success callback logs
                // the scene value the SDK returns.
                EventTracker.logEventWithParams(activity, "subscribe_message_from_weixin", "onSubscribeFail", "scene : " + scene, msg);
                CocosJsBridge.onSubscribeMessageCallback(false, "", scene);
                hideProgress();
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Shows an ad with no result sent back to the script side. See showAdWithCallback for the
     * reporting variant.
     */
    public void showAd(final String adType, final String rewardInfo, String adKey) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        InterstitialAdManager.getInstance().show(adType, activity, rewardInfo, adKey);
    }

    /**
     * Covers the screen with the progress overlay until the ad reports back, then sends the result
     * to the script side with the same adType and rewardInfo it was given.
     */
    public void showAdWithCallback(final String adType, final String rewardInfo, String adKey) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        showProgress();
        InterstitialAdManager.getInstance().show(adType, activity, rewardInfo, adKey, new InterstitialAdManager.Callback() {
            @Override
            public void onSuccess() {
                CocosJsBridge.onRewardAdCallback(true, adType, rewardInfo);
                hideProgress();
            }

            @Override
            public void onFail(String msg) {
                // The SDK's failure message is not shown to the user. A fixed network-error toast
                // is shown instead.
                CocosJsBridge.onRewardAdCallback(false, adType, rewardInfo);
                TaskDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });
                hideProgress();
            }
        });
    }

    /**
     * Loads an interstitial ad and reports load success, failure and later dismissal to the script
     * side, each tagged with adType.
     */
    public void showInterstitialAd(final String adType, final String adKey, final int width, final int height) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        InterstitialAdLoader.getInstance(activity).load(adType, adKey, width, height, new InterstitialAdLoader.Callback() {
            @Override
            public void onSuccess() {
                Log.d("CocosGameManager", "onInterstitialSuccess: ");
                CocosJsBridge.onInterstitialAdCallback(true, adType);
            }

            @Override
            public void onFail(String s) {
                Log.d("CocosGameManager", "onInterstitialFail: ");
                CocosJsBridge.onInterstitialAdCallback(false, adType);
            }

            @Override
            public void onDismissed() {
                Log.d("CocosGameManager", "onADDismissed: ");
                CocosJsBridge.onInterstitialAdDismissCallback(adType);
            }
        });
    }

    /**
     * Shared by the share, auth and ad flows. The overlay change is posted through TaskDispatcher
     * rather than made in the caller.
     */
    private void showProgress() {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ProgressOverlay.getInstance(activity).show(rootLayout);
            }
        });
    }

    private void hideProgress() {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ProgressOverlay.getInstance(activity).hide();
            }
        });
    }

    public void showFullScreenAd(final String adType, String adKey, int width, int height, boolean autoRefresh) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        BannerAdManager.getInstance(activity).show(adType, adKey, width, height, autoRefresh);
    }

    /**
     * Converts the pixel size to dp with a truncating division, e.g. 720 px at density 2.0 gives
     * 360.
     */
    public void preloadInterstitialAd(final String adType, String adKey, int width, int height) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth((int) (width / ScreenUtils.getDensity(activity)))
                .setHeight((int) (height / ScreenUtils.getDensity(activity)))
                .build();
        JJAdManager.getInstance().preLoadInterstitalAdView(activity, adType, adKey, new JJAdManager.PreLoadAdEventListener() {
            @Override
            public void preLoadedAd(boolean success) {
                Log.d("adver", "preLoadInterstitalAdView->" + success);
            }
        }, adPosition);
    }

    /**
     * Preloads a reward ad so a later showAd or showAdWithCallback with the same key can use it.
     */
    public void prepareRewardAd(final String adType, String adKey) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        InterstitialAdManager.getInstance().preload(adType, activity, adKey);
    }

    public void prepareBannerAd(final String adType, String adKey) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        // Preload results from the banner and feed paths are only logged, through the shared
        // listener below.
        BannerAdManager.getInstance(activity).preload(adType, adKey, preLoadLogger);
    }

    public void prepareFeedAd(final String adType, String adKey) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        FloatAdManager.getInstance(activity).preload(adType, adKey, preLoadLogger);
    }

    private final JJAdManager.PreLoadAdEventListener preLoadLogger = new JJAdManager.PreLoadAdEventListener() {
        @Override
        public void preLoadedAd(boolean success) {
            Log.d("adver", "preLoadedAd->" + success);
        }
    };

    /**
     * Places the banner in the layout's banner container. maxAdWidthDp, autoClose and autoRefresh
     * are passed through to the banner manager unchanged.
     */
    public void showBannerAd(final String adType, String adKey, int width, int height, boolean autoClose, int maxAdWidthDp, boolean autoRefresh) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        BannerAdManager.getInstance(activity).showInLayout(bannerLayout, adType, adKey, width, height, autoClose, maxAdWidthDp, autoRefresh);
    }

    public void hideBannerAd() {
        BannerAdManager.getInstance(activity).hide();
    }

    public void showFloatAd(final String adType, String adKey, int width, int height, boolean autoClose) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        FloatAdManager.getInstance(activity).show(adType, adKey, width, height, autoClose);
    }

    public void showAdInLayout(final String adType, String adKey, int width, int height, boolean autoClose, int maxAdWidthDp, boolean autoRefresh) {
        if (!adKeys.contains(adKey)) {
            adKeys.add(adKey);
        }
        // The float-ad manager is given the same banner container as showBannerAd.
        FloatAdManager.getInstance(activity).showInLayout(bannerLayout, adType, adKey, width, height, autoClose, maxAdWidthDp, autoRefresh);
    }

    public void hideFloatAd() {
        FloatAdManager.getInstance(activity).hide();
    }

    public void openBrowser(String url) {
        Intent i = new Intent();
        i.setClass(activity, BrowserActivity.class);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * The jinbi extras are added only when the cycle time, each-count and max-count are all
     * positive. Otherwise it opens like openBrowser, except that it is started for a result.
     */
    public void openBrowserWithJinbi(String url, int startTime, int jinbiCycleTime, int eachJinbiNumber, int maxJinbiNumber) {
        Intent i = new Intent();
        i.setClass(activity, BrowserActivity.class);
        if (jinbiCycleTime > 0 && maxJinbiNumber > 0 && eachJinbiNumber > 0) {
            i.putExtra("show_jinbi_view", true);
            i.putExtra("start_time", startTime);
            i.putExtra("cycle_time", jinbiCycleTime);
            i.putExtra("per_jinbi_number", eachJinbiNumber);
            i.putExtra("max_jinbi_number", maxJinbiNumber);
        }
        i.setData(Uri.parse(url));
        activity.startActivityForResult(i, AppActivity.REQUEST_CODE);
    }

    /**
     * The settings screen gets the display name, the avatar path and the logout flag, and its
     * result comes back to the activity under AppActivity.REQUEST_CODE.
     */
    public void openSettings(String nickName, String headIconPath, boolean maybeLogout) {
        Intent i = new Intent();
        i.setClass(activity, SettingActivity.class);
        i.putExtra("nick_name", nickName);
        i.putExtra("head_icon_path", headIconPath);
        i.putExtra("maybe_logout", maybeLogout);
        activity.startActivityForResult(i, AppActivity.REQUEST_CODE);
    }

    public void dispatchLogin(boolean login) {
        // The listener is read once into a local so that the null check and the call use the same
        // reference even if setListener runs in between.
        ResultListener listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(login);
        }
    }

    /**
     * Ends the loading layer by releasing what AppInitializer set up.
     */
    public void hideLoadingLayer() {
        AppInitializer.release(activity);
    }

    /**
     * True while the progress overlay or the splash ad is on screen.
     */
    public boolean isAdShowing() {
        return ProgressOverlay.getInstance(activity).isShowing() || SplashAdManager.getInstance(activity).isShowing();
    }

    /**
     * Back is consumed while the overlay is shown, so the key-up below receives it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ProgressOverlay.getInstance(activity).isShowing() && keyCode == KeyEvent.KEYCODE_BACK;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back dismisses the progress overlay instead of leaving the activity. The pending flow's
        // callback still arrives later.
        if (ProgressOverlay.getInstance(activity).isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            ProgressOverlay.getInstance(activity).hide();
            return true;
        }
        return false;
    }

    public void openScene(String sceneName) {
        CocosJsBridge.openScene(sceneName);
        EventTracker.logEventWithParams(activity, "openScene");
    }

    public void onLoadStart() {
        Log.d("CocosGameManager", "onLoadStart");
    }

    public void updateSplashAd(int width, int height) {
        SplashAdManager.getInstance(activity).updateLayout(width, height);
    }

    /**
     * When loading ends, the splash manager is told the game has loaded and the loading layer is
     * released.
     */
    public void onLoadEnd() {
        Log.d("CocosGameManager", "onLoadEnd");
        SplashAdManager.getInstance(activity).notifyGameLoaded();
        hideLoadingLayer();
    }

    public void onLoading(int current, int total) {
        // The bar is looked up on each call and may be absent, in which case progress is ignored.
        LoadProgressBar bar = activity.findViewById(R.id.load_progress_bar);
        if (bar != null) {
            bar.setProgress(current, total);
        }
    }

    /**
     * Adds or clears the window's keep-screen-on flag.
     */
    public void setKeepScreenOn(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void finish() {
        activity.finish();
    }

    /**
     * @param isShown 是否显示给用户：为 true 时向用户申请缺少的权限，否则只记录
     * @param requirePerms 需要的权限，逗号分隔
     */
    public void checkPermission(boolean isShown, String requirePerms) {
        // Permission names are comma-separated and trimmed, e.g. "android.permission.CAMERA,
        // android.permission.RECORD_AUDIO". Below API 23 permissions are granted at install and
        // checkSelfPermission is not available, so nothing is reported missing.
        ArrayList<String> missing = new ArrayList<>();
        for (String perm : requirePerms.split(",")) {
            if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(perm.trim()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm.trim());
            }
        }
        Log.d("CocosGameManager", "checkPermission missing: " + missing);
        if (isShown && !missing.isEmpty()) {
            // Only the missing permissions are requested, with request code 2, and the result goes
            // to the activity.
            activity.requestPermissions(missing.toArray(new String[0]), 2);
        }
    }

    /**
     * Does nothing until the user is authorized. A splash ad shows only when the time since the
     * last pause exceeds awayTime. Because lastPauseTime starts at 0, the first call after launch
     * passes. For example, a pause at 100000 ms and a call at 125000 ms with awayTime 30000 gives
     * a gap of 25000, so no ad is shown.
     */
    public void showSplashAd(long awayTime, String source, String adKey) {
        Log.d("CocosGameManager", "showSplashAd: " + source);
        if (startupChecker.isAuthorized()) {
            // Math.abs keeps a backward clock change from producing a negative gap.
            if (Math.abs(System.currentTimeMillis() - lastPauseTime) > awayTime) {
                if (!adKeys.contains(adKey)) {
                    adKeys.add(adKey);
                }
                Log.d("CocosGameManager", "showSplashAd1: " + source);
                SplashAdManager.getInstance(activity).show(activity, splashLayout, source, adKey);
            }
            // The "onAuthSuccess" source also asks the script side to show its banner, whether or
            // not the splash was shown.
            if ("onAuthSuccess".equals(source)) {
                Log.d("CocosGameManager", "showSplashAd: showBannerAd");
                CocosJsBridge.showBannerAd();
            }
        }
    }

    @Override
    public void onNetworkStateChange(Context context, boolean connected) {
        CocosJsBridge.onNetworkStateChange(connected);
    }

    /**
     * Thin pass-throughs from the script side to EventTracker, using the activity as context.
     */
    public void onEvent(String eventId) {
        EventTracker.logEventWithParams(activity, eventId);
    }

    public void logEvent(String eventId, String label) {
        EventTracker.logEventWithParams(activity, eventId, label);
    }

    public void logEventDetail(String eventId, String label) {
        EventTracker.logEventDetail(activity, eventId, label);
    }

    public void logEventWithCount(String eventId, String label, int count) {
        EventTracker.logEventWithCount(activity, eventId, label, count);
    }

}
