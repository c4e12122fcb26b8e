/*
 * Starts and stops FloatMonkService through one shared controller, building a fresh explicit
 * Intent from the caller's Context on each call.
 */
package com.smart.system.advertisement.window;

import android.content.Context;
import android.content.Intent;

public class FloatMonkController {

    private FloatMonkController(){
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees a single INSTANCE across threads.
     */
    private static class SingletonHolder{
        private static final FloatMonkController INSTANCE = new FloatMonkController();
    }


    private ServiceCallback listener;

    public static FloatMonkController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void startFloatService(Context context) {
        Intent intent = new Intent(context, FloatMonkService.class);
        context.startService(intent);
    }

    public void stopFloatService(Context context) {
        Intent intent = new Intent(context, FloatMonkService.class);
        context.stopService(intent);
    }

    public void setListener(ServiceCallback listener) {
        this.listener = listener;
    }
}
