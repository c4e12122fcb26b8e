/*
 * Holds two mutable static domain strings, both empty until assigned.
 */
package com.smart.system.advertisement.common.host;

/**
 * 广告服务域名（来自资源 smart_ads_host_domain / smart_ads_host_domain_test）
 */
public class HostConfig {
    public static String domain = "";
    public static String testDomain = "";
}
