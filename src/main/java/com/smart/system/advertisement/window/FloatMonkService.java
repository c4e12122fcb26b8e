/*
 * Ties the floating overlay to this service's lifetime. On creation it registers itself as
 * FloatMonkController's listener, registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts
 * and shows the window through FloatWindowManager, and destruction undoes each step.
 */
package com.smart.system.advertisement.window;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class FloatMonkService extends Service implements ServiceCallback {

    private HomeKeyReceiver homeReceiver;

    public FloatMonkService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so clients get no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FloatMonkController.getInstance().setListener(this);
        homeReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, intentFilter);
        showFloatWindow();
    }

    private void showFloatWindow() {
        FloatWindowManager.show(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatWindowManager.dismiss();
        FloatMonkController.getInstance().setListener(null);
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
    }


}
