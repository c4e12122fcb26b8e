/*
 * Runs a check job of type T and reports its outcome to the given callback.
 */
package com.evbeto.appupgrade.sdk.strategy.check;

/**
 * 检测策略：执行作业，结果交给回调
 */
public interface JobStrategy<T> {
    void check(T job, ICheckVersionStrategyCb cb);
}
