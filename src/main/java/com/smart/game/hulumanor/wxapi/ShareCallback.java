/*
 * Listener that a share request reports to: success carries no data, while failure carries an
 * error message.
 */
package com.smart.game.hulumanor.wxapi;

public interface ShareCallback {
    /**
     * 调用WXApiManager.shareXX()后，分享成功时回调这个方法
     */
    void onShareSuccess();

    /**
     * 调用WXApiManager.shareXX()后，分享失败、用户取消或者无法调起微信客户端时回调这个方法
     */
    void onShareError(String errMsg);
}
