/*
 * Requests a group's ad configs one at a time in stored order and moves to the next one only when
 * asked. run loads the list once, resets the lifecycle state to UNKNOWN and starts with
 * requestNext. requestAd is supplied by the subclass, which can report back through reportSuccess,
 * requestNext or retryNextRound. adIndex, currentAd and lastAd carry the position across those
 * calls, and startTimeMillis is reset each time a request starts. When the list runs out, or when
 * the next ad's timeout has already passed, onNoNextAd reports the group failure.
 */
package com.smart.system.advertisement.group;

import android.content.Context;

import com.smart.system.advertisement.base.AdManagerFactory;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;

import java.util.List;

/**
 * 串行轮训请求
 */
public abstract class SerialRequestTask implements Runnable {

    private final Context context;
    private final String groupId;
    private final String scene;

    //广告列表
    private List<AdConfigData> adList = null;

    private long startTimeMillis;

    //当前请求广告信息
    private AdConfigData currentAd = null;

    /**
     * The ad requested before currentAd; requestNext shifts currentAd into this field before
     * choosing the next ad.
     */
    private AdConfigData lastAd = null;

    //当前进行到的广告索引位
    private int adIndex = 0;

    //是否是预加载
    private boolean preload = false;

    SerialRequestTask(Context context, String scene, String groupId) {
        this.context = context;
        this.scene = scene;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        AdStatistics.reportGroupAdRequest(context, groupId, scene,preload);
        // The list is loaded only once, so a second run continues from adIndex instead of starting
        // over.
        if (adList == null) {
            //从属于群id的广告信息
            adList = AdConfigStore.getConfigMap().get(groupId);
            if (adList == null || adList.isEmpty()) {
                AdLogger.logDebug("SerialRequestTask", "config empty");
                AdStatistics.reportGroupAdResponse(context, groupId, null, scene, false, "0", "config empty",0,isPreload());
                onFailed("config empty");
                return;
            }
        }

        AdLogger.logDebug("SerialRequestTask", "request run ->");
        // Starting from UNKNOWN means requestNext applies no resume, pause or destroy until a new
        // state is set.
        LifecycleManager.getInstance().setState(LifecycleManager.ActivityState.UNKNOWN);
        onAdListLoaded(adList);
        //开始请求广告
        requestNext();


    }


    abstract public void requestAd(Context context, String scene, final AdConfigData adData, BaseAdManager adManager);

    abstract public void onFailed(String errorCode);


    /**
     * Ends the group with a failure. onFailed is called first; the report then names lastAd, the
     * ad tried before, with the time since the latest request started.
     */
    public void onNoNextAd(String errorCode) {

        AdLogger.logDebug("SerialRequestTask", "onError ->");
        AdLogger.logDebug("SerialRequestTask", "请求广告失败 ->" + (lastAd == null ? "" : lastAd));
        //请求失败
        onFailed(errorCode);
        long requestTime = System.currentTimeMillis() - startTimeMillis;
        AdStatistics.reportGroupAdResponse(context, groupId, lastAd, scene, false, errorCode, "groupfialed", requestTime,isPreload());
        lastAd = currentAd;

    }

    /**
     * Reports the group success for currentAd; the overload below lets the caller name the config
     * instead.
     */
    public void reportSuccess() {

        AdLogger.logDebug("SerialRequestTask", "onDone ->");
        AdLogger.logDebug("SerialRequestTask", "请求广告成功 -> " + currentAd);
        long requestTime = System.currentTimeMillis() - startTimeMillis;
        AdStatistics.reportGroupAdResponseCode(context, groupId, currentAd, scene, true, 0, "success", requestTime,isPreload());

    }

    public void reportSuccess(AdConfigData adConfigData) {

        AdLogger.logDebug("SerialRequestTask", "onDone ->");
        AdLogger.logDebug("SerialRequestTask", "请求广告成功 -> " + currentAd);
        long requestTime = System.currentTimeMillis() - startTimeMillis;
        AdStatistics.reportGroupAdResponseCode(context, groupId, adConfigData, scene, true, 0, "success", requestTime,isPreload());

    }

