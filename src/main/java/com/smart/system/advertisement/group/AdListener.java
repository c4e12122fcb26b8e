package com.smart.system.advertisement.group;

/**
 * 各类广告回调的公共标记接口
 */
public interface AdListener {
}
