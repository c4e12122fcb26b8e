/*
 * Draggable overlay view that inflates float_layout and moves its own window by changing the
 * WindowManager.LayoutParams passed to setParams, so setParams must be called before any move
 * event arrives. A touch released within 100 ms of going down counts as a tap and hands the close
 * view to the registered OnCloseListener.
 */
package com.smart.system.advertisement.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.system.advertisement.R;

public class FloatView extends FrameLayout  {
    /**
     * Touch-down point inside the view, in view coordinates; subtracting it from the raw screen
     * position on move keeps the same spot of the view under the finger.
     */
    private float downX;
    private float downY;
    private long upTime;
    private long downTime;
    private boolean isClick;

    private final WindowManager windowManager;
    private final ImageView closeView;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_layout, this);
        closeView = findViewById(R.id.float_view);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                isClick = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // Only the press duration decides a tap: down at 1000 ms and up at 1080 ms gives
                // 80 and counts as a tap, while 150 ms does not.
                if ((upTime - downTime) > 100) {
                    isClick = false;
                } else {
                    isClick = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = event.getX();
                float nowY = event.getY();
                float moveX = downX - nowX;
                float moveY = downY - nowY;
                // Movement beyond 3 px on either axis drags the window: with raw 500,300 and down
                // 40,20 the window moves to 460,280. Returning false here skips the tap check
                // below.
                if (Math.abs(moveX) > 3 || Math.abs(moveY) > 3) {
                    params.x = (int) (rawX - downX);
                    params.y = (int) (rawY - downY);
                    windowManager.updateViewLayout(this, params);
                    return false;
                }
                break;
        }

        if (isClick){
            if (closeListener != null){
                closeListener.onClose(closeView);
            }
        }
        return true;
    }

    private WindowManager.LayoutParams params;
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    private OnCloseListener closeListener;
    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose(View v);
    }

}
