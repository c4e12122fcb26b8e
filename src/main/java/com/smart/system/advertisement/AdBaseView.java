/*
 * Base FrameLayout for ad views that keeps per-ad state set by callers (config data, placement ID,
 * a partner ad object of type T, cache and on-screen flags) and turns raw touches into tap
 * callbacks. Each touch passes through dispatchTouchEvent, which records the down point and
 * cancels the tap once movement exceeds the touch slop. On up it notifies the click listener and
 * reports a click to AdStatistics, then hands the event on to FrameLayout.
 */
package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.stats.AdStatistics;

public class AdBaseView<T> extends FrameLayout
{
    /**
     * Touch slop in pixels for this device; a field initializer runs after the super constructor,
     * so getContext() is already usable.
     */
    private final float DISTANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    //广告配置数据
    protected AdConfigData mAdConfigData;
    //应用中的广告位ID标识
    protected String mFromId;
    //广告是否来自缓存
    private boolean useCache = false;
    private float mDx;
    private float mDy;
    /**
     * Set once a move strays past DISTANCE and cleared on each new down; it suppresses the tap on
     * up.
     */
    private boolean mCancelClick;
    private OnMyClickListener mMyClickListener;

    private FeedViewOperateListener mFeedViewOperateListener;

    private T partnerAd;
	
	// view 是否在屏幕中显示
    private boolean isShowedOnScreen = true;

    public void setUseCache(boolean u){
        useCache = u;
    }

    public boolean getUseCache(){
        return useCache;
    }

    public T getPartnerAd() {
		return partnerAd;
	}

	public void setPartnerAd(T partnerAd) {
		this.partnerAd = partnerAd;
	}

	public AdBaseView(Context context)
    {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr,0);
    }

    /**
     * Every shorter constructor ends here with zero style values; this four-argument FrameLayout
     * constructor needs API 21 or later.
     */
    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置广告配置数据
     *
     * @param data
     */
    public void setAdConfigData(AdConfigData data)
    {
        mAdConfigData = data;
    }

    public AdConfigData getmAdConfigData(){
        return mAdConfigData;
    }

    /**
     * 设置应用中的广告位ID标识
     *
     * @param fromId
     */
    public void setFromId(String fromId)
    {
        mFromId = fromId;
    }

    /**
     * Does nothing for a null view or a parent that is not a ViewGroup, so an already detached
     * view is left as is.
     */
    public static void removeFromParent(View view)
    {
        if (view != null)
        {
            ViewParent parent = view.getParent();

            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Touches are observed, not consumed: the result is always FrameLayout's own, so children
     * still get the same gesture. getAction() is compared unmasked, so secondary-pointer events
     * match no case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mDx = ev.getX();
                mDy = ev.getY();
                mCancelClick = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();

                // Each axis is checked on its own. With slop 24 and a down at (100, 100), a move
                // to (110, 130) cancels the tap because the vertical gap 30 exceeds 24, while
                // (120, 120) keeps it.
                if (Math.abs(moveX - mDx) > DISTANCE || Math.abs(moveY - mDy) > DISTANCE)
                {
                    mCancelClick = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            {
                // The listener runs before the report; the report is skipped without config data,
                // and mFromId is sent as is, possibly null.
                if (!mCancelClick)
                {
                    if (mMyClickListener != null)
                    {
                        mMyClickListener.onMyClick(this);
                    }

                    if (mAdConfigData != null)
                    {
                        AdStatistics.reportAdMyClick(getContext(), mAdConfigData, mFromId);
                    }
                }
                break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    public void setOnMyClickListener(OnMyClickListener l)
    {
        mMyClickListener = l;
    }

    /**
     * 给自定义广告设置数据回传监听
     * @param l
     */
    public void setFeedViewOperateListener(FeedViewOperateListener l)
    {
        mFeedViewOperateListener = l;
    }

    public FeedViewOperateListener getFeedViewOperateListener(){
        return mFeedViewOperateListener;
    }

    public void destoryViewAddScreenFailed() {

    }
    
    public void onDestroy(){
    	
    }

    @Deprecated
    public void setScale(float scale){
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * 设置广告最外层 View 是否裁剪
     * @param radius 圆角半径
     */
    @Deprecated
    public void setClipViewCornerRadius(int radius){
        // Outline clipping needs API 21; below that, or with radius 0 or less, any outline already
        // set is left untouched, so this cannot turn clipping off.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (radius <= 0){
            return;
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public boolean isShowedOnScreen() {
        return isShowedOnScreen;
    }

    public void setShowedOnScreen(boolean showedOnScreen) {
        this.isShowedOnScreen = showedOnScreen;
    }

    /**
     * 广告View点击回调
     */
    public interface OnMyClickListener
    {
        /**
         * Called from dispatchTouchEvent on an up whose gesture stayed within the slop, with this
         * view as argument.
         */
        void onMyClick(View v);
    }

    /**
     * 接入方给自定义广告设置的数据回传监听器
     */
    public interface FeedViewOperateListener {
        void onRemoveView();
    }

}
