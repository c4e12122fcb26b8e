/*
 * Keeps one process-wide wrapper around an SDK executor and hands upgrade jobs to it. getInstance
 * builds the instance once from the SDK's executor factory. submit queues a job's runnable and
 * records the resulting Future on the job's task.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.util.concurrent.ExecutorService;

import lombok.SneakyThrows;

/**
 * Runs upgrade jobs asynchronously on the SDK's executor service.
 */
public class AsyncWorkService {
    private static AsyncWorkService instance;
    private ExecutorService executor;


    private AsyncWorkService(Context context,String appId) {
        executor = AppUpgrade.with(context, appId).getExecutors().newExecutorService();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; after that, the
     * context and appId arguments are ignored.
     */
    public synchronized static AsyncWorkService getInstance(Context context, String appId) {
        if (AppUtils.isNull(instance)) {
            instance = new AsyncWorkService(context, appId);
        }
        return instance;
    }

    @SneakyThrows
    public void submit(UpgradeJob job) {
        Log.d("AsyncWorkService", "ThreadPool isShutdow = " + executor.isShutdown());
        // The instance and its executor are never replaced, so once the executor is shut down
        // every later submit throws.
        if (executor.isShutdown()) {
            throw new AppUpgradeException("ExecutorService is shutdown");
        }
        UpgradeJob.Task task = job.task;
        // The Future is stored on the job's task rather than returned to the caller.
        task.future = executor.submit(task.runnable);
    }
}
