/*
 * Forwards native-side events to the game's JavaScript by building calls on the JS `Global` object
 * and evaluating them through the Cocos2d-x JS bridge. Each public method wraps its script in a
 * Runnable and hands it to `enqueueTask`, which puts it on a shared `TaskQueue`. When the queue
 * executes a task, it blocks on the queue's monitor until `setJsReady(true)` has been called. It
 * then forwards the script to the GL thread through `Cocos2dxGLSurfaceView.queueEvent`. All state
 * is static, and `taskQueue` serves as both the work queue and the lock guarding `jsReady`.
 */
package com.smart.game.cocos2dx.bridge;

import com.smart.game.app.AppState;
import com.smart.game.task.NamedTask;
import com.smart.game.task.TaskQueue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CocosJsBridge {
    /**
     * Written under the `taskQueue` monitor by `setJsReady`. Queued tasks wait on that monitor
     * until this flag is true.
     */
    private static volatile boolean jsReady = false;
    /**
     * Tag given to the init task, so `setJsReady` can find out whether one is already pending in
     * the queue.
     */
    private static String initTag = "init";
    /**
     * Last values passed to `initWithVersion`, kept so `setJsReady` can re-issue the init sequence
     * with them.
     */
    private static int versionCode;
    private static String versionName;
    private static String userAgent;
    /**
     * Latest state from `onNetworkStateChange`. The init task reads it when it runs, not when it
     * is queued.
     */
    private static  boolean networkOnline;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    private static boolean enabled;

    /**
     * Setting the flag and calling `notifyAll` inside the lock wakes every task blocked in
     * `taskQueue.wait()`.
     */
    public static void setJsReady(boolean flag) {
        synchronized (taskQueue) {
            jsReady = flag;
            if (getEnabled()) {
                // Re-queues init with the stored version data only when bridging is enabled and no
                // tagged init task is still waiting, which avoids a duplicate init.
                if (taskQueue.find(initTag) == null)
                    initWithVersion(versionCode, versionName, userAgent);
            }
            taskQueue.notifyAll();
        }
    }

    public static void transformOldData(final String username, final String password) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.transformOldData('" + escapeJs(username) + "','" + escapeJs(password) + "')");
            }
        });
    }

    /**
     * Stores its arguments for later replay by `setJsReady`, then queues the tagged init task.
     */
    public static void initWithVersion(final int appVersionCode, final String appVersionName, final String agent) {
        versionCode = appVersionCode;
        versionName = appVersionName;
        userAgent = agent;
        // `openTestMode` is queued here, before the init task is enqueued below.
        if (AppState.isForeground()) {
            openTestMode();
        }
        enqueueTask(initTag,new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.setAppVersionCode('" + appVersionCode + "')");
                Cocos2dxJavascriptJavaBridge.evalString("Global.setAppVersionName('" + escapeJs(appVersionName) + "')");
                Cocos2dxJavascriptJavaBridge.evalString("Global.setUserAgent('" + escapeJs(agent) + "')");
                // Sends the last known network state so the script starts in sync, then signals
                // completion with `initSuccess`.
                Cocos2dxJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + networkOnline + ")");
                Cocos2dxJavascriptJavaBridge.evalString("Global.initSuccess()");
            }
        });
    }

    public static void refreshGame() {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.refresh()");
            }
        });
    }

    public static void logout() {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.logout()");
            }
        });
    }

    public static void openScene(final  String sceneName) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.openScene('" + escapeJs(sceneName) + "')");
            }
        });
    }

    public static void openTestMode() {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.openTestMode()");
            }
        });
    }

    public static void onNetworkStateChange(final boolean online) {
        networkOnline = online;
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + online + ")");
            }
        });
    }

    public static void onWxAuthCallback(final boolean result, final String state, final String code) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onAuthFromWXCallback(" + result + ",'" + escapeJs(state) + "','" + escapeJs(code) + "')");
            }
        });
    }

    public static void onWxShareCallback(final boolean result, final String tag) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onShareToWXCallback(" + result + ",'" + escapeJs(tag) + "')");
            }
        });
    }

    /**
     * The fourth argument to the JS function is always the literal 0.
     */
    public static void onSubscribeMessageCallback(final boolean success, final String openId, final int scene) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onSubscribeMessageCallback(" + success + ",'" + escapeJs(openId) + "'," + scene + ",0)");
            }
        });
    }

    public static void onRewardAdCallback(final boolean success,final String requestId,final  String transId) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onRewardAdCallback(" + success + ",'" + escapeJs(requestId) + "','" + escapeJs(transId) + "')");
            }
        });
    }

    public static void onInterstitialAdCallback(final boolean success, final String requestId) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onInterstitialAdCallback(" + success + ",'" + escapeJs(requestId) + "')");
            }
        });
    }

    public static void onInterstitialAdDismissCallback(final  String requestId) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onInterstitialAdDismissCallback('" + escapeJs(requestId) + "')");
            }
        });
    }

    public static void showBannerAd() {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.showBannerAd()");
            }
        });
    }

    public static void onBannerAdDismissCallback(final String requestId) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onBannerAdDismissCallback('" + escapeJs(requestId) + "')");
            }
        });
    }

    public static void onJinbiCallback(final  int type, final long value) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onJinbiCallback(" + type + "," + value + ")");
            }
        });
    }

    /**
     * Evaluates the given string as-is, with no escaping, unlike the other methods.
     */
    public static void evalScript(final String script) {
        postTask(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    // Escapes a value for use inside a single-quoted JS string literal.
    private static String escapeJs(String value) {
        // A null value stays null, so the concatenation writes the text null between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first so that the backslashes added by later replacements are
        // not doubled again. For example, `a'b` becomes `a\'b`, and a newline becomes the two
        // characters `\n`.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static void postTask(final Runnable task) {
        enqueueTask(null, task);
    }

    /**
     * A null tag marks an ordinary task. Only the init task carries `initTag`.
     */
    private static void enqueueTask(String tag, final Runnable task)
    {
        taskQueue.enqueue(new NamedTask(tag) {
            @Override
            protected void execute() {
                // `wait()` releases this monitor while blocked, which lets `setJsReady` acquire it
                // and flip the flag. The loop re-checks `jsReady` after each wake-up.
                synchronized (taskQueue) {
                    if (jsReady) {
                        runOnGlThread(task);
                    } else {
                        try {
                            while (!jsReady) {
                                taskQueue.wait();
                            }
                            runOnGlThread(task);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * `evalString` is only ever called from inside this wrapper, so every script runs on the GL
     * render thread.
     */
    private static void runOnGlThread(final Runnable task) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
    /**
     * Built with argument 1. Also used as the monitor by `setJsReady` and by each queued task.
     */
    static private TaskQueue taskQueue = new TaskQueue(1);
}
