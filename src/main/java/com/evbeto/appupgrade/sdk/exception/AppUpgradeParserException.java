/*
 * Unchecked exception for unparseable server replies, holding only a message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * 服务器返回内容解析失败
 */
public class AppUpgradeParserException extends AppUpgradeException {
    public AppUpgradeParserException(String message) {
        super(message);
    }
}
