/*
 * Network failure; the int constructor builds the message, e.g. code 404 gives "net error: 404".
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * 网络请求失败
 */
public class AppUpgradeNetException extends AppUpgradeException {
    public AppUpgradeNetException(String message) {
        super(message);
    }

    public AppUpgradeNetException(int errorCode) {
        super("net error: " + errorCode);
    }
}
