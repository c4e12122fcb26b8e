/*
 * Shows a draggable round widget with a coin image and a red progress arc that sweeps clockwise
 * from the top. Each full sweep of `rotateAnimator` adds `number` to a running count. After a
 * sweep, while the count stays below `max`, the sweep restarts and the coin cross-fades into a
 * "+N" label and back. Callers configure the sweep with `startJinbiAnimation`, then run it with
 * `startAnimation` or `reset`. A main-thread handler pauses it 8 seconds after the last start.
 * Touch dragging moves the view inside its parent, and the overridden `layout` keeps that dragged
 * position through later layout passes.
 */
package com.smart.game.cocos2dx.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.game.hulumanor.R;

public class OnlineGoldCoin extends View {
    private Drawable coinDrawable;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint circlePaint;
    private Rect bounds;
    private int size;
    private ValueAnimator rotateAnimator;
    /**
     * Arc length in degrees, from 0 to 360, set by the rotate animator's update listener.
     */
    private int sweepAngle;
    /**
     * Elapsed time of the current sweep, so a caller can read it and pass it back later as
     * `startTime` to resume.
     */
    private long playTime;
    private int jinbiNumber;
    private ValueAnimator fadeAnimator;
    private Rect dragStartBounds;
    private boolean dragging = false;
    private Point touchDownPoint;
    private int textAlpha = 0;
    private int coinAlpha = 255;
    private float textSize;
    /**
     * True while fading from coin to text, false while fading back.
     */
    private boolean reversing;
    private int strokeWidth;
    /**
     * Message 1 is posted by `startAnimation` with a delay and pauses the sweep.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    pauseAnimation();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public OnlineGoldCoin(Context context) {
        super(context);
        initPaints();
    }

    public OnlineGoldCoin(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public OnlineGoldCoin(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public OnlineGoldCoin(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        coinDrawable = getResources().getDrawable(R.drawable.coin);
        // Truncated to int. For example, a density of 3 gives 4.5, which becomes 4.
        this.strokeWidth = (int) (ScreenUtils.getDensity(getContext()) * 1.5);
        this.textSize = (int) (ScreenUtils.getDensity(getContext()) * 15);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0x20dddddd);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xddffffff);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffff0000);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(0xffff0000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // `size` is still 0 here, so `bounds` starts empty until the first `layout` call sets it.
        bounds = new Rect(0, 0, size, size);

        rotateAnimator = new ValueAnimator();

        fadeAnimator = new ValueAnimator();
        fadeAnimator.setDuration(300);
        fadeAnimator.setIntValues(0, 255);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (reversing) {
                    // In reverse the coin fades out over the first half of the 0–255 range and the
                    // text fades in over the second. At value 100, the coin is 55 and the text is
                    // 0. At value 200, the coin is 0 and the text is 145.
                    coinAlpha = 255 - Math.min((int) animation.getAnimatedValue() * 2, 255);
                    textAlpha = Math.max((int) animation.getAnimatedValue() * 2 - 255, 0);
                } else {
                    // Forward only raises `coinAlpha`. `textAlpha` keeps its value until
                    // `onAnimationEnd` sets it to 0.
                    coinAlpha = Math.min((int) animation.getAnimatedValue() * 2, 255);
                }
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the alphas to their final values in case the last update stopped short of
                // them.
                if (reversing) {
                    coinAlpha = 0;
                    textAlpha = 255;
                } else {
                    coinAlpha = 255;
                    textAlpha = 0;
                }
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Only configures the animator; `startAnimation` or `reset` must be called afterwards to run
     * it. Hides the view at once if the count already meets `max`.
     */
    public void startJinbiAnimation(final int startTime, final int duration, final int number, final int max) {
        if (jinbiNumber >= max) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.rotateAnimator.setDuration(duration);
        this.rotateAnimator.setIntValues(0, 360);
        this.rotateAnimator.setRepeatCount(0);
        // Seeks into the sweep, so a `startTime` of half the duration resumes the arc at 180
        // degrees.
        this.rotateAnimator.setCurrentPlayTime(startTime);
        this.playTime = startTime;
        // Clears listeners left by earlier calls. Otherwise each completed sweep would add
        // `number` once per earlier call.
        this.rotateAnimator.removeAllListeners();
        this.rotateAnimator.removeAllUpdateListeners();
        this.rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The count is raised before it is compared with `max`. For example, with a count
                // of 8, a `number` of 2 and a `max` of 10, the count becomes 10 and the view is
                // hidden.
                jinbiNumber += number;
                playTime = 0;
                if (jinbiNumber >= max) {
                    setVisibility(GONE);
                } else {
                    rotateAnimator.start();

                    // Starts the coin-to-text fade now and schedules the fade back after 1500 ms.
                    reversing = true;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reversing = false;
                            fadeAnimator.start();
                            postInvalidate();
                        }
                    }, 1500);
                    fadeAnimator.start();
                    postInvalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        this.rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (int) animation.getAnimatedValue();
                OnlineGoldCoin.this.playTime = animation.getCurrentPlayTime();
                postInvalidate();
            }
        });
    }

    /**
     * Restores the coin-visible state, then starts or resumes the sweep and restarts the 8-second
     * pause timer.
     */
    public void reset() {
        reversing = false;
        coinAlpha = 255;
        textAlpha = 0;
        startAnimation();
    }

    public void pauseAnimation() {
        this.rotateAnimator.pause();
        postInvalidate();
    }

    /**
     * Clears the count and saved progress without touching the animator itself.
     */
    public void resetCount() {
        this.jinbiNumber = 0;
        this.playTime = 0;
    }

    /**
     * `resume` continues a sweep that was paused by the handler, while `start` restarts from the
     * beginning.
     */
    public void startAnimation() {
        if (!this.rotateAnimator.isStarted()) {
            this.rotateAnimator.start();
        } else {
            this.rotateAnimator.resume();
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        // Any earlier pending pause is removed first, so the sweep stops 8 s after the latest
        // call. For example, calls at 0 s and 5 s lead to a pause at 13 s.
        handler.sendEmptyMessageDelayed(1, 8000);
        postInvalidate();
    }

    public int getCurrentJinbiNumber() {
        return jinbiNumber;
    }

    public long getCurrentProgressTime() {
        return playTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates are used so that moving the view does not shift the
                // reference point. Only differences from this point are applied.
                touchDownPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                dragStartBounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
                dragging = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent == null) {
                        break;
                    }
                    // The new left edge is the finger's offset added to the starting left, clamped
                    // to 0 through parent width minus size. For example, a start of 100 plus 30
                    // gives 130, and with a parent 500 wide and size 80, the maximum is 420.
                    int x = (int) (event.getRawX() - touchDownPoint.x + dragStartBounds.left);
                    x = Math.max(x, 0);
                    x = Math.min(x, parent.getWidth() - size);
                    int y = (int) (event.getRawY() - touchDownPoint.y + dragStartBounds.top);
                    y = Math.max(y, 0);
                    y = Math.min(y, parent.getHeight() - size);
                    bounds.set(x, y, x + size, y + size);
                    applyBounds();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                break;
            }
        }
        // Returning true after `ACTION_DOWN` keeps the move events coming. After up or cancel it
        // returns false.
        return dragging;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // On the first pass, records the width as the edge length of a square view and takes the
        // given bounds. Later passes ignore the parent's coordinates, so the dragged position
        // survives relayout.
        if (size == 0) {
            size = r - l;
            bounds.set(l, t, r, b);
        }
        applyBounds();
    }

    private void applyBounds() {
        super.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is reduced by half the stroke so the ring stays inside the view. For example,
        // with width 120 and stroke 4, the radius is 58 and the stroke spans 56 to 60.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, circlePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, ringPaint);
        drawJinbiText(canvas);
        drawCoin(canvas);
        drawProgressArc(canvas);
    }

    private void drawJinbiText(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full line height, and the baseline sits one line
        // height below the centre.
        float baseline = (fontMetrics.descent - fontMetrics.ascent);
        textPaint.setAlpha(this.textAlpha);
        canvas.drawText("+" + jinbiNumber, 0, baseline, textPaint);
        canvas.restore();
    }

    private void drawProgressArc(Canvas canvas) {
        // Inset by half the stroke to match the ring. A start of -90 degrees is 12 o'clock, and
        // the arc sweeps clockwise.
        RectF oval = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(oval, -90, sweepAngle, false, progressPaint);
    }

    private void drawCoin(Canvas canvas) {
        // The cast requires the coin drawable to be a `BitmapDrawable`. The alpha is applied
        // through its paint.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) coinDrawable;
        bitmapDrawable.getPaint().setAlpha(this.coinAlpha);
        coinDrawable.setBounds(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        coinDrawable.draw(canvas);
    }
}
