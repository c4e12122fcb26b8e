/*
 * Runs one group ad request by firing requests for every eligible ad config in the group at once
 * and then picking one winner. run sorts the configs by priority, starts each one through
 * startRequest and arms two main-thread timers: a priority window and a fixed 30-second timeout.
 * Results reach handleSuccess and handleFail. Inside the window, a lower-ranked success is parked
 * in the cache while a better-ranked request is still pending. The parked ad is delivered when the
 * window ends or when all requests have answered. The shared over flag is checked so that late
 * results and timer messages are dropped once an outcome has been reported.
 */
package com.smart.system.advertisement.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.base.AdManagerFactory;
import com.smart.system.advertisement.base.BaseAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigStore;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.AdStatistics;
import com.smart.system.advertisement.storage.cache.AdCacheStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ParallelRequestTask<V> implements Runnable {

    protected Context context;

    protected String groupId;
    protected String scene;

    protected AdPosition position;

    protected long startTimeMillis;
    /**
     * Number of requests started in run and not yet answered by handleSuccess or handleFail;
     * isTaskOver treats zero or below as all done.
     */
    protected int pendingCount;

    /**
     * Set once a final result has been reported; late callbacks and timer messages check it and
     * return early.
     */
    protected boolean over;

    /**
     * Length of the priority window in milliseconds, taken from the first config that passes
     * isLimitReached; 0 means not yet set.
     */
    protected long priorityDuration = 0;

    /**
     * Smallest priority number among requests still counted as pending, or Integer.MAX_VALUE when
     * there are none; a lower number ranks higher.
     */
    protected int topPriority = Integer.MAX_VALUE;

    /**
     * Best ad held back during the priority window; handlePriority reports and records this ad
     * when it delivers from cache.
     */
    protected AdConfigData cachedAd;

    /**
     * Priorities of started requests, one entry per request, so duplicates are kept;
     * resetTopPriority removes one entry when the top request fails.
     */
    protected List<Integer> priorities = new ArrayList<>();

    /**
     * Listener of each started request, keyed by its config; handleFail and removeInvalid drop
     * entries, and isTaskInterrupted reports a config whose entry is gone.
     */
    protected WeakHashMap<AdConfigData, AdListener> listeners = new WeakHashMap<>();

    /**
     * Bound to the main looper, so both timer messages and the runnables posted by startRequest
     * run on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_WHAT_HANDLE_TIME_OVER : {
                    if (over) {
                        AdLogger.logDebug(TAG, "task is over.");
                        return;
                    }
                    AdLogger.logDebug("测试", "优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    // The priority window has ended: the cached ad is delivered if there is one;
                    // otherwise the task keeps waiting for the other requests or the timeout.
                    handlePriority();
                    break;
                }

                case MSG_WHAT_HANDLE_TIME_OUT : {
                    if (over) {
                        AdLogger.logDebug(TAG, "task is over.");
                        return;
                    }
                    AdLogger.logDebug("测试", "非优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    handleTimeout();
                    break;
                }

                default:
                    AdLogger.logDebug(TAG, "msg defalut");
                    break;
            }
        }
    };

    protected static final String TAG = "ParallelRequestTask";
    private static final int MSG_WHAT_HANDLE_TIME_OVER = 1001;
    private static final int MSG_WHAT_HANDLE_TIME_OUT  = 2001;

    /**
     * Hard limit for the whole group, measured from startTimeMillis by isTimeOut and also armed as
     * the MSG_WHAT_HANDLE_TIME_OUT delay.
     */
    private static final long DURATION_REQUEST_OUTTIME = 30 * 1000L;

    protected abstract AdListener createListener(AdConfigData adData);

    protected abstract void requestAd(BaseAdManager handler, AdConfigData adData, AdListener listener);

    protected abstract boolean isCacheEmpty();

    protected abstract void cacheAd(AdConfigData adData, V ad);

    protected abstract void notifyListenerSuccess(AdListener listener, V result, boolean cache);

    protected abstract void notifyListenerFailure(AdListener listener, boolean cache);

    protected abstract void onTaskOver();

    /**
     * Runs when the 30-second message fires and ends the task with a failure only when nothing is
     * cached; that failure goes to notifyListenerFailure with a null listener and cache false.
     */
    private void handleTimeout() {
        AdLogger.logDebug(TAG, "handleTimeOut ->");
        AdLogger.logDebug("测试", "回调请求结果： 已经超时了，还没请求结果... this= " + hashCode());
        removeDelayTaskMessage();
        if (isCacheEmpty()) { // 没有缓存的广告可回调，结束任务
            over = true;
            reportGroupResult(null, false);
            notifyListenerFailure(null, false);
        }
    }

    /**
     * Delivers the cached ad as the group result. It keeps only that ad's listener, reports
     * success, lets the subclass answer from cache with a null listener and result, and records
     * the request in AdCacheStore. With an empty cache it returns without ending the task.
     */
    private void handlePriority() {
        AdLogger.logDebug(TAG, "handleMsgPriority ->");
        if (isCacheEmpty()) {
            AdLogger.logDebug(TAG, "priority result:  cache null.");
            return;
        }
        over = true;

        removeInvalid(cachedAd);

        AdLogger.logDebug(TAG, "priority result: callback app.");

        AdLogger.logDebug("测试", "回调请求结果： " + cachedAd + " this= " + hashCode());
        reportGroupResult(cachedAd, true);
        notifyListenerSuccess(null, null, true);
        AdCacheStore manager = AdCacheStore.getInstance(context.getApplicationContext());
        manager.recordRequest(cachedAd.adId, cachedAd.partnerPosId);
        onTaskOver();
        // Only the timeout message is removed; a queued priority-window message stays, but
        // handleMessage ignores it because over is now true.
        removeDelayTaskMessage();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        // Reported before the config lookup, so an empty group is still counted as a request.
        AdStatistics.reportGroupAdRequest(context, groupId, scene, false);
        startTimeMillis = System.currentTimeMillis();

        // 从属于群id的广告信息
        List<AdConfigData> configData = AdConfigStore.getConfigMap().get(groupId);
        // No config for the group: failure is reported at once with cache true, and no timers are
        // armed.
        if (configData == null || configData.isEmpty()) {
            AdLogger.logDebug(TAG, "configData empty.");
            reportGroupResult(null, false);
            notifyListenerFailure(null, true);
            return;
        }

        // Ascending priority, so the requests start best-ranked first.
        sortByPriority(configData);
        over = false;

        AdLogger.logDebug(TAG, String.format("mCurTimeMillis= %d, mCurTopPriority= %d", startTimeMillis, topPriority));
        pendingCount = 0;
        for (int i = 0; i < configData.size(); i++) {
            AdConfigData adData = configData.get(i);

            if (isLimitReached(adData)) {
                AdLogger.logDebug(TAG, "limit max= " + adData);
                continue;
            }

            AdLogger.logDebug(TAG, String.format("mPriorityDurtion= %d, adData= %s", priorityDuration, adData));
            // The first eligible config sets the window length. If its duration is 0, the next
            // eligible config tries again, and sendDelayTaskMessage skips timers already queued so
            // they are not doubled.
            if (priorityDuration == 0) {
                priorityDuration = adData.getPriorityDuration();
                sendDelayTaskMessage();
            }

            // The listener is stored and the priority added before the request starts, so a
            // failure posted from startRequest finds both in place.
            AdListener listener = createListener(adData);
            listeners.put(adData, listener);
            addPriorityCache(adData.getPriority());
            pendingCount++;
            startRequest(adData, listener);
        }
        // Every config was at its request limit, so nothing was started and failure is reported
        // with cache true.
        if (pendingCount == 0) {
            reportGroupResult(null, false);
            notifyListenerFailure(null, true);
        }
    }

    /**
     * Looks up the manager for one config and calls prepare on the calling thread, then posts the
     * actual request to the main thread. A missing manager becomes a posted handleFail, so it is
     * counted down like any other failed request.
     */
    public void startRequest(AdConfigData configData, AdListener listener) {
        AdLogger.logDebug(TAG, "startRequestWork ->");
        BaseAdManager adManager = AdManagerFactory.getInstance().getManager(context, configData);
        AdLogger.logDebug(TAG, "manager= " + adManager);
        if (adManager == null) {
            AdLogger.logDebug(TAG, "request config empty.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleFail(configData, listener);
                }
            });
            return;
        }

        adManager.prepare(context, configData);

        handler.post(new Runnable() {
            @Override
            public void run() {
                AdStatistics.reportAdRequest(context, configData, scene, false);
                AdLogger.logDebug("测试", "开始请求广告 -> " + configData + " this= " + ParallelRequestTask.this.hashCode());
                requestAd(adManager, configData, listener);
            }
        });
    }

    protected void sendDelayTaskMessage() {
        AdLogger.logDebug(TAG, "sendDelayTaskMessage ->");
        AdLogger.logDebug("测试", "优先时段计时开始 -> this= " + hashCode());
        // The hasMessages checks keep a repeated call from queuing duplicate timers while the
        // first ones are still pending.
        if (!handler.hasMessages(MSG_WHAT_HANDLE_TIME_OVER)) {
            handler.sendEmptyMessageDelayed(MSG_WHAT_HANDLE_TIME_OVER, priorityDuration);
        }

        if (!handler.hasMessages(MSG_WHAT_HANDLE_TIME_OUT)) {
            handler.sendEmptyMessageDelayed(MSG_WHAT_HANDLE_TIME_OUT, DURATION_REQUEST_OUTTIME);
        }
    }

    /**
     * Cancels only the 30-second timeout; the priority-window message is left queued.
     */
    protected void removeDelayTaskMessage() {
        AdLogger.logDebug(TAG, "removeDelayTaskMessage ->");
        handler.removeMessages(MSG_WHAT_HANDLE_TIME_OUT);
    }

    /**
     * Counts down one failed request and decides whether the group has failed. After the 30-second
     * limit, the first failure ends the task. Otherwise the failed ad gives up its top priority,
     * its listener is dropped, and nothing more happens while other requests are pending. When the
     * last one answers, a cached ad is delivered if the priority-window message is still queued;
     * failing that, the group fails unless a result was already reported.
     */
    protected void handleFail(AdConfigData adData, AdListener listener) {
        AdLogger.logDebug(TAG, "handleFail ->");
        AdLogger.logDebug("测试", "请求广告失败： " + adData + " this= " + hashCode());
        pendingCount--;
        if (isTimeOut()) {
            if (over) {
                return;
            }
            over = true;
            removeDelayTaskMessage();
            reportGroupResult(adData, false);
            if (listener != null) {
                notifyListenerFailure(listener, false);
            }
            AdLogger.logDebug(TAG, "handleFail -> result: time out");
            return;
        }
        // If the failed request held the best pending priority, the next-best pending one becomes
        // top, so a parked lower-ranked success can now win.
        if (isTopPriority(adData.getPriority())) {
            resetTopPriority();
        }

        AdLogger.logDebug(TAG, "handleFail old size= " + listeners.size());
        listeners.remove(adData);
        AdLogger.logDebug(TAG, "handleFail cur size= " + listeners.size());
        if (!isTaskOver()) {
            AdLogger.logDebug(TAG, "handleFail task not over.");
            return;
        }

        if (!isCacheEmpty() && handler.hasMessages(MSG_WHAT_HANDLE_TIME_OVER)) {
            AdLogger.logDebug(TAG, "handleFail but has cached.");
            handlePriority();
            return;
        }

        if (!over) {
            removeDelayTaskMessage();
            AdLogger.logDebug(TAG, "handleFail result: callback app.");
            reportGroupResult(adData, false);
            if (listener != null) {
                notifyListenerFailure(listener, false);
            }
        }
        over = true;
    }

    /**
     * Counts down one successful request. Inside the priority window, a success that is not top
     * priority is only cached, keeping the better-ranked of it and any earlier cached ad. Example:
     * priorities 1, 2 and 3 start, so topPriority is 1; ad 2 succeeds at 500 ms of a 1000 ms
     * window; isTopPriority(2) checks 1 >= 2, which is false, so ad 2 is cached.
     */
    public void handleSuccess(V ad, AdConfigData adData, AdListener listener) {
        AdLogger.logDebug(TAG, "handleSuccess ->");
        AdLogger.logDebug("测试", "请求广告成功： " + adData + " this= " + hashCode());
        pendingCount--;

        if (over) {
            AdLogger.logDebug(TAG, "handleSuccess task is called back.");
            return;
        }

        if (isWithinPriorityWindow() && !isTopPriority(adData.getPriority())) {
            if (isCacheEmpty()) {
                AdLogger.logDebug(TAG, "handleSuccess cache empty");
                cacheAd(adData, ad);
            } else if (isBetterThan(adData, cachedAd)) {
                AdLogger.logDebug(TAG, "handleSuccess cache replace");
                cacheAd(adData, ad);
            }

            return;
        }

        // Reached when the window has passed or this ad ranks at or above every pending request;
        // after the window, the first success wins even if a better-ranked request is still out.
        over = true;
        // Drops every other listener, so isTaskInterrupted reports the losing requests as
        // interrupted.
        removeInvalid(adData);
        onTaskOver();
        removeDelayTaskMessage();
        AdLogger.logDebug(TAG, "handleSuccess result: task over.");
        AdLogger.logDebug("测试", "回调请求结果： " + adData + " this= " + hashCode());
        reportGroupResult(adData, true);
        if (listener != null) {
            notifyListenerSuccess(listener, ad, false);
        }
        AdCacheStore manager = AdCacheStore.getInstance(context.getApplicationContext());
        // Records this delivery in AdCacheStore, the same store from which isLimitReached reads
        // its request count.
        manager.recordRequest(adData.adId, adData.partnerPosId);
    }

    /**
     * 检测是否完成
     *
     * @return true:完成
     */
    private boolean isTaskOver() {
        boolean isOver = pendingCount <= 0;
        AdLogger.logDebug(TAG, String.format("checkTaskOver taskCount= %d, isOver= %b", pendingCount, isOver));
        return isOver;
    }

    /**
     * 上报统计
     */
    private void reportGroupResult(AdConfigData configData, boolean success) {
        // Elapsed time since run started, not since the individual ad request.
        long requestTime = System.currentTimeMillis() - startTimeMillis;
        AdStatistics.reportGroupAdResponseCode(context, groupId, configData, scene, success, 0, "group", requestTime, false);
    }

    /**
     * 按照广告策略中的优先级升序排序
     */
    private void sortByPriority(List<AdConfigData> configData) {
        // Ascending order: a lower priority number ranks higher and is requested, and preferred,
        // first.
        Collections.sort(configData, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData data1, AdConfigData data2) {
                return compareByPriority(data1, data2);
            }

            public int compareByPriority(AdConfigData data1, AdConfigData data2) {
                return data1.getPriority() - data2.getPriority();
            }
        });
    }

    /**
     * True when the ad's request count in AdCacheStore has reached its maximum; a negative maximum
     * means no limit. Example: max 3 with count 3 skips the ad, while max -1 never does.
     */
    protected boolean isLimitReached(AdConfigData data) {
        AdCacheStore manager = AdCacheStore.getInstance(context.getApplicationContext());
        int count = manager.getRequestCount(data.adId, data.partnerPosId);
        int max = data.getMaxRequestCount();
        if (max >= 0 && count >= max) {
            AdLogger.logDebug(TAG, "request Max");
            return true;
        }

        return false;
    }

    /**
     * True when the given number is less than or equal to topPriority, that is, at or above the
     * best pending rank; with nothing pending, topPriority is Integer.MAX_VALUE and every priority
     * qualifies.
     */
    protected boolean isTopPriority(int priority) {
        AdLogger.logDebug(TAG, String.format("isTopPriority= %b -> [%d, %d]", topPriority >= priority, topPriority, priority));
        return topPriority >= priority;
    }

    /**
     * A null old ad always loses and a null new ad never wins; otherwise only a strictly lower
     * priority number is better, so a tie keeps the old ad.
     */
    protected boolean isBetterThan(AdConfigData newData, AdConfigData oldData) {
        if (oldData == null) {
            return true;
        } else if (newData == null) {
            return false;
        } else {
            return newData.getPriority() < oldData.getPriority();
        }
    }

    /**
     * Removes one entry equal to the current top from priorities and takes the minimum of what
     * remains, or Integer.MAX_VALUE when empty. With duplicates, for example two requests of
     * priority 1, one failure leaves topPriority at 1.
     */
    protected void resetTopPriority() {
        AdLogger.logDebug(TAG, "resetTopPriority -> mCurTopPriority= " + topPriority);
        for (Iterator<Integer> iter = priorities.iterator(); iter.hasNext(); ) {
            int priority = iter.next();
            if (priority == topPriority) {
                iter.remove();
                AdLogger.logDebug(TAG, "resetTopPriority -> old mCurTopPriority remove.");
                break;
            }
        }

        if (priorities.isEmpty()) {
            AdLogger.logDebug(TAG, "resetTopPriority -> cache empty");
            topPriority = Integer.MAX_VALUE;
        } else {
            topPriority = priorities.size() == 1 ? priorities.get(0) : Collections.min(priorities);
            AdLogger.logDebug(TAG, "resetTopPriority -> new mCurTopPriority= " + topPriority);
        }
    }

    /**
     * A null config counts as interrupted; otherwise a config is interrupted once handleFail or
     * removeInvalid has removed its listener entry.
     */
    protected boolean isTaskInterrupted(AdConfigData data) {
        if (data == null) {
            AdLogger.logDebug(TAG, "isTaskInterrupted -> ad null.");
            return true;
        }

        boolean interrupted = !listeners.containsKey(data);
        AdLogger.logDebug(TAG, String.format("interrupted= %b, adData= %s", interrupted, data));
        return interrupted;
    }

    /**
     * 只保留指定广告的请求监听，其余全部移除；adData为空时清空所有监听
     */
    protected void removeInvalid(AdConfigData adData) {
        AdLogger.logDebug(TAG, "removeInvalid adData =" + adData);
        if (adData == null) {
            listeners.clear();
            AdLogger.logDebug(TAG, "removeInvalid clear");
            return;
        }
        Iterator<Map.Entry<AdConfigData, AdListener>> iter = listeners.entrySet().iterator();
        AdLogger.logDebug(TAG, "removeInvalid mCacheListeners.size= " + listeners.size());
        while (iter.hasNext()) {
            AdConfigData tmpAdData = iter.next().getKey();

            // Compared by reference, so only the very same config instance keeps its listener.
            if (adData != tmpAdData) {
                AdLogger.logDebug(TAG, "removeInvalid remove key= " + tmpAdData);
                iter.remove();
            }
        }
    }

    /**
     * 添加优先级
     */
    protected void addPriorityCache(int priority) {
        AdLogger.logDebug(TAG, "addPriorityCache mCurTopPriority= " + topPriority + ", priority=" + priority);
        priorities.add(priority);
        // Keeps topPriority at the smallest priority added so far.
        if (topPriority > priority) {
            topPriority = priority;
        }
    }

    /**
     * 检测是否超时
     *
     * @return true:超时
     */
    protected boolean isTimeOut() {
        // True from 30,000 ms after run started.
        return System.currentTimeMillis() - startTimeMillis >= DURATION_REQUEST_OUTTIME;
    }

    /**
     * 当前时间与请求开始时间差在等待时段内
     *
     * @return true:优先时间段内
     */
    protected boolean isWithinPriorityWindow() {
        // Inclusive at the edge; while priorityDuration is still 0, only the starting instant
        // counts as inside.
        return System.currentTimeMillis() - startTimeMillis <= priorityDuration;
    }

    public void reportAdRequest(AdConfigData adData, String adId, boolean success, String code, String message, boolean cache) {
        long requestTime = 0;
        // Per-ad responses are reported with a request time of 0, unlike the group results from
        // reportGroupResult, which carry the elapsed time.
        AdStatistics.reportAdResponse(context, adData, adId, success, code, message, requestTime, false, cache);
    }
}