    public AdConfigData getLastAd() {
        return lastAd;
    }

    public AdConfigData getCurrentAd() {
        return currentAd;
    }

    public long getStartTime() {
        return startTimeMillis;
    }

    public void onAdListLoaded(List<AdConfigData> adList) {

    }

    /**
     * Advances to the next config; lastAd is saved first because nextAd overwrites currentAd. The
     * null check runs before canRequestNext, so an exhausted list ends the task without a timeout
     * check.
     */
    public void requestNext() {
        lastAd = currentAd;
        AdConfigData adData = nextAd();

        if (adData == null || !canRequestNext()) {
            AdLogger.logDebug("SerialRequestTask", "已经无广告分组数据可请求");
            onNoNextAd("0");
            return;
        }
        BaseAdManager adManager = AdManagerFactory.getInstance().getManager(context, adData);
        if (adManager != null) {
            AdLogger.logDebug("SerialRequestTask", "doNext adData= " + adData);
            AdLogger.logDebug("SerialRequestTask", "开始请求广告 -> adData= " + adData);
            //去请求当前广告
            this.startTimeMillis = System.currentTimeMillis();
            AdStatistics.reportAdRequest(context, adData, scene, isPreload());
            requestAd(context, scene, adData, adManager);

            // The lifecycle state recorded since run is applied to the new manager right after its
            // request starts.
            LifecycleManager.ActivityState state = LifecycleManager.getInstance().getState();
            if (state == LifecycleManager.ActivityState.RESUME) {
                adManager.resumeAd(groupId);
            } else if (state == LifecycleManager.ActivityState.PAUSE) {
                adManager.pauseAd(groupId);
            } else if (state == LifecycleManager.ActivityState.DESTROY) {
                adManager.destroyAd(groupId);
            }
        } else {
            AdLogger.logDebug("SerialRequestTask", "AdManager null, doNext ->");
            AdLogger.logDebug("SerialRequestTask", "开始新一轮请求 ->");
            // A config without a manager is skipped by recursing; each call advances adIndex, so
            // the recursion stops once the list runs out.
            requestNext();
        }
    }

    /**
     * The error code is not used; this behaves exactly like requestNext.
     */
    public void retryNextRound(String errorCode) {
        AdLogger.logDebug("SerialRequestTask", "开始新一轮请求判断 ->");
        requestNext();
    }

    /**
     * Returns null once adIndex passes the end, leaving currentAd on the last ad; otherwise it
     * sets currentAd and moves the index one step.
     */
    private AdConfigData nextAd() {
        AdLogger.logDebug("SerialRequestTask", "getNextAd  total ads" + adList.size() + " currentad index" + adIndex);

        if (adIndex >= adList.size()) {
            return null;
        }

        currentAd = adList.get(adIndex);

        AdLogger.logDebug("SerialRequestTask", "getNextAd  total ads" + adList.size() + " currentad index" + adIndex + " " + currentAd.getPartner() + "posid=" + currentAd.adId);
        adIndex++;
        return currentAd;
    }

    /**
     * True before any request has started, while startTimeMillis is still 0. Otherwise, the time
     * since the previous request started must be below the requestTimeout of currentAd, which
     * nextAd has already moved to the new ad. Example: the previous ad started 3500 ms ago and the
     * new ad's timeout is 3000, so the group ends.
     */
    public boolean canRequestNext() {

        AdLogger.logDebug("SerialRequestTask", "canDoNext  total ads" + (System.currentTimeMillis() - startTimeMillis) + " currentad index" + currentAd.requestTimeout);

        return startTimeMillis == 0 || (System.currentTimeMillis() - startTimeMillis < currentAd.requestTimeout);
    }

    /**
     * 标识为提前加载
     */
    public void setPreload(boolean b) {
        // Read by every statistics call, so it must be set before run to mark the group request
        // report as preloaded.
        preload = b;
    }

    public boolean isPreload() {
        return preload;
    }

    public void reportAdRequest(AdConfigData configData, String adId, boolean success, String code, String reason, boolean passback) {
        AdStatistics.reportAdResponse(context, configData, adId, success, code, reason, getStartTime(), isPreload(), passback);
    }

}
