/*
 * Both switches return false unconditionally; neither reads any setting or state.
 */
package com.evbeto.appupgrade.sdk.config;

/**
 * CTA（入网认证）模式开关：开启时检测请求以固定版本号 edit_version_1.0 上报。正式版本均关闭。
 */
public class CtaConfig {
    public static boolean isOpen() {
        return false;
    }

    public static boolean isTest() {
        return false;
    }
}
