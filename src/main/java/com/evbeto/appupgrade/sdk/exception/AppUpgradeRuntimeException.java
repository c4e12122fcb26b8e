/*
 * Unchecked exception for a wrong running state, holding only a message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * 运行状态错误
 */
public class AppUpgradeRuntimeException extends AppUpgradeException {
    public AppUpgradeRuntimeException(String message) {
        super(message);
    }
}
