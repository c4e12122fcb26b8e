/*
 * Base of the SDK exceptions; being unchecked, none needs declaring.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * 升级SDK的异常基类（非受检）
 */
public class AppUpgradeException extends RuntimeException {
    public AppUpgradeException(String message) {
        super(message);
    }
}
