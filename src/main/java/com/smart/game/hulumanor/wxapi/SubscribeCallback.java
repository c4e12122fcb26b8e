/*
 * Listener for a message-subscription request, getting the openId and scene on success, or an
 * error text on failure or lack of support.
 */
package com.smart.game.hulumanor.wxapi;

public interface SubscribeCallback {
    /**
     * 调用WXApiManager.subscribeMessage()后，订阅成功时，其中包括openId和对应的scene
     */
    void onSubscribeSuccess(String openId, int scene);

    /**
     * 调用WXApiManager.subscribeMessage()后，订阅失败时，或者不支持，都会回调这个方法
     */
    void onSubscribeError(String errMsg);
}
