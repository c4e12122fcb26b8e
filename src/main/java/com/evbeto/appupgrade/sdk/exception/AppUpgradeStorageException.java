/*
 * Upgrade SDK storage failure carrying an int error code, which is also placed in the exception
 * message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * 存储错误：10 目录不可用，11 空间不足
 */
public class AppUpgradeStorageException extends AppUpgradeException {
    private final int errorCode;

    public AppUpgradeStorageException(int errorCode) {
        super("storage error: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
