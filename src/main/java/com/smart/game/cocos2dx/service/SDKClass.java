/*
 * Abstract base for SDKInterface implementations. Every callback is an empty default, so a
 * subclass overrides only the lifecycle events it needs.
 */
package com.smart.game.cocos2dx.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public abstract class SDKClass implements SDKInterface {
    /**
     * Context passed to init and kept for subclasses. It stays null until init runs, so subclasses
     * cannot rely on it earlier.
     */
    protected Context mainActive = null;

    @Override
    public void init(Context context) {
        this.mainActive = context;
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }
}
