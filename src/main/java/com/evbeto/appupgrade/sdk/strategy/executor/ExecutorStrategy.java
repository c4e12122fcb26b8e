/*
 * Supplies a new single-thread executor on each call, so ordering holds only for tasks sent to the
 * same returned executor.
 */
package com.evbeto.appupgrade.sdk.strategy.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 作业线程池：单线程，检测、下载、安装依次执行（暂停后继续的下载不会与前一次同时写文件）
 */
public class ExecutorStrategy {
    public ExecutorService newExecutorService() {
        return Executors.newSingleThreadExecutor();
    }
}
