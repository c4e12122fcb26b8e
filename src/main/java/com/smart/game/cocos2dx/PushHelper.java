/*
 * Registers the device with the Umeng push service, logging the device token on success or both
 * failure strings on failure.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class PushHelper {
    public static void register(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        // The outcome reaches only this callback and is only logged; register itself returns
        // nothing to the caller.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.d("PushHelper", "注册成功：deviceToken：--> " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("PushHelper", "注册失败：-->" + " s:" + s + ",s1:" + s1);
            }
        });
    }
}
