/*
 * Declares the contract for an SDK component that is set up with a Context and given the game's
 * GLSurfaceView, then receives Activity-style lifecycle, activity-result, back-key, new-intent,
 * state-saving and configuration-change callbacks.
 */
package com.smart.game.cocos2dx.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {
    void init( Context context);
    void setGLSurfaceView(GLSurfaceView glSurfaceView);
    void onResume();
    void onPause();
    void onStop();
    void onRestart();
    void onStart();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onBackPressed();
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onDestroy();
    void onConfigurationChanged(Configuration newConfig);
}
