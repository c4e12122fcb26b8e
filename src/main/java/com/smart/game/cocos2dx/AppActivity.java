/*
 * Main Cocos game activity that passes each lifecycle, intent, result, saved-state and
 * configuration event to the SDKServiceManager singleton. Resume, pause, destroy, new intents and
 * key events also go to a CocosGameManager. SDKServiceManager is initialized in onCreate and given
 * the GL surface view in onCreateView, and the game manager is built from the activity's frame
 * layout. Results from requests started with REQUEST_CODE become coin callbacks to the Cocos JS
 * bridge or a return to the login screen.
 */
package com.smart.game.cocos2dx;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.smart.game.cocos2dx.bridge.CocosJsBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏主界面（启动页）：承载 Cocos 游戏视图与 CocosGameManager。
 */
public class AppActivity extends Cocos2dxActivity {
    // BrowserActivity / SettingActivity 的请求码（CocosGameManager.openBrowserWithJinbi / openSettings）
    static final int REQUEST_CODE = 1;
    // onJinbiCallback 的类型：0 金币数，1 计时进度(ms)
    private static final int JINBI_TYPE_NUMBER = 0;
    private static final int JINBI_TYPE_PROGRESS_TIME = 1;

    private CocosGameManager cocosGameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKServiceManager.getInstance().init(this);
        // This runs after super.onCreate and the SDK init, so the manager gets the frame layout
        // that the Cocos base activity has already set up.
        cocosGameManager = new CocosGameManager(this, mFrameLayout);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The SDK gets the same GL view that is returned to Cocos for rendering.
        SDKServiceManager.getInstance().initWithView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKServiceManager.getInstance().onResume();
        cocosGameManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKServiceManager.getInstance().onPause();
        cocosGameManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKServiceManager.getInstance().onDestroy();
        cocosGameManager.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKServiceManager.getInstance().onNewIntent(intent);
        cocosGameManager.handleNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The game manager sees the key first; when it returns true, the || short-circuits and the
        // base handling is skipped.
        return cocosGameManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return cocosGameManager.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees every result before the request-code and null-data filters below, including
        // results of its own requests.
        SDKServiceManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE || data == null) {
            return;
        }
        // Both coin callbacks fire only when the coin-count extra is present. The count is read as
        // an int and the progress time in ms as a long, and a missing progress extra is sent as 0.
        if (data.hasExtra(BrowserActivity.EXTRA_JINBI_NUMBER)) {
            CocosJsBridge.onJinbiCallback(JINBI_TYPE_NUMBER, data.getIntExtra(BrowserActivity.EXTRA_JINBI_NUMBER, 0));
            CocosJsBridge.onJinbiCallback(JINBI_TYPE_PROGRESS_TIME, data.getLongExtra(BrowserActivity.EXTRA_PROGRESS_TIME, 0));
        }
        // A logout from the settings screen returns to the login screen. The same result can also
        // carry coin extras, which are then delivered first.
        if (data.getBooleanExtra(SettingActivity.EXTRA_LOGOUT, false)) {
            cocosGameManager.showLogin();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKServiceManager.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKServiceManager.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // Here and in the overrides below the SDK hook runs before the base call, while the
        // lifecycle overrides above call super first.
        SDKServiceManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKServiceManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKServiceManager.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKServiceManager.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKServiceManager.getInstance().onStart();
        super.onStart();
    }
}
