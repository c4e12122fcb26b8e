/*
 * Draws a horizontal progress bar by painting a background drawable over the whole view, then the
 * foreground drawable clipped from the left edge to the filled fraction of the width.
 */
package com.smart.game.cocos2dx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.smart.game.hulumanor.R;

public class LoadProgressBar extends View {
    private Context context;
    /**
     * Fraction filled, expected between 0 and 1; it starts half full until setProgress is called.
     */
    private float progress = 0.5f;
    private Drawable backgroundDrawable ;
    private Drawable foregroundDrawable ;

    public LoadProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public LoadProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        backgroundDrawable = context.getDrawable(R.drawable.load_progress_bg);
        foregroundDrawable = context.getDrawable(R.drawable.load_progress_fg);
    }

    public void setProgress(int current, int total){
        // Uses float division, so 3 of 4 gives 0.75; a total of zero yields infinity or NaN.
        progress = (float) current / (float) total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundDrawable.setBounds(0,0,getWidth(),getHeight());
        backgroundDrawable.draw(canvas);
        canvas.save();
        // The clip width is the view width times progress, truncated, so 300 px at 0.75 gives 225;
        // save and restore keep the clip from affecting later drawing.
        canvas.clipRect(0,0,(int)(getWidth()*progress),getHeight());
        foregroundDrawable.setBounds(0,0,getWidth(),getHeight());
        foregroundDrawable.draw(canvas);
        canvas.restore();
    }
}
