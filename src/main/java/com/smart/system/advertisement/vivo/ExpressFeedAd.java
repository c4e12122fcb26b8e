/*
 * Loads vivo native express feed ads and wraps each returned view in a JjExpressBannerView for the
 * caller's result listener. loadAd checks that the context is a live Activity, tries the inherited
 * cache first and only then calls loadFromNetwork, which reports the request, builds the SDK ad
 * and starts loading. SDK callbacks report the response, turn success into a delivered list and
 * failure into listener errors plus an optional cache preload. The destroyed flag and the weak
 * list of created views are shared by the callbacks and by the destroy, onResume and onPause
 * lifecycle hooks.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;
import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdLifecycleBase;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.system.advertisement.vivo.view.JjExpressBannerView;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ExpressFeedAd extends AdLifecycleBase {
    private final static String TAG = "c";
    private UnifiedVivoNativeExpressAd expressAd;
    /**
     * Weak references to every banner view built in onAdReady, so lifecycle hooks and close events
     * can reach them; entries are cleared only by destroy().
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<>());
    /**
     * Set by destroy() or when onAdReady finds the Activity destroyed; it switches response
     * reporting to mode 3 and stops onLoadFailed from preloading to cache. loadAd resets it to
     * false.
     */
    private boolean destroyed = false;

    public ExpressFeedAd(Context context) {
        AdLogger.logDebug(TAG, "MyTTExpressFeedAd");
        destroyed = false;
    }

    public void loadAd(Context context, String fromId, int count, AdConfigData adConfigData,
                       boolean showQuickly, JJAdManager.AdResultListener mAdResultListener, AdPosition adPosition) {

        AdLogger.logDebug(TAG, "loadExpressListAd ->");

        destroyed = false;

        // Only an Activity context is accepted, because loadFromNetwork casts the context to
        // Activity for the SDK; any other context gets an immediate empty list with the "need
        // activity" message.
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {

                if (mAdResultListener != null) {
                    mAdResultListener.onAdListReady(null, adConfigData, "0", "isDestory");
                }
                return;
            }

            AdRequest request = new AdRequest.AdRequestBuilder()
                    .setAdConfigData(adConfigData)
                    .setFromId(fromId)
                    .setAdPosition(adPosition)
                    .setListener(mAdResultListener)
                    .build();

            // A true result from the inherited cache lookup means the request was served there, so
            // no network request is made.
            if (loadFromCache(context, count, adConfigData, request)) {
                return;
            }

            AdLogger.logDebug(TAG, "缓存没广告，从穿山甲拿广告 ");

            // A plain load is neither showNow nor preload, so it is reported with request mode 3
            // and a failure triggers a cache preload.
            loadFromNetwork(request, context, count, false, false);
        } else {
            if (null != mAdResultListener) {
                mAdResultListener.onAdListReady(null, adConfigData, "0", "need activity");
            }
        }
    }

    /**
     * Called with showNow and preload flags that select the statistics mode (1 show now, 2
     * preload, 3 otherwise) and what the callbacks do with the result; the context must be an
     * Activity or the cast below throws.
     */
    @Override
    public void loadFromNetwork(final AdRequest request, final Context context, int count, final boolean showNow, final boolean preload) {

        int widthDp;

        // A nonzero width from AdPosition is used as is; otherwise the smaller screen side in
        // pixels is converted to dp, so on a 1080x2340 screen the 1080 px side is the one
        // converted.
        if (request.getAdPosition().getWidth() != 0) {
            widthDp = request.getAdPosition().getWidth();
        } else {
            widthDp = ScreenUtils.pxToDp(context, getMinWidth(context));
        }
        request.getAdPosition().getHeight();


        AdLogger.logDebug(TAG, "LoadExpressFeedAdFromTT 从穿山甲拿广告");


        // Starts the timer that getRequestTime() reads when the response or failure is reported.
        markRequestStart();

        if (showNow) {
            AdStatistics.reportAdRequestAdapter(context, request.getAdConfigData(), request.getFromId(), 1);
        } else {
            if (preload) {
                AdStatistics.reportAdRequestAdapter(context, request.getAdConfigData(), request.getFromId(), 2);// 预加载请求
            } else {
                AdStatistics.reportAdRequestAdapter(context, request.getAdConfigData(), request.getFromId(), 3);// 缓存没填充
            }
        }

        AdParams.Builder builder = new AdParams.Builder(request.getAdConfigData().partnerPosId);
        builder.setVideoPolicy(2);
        builder.setNativeExpressWidth(widthDp);

        // The SDK ad is kept in a field, so each call replaces the previous instance; the listener
        // below captures request, context and the flags from this call.
        this.expressAd = new UnifiedVivoNativeExpressAd((Activity) context, builder.build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView nativeExpressView) {


                // An empty ready callback is handled as a failure with code 0 so the listener
                // still receives an answer.
                if (nativeExpressView == null) {
                    AdLogger.logDebug(TAG, "onNativeExpressAdLoad --> empty datas");
                    onLoadFailed(0, "no data", context, request, showNow, preload);
                    return;
                }

                // The Activity may have been destroyed while the request was in flight; marking
                // destroyed here makes the report and the delivery below treat the result as one
                // for a dead screen.
                if (null != context
                        && context instanceof Activity
                        && JJAdManager.isDestroy((Activity) context)) {
                    destroyed = true;
                }

                // Response reporting mirrors the request modes, except that a destroyed screen
                // takes precedence and is reported as mode 3 even for a preload or show-now
                // request.
                if (destroyed) {
                    AdStatistics.reportAdResponseAdapter(context, request.getAdConfigData(), request.getFromId(), true, "0", "success", getRequestTime(), true, 3);
                } else {
                    if (preload) {
                        AdStatistics.reportAdResponseAdapter(context, request.getAdConfigData(), request.getFromId(), true, "0", "success", getRequestTime(), true, 2);
                    } else {
                        if (showNow) {
                            AdStatistics.reportAdResponseAdapter(context, request.getAdConfigData(), request.getFromId(), true, "0", "success", getRequestTime(), true, 1);
                        } else {
                            AdStatistics.reportAdResponseDefault(context, request.getAdConfigData(), request.getFromId(), true, "0", "success", getRequestTime());
                        }
                    }
                }

                List<AdBaseView> nativeViewList = new ArrayList<>();
                if (nativeExpressView != null) {

                    nativeExpressView.setMediaListener(new MediaListener() {

                        @Override
                        public void onVideoCached() {
                        }

                        @Override
                        public void onVideoStart() {
                        }

                        @Override
                        public void onVideoPlay() {
                        }

                        @Override
                        public void onVideoPause() {
                        }

                        @Override
                        public void onVideoCompletion() {
                        }

                        @Override
                        public void onVideoError(VivoAdError vivoAdError) {
                        }
                    });

                    // The wrapper binds the SDK view to the request's listener and is marked as
                    // not coming from cache, since it was just fetched.
                    JjExpressBannerView mJJExpressBannerView = new JjExpressBannerView(context, request.getAdConfigData(), request.getFromId());
                    mJJExpressBannerView.bindNativeView(request.getResultListener(), nativeExpressView);
                    mJJExpressBannerView.setUseCache(false);

                    nativeViewList.add(mJJExpressBannerView);
                    // Only a weak reference is kept so the list does not keep views alive after
                    // the caller drops them.
                    adViews.add(new WeakReference<>(mJJExpressBannerView));
                }
                // Delivery receives the destroyed flag so the inherited handler can decide what to
                // do with a result that arrived after destruction.
                deliverAdList(context, request, showNow, nativeViewList, preload, destroyed);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // SDK errors go through the same path as the empty-result case, with the SDK's
                // code and message passed on.
                onLoadFailed(vivoAdError.getCode(), vivoAdError.getMsg(), context, request, showNow, preload);
            }

            @Override
            public void onAdClick(VivoNativeExpressView nativeExpressView) {
                AdLogger.logDebug(TAG, "onAdClicked -->");
                AdStatistics.reportAdClick(context, request.getAdConfigData(), request.getFromId());
            }

            @Override
            public void onAdShow(VivoNativeExpressView nativeExpressView) {
                AdLogger.logDebug(TAG, "onAdShow -->");
                AdStatistics.reportAdExpose(context, request.getAdConfigData(), request.getFromId());
            }

            @Override
            public void onAdClose(VivoNativeExpressView nativeExpressView) {
                AdLogger.logDebug(TAG, "onItemClick -> ");

                // On close, every live banner is told to remove the closed SDK view; only the
                // wrapper holding that view is expected to act on it.
                if (adViews.isEmpty()) {
                    return;
                }

                for (WeakReference<AdBaseView> item : adViews) {
                    if (item == null) {
                        continue;
                    }
                    AdLogger.logDebug(TAG, "onDestroy call");
                    AdBaseView adBaseView = item.get();
                    if (null != adBaseView
                            && adBaseView instanceof JjExpressBannerView) {
                        ((JjExpressBannerView) adBaseView).onNativeViewRemoved(nativeExpressView);
                    }
                }
            }
        });
        //加载信息流广告
        expressAd.loadAd();

    }


    /**
     * Reports the failure with the same mode rules as a success, then answers the caller: show-now
     * requests get onAdResult(false), plain loads get an empty list, and preloads get no callback.
     */
    private void onLoadFailed(int code, String message, Context context,
                              AdRequest request, boolean showNow, boolean preload) {
        if (destroyed) {
            AdStatistics.reportAdResponseAdapter(context, request.getAdConfigData(), request.getFromId(), false, String.valueOf(code), message, getRequestTime(), true, 3);
        } else {
            if (preload) {
                AdStatistics.reportAdResponseAdapter(context, request.getAdConfigData(), request.getFromId(), false, String.valueOf(code), message, getRequestTime(), true, 2);
            } else if (showNow) {
                AdStatistics.reportAdResponseAdapter(context, request.getAdConfigData(), request.getFromId(), false, String.valueOf(code), message, getRequestTime(), true, 1);
            } else {
                AdStatistics.reportAdResponseDefault(context, request.getAdConfigData(), request.getFromId(), false, String.valueOf(code), message, getRequestTime());
            }
        }

        // Clears the inherited preloading flag for show-now and preload requests, the two kinds
        // that can come from a preload path.
        if (showNow || preload) {
            preloading = false;
        }

        if (showNow) {
            if (request.getResultListener() != null) {
                request.getResultListener().onAdResult(false, request.getAdConfigData(), String.valueOf(code), message);
            }
        } else if (!preload) {
            if (request.getResultListener() != null) {
                request.getResultListener().onAdListReady(null, request.getAdConfigData(), String.valueOf(code), message);
            }
            // A failed plain load starts a background fill of the cache, unless the screen is
            // already destroyed; preloading is passed as it stands, since this branch does not
            // change it.
            if (!destroyed) {
                preloadToCache(context, request, preloading);
            }
        }
    }

    /**
     * Marks the loader destroyed, so late SDK callbacks are reported as mode 3 and do not preload,
     * then destroys and forgets every banner view still alive.
     */
    @Override
    public void destroy() {
        AdLogger.logDebug(TAG, "onDestroy ->");

        destroyed = true;//销毁标识

        if (adViews.isEmpty()) {
            return;
        }

        for (WeakReference<AdBaseView> item : adViews) {
            if (item == null) {
                continue;
            }
            AdLogger.logDebug(TAG, "onDestroy call");
            AdBaseView adBaseView = item.get();
            if (null != adBaseView) {
                adBaseView.onDestroy();
            }
            // The reference is cleared even when its view was already collected, and the list is
            // emptied after the loop.
            item.clear();
        }

        adViews.clear();
    }

    /**
     * Forwards the host's resume to every live banner view; collected entries stay in the list
     * until destroy().
     */
    @Override
    public void onResume() {
        AdLogger.logDebug(TAG, "onResume ->");
        if (adViews.isEmpty()) {
            return;
        }

        for (WeakReference<AdBaseView> item : adViews) {
            if (item == null) {
                continue;
            }
            AdLogger.logDebug(TAG, "onDestroy call");
            AdBaseView adBaseView = item.get();
            if (null != adBaseView && adBaseView instanceof JjExpressBannerView) {
                ((JjExpressBannerView) adBaseView).resumeAd();
            }
        }
    }

    /**
     * Forwards the host's pause to every live banner view, the counterpart of onResume.
     */
    @Override
    public void onPause() {
        AdLogger.logDebug(TAG, "onPause ->");
        if (adViews.isEmpty()) {
            return;
        }

        for (WeakReference<AdBaseView> item : adViews) {
            if (item == null) {
                continue;
            }
            AdLogger.logDebug(TAG, "onDestroy call");
            AdBaseView adBaseView = item.get();
            if (null != adBaseView && adBaseView instanceof JjExpressBannerView) {
                ((JjExpressBannerView) adBaseView).pauseAd();
            }
        }
    }

    /**
     * Returns the smaller of screen width and height in pixels, so the default ad width is the
     * same in portrait and landscape.
     */
    private int getMinWidth(Context context) {
        int min = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLogger.logDebug(TAG, "min width = " + min);
        return min;
    }
}
