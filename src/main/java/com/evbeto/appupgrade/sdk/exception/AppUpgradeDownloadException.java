/*
 * Unchecked exception for an aborted download, carrying only a message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * 下载被中止（暂停、取消、状态变化、文件被删除）
 */
public class AppUpgradeDownloadException extends AppUpgradeException {
    public AppUpgradeDownloadException(String message) {
        super(message);
    }
}
