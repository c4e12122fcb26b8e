package com.smart.game.hulumanor.wxapi;

/**
 * 调用WXApiManager.authLogin()后，只要有结果都会回调这些方法
 * 如登录成功，用户取消登录，或者登录中出错
 */
public interface AuthCallback {
    /**
     * 授权成功后，回调来返回授权码
     */
    void onAuthCode(String authCode);

    /**
     * 授权过程中发生错误
     */
    void onAuthError(String errMsg);
}
