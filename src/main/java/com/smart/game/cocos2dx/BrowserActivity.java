/*
 * Builds its layout in code: a full-screen WebView with an OnlineGoldCoin view laid over its right
 * edge when the extra requests it. The coin view is configured from four int extras and gets
 * startAnimation on creation and on every finger-down. Its current counts are read back in finish.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.smart.game.cocos2dx.view.OnlineGoldCoin;
import com.smart.system.advertisement.util.screen.ScreenUtils;

/**
 * 内置浏览器：打开 intent 的 data 网址；带 show_jinbi_view 时显示在线金币，关闭时把金币数与计时进度作为结果返回。
 */
public class BrowserActivity extends Activity {
    public static final String EXTRA_JINBI_NUMBER = "jinbi_number";
    public static final String EXTRA_PROGRESS_TIME = "progress_time";

    private OnlineGoldCoin goldCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        if (intent.getBooleanExtra("show_jinbi_view", false)) {
            // 60 dp in pixels, e.g. 120 px at density 2.0.
            int size = (int) (ScreenUtils.getDensity(this) * 60);
            goldCoin = new OnlineGoldCoin(this);
            // The coin view is added after the WebView, so it is drawn above the page, at the
            // right edge and vertically centred.
            root.addView(goldCoin, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
            // Each missing extra reads as 0.
            goldCoin.startJinbiAnimation(intent.getIntExtra("start_time", 0), intent.getIntExtra("cycle_time", 0),
                    intent.getIntExtra("per_jinbi_number", 0), intent.getIntExtra("max_jinbi_number", 0));
            goldCoin.startAnimation();
        }
        setContentView(root);
        // Without data, the WebView stays blank.
        if (intent.getData() != null) {
            webView.loadUrl(intent.getData().toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (goldCoin != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            goldCoin.startAnimation();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        if (goldCoin != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_JINBI_NUMBER, goldCoin.getCurrentJinbiNumber());
            data.putExtra(EXTRA_PROGRESS_TIME, goldCoin.getCurrentProgressTime());
            // The result must be set before super.finish to reach the caller. This covers back
            // presses too, since the default back handling calls finish. Without the coin view no
            // result is set, so the caller gets RESULT_CANCELED.
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
