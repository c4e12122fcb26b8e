/*
 * Base callback for check and install results, reporting failures by integer code.
 */
package com.evbeto.appupgrade.sdk.logic;

/**
 * 回调给业务层的错误码
 */
public interface ICallback {
    void onError(int errorCode);
}
