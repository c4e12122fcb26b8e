/*
 * Receives intents sent back to the app and hands each one to the WXApiManager object returned for
 * the application context.
 */
package com.smart.game.hulumanor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApiManager.getInstance(getApplicationContext()).handleIntent(getIntent());
        // Finishing right after the hand-off means the activity never shows its own screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an instance that still exists arrive here instead of onCreate, so
        // they are forwarded the same way.
        WXApiManager.getInstance(getApplicationContext()).handleIntent(intent);
        Log.d("WXEntryActivity","onNewIntent");
    }
}
