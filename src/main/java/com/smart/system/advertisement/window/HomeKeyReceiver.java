/*
 * Stops the floating service when a close-system-dialogs broadcast gives home key or recent apps
 * as its reason, and only logs a lock reason; other actions and reasons are ignored. Each stop
 * goes through the controller singleton, so this receiver keeps no state.
 */
package com.smart.system.advertisement.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.system.advertisement.debug.AdLogger;

public class HomeKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AdLogger.logDebug("HomeWatcherReceiver", "onReceive: action: " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            AdLogger.logDebug("HomeWatcherReceiver", "reason: " + reason);
            // Comparing from the literal side means a missing reason extra (null) matches no
            // branch instead of throwing.
            if ("homekey".equals(reason)) {
                AdLogger.logDebug("HomeWatcherReceiver", "Home Key");
                FloatMonkController.getInstance().stopFloatService(context);
            } else if ("recentapps".equals(reason)) {
                AdLogger.logDebug("HomeWatcherReceiver", "long press home key or activity switch");
                FloatMonkController.getInstance().stopFloatService(context);
            } else if ("lock".equals(reason)) {
                AdLogger.logDebug("HomeWatcherReceiver", "lock");
            }
        }
    }
}
