package com.smart.system.advertisement.window;

/**
 * 悬浮窗服务回调标记接口
 */
public interface ServiceCallback {
}
