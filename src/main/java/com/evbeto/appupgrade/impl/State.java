/*
 * Eight values: work phases plus separate download, install and general errors.
 */
package com.evbeto.appupgrade.impl;

/**
 * 升级弹窗的状态
 */
public enum State {
    IDLE,
    CHECK,
    DOWNLOAD,
    PAUSE,
    INSTALL,
    DOWNLOAD_ERROR,
    INSTALL_ERROR,
    ERROR
}
